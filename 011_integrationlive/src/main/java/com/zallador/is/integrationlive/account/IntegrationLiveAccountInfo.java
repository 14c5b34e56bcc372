/*
 * Holds the settings of one Integration Live account: alias, credentials, URLs, per-stage UM URLs,
 * queue names, SSL aliases and edge-runtime agent and token data. It converts them to and from
 * IData. loadAccountInfo reads a stored map, builds the nested IntegrationLiveStageInfo list and
 * IntegrationLiveQueueInfo, fills in defaults and then calls validate() to set the valid flag.
 * saveAccountInfo and getIData write the same keys back. The password and the access and refresh
 * tokens are kept as handles from savePassword and are turned back into plain text by loadPassword
 * on each read. When not on the edge runtime, the username must be set before the password, and
 * agentID must be set before either token.
 */
package com.zallador.is.integrationlive.account;

import com.zallador.is.integrationlive.ILiveInfo;
import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.ITransferEvent;
import com.zallador.is.integrationlive.ITransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveStage;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.IntegrationLiveUtilsMockable;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.TransferEvent;
import com.zallador.is.integrationlive.connector.um.UMConnectorUtils;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.SecurityUtil;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public class IntegrationLiveAccountInfo implements ILiveInfo {

	private static final long serialVersionUID = 1L;

	@Deprecated
	protected static final String ACCOUNT_NAME_PARAM = "accountName";
	protected static final String USER_NAME_PARAM = "username";
	protected static final String PWD_HANDLE_PARAM = "pswdHandle";
	protected static final String AUTHENTICATE_PARAM = "authenticate";
	protected static final String UM_URL_PARAM = "umURL";
	protected static final String STAGES_PARAM = "stages";
	protected static final String QUEUE_NAMES_PARAM = "queueNames";
	
	protected static final String FROM_ON_PREMISE_QUEUE_NAME_PARAM = "fromOnPremiseQueueName";
	protected static final String TO_ON_PREMISE_QUEUE_NAME_PARAM = "toOnPremiseQueueName";
	protected static final String FROM_ON_PREMISE_ADMIN_QUEUE_NAME_PARAM = "fromOnPremiseAdminQueueName";
	protected static final String TO_ON_PREMISE_ADMIN_QUEUE_NAME_PARAM = "toOnPremiseAdminQueueName";
	
	protected static final String TENANT_ID_PARAM = "tenantId";
	
	protected static final String STAGE_NAME_PARAM = "stageName";
	protected static final String STAGE_DISPLAY_NAME_PARAM = "stageDisplayName";
	
	// Parameters
	private String alias;
	private boolean enabled;
	private String username;
	/**
	 * Holds a password handle, not plain text: either the value returned by savePassword or the
	 * stored pswdHandle entry. It is null until one of those sets it.
	 */
	private String password;
	private String iLiveURL;
	private String tenantID;

	// stages, each with its own UM URL
	private ArrayList<IntegrationLiveStageInfo> stages;
	private IntegrationLiveQueueInfo queues;
	// UM server URL of the account
	private String umURL;

	private boolean authenticate; // see sendAuthCredentials()
	
	//for edge runtime
	private String agentID;
	private String agentName;
	private String agentGroup;
	/**
	 * Token handles come from savePassword in setAccessToken and setRefreshToken, or are read back
	 * from saved data. They are null until then.
	 */
	private String accessTokenHandle;
	private String refreshTokenHandle;
	private String instanceID;
	private String pairingTokenHandle;
	private boolean isEdgeRuntime;

	/**
	 * Set by validate(), which loadAccountInfo calls at its end, or directly through setValid.
	 */
	private boolean isValid;
	/**
	 * Read from "lastSavedTime" in loadAccountInfo, falling back to 0 when that key is absent.
	 */
	private long lastSaved = 0;
	/**
	 * Created on demand by getTransferInfo or built in loadAccountInfo, so it can be null until
	 * one of them runs.
	 */
	private ITransferInfo transferInfo;
	// holds the previous alias of this account's tenant
	// if the alias was changed through setAlias().
	private String origTenantAlias = null;
	
	private String keyStoreAlias;
	private String trustStoreAlias;
	private String keyAlias;
	
	/**
	 * Defaults: alias "default", empty username and URLs, a null password handle, no stages, empty
	 * queue names and authentication on. enabled, isEdgeRuntime and all agent and token fields
	 * keep Java defaults (false or null).
	 */
	public IntegrationLiveAccountInfo() {
		this.alias = "default";
		this.username = "";
		this.password = null;
		this.iLiveURL = "";
		this.umURL = "";
		this.tenantID = "";
		this.stages = new ArrayList<IntegrationLiveStageInfo>();
		this.queues = new IntegrationLiveQueueInfo();
		this.authenticate = true;
	}
	
	/**
	 * @deprecated use the alias instead
	 */
	@Deprecated
	public String getAccountName() {
		return alias;
	}

	/**
	 * @param accountName
	 * @deprecated use the alias instead
	 */
	@Deprecated
	public void setAccountName(String accountName) {
		this.alias = accountName;
	}
	
	@Override
	public String getAlias() {
		return alias;
	}
	
	@Override
	public void setAlias(String alias) {
		// Remembers the old alias only when it is non-null, not "default" and different from the
		// new one. For example, "dev" to "prod" records "dev", while "default" to "prod" leaves
		// origTenantAlias unchanged. A later rename overwrites the recorded value.
		if ((this.alias != null)
				&& (! ("default".equals(this.alias)))
				&& (!(this.alias.equals(alias)))){
			this.origTenantAlias = this.alias;
		}
		this.alias = alias;
	}
	
	String getOriginalTenantAlias() {
		return this.origTenantAlias;
	}

	public void setEnabled(boolean state) {
		this.enabled = state;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getUsername() {
		return this.username;
	}

	// the username is required unless running on the edge runtime
	public void setUsername(String username) throws IntegrationLiveException {
    		// isEdgeRuntime must already be set for the edge exemption to apply. Otherwise a null
    		// or empty username throws with message 21.21.
    		if (!isEdgeRuntime && Strings.isEmpty(username)) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.21"));
		}
		this.username = username;	
	}

	/**
	 * Loads the password from its stored handle.
	 * @return password in plain text
	 */
	public String getPassword() {
		return IntegrationLiveUtilsMockable.loadPassword(this.password);		 		
	}

	/**
	 * Stores the password and keeps its handle.
	 * @param clearText password in plain text
	 */
	public void setPassword(String clearText) {
		// The edge runtime skips this precondition. The constructor sets username to "", so this
		// check only fails after loadAccountInfo has read no username.
		if (!isEdgeRuntime && username == null) { 
			throw new IllegalStateException("Can't set password before username on Integration Live account info");
		}
		
		// The storage key joins the username and alias at call time. For username "admin" and
		// alias "prod" it is "wm.is.admin.ilive.admin.prod".
		this.password = IntegrationLiveUtilsMockable.savePassword("wm.is.admin.ilive." + this.username + "." + this.alias , this.username, clearText);
	}

	public String getiLiveURL() {
		return this.iLiveURL;
	}

	public void setiLiveURL(String iLiveURL) throws IntegrationLiveException {
		// Null and empty values are both rejected with message 21.22, and the previous URL is
		// kept.
		if (Strings.isEmpty(iLiveURL)) {
			throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.22"));
		}
		this.iLiveURL = iLiveURL;
	}

	public IntegrationLiveStageInfo[] getStages() {
		// Returns a new array on each call, so reordering it does not affect the account, but the
		// stage objects in it are shared.
		return stages.toArray(new IntegrationLiveStageInfo[0]);
	}

	// falls back to the known stage display names
	public String getStageDisplayName(String stageKey) {
		// The first configured stage with a matching name wins. Names not configured here go to
		// IntegrationLiveStage.getDisplayName.
		for (IntegrationLiveStageInfo stageInfo : this.stages) {
			if (stageInfo.getStageName().equals(stageKey)) return stageInfo.getStageDisplayName();
		}
		return IntegrationLiveStage.getDisplayName(stageKey);
	}

	public String getStageUmURL(String stageKey) {
		for (IntegrationLiveStageInfo stageInfo : this.stages) {
			if (stageInfo.getStageName().equals(stageKey)) return stageInfo.getUmURL();
		}
		// Unlike getStageDisplayName, there is no fallback; an unconfigured stage yields null.
		return null;
	}

	public void setStages(IntegrationLiveStageInfo[] stages) {
		// A null argument keeps the current list. Otherwise the list is replaced by a new one
		// holding the given elements.
		if (stages != null) {
			this.stages = new ArrayList<IntegrationLiveStageInfo>();
			Collections.addAll(this.stages, stages);
		}
	}
	
	// valid if configured on this account or known as a stage
	public boolean isValidStage(String stageKey) {
		// Configured stage names are checked first, and IntegrationLiveStage.isValidStage is
		// consulted only when none matches.
		boolean isValid = false;
		for (IntegrationLiveStageInfo stageInfo : this.stages) {
			if (stageInfo.getStageName().equals(stageKey)) {isValid = true; break;}
		}
		if (!isValid) {
			isValid = IntegrationLiveStage.isValidStage(stageKey);
		}
		return isValid;
	}
	
	public IntegrationLiveQueueInfo getQueues() {
		return this.queues;
	}
	
	public void setQueues(IntegrationLiveQueueInfo queues) {
		this.queues = queues;
	}

	public String getUmURL() {
		return this.umURL;
	}

	public String[] getRnameURLs() {
		// Derived from the account-level umURL on each call, not from the per-stage URLs.
		return UMConnectorUtils.getRNameURLs(this.umURL);
	}

	public String getRequestToOnPremiseQueueName() {	
		// The admin variants below come from the queue info's getters, which may derive a name by
		// appending "_admin" when none was set.
		return this.queues.getToOnPremiseQueueName();
	}
	
	public String getResponseFromOnPremiseQueueName() {	
		return this.queues.getFromOnPremiseQueueName();
	}
	
	public String getRequestToOnPremiseAdminQueueName() {	
		return this.queues.getToOnPremiseAdminQueueName();
	}
	
	public String getResponseFromOnPremiseAdminQueueName() {	
		return this.queues.getFromOnPremiseAdminQueueName();
	}

	/**
	 * @param umURL
	 */
	public void setUmURL(String umURL) {
		this.umURL = umURL;
	}

	public String getTenantID() {
		return tenantID;
	}

	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	public boolean isValid() {
		return isValid;
	}

	/**
	 * True if the authentication credentials are to be sent.
	 * 
	 * @return
	 */
	public boolean sendAuthCredentials() {
		return this.authenticate;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/** 
	 * Checks the stages, the alias and the iLive URL and sets the valid flag.
	 */
	public void validate() {
		boolean state = true;
		IntegrationLiveStageInfo[] stageInfos = getStages();
		if (stageInfos != null) {
			for(IntegrationLiveStageInfo stage : stageInfos) {
				state = isValidStage(stage.getStageName());
			}
		}
		// A null alias fails. The iLiveURL must be non-null and parse as a java.net.URL, so an
		// empty string or one without a protocol such as "host:5555/x" also fails.
		if (state) state = (getAlias() != null);
		if (state) {
			state = (getiLiveURL() != null);
			if (state) {
				try {
					new URL(getiLiveURL());
				} catch (MalformedURLException e) {
					state = false;
				}
			}
		}
		isValid = state;
	}

    public String getKeyStoreAlias() {
        return keyStoreAlias;
    }

    public void setKeyStoreAlias(String keyStoreAlias) {
        this.keyStoreAlias = keyStoreAlias;
    }

    public String getTrustStoreAlias() {
        return trustStoreAlias;
    }

    public void setTrustStoreAlias(String trustStoreAlias) {
        this.trustStoreAlias = trustStoreAlias;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }
	
	@Deprecated
	public void saveAccountInfo(IData data) {
		// Writes into the caller's IData in place through the IDataMap wrapper.
		IDataMap dataMap = new IDataMap(data);
		
		dataMap.put("alias", this.alias);
		dataMap.put("isEnabled", Boolean.valueOf(this.enabled));
		dataMap.put(USER_NAME_PARAM, this.username);
		dataMap.put(PWD_HANDLE_PARAM, this.password);
		dataMap.put("iLiveURL", this.iLiveURL);
		dataMap.put(UM_URL_PARAM, this.umURL);
		dataMap.put(AUTHENTICATE_PARAM, Boolean.valueOf(this.authenticate));
		// SSL aliases are written only when non-empty, so loading returns null for any that were
		// not set.
		if (!ValidationsUtil.isNullOREmpty(this.keyStoreAlias)) dataMap.put("keyStoreAlias",this.keyStoreAlias);
	    if (!ValidationsUtil.isNullOREmpty(this.trustStoreAlias)) dataMap.put("trustStoreAlias",this.trustStoreAlias);
	    if (!ValidationsUtil.isNullOREmpty(this.keyAlias)) dataMap.put("keyAlias",this.keyAlias);
 
		// Each stage is written into its own fresh IData, and the array length equals the stage
		// count.
		IData[] stagesIData = new IData[this.stages.size()];
		IntegrationLiveStageInfo stage;
		Iterator<IntegrationLiveStageInfo> s = this.stages.iterator();
		for (int i=0; s.hasNext(); i++) {
			stage = s.next();
			stagesIData[i] = new IDataMap().getIData();
			if(stagesIData[i] != null) {
				stage.saveStageInfo(stagesIData[i]);
			}
		}
		dataMap.put(STAGES_PARAM, stagesIData);
		
		IData queueData = new IDataMap().getIData();
		// When queues is null, the queueNames key is not written at all.
		if(this.queues != null) {
			queues.saveQueueInfo(queueData);
			dataMap.put(QUEUE_NAMES_PARAM, queueData);
		}		
		
		dataMap.put(TENANT_ID_PARAM, this.tenantID);
		
		// The edge flag is stored under "isEdgeServer", the key loadAccountInfo reads.
		dataMap.put("isEdgeServer", isEdgeRuntime);
		dataMap.put("agentID",agentID);
		dataMap.put("agentName",agentName);
		dataMap.put("agentGroup",agentGroup);
		dataMap.put("accessTokenHandle",accessTokenHandle);
		dataMap.put("refreshTokenHandle",refreshTokenHandle);
		dataMap.put("instanceID",instanceID);
		dataMap.put("pairingTokenHandle",pairingTokenHandle);
	}

	/**
	 * Loads the account info from the specified data.
	 * 
	 * @param data
	 * @deprecated
	 */
	@Deprecated
	public void loadAccountInfo(IData data) {
		IDataMap dataMap = new IDataMap(data);
		// there are 2 param names in play, and alias has more weight
		this.alias = dataMap.getAsNonEmptyString("alias");
		String acctName = dataMap.getAsNonEmptyString(ACCOUNT_NAME_PARAM);
		if (this.alias == null) this.alias = Objects.requireNonNullElse(acctName, "default");
		this.lastSaved = dataMap.getAsLong("lastSavedTime", Long.valueOf(0L));

		this.enabled = dataMap.getAsBoolean("isEnabled");

		// Without stored transfer info, a new upload record for "Accounts" and this alias is
		// created. A positive lastUploadedTime becomes a single GREEN event carrying that
		// timestamp.
		IData tiData = dataMap.getAsIData("transferInfo");
		if (tiData == null) {
			this.transferInfo = ILiveTransferInfo.createUploadInfo("Accounts", 
					Arrays.asList(new String[] {this.alias}));
			long lastUpload = dataMap.getAsLong("lastUploadedTime", Long.valueOf(0L));
			if (lastUpload > 0) {
				ITransferEvent te = new TransferEvent(null, Status.GREEN);
				te.setTimestampMillis(lastUpload);
				this.transferInfo.addTransferEvent(te);
			}
		} else {
			this.transferInfo = new ILiveTransferInfo(tiData);
		}
		
		// Queue data is read here but applied only after the stages are rebuilt.
		IData queueData = dataMap.getAsIData(QUEUE_NAMES_PARAM);
		
		this.username = dataMap.getAsNonEmptyString(USER_NAME_PARAM);
		// The stored value is the handle, so getPassword resolves it later.
		this.password = dataMap.getAsNonEmptyString(PWD_HANDLE_PARAM);
		
		this.iLiveURL = dataMap.getAsNonEmptyString("iLiveURL");
		this.umURL = dataMap.getAsNonEmptyString(UM_URL_PARAM);
		// Authentication defaults to true when the key is absent.
		this.authenticate = dataMap.getAsBoolean(AUTHENTICATE_PARAM, Boolean.valueOf(true));
		this.keyStoreAlias = dataMap.getAsNonEmptyString("keyStoreAlias");
	    this.trustStoreAlias = dataMap.getAsNonEmptyString("trustStoreAlias");
	    this.keyAlias = dataMap.getAsNonEmptyString("keyAlias");

		IData[] stageData = dataMap.getAsIDataArray(STAGES_PARAM);
		// Stages are replaced only when the key is present; otherwise the current list is kept.
		if (stageData != null) {
			this.stages.clear();
			for (IData s : stageData) {
				IntegrationLiveStageInfo stage = new IntegrationLiveStageInfo();
				stage.loadStageInfo(s);
				this.stages.add(stage);
			}
		}

		// Queues are always replaced. Without stored data, every name is left empty.
		this.queues = new IntegrationLiveQueueInfo();
		if(queueData != null) {
			queues.loadQueueInfo(queueData);
		}

		this.tenantID = dataMap.getAsNonEmptyString(TENANT_ID_PARAM);
		
		this.isEdgeRuntime = dataMap.getAsBoolean("isEdgeServer");
		this.agentID =  dataMap.getAsNonEmptyString("agentID");
		this.agentName =  dataMap.getAsNonEmptyString("agentName");
		this.agentGroup =  dataMap.getAsNonEmptyString("agentGroup");
		this.accessTokenHandle =  dataMap.getAsNonEmptyString("accessTokenHandle");
		this.refreshTokenHandle =  dataMap.getAsNonEmptyString("refreshTokenHandle");
		this.instanceID =  dataMap.getAsNonEmptyString("instanceID");
		this.pairingTokenHandle =  dataMap.getAsNonEmptyString("pairingTokenHandle");
		// An edge account with no truststore alias falls back to "DEFAULT_JVM_TRUSTSTORE", unless
		// SecurityUtil reports trust-by-default or a cloud runtime.
		if(isEdgeRuntime && Strings.isEmpty(trustStoreAlias) ) {
			
			if (SecurityUtil.isIliveTrustByDefault() || SecurityUtil.isCloudRuntime()) {
				//do nothing
			}
			else {
				trustStoreAlias = "DEFAULT_JVM_TRUSTSTORE";
			}
		}
		
		// Runs last so that it checks the freshly loaded stages, alias and URL.
		validate(); //sets the isValid value
	}

	@Override
	public ITransferInfo getTransferInfo() {
		// The upload record takes the alias current at the first call and is not rebuilt if the
		// alias changes later.
		if (transferInfo == null) {
			transferInfo = ILiveTransferInfo.createUploadInfo("Accounts", 
					Arrays.asList(new String[] {getAlias()}));
		}
		return transferInfo;
	}
	
	@Override
	public void setTransferInfo(ITransferInfo transferInfo) {
		this.transferInfo = transferInfo;
	}
	
	/**
	 * Loads the account info from the given data.
	 * @param data
	 */
	public void setIData(IData data) {
		// Has the same replacement effects as loadAccountInfo, including recomputing the valid
		// flag.
		loadAccountInfo(data);
	}

	/**
	 * Returns the account info as IData.
	 * @return
	 */
	@Override
	public IData getIData() {
		// A fresh IData is built on every call, so callers may change it without touching this
		// object.
		IData data = new IDataMap().getIData();
		saveAccountInfo(data);
		return data;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentGroup() {
		return agentGroup;
	}

	public void setAgentGroup(String agentGroup) {
		this.agentGroup = agentGroup;
	}

	public String getAccessTokenHandle() {
		return accessTokenHandle;
	}

	public void setAccessTokenHandle(String accessTokenHandle) {
		this.accessTokenHandle = accessTokenHandle;
	}

	public void setAccessToken(String accessTokenRaw) {
		// agentID is the user argument to savePassword, while the storage key is built from the
		// alias and the token type.
		if (agentID == null) {
			throw new IllegalStateException("Can't set accessToken before setting agentID on Integration Live account info");
		}
		this.accessTokenHandle = IntegrationLiveUtilsMockable.savePassword(getPasswordHandle(this.alias, "accessToken"), this.agentID, accessTokenRaw);	
	}

	public String getAccessToken() {
		// Loads from the stored accessTokenHandle; the key rebuilt from the current alias is used
		// only when no handle is held.
		return IntegrationLiveUtilsMockable.loadPassword(accessTokenHandle != null ? accessTokenHandle : getPasswordHandle(this.alias, "accessToken"));

	}

	public String getRefreshTokenHandle() {
		return refreshTokenHandle;
	}

	public void setRefreshTokenHandle(String refreshTokenHandle) {
		this.refreshTokenHandle = refreshTokenHandle;
	}

	public void setRefreshToken(String refreshTokenRaw) {
		if (agentID == null) {
			throw new IllegalStateException("Can't set refreshToken before setting agentID on Integration Live account info");
		}
		this.refreshTokenHandle = IntegrationLiveUtilsMockable.savePassword(getPasswordHandle(this.alias, "refreshToken"), this.agentID, refreshTokenRaw);	
	}

	public String getRefreshToken() {
		// Resolves in the same way as getAccessToken: the stored handle first, otherwise the key
		// rebuilt from the current alias.
		return IntegrationLiveUtilsMockable.loadPassword(refreshTokenHandle != null ? refreshTokenHandle : getPasswordHandle(this.alias, "refreshToken"));
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public void setPairingTokenHandle(String pairingTokenHandle) {
		this.pairingTokenHandle = pairingTokenHandle;

	}

	public String getPairingTokenHandle() {
		return pairingTokenHandle;
	}

	public boolean isEdgeRuntime() {
		return isEdgeRuntime;
	}

	public void setEdgeRuntime(boolean edgeRuntime) {
		isEdgeRuntime = edgeRuntime;
	}

	@Override
	public long getLastSaved() {
		return lastSaved;
	}
	
	void setLastSaved(long lastSaved) {
		this.lastSaved = lastSaved;
	}
	
	private String getPasswordHandle(String alias, String tokenType){
		// For example, alias "prod" with "refreshToken" gives
		// "wm.is.admin.ilive.prod.refreshToken".
		return "wm.is.admin.ilive." + alias + "." + tokenType;
		
	}

	public String getOriginTenantUserInfo(String field) {
		// A null or empty field returns null without a lookup. Otherwise, for tenantID "t1" and
		// field "user", the property read is "watt.wmcloud.origin.t1.user".
		if (Strings.isEmpty(field)) {
			return null;
		}
		return Config.getProperty("watt.wmcloud.origin." + tenantID + "." + field);
	}
}
