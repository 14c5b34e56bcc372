package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveStage;
import com.zallador.is.integrationlive.IntegrationLiveUtilsMockable;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Arrays;

/**
 * One UM connection alias of a tenant connection, kept as the IData that connections.cnf stores
 * (keys in UMConnectorConstants). It is identified by its UMConnectionKey (alias, stage, tenant
 * alias). A connection without realm URLs of its own uses those of its tenant's stage, else those
 * of its tenant. The password lives in the password vault under a handle made from the key.
 */
public class UMConnection {

	private static final String PASSWORD_HANDLE_PREFIX = IntegrationLiveUtilsMockable.ILIVE_PASSWORD_HANDLE_PREFIX + "umconnection.";

	private final IDataMap data;
	private ListenersAdmin listenersAdmin;

	public UMConnection(IData data) {
		this.data = new IDataMap(data);
	}

	public UMConnectionKey getKey() {
		return new UMConnectionKey(getAliasName(), getStage(), getTenantAlias());
	}

	public String getAliasName() {
		return data.getAsString(UMConnectorConstants.UM_CONN_ALIAS_NAME);
	}

	public String getAlias() {
		return getAliasName();
	}

	public String getStage() {
		return data.getAsString(UMConnectorConstants.INTEGRATION_LIVE_STAGE);
	}

	public String getStageDisplayName() {
		String display = data.getAsNonEmptyString(UMConnectorConstants.INTEGRATION_LIVE_STAGE_DISPLAY);
		return display != null ? display : IntegrationLiveStage.getDisplayName(getStage());
	}

	/** A connection that names no tenant belongs to the default one. */
	public String getTenantAlias() {
		return data.getAsNonEmptyString("tenantAlias", UMConnectorConstants.DEFAULT_CONNECTOR_ALIAS);
	}

	public String[] getRnameURLs() {
		return getRnameURLs(true);
	}

	/**
	 * The connection's own realm URLs; when it has none and fromTenant is set, those of its
	 * tenant's stage, else those of the tenant.
	 */
	public String[] getRnameURLs(boolean fromTenant) {
		String[] urls = UMConnectorUtils.getRNameURLs(data.getAsString(UMConnectorConstants.UM_CONN_RNAME_URLS));
		if (urls.length > 0 || !fromTenant) {
			return urls;
		}
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(getTenantAlias());
		if (account == null) {
			return urls;
		}
		String stageURL = account.getStageUmURL(getStage());
		return stageURL != null && !stageURL.isEmpty() ? UMConnectorUtils.getRNameURLs(stageURL) : account.getRnameURLs();
	}

	public void setRnameURLs(String[] urls) {
		data.put(UMConnectorConstants.UM_CONN_RNAME_URLS, UMConnectorUtils.getRNameURLsAsString(urls));
	}

	public String getOnPremiseHosts() {
		return data.getAsString(UMConnectorConstants.ON_PREMISE_HOSTS);
	}

	public String createFilter() {
		return data.getAsNonEmptyString(UMConnectorConstants.UM_CONN_FILTER);
	}

	public long getTimeToLive() {
		return data.getAsLong(UMConnectorConstants.TIME_TO_LIVE, 0L);
	}

	public String getRunServiceAsUser() {
		return data.getAsNonEmptyString(UMConnectorConstants.UM_CONN_RUN_SERVICE_AS_USER);
	}

	public String getUserName() {
		return data.getAsNonEmptyString(UMConnectorConstants.UM_CONN_USER_NAME);
	}

	public String getPassword() {
		return IntegrationLiveUtilsMockable.loadPassword(getPasswordHandle());
	}

	public void setPassword(String clearText) {
		IntegrationLiveUtilsMockable.savePassword(getPasswordHandle(), getUserName(), clearText);
	}

	private String getPasswordHandle() {
		return PASSWORD_HANDLE_PREFIX + getKey();
	}

	public boolean isEnabled() {
		return data.getAsBoolean(UMConnectorConstants.UM_CONN_IS_ENABLED, Boolean.FALSE);
	}

	public boolean isForAdminUse() {
		return data.getAsBoolean(UMConnectorConstants.IS_FOR_ADMIN_USE, Boolean.FALSE);
	}

	public String getKeyStoreAlias() {
		return data.getAsNonEmptyString(UMConnectorConstants.UM_KS_ALIAS);
	}

	public String getTrustStoreAlias() {
		return data.getAsNonEmptyString(UMConnectorConstants.UM_TS_ALIAS);
	}

	public String getKeyAlias() {
		return data.getAsNonEmptyString(UMConnectorConstants.UM_KEY_ALIAS);
	}

	public boolean isIliveTenantConnection() {
		return data.getAsBoolean(UMConnectorConstants.IS_ILIVE_TENANT_CONNECTION, Boolean.FALSE);
	}

	public void setIliveTenantConnection(boolean tenantConnection) {
		data.put(UMConnectorConstants.IS_ILIVE_TENANT_CONNECTION, String.valueOf(tenantConnection));
	}

	public long getLastUsed() {
		return data.getAsLong(UMConnectorConstants.LAST_USED, 0L);
	}

	public void setLastUsed(long time) {
		data.put(UMConnectorConstants.LAST_USED, time);
	}

	public long getLastUploadedTime() {
		return data.getAsLong(UMConnectorConstants.LAST_UPLOADED_TIME, 0L);
	}

	public void setLastUploadedTime(long time) {
		data.put(UMConnectorConstants.LAST_UPLOADED_TIME, time);
	}

	public void setLastSavedTime(long time) {
		data.put(UMConnectorConstants.LAST_SAVED_TIME, time);
	}

	public ListenersAdmin getListenersAdmin() {
		return listenersAdmin;
	}

	public void setListenersAdmin(ListenersAdmin listenersAdmin) {
		this.listenersAdmin = listenersAdmin;
	}

	/** The stored fields, with the current number of on-premise sessions. */
	public IData getIData() {
		data.put(UMConnectorConstants.UM_SESSION_COUNT, UMSessionManager.instance().getSessionCount(getKey().toString()));
		return data.getIData();
	}

	/** What the cloud keeps of this connection: no local users, key stores or runtime state. */
	public IData getIDataForUpload() {
		IDataMap upload = new IDataMap();
		for (String key : Arrays.asList(UMConnectorConstants.UM_CONN_ALIAS_NAME, UMConnectorConstants.UM_CONN_DESCRIPTION, UMConnectorConstants.INTEGRATION_LIVE_STAGE,
				UMConnectorConstants.ON_PREMISE_HOSTS, UMConnectorConstants.UM_CONN_IS_ENABLED, UMConnectorConstants.IS_FOR_ADMIN_USE, UMConnectorConstants.PROPERTIES_PARAM)) {
			if (data.get(key) != null) {
				upload.put(key, data.get(key));
			}
		}
		return upload.getIData();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UMConnection && getKey().equals(((UMConnection) o).getKey());
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}
}
