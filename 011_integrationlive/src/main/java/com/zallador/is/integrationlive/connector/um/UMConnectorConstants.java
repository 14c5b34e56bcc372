/*
 * Holds the field names used in UM connection IData records, the connection file name, the default
 * connection key and the status values read from service replies.
 */
package com.zallador.is.integrationlive.connector.um;

public class UMConnectorConstants {

	public static final String DEFAULT_CONNECTOR_ALIAS= "default";
	
    public static final String UM_CONN_ALIAS_NAME = "aliasName";
    public static final String UM_CONN_DESCRIPTION = "description";
    public static final String INTEGRATION_LIVE_STAGE = "stage";
    public static final String INTEGRATION_LIVE_STAGE_DISPLAY = "stageDisplay";    
    public static final String LAST_UPLOADED_TIME = "lastUploadedTime";
    public static final String LAST_SAVED_TIME = "lastSavedTime";
    public static final String TIME_TO_LIVE = "timeToLive";
    public static final String TIME_TO_LIVE_CACHE = "timeToLiveCache";
    public static final String ON_PREMISE_HOSTS = "onPremiseHosts";
    public static final String PROPERTIES_PARAM = "properties";
    /**
     * Millisecond timestamp that the remover compares against its idle limit.
     */
    public static final String LAST_USED = "lastUsed";
    /**
     * Marks connections the idle remover may delete; it is set to "true" for connections created
     * per tenant and stage.
     */
    public static final String IS_ILIVE_TENANT_CONNECTION = "isIliveTenantConnection";
    public static final String UPLOADED_TIME_DISPLAY_DATE = "lastUploadedTimeStr";
    public static final String UPLOAD_PENDING = "uploadPending";

    public static final String UM_CONN_RNAME_URLS = "realmUrls";
    public static final String UM_CONN_USER_NAME = "userName";
    public static final String UM_CONN_WINDOW_SIZE = "windowSize";
    public static final String UM_CONN_RETRY = "retry";
    public static final String UM_CONN_TENANT_ID = "tenantId";
    public static final String UM_CONN_FILTER = "filter";
    public static final String UM_CONN_PROPERTIES = "properties";
    public static final String UM_CONN_RUN_SERVICE_AS_USER = "runAsUser";
    public static final String UM_CONN_IS_ENABLED = "isEnabled";
    public static final String IS_FOR_ADMIN_USE = "isForAdminUse";

    
    /**
     * Resolved by UMConnectionManager under the integrationlive folder of the server conf
     * directory.
     */
    public static final String UM_CONNECTIONS_FILE = "connections.cnf";
    public static final String DEFAULT_UM_CONNECTION_ALIAS_NAME = "IntegrationLive_Default_Connection";
    /**
     * Uses stage "stage00", the same stage createUMConnectionKey supplies when none is given.
     * getOrCreateUMConnectionKey returns this key when no realm URLs are passed.
     */
    public static final UMConnectionKey DEFAULT_UM_CONNECTION_KEY = new UMConnectionKey(DEFAULT_UM_CONNECTION_ALIAS_NAME, "stage00");
    
	public static final String ERROR = "Error";
	/**
	 * Compared with the "status" field of the createConnection reply to mark an upload GREEN; any
	 * other value counts as RED.
	 */
	public static final String SUCCESS = "Success";
	public static final String STATUS_PARAM = "status";
	public static final String MESSAGE_PARAM = "message";

	public static final String UM_KS_ALIAS = "keyStoreAlias";
	public static final String UM_TS_ALIAS = "trustStoreAlias";
	public static final String UM_KEY_ALIAS = "keyAlias";
    /**
     * Runtime-only field: save removes it before the records are written.
     */
    public static final String UM_SESSION_COUNT = "umSessionCount";
    public static final String ENABLE_COMPRESSION = "enableCompression";
     
}
