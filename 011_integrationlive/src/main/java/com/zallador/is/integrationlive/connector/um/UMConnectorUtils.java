/*
 * Builds queue names and UM connection keys for tenants. The tenant-ID queue helpers derive names
 * by suffix alone. The UMConnection overloads instead look the names up on the tenant's account
 * and fail when none is set. getOrCreateUMConnectionKey finds or creates, under a class-wide lock,
 * the per-tenant-and-stage record in UMConnectionManager, refreshing its realm URLs when they
 * change. Private split and join helpers convert between comma-separated strings and arrays for
 * realm URLs and on-premise hosts.
 */
package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.util.IDataMap;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.util.StringTokenizer;

public class UMConnectorUtils {

	/**
	 * Serializes the look-up-then-insert in getOrCreateUMConnectionKey, so two threads for the
	 * same tenant and stage cannot both create a record.
	 */
	private static Object LOCK = new Object();

	/**
	 * For tenant "t1" gives "t1_to_on_premise"; the admin variant appends "_admin", giving
	 * "t1_to_on_premise_admin".
	 */
	public static String getRequestToOnPremiseQueueName(String tenantID) {
		return makeQueueName(tenantID, tenantID + "_to_on_premise");
	}

	public static String getResponseFromOnPremiseQueueName(String tenantID) {
		return makeQueueName(tenantID, tenantID + "_from_on_premise");
	}

	public static String getRequestToOnPremiseAdminQueueName(String tenantID) {
		return getRequestToOnPremiseQueueName(tenantID) + "_admin";
	}

	public static String getResponseFromOnPremiseAdminQueueName(String tenantID) {
		return getResponseFromOnPremiseQueueName(tenantID) + "_admin";
	}
	
    /**
     * Finds the account by the connection's tenant alias. It throws message 21.8033 when there is
     * no account and 21.8034 when the account has no queue name set.
     */
    public static String getRequestToOnPremiseQueueName(UMConnection connection) throws IntegrationLiveException {
        IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
        IntegrationLiveAccountInfo accountInfo = accounts.getAccount(connection.getTenantAlias());
        
        if(accountInfo == null) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8033"));        	
        } 
            
        String queueName = accountInfo.getRequestToOnPremiseQueueName();        	
            
        if(Strings.isEmpty(queueName))
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8034"));

    	return queueName;
    }

    public static String getResponseFromOnPremiseQueueName(UMConnection connection) throws IntegrationLiveException {
        IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
        IntegrationLiveAccountInfo accountInfo = accounts.getAccount(connection.getTenantAlias());
        
        if(accountInfo == null) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8033"));
        }

        String queueName = accountInfo.getResponseFromOnPremiseQueueName();        	
            
        if(Strings.isEmpty(queueName))
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8034"));

    	return queueName;
    }

    /**
     * When no admin name is set, falls back to the plain request queue name plus "_admin"; it
     * throws 21.8034 only if both are empty.
     */
    public static String getRequestToOnPremiseAdminQueueName(UMConnection connection) throws IntegrationLiveException {
        IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
        IntegrationLiveAccountInfo accountInfo = accounts.getAccount(connection.getTenantAlias());
        
        if(accountInfo == null) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8033"));
        }

        String queueName = accountInfo.getRequestToOnPremiseAdminQueueName();
        
        if(Strings.isEmpty(queueName) && !Strings.isEmpty(accountInfo.getRequestToOnPremiseQueueName()))
        	queueName = accountInfo.getRequestToOnPremiseQueueName() + "_admin";
            
        if(Strings.isEmpty(queueName))
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8034"));

    	return queueName;
    }

    /**
     * Same fallback as the request side, using the response queue name.
     */
    public static String getResponseFromOnPremiseAdminQueueName(UMConnection connection) throws IntegrationLiveException {
        IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
        IntegrationLiveAccountInfo accountInfo = accounts.getAccount(connection.getTenantAlias());
        
        if(accountInfo == null) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8033"));
        }
            
        String queueName = accountInfo.getResponseFromOnPremiseAdminQueueName();

        if(Strings.isEmpty(queueName) && !Strings.isEmpty(accountInfo.getResponseFromOnPremiseQueueName()))
        	queueName = accountInfo.getResponseFromOnPremiseQueueName() + "_admin";
            
        if(Strings.isEmpty(queueName))
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8034"));

    	return queueName;
    }

	/**
	 * Null or blank input gives an empty array. Tokens are trimmed, and StringTokenizer skips
	 * empty fields: "a,,b" gives [a, b], while "a, ,b" gives [a, "", b].
	 */
	private static String[] getArrayFromString(String inStr, String separator) {
		if (inStr == null || inStr.trim().length() <= 0)
			return new String[0];
		
		StringTokenizer st = new StringTokenizer(inStr, separator);
		String[] strArray = new String [st.countTokens()];
		
		int index = 0;
		while(st.hasMoreTokens()) {
			String name = st.nextToken();
			strArray[index++] = name.trim();
		}
		
		return strArray;
	}
	
	/**
	 * Joins with the bare separator and no spaces; null gives "" and a one-element array gives the
	 * element alone.
	 */
	private static String getStringFromArray(String[] inArray, String separator) {
		StringBuffer strBuf = new StringBuffer();
		
		if (inArray != null) {
			int lastIndex = inArray.length - 1;
			
			for (int i=0; i<inArray.length; i++) {
				strBuf.append(inArray[i]);
				if (i != lastIndex) {
					strBuf.append(separator);
				}
			}
		}
		
		return strBuf.toString();
	}
	
	public static String[] getRNameURLs(String rnameUrls) {
		return getArrayFromString(rnameUrls, ",");
	}
	
	public static String getRNameURLsAsString(String[] rnameArray) {
		return getStringFromArray(rnameArray, ",");
	}
	
	public static String[] getOnPremiseHosts(String onPremiseHosts) {
		return getArrayFromString(onPremiseHosts, ",");
	}
	
	public static String getOnPremiseHostsAsString(String[] onPremiseHostsArray) {
		return getStringFromArray(onPremiseHostsArray, ",");
	}
	
	/**
	 * A null stage becomes "stage00", matching the default connection key.
	 */
	public static UMConnectionKey createUMConnectionKey(String aliasName, String stage) {
		return new UMConnectionKey(aliasName, (stage==null?"stage00":stage));		
	}
	
	/**
	 * Empty realmURLs means no tenant connection: returns null when returnNull is set, else the
	 * default key. Otherwise the alias is tenantID_stageID, e.g. "t1" and "stage01" give alias
	 * "t1_stage01" with stage "stage01". A null stageID yields alias "t1_null" but stage
	 * "stage00".
	 */
	public static UMConnectionKey getOrCreateUMConnectionKey(String tenantID, String stageID, String realmURLs, String userName, boolean returnNull, IDataMap properties) throws IntegrationLiveException {
		if (Strings.isEmpty(realmURLs)) {
			if(returnNull)
				return null;
			else
				return UMConnectorConstants.DEFAULT_UM_CONNECTION_KEY;
		}
		
		String aliasName = String.format("%s_%s", tenantID, stageID);

		UMConnectionKey umConnectionKey = UMConnectorUtils.createUMConnectionKey(aliasName, stageID);
		UMConnectionManager connMgr = UMConnectionManager.instance();
		UMConnection umConnection;
		
		synchronized (LOCK) {
			umConnection = connMgr.getConnection(umConnectionKey);
			if (umConnection == null) {
	        	IDataMap idataMap = new IDataMap();
	        	
	        	idataMap.put(UMConnectorConstants.UM_CONN_ALIAS_NAME, aliasName);
	            idataMap.put(UMConnectorConstants.UM_CONN_DESCRIPTION, String.format("UMConnection for %s#%s on %s", tenantID, userName, stageID));
	            idataMap.put(UMConnectorConstants.INTEGRATION_LIVE_STAGE, stageID);
	            idataMap.put(UMConnectorConstants.INTEGRATION_LIVE_STAGE_DISPLAY, stageID);
	            idataMap.put(UMConnectorConstants.UM_CONN_RNAME_URLS, realmURLs);
	            idataMap.put(UMConnectorConstants.IS_ILIVE_TENANT_CONNECTION, "true");
	            idataMap.put(UMConnectorConstants.LAST_USED, Long.valueOf(System.currentTimeMillis()));

	            // The new record is flagged as a tenant connection with lastUsed set to now, so
	            // the remover measures idle time from this moment. insertConnection saves it, and
	            // the remover is started in case it was not running.
	            umConnection = new UMConnection(idataMap.getIData());
	            connMgr.insertConnection(umConnection);
	            connMgr.checkAndStartUnusedRemover();
	            
	            JournalLogger.log(8899, 21, 5, String.format("RealmURL found; created UMConnection %s with realmURL : %s.", aliasName, realmURLs));
	        } else {
	            // The stored array is joined with bare commas, so realmURLs must be in that form
	            // to count as unchanged: a stored [h1, h2] matches "h1,h2" but not "h1, h2".
	            if(!realmURLs.equals(getRNameURLsAsString(umConnection.getRnameURLs()))) {
	            	JournalLogger.log(8899, 21, 5, String.format("RealmURL change detected for UMConnection %s; New realmURLs is : %s.", aliasName, realmURLs));
	            	umConnection.setRnameURLs(getRNameURLs(realmURLs));	            	
	            	umConnection.setIliveTenantConnection(true);
	            	// lastUsed is refreshed here only when the URLs change; an unchanged match
	            	// leaves it as it was.
	            	umConnection.setLastUsed(System.currentTimeMillis());
	            	connMgr.updateConnection(umConnection.getKey(), umConnection);
	            } else {
	            	JournalLogger.log(8899, 21, 5, String.format("RealmURL found and is same as before; reusing existing UMConnection %s.", aliasName));
	            }
	        }
		}
		
		// The same key is returned whether the record was created, updated or reused.
		return umConnectionKey;
	}
	
	// The tenant id is currently not part of the queue name
	public static String makeQueueName(String tenantId, String queueName)
	{
		return queueName;
	}
	
}
