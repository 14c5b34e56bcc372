/*
 * Keeps an in-memory registry of tenant connection accounts keyed by alias, stores it in an
 * accounts.cnf XML file in the integration-live config directory, and refreshes each account from
 * its remote cloud tenant. A lazily created singleton loads the file when it is built and adds a
 * "default" entry when the file has none. Most methods that change the alias map are synchronized
 * on the instance. Add, update and delete only change the map, so saveILiveAccounts must run
 * afterwards to persist them. Results come back as transfer-info objects holding GREEN, YELLOW or
 * RED events. Edge runtime accounts also get a pair of UM connections, one for admin and one for
 * services, which are created, pinged and removed through the client connections service.
 */
package com.zallador.is.integrationlive.account;

import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.ILiveResources;
import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.ITransferEvent;
import com.zallador.is.integrationlive.ITransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.RESTServicesHandler;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.TransferEvent;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ilive.ILiveUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class IntegrationLiveAccounts {

    /**
     * Reserved alias that loadILiveAccounts always recreates and that deleteAccount refuses to
     * remove.
     */
    @Deprecated
    public static final String DEFAULT_ACCOUNT_NAME = "default";

    /**
     * Service namespace passed to Service.doInvoke to list, create and disable UM connections.
     */
    public static final String WM_CLIENT_INTEGRATIONLIVE_CONNECTIONS = "wm.client.integrationlive.connections";

    /**
     * Alias-to-account map. Each alias appears once because the key is the alias. The synchronized
     * methods guard access through this instance's monitor.
     */
    private Map<String, IntegrationLiveAccountInfo> iLiveAccounts;
    private static IntegrationLiveAccounts instance;

    /**
     * Builds an empty map and then loads it from the file. A load failure is only logged, so the
     * instance still exists with whatever entries were put before the exception.
     */
    private IntegrationLiveAccounts() {
        iLiveAccounts = new HashMap<String, IntegrationLiveAccountInfo>();
        try {
            loadILiveAccounts();
        } catch (Exception e) {
            JournalLogger.logError(ILiveMsgBundle.TENANT_LOAD_FAILURE, 21, new Object[] { e.getMessage() });
            JournalLogger.logDebugPlus(9999, 21, new Object[] { String.format("Exception loading webMethod tenant connection. %s", IntegrationLiveUtils.stackToString(e)) });
        }
    }

    /**
     * Lazy singleton. The static synchronized lock makes sure only one instance is built, even
     * when several threads call this first.
     */
    public static synchronized IntegrationLiveAccounts instance() {
        if (instance == null) {
            instance = new IntegrationLiveAccounts();
        }
        return instance;
    }
    
    // method to be used in junit tests only, so that the local instance is not stored globally
    public synchronized static IntegrationLiveAccounts createdForJunitTests()
    {
    	// Reads the same accounts.cnf as the singleton, so saves made from this instance overwrite
    	// the shared file.
    	return new IntegrationLiveAccounts();
    }

    public synchronized IntegrationLiveAccountInfo[] getAllAccounts() {
        // Returns a snapshot array, so callers can iterate it while other threads change the map.
        return iLiveAccounts.values().toArray(new IntegrationLiveAccountInfo[0]);
    }

    public synchronized Set<String> getAllAccountAliases() {
        // HashMap.keySet returns a live view backed by the map. Removing from it removes accounts,
        // and later map changes show through it.
        Set<String> aliases = iLiveAccounts.keySet();
        if (aliases == null) {
            aliases = new HashSet<String>();
        }
        return aliases;
    }

    public synchronized Set<String> getActivatedAccountAliases() {
        // Copies the key set first so the iterator removal below only prunes the copy, not the
        // registry.
        Set<String> aliases = new HashSet<String>(getAllAccountAliases());
        Iterator<String> it = aliases.iterator();
        while (it.hasNext()) {
            IntegrationLiveAccountInfo info = getAccount(it.next());
            // An alias is kept only when it is both enabled and valid. A freshly created default
            // account is enabled but invalid, so it is left out until a remote load marks it
            // valid.
            if (info.isEnabled() && info.isValid()) {
                continue;
            }
            it.remove();
        }
        return aliases;
    }

    public synchronized ITransferInfo testTenantConnection(String tenantAlias) throws IntegrationLiveException {
        // The result always names the single alias tested, whether the call succeeds, fails or
        // returns nothing.
        ITransferInfo transferInfo = ILiveTransferInfo.createUploadInfo("Application", Arrays.asList(tenantAlias));
        long start = System.currentTimeMillis();
        long delta = 0;
        try {
            JournalLogger.logDebugPlus(9999, 21, String.format("Testing login to remote clound instance using tenant alias: '%s'.", tenantAlias));
            IData response = RESTServicesHandler.getTenantInformation(IDataFactory.create(), tenantAlias);
            // A null response adds no event, so the caller gets a transfer info with no events for
            // this alias.
            if (response != null) {
                IDataMap outputMap = new IDataMap(response);
                String statusStr = outputMap.getAsString("status");
                String message = outputMap.getAsString("message");
                Status status = Status.GREEN;
                // Any status other than "success" (case-insensitive), including a missing one, is
                // reported as RED along with the remote message.
                if (!"success".equalsIgnoreCase(statusStr)) {
                    status = Status.RED;
                }
                transferInfo.addTransferEvent(new TransferEvent(tenantAlias, status, message));
            }
        } catch (Exception e) {
            String message = IntegrationLiveUtils.getMessage("21.6009", new Object[] { tenantAlias, e.getMessage() });
            JournalLogger.logError(6009, 21, new Object[] { tenantAlias, e.getMessage() });
            JournalLogger.logDebugPlus(9999, 21, new Object[] { String.format("Exception testing webMethod tenant connection. %s", IntegrationLiveUtils.stackToString(e)) });
            transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.RED, message));
            return transferInfo;
        } finally {
            delta = System.currentTimeMillis() - start;
        }
        return transferInfo;
    }

    public synchronized void addAccount(IntegrationLiveAccountInfo account) throws IntegrationLiveException {
        // Adds only to memory; persisting needs a separate saveILiveAccounts call.
        String alias = account.getAlias();
        if (StringUtils.isEmpty(alias)) {
            throw new IntegrationLiveException(IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_ALIAS_MISSING, new String[] { alias }));
        }
        // Aliases are unique: adding "x" twice throws on the second call and keeps the first
        // account.
        if (iLiveAccounts.containsKey(alias)) {
            throw new IntegrationLiveException(IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_ALIAS_REUSE_ERROR, new String[] { alias }));
        }
        iLiveAccounts.put(alias, account);
        JournalLogger.logDebugPlus(ILiveMsgBundle.ACCOUNT_INFO_ADDED, 21, account.getAlias());
    }

    public IntegrationLiveAccountInfo getDefaultAccount() {
        return getAccount(DEFAULT_ACCOUNT_NAME);
    }

    /**
     * Not synchronized, so it reads the map without the instance lock. A null or empty alias skips
     * the lookup and returns null after logging the miss.
     */
    public IntegrationLiveAccountInfo getAccount(String alias) {
        IntegrationLiveAccountInfo info = null;
        if (StringUtils.isNotEmpty(alias)) {
            info = iLiveAccounts.get(alias);
        }
        if (info == null) {
            JournalLogger.logDebugPlus(ILiveMsgBundle.ACCOUNT_INFO_NOTFOUND, 21, alias);
        }
        return info;
    }

    /**
     * Wraps the object-based delete in an "Accounts" transfer info. An unknown alias produces a
     * RED event with message 21.7030 instead of an exception.
     */
    public ITransferInfo deleteAccount(String alias) throws IntegrationLiveException {
        List<String> tenants = new ArrayList<String>();
        tenants.add(alias);
        ILiveTransferInfo transferInfo = ILiveTransferInfo.createUploadInfo("Accounts", tenants);
        IntegrationLiveAccountInfo account = getAccount(alias);
        if (account == null) {
            String message = IntegrationLiveUtils.getMessage("21.7030");
            transferInfo.addTransferEvent(new TransferEvent(alias, Status.RED, message));
        } else {
            transferInfo.addTransferInfo(deleteAccount(account));
        }
        return transferInfo;
    }

    /**
     * Returns null for a null account. Otherwise every refusal or failure becomes a RED event
     * rather than an exception, and the map change is not saved to the file.
     */
    public synchronized ITransferInfo deleteAccount(IntegrationLiveAccountInfo account) throws IntegrationLiveException {
        ITransferInfo transferInfo = null;
        if (account != null) {
            List<String> tenants = new ArrayList<String>();
            String alias = account.getAlias();
            tenants.add(alias);
            transferInfo = ILiveTransferInfo.createUploadInfo("Application", tenants);
            try {
                // The default alias can never be deleted. The exception is caught below and
                // reported as RED.
                if (DEFAULT_ACCOUNT_NAME.equals(alias)) {
                    throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.6010"));
                }
                // Get the list of Client Side UM Connections associated with tenant
                if (UMConnectionManager.instance().getConnections(account.getAlias()).size() > 0) {
                    throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.6011"));
                }
                if (StringUtils.isNotEmpty(alias)) {
                    iLiveAccounts.remove(alias);
                }
                // The same id serves both the message key and the log entry: 7046 becomes key
                // "21.7046".
                int id = 7046;
                String message = IntegrationLiveUtils.getMessage("21." + id, new Object[] { alias });
                transferInfo.addTransferEvent(new TransferEvent(alias, Status.GREEN, message));
                JournalLogger.logDebugPlus(id, 21, alias);
            } catch (Exception e) {
                Server.logError(e, e.getMessage());
                transferInfo.addTransferEvent(new TransferEvent(alias, Status.RED, e.getMessage()));
            }
        }
        return transferInfo;
    }

    public synchronized void updateAccount(IntegrationLiveAccountInfo account) throws IntegrationLiveException {
        // Requires a non-empty alias and an account that passes validate. It neither logs a
        // transfer event nor saves the file.
        ILiveTransferInfo.createUploadInfo("Accounts", null);
        if (account != null) {
            String alias = account.getAlias();
            if (StringUtils.isEmpty(alias)) {
                throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("6013"));
            }
            account.validate();
            IntegrationLiveAccountInfo defaultInfo = iLiveAccounts.get(DEFAULT_ACCOUNT_NAME);
            // Throws when no default account exists. It also throws when the object passed in is
            // the stored default instance but its alias has been changed away from "default",
            // which prevents the default entry from being renamed.
            if (defaultInfo == null || (defaultInfo == account && !DEFAULT_ACCOUNT_NAME.equals(account.getAlias()))) {
                throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("6012"));
            }
            // For a rename, the old key is removed before the new one is put. For example,
            // renaming "a" to "b" removes "a" and inserts "b". With no original alias, put
            // replaces any entry under the same alias.
            if (account.getOriginalTenantAlias() != null) {
                iLiveAccounts.remove(account.getOriginalTenantAlias());
            }
            iLiveAccounts.put(alias, account);
            JournalLogger.logDebugPlus(9999, 21, String.format("Tenant connection %s was updated.", alias));
        }
    }

    public synchronized ILiveTransferInfo saveILiveAccounts() throws IntegrationLiveException {
        ILiveTransferInfo transferInfo = null;
        try {
            // Writes every account as a child IData keyed by its alias under one root document,
            // then encodes the whole tree to accounts.cnf. The file is overwritten with the
            // current map.
            transferInfo = ILiveTransferInfo.createUploadInfo("Accounts", null);
            File acctFile = getAccountConfigFile();
            IDataXMLCoder coder = new IDataXMLCoder();
            IData data = new IDataMap().getIData();
            IDataCursor ocursor = data.getCursor();
            if (iLiveAccounts != null) {
                for (IntegrationLiveAccountInfo acct : iLiveAccounts.values()) {
                    String alias = acct.getAlias();
                    // Accounts without an alias are not written, so they disappear on the next
                    // load.
                    if (StringUtils.isEmpty(alias)) {
                        continue;
                    }
                    IData adata = new IDataMap().getIData();
                    acct.saveAccountInfo(adata);
                    ocursor.insertAfter(alias, adata);
                }
            }
            ocursor.destroy();
            coder.writeToFile(acctFile, data);
            JournalLogger.logDebugPlus(ILiveMsgBundle.ACCOUNT_INFO_SAVED, 21, acctFile.getName());
        } catch (Exception ex) {
            JournalLogger.logDebugPlus(9999, 21, String.format("Error saving tenant connection accounts. %s", IntegrationLiveUtils.stackToString(ex)));
            throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("6002", ex.getMessage()));
        }
        transferInfo.addTransferEvent(new TransferEvent(null, Status.GREEN, IntegrationLiveUtils.getMessage("21.6001")));
        return transferInfo;
    }

    public synchronized ILiveTransferInfo loadILiveAccounts() throws IntegrationLiveException {
        // Clears first, so the map ends up reflecting only the file (plus default). If the read
        // fails partway, the map keeps the entries added before the failure.
        iLiveAccounts.clear();
        ILiveTransferInfo transferInfo = ILiveTransferInfo.createInfo("Accounts", null);
        // getAccountConfigFile returns null when the config directory lookup throws.
        // getAbsolutePath then throws inside the try, and the catch turns that into
        // IntegrationLiveException.
        File acctFile = getAccountConfigFile();
        List<String> messages = new ArrayList<String>();
        try {
            JournalLogger.logDebugPlus(9999, 21, String.format("Loading tenant aliases from %s file.  File exists? %s", acctFile.getAbsolutePath(), acctFile.exists()));
            // A missing file is not an error: the map stays empty and only the default account
            // gets created below.
            if (acctFile.exists()) {
                IDataXMLCoder coder = new IDataXMLCoder();
                IData data = coder.readFromFile(acctFile);
                IDataCursor icursor = data.getCursor();
                while (icursor.next()) {
                    // Each top-level entry of the file is expected to be a nested IData holding
                    // one account.
                    IData value = (IData) icursor.getValue();
                    IntegrationLiveAccountInfo acct = new IntegrationLiveAccountInfo();
                    acct.loadAccountInfo(value);
                    String alias = acct.getAlias();
                    if (StringUtils.isEmpty(alias)) {
                        JournalLogger.logDebugPlus(9999, 21, "Tenant alias entry in file is missing its alias name.");
                        continue;
                    }
                    // The first entry for an alias wins. For example, two entries both named "t1"
                    // keep the first and log the second as a duplicate.
                    if (iLiveAccounts.get(alias) == null) {
                        iLiveAccounts.put(alias, acct);
                        continue;
                    } else {
                        JournalLogger.logDebugPlus(9999, 21, String.format("Skipping duplicate entry for alias (%s) found in file.", alias));
                        continue;
                    }
                }
                icursor.destroy();
                JournalLogger.logDebugPlus(ILiveMsgBundle.ACCOUNT_INFO_LOADED, 21, acctFile.getName());
            }
        } catch (Exception ex) {
            JournalLogger.logDebugPlus(9999, 21, String.format("Error saving tenant connection accounts. %s", IntegrationLiveUtils.stackToString(ex)));
            throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("6014", ex.getMessage()));
        }
        
        // Runs after the file read, so a file without "default" causes createDefaultAccount to add
        // one and immediately save, meaning a load can rewrite the file.
        IntegrationLiveAccountInfo acct = iLiveAccounts.get(DEFAULT_ACCOUNT_NAME);
        // Create the default account if it doesn't exist
        if (acct == null) {
        	acct = createDefaultAccount();
        }        	
        
        Set<String> tenantAliases = iLiveAccounts.keySet();
        if (tenantAliases == null) {
            tenantAliases = new HashSet<String>();
        }
        JournalLogger.logDebugPlus(9999, 21, String.format("Loading %s tenant aliases.  (%s)", tenantAliases.size(), tenantAliases));
        // The messages list is never filled, so the returned event is a single GREEN event with an
        // empty message list.
        ITransferEvent transferEvent = new TransferEvent(null, Status.GREEN);
        transferEvent.setMessages(messages);
        transferInfo.addTransferEvent(transferEvent);
        return transferInfo;
    }
    
    /**
     * Creates the default entry as enabled but not valid, puts it in the map and persists the map
     * at once. Callers must hold the instance lock, as loadILiveAccounts does.
     */
    private IntegrationLiveAccountInfo createDefaultAccount() throws IntegrationLiveException
    {
    	IntegrationLiveAccountInfo acct = new IntegrationLiveAccountInfo();
        acct.setEnabled(true);
        acct.setValid(false);
        acct.setAlias(DEFAULT_ACCOUNT_NAME);
        iLiveAccounts.put(DEFAULT_ACCOUNT_NAME, acct);
        saveILiveAccounts();
        
        return acct;
    }

    /**
     * The path is always accounts.cnf inside the integration-live config directory. Any exception
     * while resolving the directory gives null.
     */
    private File getAccountConfigFile() {
        try {
            File config = ILiveResources.getILiveConfigDir();
            return new File(config, "accounts.cnf");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Static check against the singleton. An unknown alias returns null without any checks, so
     * callers must test the result for null.
     */
    public static IntegrationLiveAccountInfo validateAccountInfo(String accountAlias) throws IntegrationLiveException {
        IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(accountAlias);
        if (account != null) {
            if (StringUtils.isEmpty(account.getAlias())) {
                throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.6013"));
            }
            // The URL is required unless tenant cloud failures are configured to be ignored.
            if (StringUtils.isEmpty(account.getiLiveURL()) && !IntegrationLiveUtils.ignoreTenantCloudFailures()) {
                throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.7019"));
            }
            // Non-edge accounts need a username and password. Edge runtime accounts instead need
            // an agent ID and an access token handle, and both of those checks report the same
            // message key, 21.6015.
            if (!account.isEdgeRuntime()) {
                if (StringUtils.isEmpty(account.getUsername())) {
                    throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.7017"));
                }
                if (StringUtils.isEmpty(account.getPassword())) {
                    throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.7018"));
                }
            } else {
                if (StringUtils.isEmpty(account.getAgentID())) {
                    throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.6015"));
                }
                if (StringUtils.isEmpty(account.getAccessTokenHandle())) {
                    throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.6015"));
                }
            }
        }
        return account;
    }

    @Deprecated
    public synchronized String loadAccountInfoFromIntegrationLive(String accountAlias) throws IntegrationLiveException {
        Set<String> aliases = new HashSet<String>();
        aliases.add(accountAlias);
        ILiveTransferInfo transferInfo = loadAccountInfoFromIntegrationLive(aliases);
        String status = "Error";
        switch (transferInfo.getStatus()) {
        case GREEN:
        case YELLOW:
            status = "Success";
        }
        return status;
    }

    public synchronized ILiveTransferInfo loadAccountInfoFromIntegrationLive(Set<String> tenantAliases) throws IntegrationLiveException {
        // transferInfo is replaced by each alias's own result, so the returned object holds only
        // the last successfully loaded alias, plus any YELLOW event added below.
        ILiveTransferInfo transferInfo = ILiveTransferInfo.createDownloadInfo("Accounts", tenantAliases);
        int enabledCount = 0;
        if (tenantAliases != null) {
            for (String tenantAlias : tenantAliases) {
                try {
                    transferInfo = loadRemoteCloudInstance(tenantAlias);
                    ITransferEvent lastTransferEvent =  transferInfo.getLastTransferEvent();
                    // Only aliases whose last event is GREEN count. For example, three aliases
                    // with one GREEN and two RED give enabledCount 1, which triggers a save.
                    if
                    (lastTransferEvent != null && Status.GREEN == lastTransferEvent.getStatus()) {
                        enabledCount++;
                    }
                } catch (IntegrationLiveException e) {
                    // We're not throwing exceptions here.
                }
            }
        }
        // Saving happens only when at least one alias loaded successfully. Otherwise a YELLOW
        // event is added and nothing is written.
        if (enabledCount == 0) {
            transferInfo.addTransferEvent(new TransferEvent(null, Status.YELLOW, "No tenant aliases are enabled"));
            JournalLogger.logDebugPlus(9999, 21, new Object[] { "No tenant connections are enabled" });
        } else {
            // Persists through the shared singleton, not necessarily this instance.
            IntegrationLiveAccounts accountMgr = IntegrationLiveAccounts.instance();
            accountMgr.saveILiveAccounts();
        }

        return transferInfo;
    }

    /**
     * A null alias returns null instead of a transfer info. Unknown or disabled accounts return a
     * transfer info with no events and leave the account untouched.
     */
    public synchronized ILiveTransferInfo loadRemoteCloudInstance(String tenantAlias) throws IntegrationLiveException {
        if (tenantAlias == null) {
            return null;
        }

        ILiveTransferInfo transferInfo = null;
        HashSet<String> tenantAliases = new HashSet<String>();
        tenantAliases.add(tenantAlias);
        transferInfo = ILiveTransferInfo.createDownloadInfo("Accounts", tenantAliases);
        IntegrationLiveQueueInfo queueInfo = null;

        // Get the account information for this alias
        // If it is disabled then we don't want to try to reload it again.
        IntegrationLiveAccountInfo accountInfo = getAccount(tenantAlias);
        IData[] stages = null;
        String umURL = null;
        IData queueNames = null;
        String tenantID = null;
        boolean isError = false;
        if (accountInfo != null && accountInfo.isEnabled()) {
            String status;
            String message;
            List<IntegrationLiveStageInfo> stagesList = new ArrayList<IntegrationLiveStageInfo>();
            try {
                // One remote call supplies the UM URL, stages, queue names, tenant id and status
                // for the tenant.
                IData output = RESTServicesHandler.getTenantInformation(new IDataMap().getIData(), tenantAlias);
                IDataMap outputMap = new IDataMap(output);
                umURL = outputMap.getAsString("umURL");

                // This top-level switch reads a JVM system property. The stage loop below checks
                // the server Config property with the same name.
                if (Boolean.getBoolean("watt.wmcloud.umurl.switchToOneWaySSL")) {
                    umURL = changeUMurlToOneWaySSL(umURL);
                    JournalLogger.logDebugPlus(9999, 21, "umURL after change: " + umURL);
                }
                stages = outputMap.getAsIDataArray("stages");
                queueNames = outputMap.getAsIData("queueNames");
                tenantID = outputMap.getAsString("tenantId");
                status = outputMap.getAsString("status");
                message = outputMap.getAsString("message");
            } catch (Exception e) {
                isError = true;
                status = "Error";
                message = String.format("Error loading %s tenant. %s", tenantAlias, e.getMessage());
                JournalLogger.logDebugPlus(9999, 21, String.format("Exception loading tenant alias '%s'.  Details: %s", tenantAlias, IntegrationLiveUtils.stackToString(e)));
            }
            // The remote status "Error" (case-insensitive) produces RED. Any other value,
            // including null, produces GREEN and marks the account valid.
            if ("Error".equalsIgnoreCase(status)) {
                transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.RED, message));
                // Edge runtime accounts keep their current validity when the remote call fails, so
                // they are not disabled by a cloud outage.
                if (!accountInfo.isEdgeRuntime()) {
                    accountInfo.setValid(false);
                }
            } else {
                transferInfo.addTransferEvent(new TransferEvent(tenantAlias, Status.GREEN, message));
                accountInfo.setValid(true);
            }

            // Account fields are updated, and invalid accounts disabled, only when the response
            // contained stages. If no stages came back, the account keeps its previous URL,
            // queues, stages and tenant id.
            if (stages != null) {
                for (IData stageData : stages) {
                    IntegrationLiveStageInfo stageInfo = new IntegrationLiveStageInfo();
                    stageInfo.loadStageInfo(stageData);

                    if (Config.getBooleanProperty(false, "watt.wmcloud.umurl.switchToOneWaySSL")) {
                        String umURL1 = changeUMurlToOneWaySSL(stageInfo.getUmURL());
                        stageInfo.setUmURL(umURL1);
                        JournalLogger.logDebugPlus(9999, 21, "umURL after change: " + umURL1);
                    }

                    // Drops duplicate stages. This relies on IntegrationLiveStageInfo equality.
                    if (!stagesList.contains(stageInfo)) {
                        stagesList.add(stageInfo);
                    }

                }
                if (queueNames != null) {
                    queueInfo = new IntegrationLiveQueueInfo();
                    queueInfo.setFromOnPremiseQueueName(IDataUtil.getString(queueNames.getCursor(), "fromOnPremiseQueueName"));
                    queueInfo.setToOnPremiseQueueName(IDataUtil.getString(queueNames.getCursor(), "toOnPremiseQueueName"));
                }
                // Overwrites the stored connection details unless this is an edge runtime whose
                // load failed, in which case the last known values stay.
                if (!accountInfo.isEdgeRuntime() || !isError) {
                    accountInfo.setUmURL(umURL);
                    accountInfo.setQueues(queueInfo);
                    accountInfo.setStages(stagesList.toArray(new IntegrationLiveStageInfo[stagesList.size()]));
                    accountInfo.setTenantID(tenantID);
                }
                // A non-edge account that failed (made invalid above) is disabled here, and the
                // enabled check above then skips it on later reloads.
                if (!accountInfo.isValid()) {
                    // If the information loaded above was not valid, then we need to disable the account
                    accountInfo.setEnabled(false);
                }
                JournalLogger.logDebugPlus(ILiveMsgBundle.ACCOUNT_INFO_LOADEDFROMILIVE, 21, tenantAliases);
            }
        }
        return transferInfo;
    }

    public boolean isEdgeServerConnected() throws Exception {
        boolean connected = false;
        // Stops at the first edge runtime account that has both an enabled admin connection and an
        // enabled services connection. No accounts, or no such account, gives false.
        for (IntegrationLiveAccountInfo account : getAllAccounts()) {
            connected = account.isEdgeRuntime() && isEdgeServerEnabled(account);
            if (connected) {
                break;
            }
        }
        return connected;
    }

    public void sendEdgeStatusToCloud(String status, String tenantAlias) throws IntegrationLiveException {
        // Does nothing when running inside the cloud or origin server, so only on-premise edge
        // runtimes report status.
        if (ILiveUtil.inILive() || ILiveUtil.inOrigin()) {
            return;
        }
        // With an alias, only that account is pinged, and an unknown alias is silently skipped.
        // With no alias, every account is tried.
        if (!Strings.isEmpty(tenantAlias)) {
            sendStatusForTenantConnection(status, iLiveAccounts.get(tenantAlias));
        } else {
            for (IntegrationLiveAccountInfo account : getAllAccounts()) {
                sendStatusForTenantConnection(status, account);
            }
        }
    }

    private void sendStatusForTenantConnection(String status, IntegrationLiveAccountInfo account) throws IntegrationLiveException {
        // Non-edge and missing accounts are ignored, so calling this for every account pings only
        // edge runtimes.
        if (account == null || !account.isEdgeRuntime()) {
            return;
        }
        RESTServicesHandler.edgeServerPing(status, account);
    }

    /**
     * Needs at least one enabled admin connection and at least one enabled non-admin connection
     * for the tenant. Disabled connections count for neither.
     */
    public boolean isEdgeServerEnabled(IntegrationLiveAccountInfo account) throws Exception {
        if (!account.isEdgeRuntime()) {
            return false;
        }
        boolean admin = false;
        boolean services = false;
        Set<UMConnection> connections = UMConnectionManager.instance().getConnections(account.getAlias());
        for (UMConnection connection : connections) {
            if (connection.isEnabled()) {
                if (connection.isForAdminUse()) {
                    admin = true;
                } else {
                    services = true;
                }
            }
        }
        return admin && services;
    }

    public void createEdgeServerAccounts() throws IntegrationLiveException {
        // Works only on enabled edge runtime accounts. The first failure is printed, wrapped and
        // thrown, so the accounts after it are not processed.
        for (IntegrationLiveAccountInfo account : getAllAccounts()) {
            if (account.isEdgeRuntime() && account.isEnabled()) {
                try {
                    // Create the administration and the service request connections if they are missing
                    IData data = Service.doInvoke(WM_CLIENT_INTEGRATIONLIVE_CONNECTIONS, "listUMConnections", IDataFactory.create());
                    IData[] existingAccounts = IDataUtil.getIDataArray(data.getCursor(), "UMConnections");
                    if (!doesAccountExistAlready(existingAccounts, account, true)) {
                        // Creates the admin connection and the services connection independently,
                        // so a tenant that has only one of them gets just the missing one.
                        Service.doInvoke(WM_CLIENT_INTEGRATIONLIVE_CONNECTIONS, "createUMConnection", createAccountInput(account, true));
                    }
                    if (!doesAccountExistAlready(existingAccounts, account, false)) {
                        Service.doInvoke(WM_CLIENT_INTEGRATIONLIVE_CONNECTIONS, "createUMConnection", createAccountInput(account, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IntegrationLiveException(e);
                }
            }
        }
    }

    /**
     * A null connection, an unknown tenant or a non-edge tenant removes nothing. Failures are only
     * logged, never thrown.
     */
    public void removeEdgeRuntimeRegistration(UMConnection umConnection) throws IntegrationLiveException {
        if(umConnection == null){
            return;
        }
        String tenantAlias = umConnection.getTenantAlias();
        IntegrationLiveAccountInfo integrationLiveAccountInfo = iLiveAccounts.get(tenantAlias);
        if (integrationLiveAccountInfo != null && integrationLiveAccountInfo.isEdgeRuntime()) {
            try {
                IData output = Service.doInvoke(WM_CLIENT_INTEGRATIONLIVE_CONNECTIONS, "listUMConnections", IDataFactory.create());
                IData[] existingAccounts = IDataUtil.getIDataArray(output.getCursor(), "UMConnections");
                for (IData data : existingAccounts) {
                    IDataMap dataMap = new IDataMap(data);
                    String umConnAliasName = dataMap.getAsString("aliasName");
                    // Matches every UM connection of this tenant whose alias ends with "_admin" or
                    // "_services". Each match is disabled through the service and then removed
                    // from the connection manager.
                    if (integrationLiveAccountInfo.getAlias().equals(dataMap.getAsString("tenantAlias")) && (umConnAliasName.endsWith("_admin") || umConnAliasName.endsWith("_services"))) {
                        String stage = dataMap.getAsString("stage");
                        Service.doInvoke(WM_CLIENT_INTEGRATIONLIVE_CONNECTIONS, "disableUMConnection", IDataFactory.create(
                                new Object[][] { { "aliasName", umConnAliasName }, { "stage", stage }, { "tenantAlias", tenantAlias }}));
                        UMConnectionKey key = new UMConnectionKey(umConnAliasName, stage, tenantAlias);
                        UMConnectionManager.instance().deleteConnection(key);
                        JournalLogger.logInfo(9999, 21, String.format("Removed Edge Server account %s.", umConnAliasName));
                    }
                }
                // Runs after the connections are deleted, because deleteAccount refuses while the
                // tenant still has UM connections.
                IntegrationLiveAccountInfo accountInfo = getAccount(tenantAlias);
                // deleteAccount reports failure as an event instead of throwing, so the save below
                // runs even if the account was kept.
                deleteAccount(accountInfo);
                this.saveILiveAccounts();
                JournalLogger.logInfo(9999, 21, String.format("Removed Edge Server tenant connection %s.", tenantAlias));
            } catch (Exception e) {
                JournalLogger.logInfo(9999, 21, String.format("Removal of Edge Server %s failed due to exception: %s.", tenantAlias, e.getMessage()));
                // The full stack trace is written only when debug logging is enabled for this
                // facility.
                if (JournalLogger.isLogEnabled(21, 8)) {
                    JournalLogger.logDebugPlus(5, 9999, 21, "Stacktrace is : " + Server.getErrorText(e));
                }
            }
        } else {
            JournalLogger.logInfo(9999, 21, String.format("The tenant connection %s either does not exist or does not belong to an edge runtime registration so aborting the removal of tenant connection.", tenantAlias));
        }
    }

    /**
     * An existing connection counts only when the tenant alias, the generated alias name and a
     * stage all match this account.
     */
    private boolean doesAccountExistAlready(IData[] existingAccounts, IntegrationLiveAccountInfo account, boolean isAdmin) {
        for (IData data : existingAccounts) {
            IDataMap dataMap = new IDataMap(data);
            if (account.getAlias().equals(dataMap.getAsString("tenantAlias")) && createAccountName(account, isAdmin).equals(dataMap.getAsString("aliasName")) && doesStageMatch(account, dataMap.getAsString("stage"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stage has to be one of the account's stage names. An account with no stages never
     * matches, so its connections are always treated as missing.
     */
    private boolean doesStageMatch(IntegrationLiveAccountInfo account, String stage) {
        IntegrationLiveStageInfo[] stages = account.getStages();
        if (stages == null) {
            return false;
        }
        for (IntegrationLiveStageInfo stageInfo : stages) {
            if (stage.equals(stageInfo.getStageName())) {
                return true;
            }
        }
        return false;
    }

    private String createAccountName(IntegrationLiveAccountInfo account, boolean isAdmin) {
        // For example, agent name "edge1" with isAdmin true gives
        // "EdgeRuntimeAccount_edge1_admin", and with false gives
        // "EdgeRuntimeAccount_edge1_services".
        return "EdgeRuntimeAccount_" + account.getAgentName() + (isAdmin ? "_admin" : "_services");
    }

    /**
     * Input for the createUMConnection service. The alias name and description come from the
     * account, and the stage, retry, time-to-live, cache and run-as user are fixed values.
     */
    private IData createAccountInput(IntegrationLiveAccountInfo account, boolean isAdmin) {
        IDataMap dataMap = new IDataMap();
        dataMap.put("aliasName", createAccountName(account, isAdmin));
        dataMap.put("description", createDescription(getHostName(account), isAdmin));
        dataMap.put("stage", "stage00");
        dataMap.put("tenantAlias", account.getAlias());
        dataMap.put("retry", "5");
        dataMap.put("timeToLive", "60000");
        dataMap.put("timeToLiveCache", "60");
        dataMap.put("runAsUser", "Administrator");
        dataMap.put("isEnabled", Boolean.TRUE);
        dataMap.put("isForAdminUse", Boolean.valueOf(isAdmin));

        return dataMap.getIData();
    }

    /**
     * Returns the host part of the account's URL. A malformed URL gives null, and
     * createDescription then leaves out the host prefix.
     */
    private String getHostName(IntegrationLiveAccountInfo account) {
        String hostname;
        try {
            URL url = new URL(account.getiLiveURL());
            hostname = url.getHost();
        } catch (MalformedURLException e) {
            hostname = null;
        }
        return hostname;
    }

    /**
     * For example, hostname "host1" with admin true gives "host1 : automatically created account
     * for Edge Runtime Administration."
     */
    private String createDescription(String hostname, boolean admin) {
        StringBuilder sb = new StringBuilder();
        if (!Strings.isEmpty(hostname)) {
            sb.append(hostname).append(" : ");
        }
        sb.append("automatically created account for Edge Runtime ");
        if (admin) {
            sb.append("Administration.");
        } else {
            sb.append("service requests handling.");
        }
        return sb.toString();
    }

    /**
     * Expects a non-null URL. String.replace changes every ":8443" to ":443", so "host:8443/path"
     * becomes "host:443/path". A URL without ":8443" comes back unchanged.
     */
    private String changeUMurlToOneWaySSL(String umURL) {
        JournalLogger.logDebugPlus(9999, 21, "umURL before change : " + umURL);

        CharSequence twoway = ":8443";
        CharSequence oneway = ":443";
        return umURL.replace(twoway, oneway);
    }

}
