/*
 * Holds shared constant keys and values for the admin resources. They cover a folder and service
 * name pair, request action names, paging, sorting and expansion keys, upper-case audit column
 * names, time-range and graph parameters, locale keys, and server and client id keys. Numeric
 * defaults and millisecond sizes for hours and days sit beside the keys. LoggerResource, for
 * example, uses EXPAND as an input key when it asks for the audit logger list.
 */
package com.zallador.is.admin.res.monitor;

public class ResourceConstants
{
	/**
	 * Folder and service name pair, in the same split form MenuResource passes to
	 * Service.doInvoke.
	 */
	public static final String MON_SVC_GET_NODE_FOLDER	= "wm.server.ns";
	public static final String MON_SVC_GET_NODE			= "getNode";
	public static final String NODE_FIELD				= "node";
	public static final String SIG_DOCS					= "documents";
	public static final String ACTION					= "action";
	public static final String RESUBMIT_ACTION			= "resubmit";
	public static final String QUIESCE_ACTION			= "quiesce";
	public static final String ACTIVATE_ACTION			= "activate";
	public static final String SHUTDOWN_ACTION			= "shutdown";
	
	public static final String WM_MONITOR				= "WmMonitor";
	public static final String MONITOR					= "Monitor";
	public static final String PAGE_NUMBER				= "pageNumber";
	public static final String PAGE_SIZE				= "pageSize";
	public static final String PAGE_COUNT				= "totalCounts";
	/**
	 * LoggerResource puts this key with the value true into the input it sends to
	 * AuditLoggerResource.list.
	 */
	public static final String EXPAND					= "expand";
	public static final String LINK						= "LINK";
	public static final String RESUBMIT					= "resubmit";
	public static final String MULTI_RESUBMIT			= "multiResubmit";
	public static final String NODE_NAME_FIELD			= "name";
	public static final String SIG_TOP_DOC				= "topLevelDocument";
	public static final String SIG_INPUT_DOC			= "inputDocument";
	public static final String RESUBMIT_MSG_OUT			= "message";
	/**
	 * Each timestamp column here is paired with a column of the same stem ending in STRING.
	 */
	public static final String COLNM_AUDTIME			= "AUDITTIMESTAMP";
	public static final String COLNM_AUDTIMESTR			= "AUDITTIMESTRING";
	public static final String COLNM_FIRSTTIME			= "FIRSTTIME";
	public static final String COLNM_ENQUEUETIMESTAMP	= "ENQUEUETIMESTAMP";
	public static final String COLNM_FIRSTTIMESTR		= "FIRSTTIMESTRING";
	public static final String COLNM_LASTTIME			= "LASTTIME";
	public static final String COLNM_LASTTIMESTR		= "LASTTIMESTRING";
	
	public static final String SERVICENAME				= "SERVICENAME";
	public static final String SORT_ASCEND_KEY			= "sortAscending";
	public static final String BOOL_TRUE				= "true";
	public static final String SORT_COLUMN_KEY			= "sortColumn";
	
	public static final String TIME_STAMP_END			= "endTimestamp";
	public static final String TIME_STAMP_START			= "startTimestamp";
	public static final String REGION					= "region";
	/**
	 * Two spellings of the duration key are kept side by side, the short one and the full one.
	 */
	public static final String DURATION_HOURS			= "durationInHrs";
	public static final String DURATION_HOURS_FULL		= "durationInHours";
	public static final String FROM_DATE				= "fromDate";
	public static final String TO_DATE					= "toDate";
	public static final String GRAPH_TYPE_KEY			= "graphType";
	public static final String CUSTOM_INTERVAL_MS		= "customIntervalInMillisec";
	public static final String CUSTOM_INTERVALS			= "customIntervals";
	public static final int	   CUSTOM_INTERVALS_DEFAULT	= 30;
	/**
	 * 60 minutes × 60 seconds × 1000 ms = 3,600,000; DAY_IN_MS is therefore 86,400,000.
	 */
	public static final long   HOUR_IN_MS				= 3600000L;
	public static final long   DAY_IN_MS				= HOUR_IN_MS * 24;
	/**
	 * 48 hours is two days, which is 172,800,000 ms when multiplied by HOUR_IN_MS.
	 */
	public static final int	   DURATION_HOURS_DEFAULT	= 48;
	
	public static final String TZ						= "_TIME_ZONE";
	public static final String LOC_LANG					= "language";
	public static final String LOC_COUNTRY				= "country";	
	
	// functionalPrivilegeAndDLS bypass values
	public static final String FUNC_PRIV_DLS_BYPASS_K	= "bypassFunctionalPrivilegeAndDLS";
	public static final String FUNC_PRIV_DLS_BYPASS_V	= "_iwant_to_bypass";
	
	public static final boolean BYPASS_DLS_FUNC_PRIV	= true;
	
	
	public static final String SERVER_ID		= "serverID";
	public static final String CLIENT_ID  		= "clientID";
	/**
	 * Differs from SERVER_ID only in the case of its final letter, so the two name different keys.
	 */
	public static final String SERVER_Id		= "serverId";
}
