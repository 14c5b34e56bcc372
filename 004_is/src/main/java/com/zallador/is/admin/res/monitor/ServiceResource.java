/*
 * Serves the admin monitor API for service executions. It lists executions, exports them as CSV,
 * counts executions per status, builds time-bucketed summaries, returns one execution's details,
 * history, actions, errors, logs, custom data, pipeline and input signature, and resubmits one or
 * many executions. Most operations build an IData input from the request map, call a server
 * service through Service.doInvoke or MonitorHelper, and then reshape the output by rewriting
 * timestamps and adding resubmittable flags, package names and links. Counts and summaries instead
 * query ServiceAccess directly, once per status bit. A summary splits its date range into
 * intervals and adds ServiceInterval counters into each one. Failures are wrapped in
 * AdminAPIException with status 400, or with 500 or 503 for resubmission.
 */
package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.is.admin.util.InvokeUtil;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.UnknownServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.monitor.db.ServiceAccess;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Resource bound to the monitor service URLs. Each public operation delegates to a private invoke
 * method and converts its failures into AdminAPIException.
 */
@Resource(name = "Service monitor", internal = true)
public class ServiceResource extends AbstractMonitorResource {

	/**
	 * Namespace folders of the monitor services. The list, details and custom-data calls use the
	 * ws folders; history, pipeline, resubmit and resubmittable checks use the pub folders.
	 */
	private static final String PUB_MON_SVC_SERVICE_FOLDER = "pub.monitor.service";
	private static final String WS_MON_SVC_SERVICE_FOLDER = "ws.monitor.service";
	private static final String PUB_MON_SVC_SERVICE_CTL_FOLDER = "pub.monitor.serviceControl";
	private static final String WS_MON_SVC_SERVICE_CTL_FOLDER = "ws.monitor.serviceControl";

	private static final String WM_SERVER_PACKAGES_FOLDER = "wm.server.packages";
	
	private static final String GET_PACKAGE_LIST = "packageList";
	private static final String GET_PACKAGE_INFO = "packageInfo";

	private static final String GET_DETAILS = "getDetails";
	private static final String GET_LIST = "getList";

	private static final String GET_PIPELINE = "getPipeline";
	private static final String GET_HISTORY = "getHistory";
	private static final String GET_ACTIONS = "getActions";
	private static final String GET_ERRORS = "getErrors";
	private static final String GET_ACTIVITY_LOGS = "getActivityLogs";
	private static final String GET_CUSTOM_DATA = "getCustomData";
	private static final String IS_RESUBMITTABLE = "isResubmittable";
	/**
	 * The ws services take the context id under this spelling, while requests carry CONTEXT_ID
	 * below, so callers map one key to the other.
	 */
	private static final String WS_CONTEXT_ID = "contextId";
	private static final String CONTEXT_ID = "contextID";
	private static final String TOP_LEVEL_SERVICE = "details";
	private static final String SERVICE_CHILDREN = "children";
	private static final String TOP_LEVEL_SERVICES = "ServiceOutputResult";
	private static final String TOP_LEVEL_SERVICES_OUT = "services";
	private static final String SERVICES_THUMBNAILS = "thumbnails";
	private static final String SERVICES_TOTAL_COUNT = "totalCount";
	private static final String SERVICES_ROW_COUNT = "rowCount";
	private static final String OUT_CONTEXT_ID = "CONTEXTID";
	/**
	 * Both constants hold the same key, which is used for the resubmit input pipeline and for the
	 * pipeline returned by getPipeline.
	 */
	private static final String INPUT_PIPELINE = "inputPipeline";
	private static final String PIPELINE_OUT = "inputPipeline";
	private static final String RESUBMIT_ALTSERVER = "altServer";

	private static final String SVC_HISTORY_OUT_FIELD = "history";
	private static final String SVC_ACTIONS_OUT_FIELD = "actions";
	private static final String SVC_ERRORS_OUT_FIELD = "errors";
	private static final String SVC_ACTIVITY_LOGS_OUT_FIELD = "activityLogs";
	private static final String SVC_CUSTOM_DATA_OUT_FIELD = "customFieldList";
	private static final String SVC_RESUBMITTABLE = "RESUBMITTABLE";

	private static final String CUSTOM_DATA = "customData";
	private static final String CUSTOM_DATA_FIELD_NAME = "fieldName";
	private static final String CUSTOM_DATA_FIELD_TYPE = "fieldType";
	private static final String CUSTOM_DATA_FIELD_OP = "fieldOp";
	private static final String CUSTOM_DATA_VALUE = "value";

	/**
	 * Short keys accepted in each custom-data JSON row; renameFields maps each one to the matching
	 * long name above.
	 */
	private static final String CUSTOM_DATA_FIELD_NAME_IN = "n";
	private static final String CUSTOM_DATA_FIELD_TYPE_IN = "t";
	private static final String CUSTOM_DATA_FIELD_OP_IN = "o";
	private static final String CUSTOM_DATA_VALUE_IN = "v";

	private static final String STARTED = "started";
	private static final String RESUBMITTED = "resubmitted";
	private static final String FAILED = "failed";
	private static final String COMPLETED = "completed";

	private static final String LASTSTATUSDECODE = "LASTSTATUSDECODE";
	private static final String LASTTIME = "LASTTIME";

	private static final String STATUS_DETAILS = "statusDetails";
	private static final String TOTAL_EXECUTIONS = "totalExecutions";
	private static final String TOTAL_COMPLETED = "totalCompleted";
	private static final String TOTAL_FAILED = "totalFailed";
	private static final String TOTAL_STARTED = "totalStarted";
	private static final String TOTAL_RESUBMITTED = "totalResubmitted";
	private static final String BAR_GRAPH_TYPE = "barGraphType";
	private static final String SERVICE_SUMMARY_ARRAY = "serviceArray";
	private static final String EXECUTIONS = "numberOfExecutions";
	private static final String EXECUTION_STATUS = "status";

	private static final String FILTER_ON_LAST = "filterOnLast";
	private static final String LIST_SUFFIX = "List";
	/**
	 * A single request value arrives under customData[], and setCustomData treats the
	 * customData[]List key as the full String[] when it is present; statusSet and contextIDs
	 * follow the same pattern.
	 */
	private static final String CUSTOM_DATA_PARAM = CUSTOM_DATA + "[]";
	private static final String CUSTOM_DATA_PARAM_LIST = CUSTOM_DATA_PARAM + LIST_SUFFIX;
	private static final String STATUS_SET = "statusSet";
	private static final String STATUS_SET_PARAM = STATUS_SET + "[]";
	private static final String STATUS_SET_PARAM_LIST = STATUS_SET_PARAM + LIST_SUFFIX;
	private static final String CONTEXT_IDS = "contextIDs";
	private static final String CONTEXT_IDS_PARAM = CONTEXT_IDS + "[]";
	private static final String CONTEXT_IDS_PARAM_LIST = CONTEXT_IDS_PARAM + LIST_SUFFIX;
	private static final String RESUBMIT_SERVICES_OUT = "resubmittedServices";
	private static final String RESUBMITTABLE = "resubmittable";
	/**
	 * The resubmittable flag is written to output rows as an int rather than a boolean.
	 */
	private static final int RESUBMITTABLE_YES = 1;
	private static final int RESUBMITTABLE_NO = 0;

	/**
	 * Status bits passed one at a time to getWsListCount, so each query counts a single status.
	 */
	private static final int STATUS_STARTED = 0x00000001;
	private static final int STATUS_COMPLETED = 0x00000002;
	private static final int STATUS_FAILED = 0x00000004;
	private static final int STATUS_RESUBMITTED = 0x00008000;

	/**
	 * Request keys copied, when non-empty, into the getList service input; the key serverID is
	 * filled from serverId by setServerId beforehand.
	 */
	private static final String[] GET_LIST_STRING_INPUT_PARAMETERS = { "keyword", "serviceName", "serverID",
			"rootContextID", "parentContextID", "contextID", "customContextID", "username", FILTER_ON_LAST, "range",
			"maxRows", "topLevelOnly", "isAnd", "fullmessage", "fromDate", "toDate" };

	private static final String PACKAGES_K = "packages";
	private static final String SERVICES_K = "services";
	private static final String PACKAGE_K = "package";
	private static final String UNKNOWN_PACKAGE = "Unknown";
	private static final String PACKAGENAME_K = "name";
	private static final String SERVICENAME_K = "SERVICENAME";
	private static final String PACKAGE_OUT_K = "PACKAGE";

	
	/**
	 * Sub-fields of record columns in CSV output; flattenColumn and addServiceCSV read indexes 0
	 * and 1, so each array needs at least two names.
	 */
	private static final String[] LINK_FIELDS = {"name", "url"};
	private static final String[] EXPEND_FIELDS = {"CONTEXTID", "SERVICENAME"};
	
	private static final String LINK_FIELD = "LINK";
	private static final String ROOT_FIELD = "root";
	private static final String PARENT_FIELD = "parent";
	private static final String CHILDREN_FIELD = "children";
	private static final String AUDIT_PARENT_FIELD = "auditparent";

	private static final String COMMA_SEP = ",";
	private static final String SPACE_SEP = " ";

	private static final String FIELD_SEP = ".";
	private static final String NULL_STR = "null";
	private static final String EMPTY_STR = "";
	private static final String LIST_DELIMITER = "listDelimiter";
	private static final String NOT_SUPPORTED = "not supported";
	private static final String XML_ENCODE = "xmlEncode";

	/**
	 * Columns whose values are records. In CSV each one becomes two cells named column.subfield,
	 * for example LINK becomes LINK.name and LINK.url.
	 */
	private static HashMap<String, String[]> recordMap = new HashMap<>();
	static {
		recordMap.put(LINK_FIELD, LINK_FIELDS);
		recordMap.put(ROOT_FIELD, EXPEND_FIELDS);
		recordMap.put(PARENT_FIELD, EXPEND_FIELDS);
		recordMap.put(CHILDREN_FIELD, EXPEND_FIELDS);
		recordMap.put(AUDIT_PARENT_FIELD, EXPEND_FIELDS);
	}

	/**
	 * Fixed CSV column order used when rows are expanded to full details; the four record columns
	 * at the end each flatten into two CSV columns.
	 */
	private static final String SERVICE_DETAILS_COLUMNS[] = new String[] { PACKAGE_OUT_K, "PARENTCONTEXTID",
			"CONTEXTID", "AUDITTIMESTAMP", "AUDITTIMESTRING", "USERID", "RESUBMITTABLE", "DURATION", "SERVICENAME",
			"STATUS", "STATUSDECODE", "ERRORMESSAGE", "SERVERID", "CUSTOMCONTEXTID", "AUDITEDPARENTID", "root",
			"parent", "auditparent", "children" };
	
	/**
	 * Passed only by invokeGetService when fetching one execution's details.
	 */
	private boolean bypassCheck = true;
	/**
	 * One ServiceAccess per resource instance, used for every count query.
	 */
	private com.wm.monitor.db.ServiceAccess serviceAccess = new ServiceAccess();

	/**
	 * The enabled check runs before the try, so whatever it throws is not rewrapped; every later
	 * failure becomes a 400.
	 */
	@ResourceOperation(description = "Retrieves the list of Services.", method = "GET", url = "/admin/monitor/service/", expandable = true)
	public IDataMap list(IDataMap input) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetList(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Uses the same query as list, but the rows are not paged, and the output is a header line
	 * followed by one CSV line per execution.
	 */
	@ResourceOperation(description = "Retrieves the Services as CSV.", method = "GET", url = "/admin/monitor/service/csv", expandable = true)
	public IDataMap getCSV(IDataMap input) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return getServicesAsCSV(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Counts executions per status in consecutive time intervals for a bar graph; every failure is
	 * returned as 400.
	 */
	@ResourceOperation(description = "Gets the summary of services.", method = "GET", url = "/admin/monitor/service/summary", expandable = false)
	public IDataMap getSummary(IDataMap input) throws AdminAPIException {
		try {
			return invokeGetSummary(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	/**
	 * Returns the totals per status over the requested date range.
	 */
	@ResourceOperation(description = "Gets the statistics of services, execution counts per status type.", method = "GET", url = "/admin/monitor/service/counts", expandable = false)
	public IDataMap getCount(IDataMap input) throws AdminAPIException {
		try {
			return invokeGetCount(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Also called once per row by addExpandedServiceToList when a listing is expanded, so this
	 * check and wrapping run for every row.
	 */
	@ResourceOperation(description = "Retrieves a service.", method = "GET", url = "/admin/monitor/service/{contextID}", expandable = true)
	public IDataMap get( IDataMap in) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetService(in);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * History and control actions pass true as the bypass flag, while errors and activity logs
	 * below pass false.
	 */
	@ResourceOperation(description = "Retrieves the history of a service.", method = "GET", url = "/admin/monitor/service/{contextID}/history", expandable = false)
	public IDataMap getHistory(IDataMap in) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetServiceDetails(in, GET_HISTORY, SVC_HISTORY_OUT_FIELD, true);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves the control actions of a service.", method = "GET", url = "/admin/monitor/service/{contextID}/control_actions", expandable = false)
	public IDataMap getControlActions(IDataMap in) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetServiceDetails(in, GET_ACTIONS, SVC_ACTIONS_OUT_FIELD, true);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves the errors of a service.", method = "GET", url = "/admin/monitor/service/{contextID}/errors", expandable = false)
	public IDataMap getErrors(IDataMap in) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetServiceDetails(in, GET_ERRORS, SVC_ERRORS_OUT_FIELD, false);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves the log activities of a service.", method = "GET", url = "/admin/monitor/service/{contextID}/activity_logs", expandable = false)
	public IDataMap getActivityLogs(IDataMap in) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetServiceDetails(in, GET_ACTIVITY_LOGS, SVC_ACTIVITY_LOGS_OUT_FIELD, false);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves the custom data of a service.", method = "GET", url = "/admin/monitor/service/{contextID}/custom_data", expandable = false)
	public IDataMap getCustomData(IDataMap in) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetServiceCustomData(in);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves the input signature of a service.", method = "GET", url = "/admin/monitor/service/{name}/input_signature", expandable = false)
	public IDataMap getServiceInput(IDataMap input) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetInputSignature(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Retrieves the pipeline input of a service.", method = "GET", url = "/admin/monitor/service/{contextID}/pipeline", expandable = false)
	public IDataMap getServicePipeline(IDataMap input) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeGetServicePipeline(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * The status code comes from getStatusCode(Exception), which also logs the exception.
	 */
	@ResourceOperation(description = "Resubmits a service.", method = "POST", url = "/admin/monitor/service/{contextID}")
	@Parameter(description = "Action to take on service.", name = "action", values = "resubmit", required = true)
	public IDataMap resubmit(IDataMap input) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		try {
			return invokeServiceResubmit(input);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), getStatusCode(e), null, e);
		}
	}

	/**
	 * The multiResubmit service can report a failure in its message instead of throwing, so a
	 * message carrying one of the resubmit error codes is turned into a 503 after the call
	 * succeeds.
	 */
	@ResourceOperation(description = "Resubmits multiple services.", method = "POST", url = "/admin/monitor/service")
	@Parameter(description = "Action to take on a list of services.", name = "action", values = "resubmit", required = true)
	public IDataMap multiResubmit(IDataMap input) throws AdminAPIException {
		MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
		String message = null;
		IDataMap result = null;
		try {
			result = invokeServiceMultiResubmit(input);
			message = result.getAsNonEmptyString("message", null);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), getStatusCode(e), null, e);
		}

		if (!isResubmitError(message)) {
			return result;
		}
		throw new AdminAPIException(message, 503);
	}

	/**
	 * 503 when the message carries one of the two resubmit error codes, otherwise 500.
	 */
	private int getStatusCode(String message) {
		return isResubmitError(message) ? 503 : 500;
	}

	/**
	 * A null message is never treated as a resubmit error.
	 */
	private boolean isResubmitError(String message) {
		if (message != null) {
			return message.contains("[ISC.0084.9106]") || message.contains("[ISS.0030.0362]");
		}
		return false;
	}

	/**
	 * UnknownServiceException is tested first, so it maps to 503 before the ServiceException
	 * message test is tried. Any other exception type maps to 500, and every exception is logged.
	 */
	private int getStatusCode(Exception e) throws AdminAPIException {
		int statusCode = 500;
		if (e instanceof UnknownServiceException) {
			statusCode = 503;
		} else if (e instanceof ServiceException) {
			String message = e.getMessage();
			statusCode = getStatusCode(message);
		}
		AdminAPILogUtil.error(e);
		return statusCode;
	}

	/**
	 * contextID is required; it is sent as contextId to the ws service, and the table output under
	 * customFieldList is turned into plain values.
	 */
	private IDataMap invokeGetServiceCustomData(IDataMap input) throws Exception {
		String contextID = AdminAPIUtils.getRequiredStrParam(input, CONTEXT_ID);
		IData inData = IDataFactory.create(new Object[][] { { WS_CONTEXT_ID, contextID } });
		IData outData = Service.doInvoke(WS_MON_SVC_SERVICE_FOLDER, GET_CUSTOM_DATA, inData);
		return MonitorHelper.getTableValues(outData, SVC_CUSTOM_DATA_OUT_FIELD);
	}

	/**
	 * The output field can hold a single record or an array; timestamps are rewritten in place in
	 * both cases, and any other shape is returned unchanged.
	 */
	private IDataMap invokeGetServiceDetails(IDataMap input, String serviceName, String resultField, boolean bypassCheck)
			throws Exception {
		IData outData = invokeService(input, PUB_MON_SVC_SERVICE_FOLDER, serviceName, CONTEXT_ID, CONTEXT_ID, bypassCheck);
		IDataMap result = MonitorHelper.getTableValues(outData, resultField);
		
		Object resultObject = result.get(resultField);

		if(resultObject instanceof IData) {
			replaceTimeStamps(input, (IData) resultObject);
		} else if (resultObject instanceof IData[]) {
			replaceTimeStamps(input, (IData[]) resultObject);
		}
		
		return result;
	}

	/**
	 * The output of the resubmit service is discarded, and success returns an empty map.
	 */
	private IDataMap invokeServiceResubmit(IDataMap input)
			throws Exception {
		IData inData = createResubmitInput(input);
		Service.doInvoke(PUB_MON_SVC_SERVICE_CTL_FOLDER, "resubmit", inData);
		return new IDataMap();
	}

	/**
	 * action must equal resubmit exactly, with matching case, or the call fails with 400.
	 * altServer is added only when it is present. The pipeline is added only when it is an IData,
	 * after convertIData has processed it.
	 */
	private IData createResubmitInput(IDataMap input) throws Exception {
		String cid = AdminAPIUtils.getRequiredStrParam(input, CONTEXT_ID);
		String action = AdminAPIUtils.getRequiredStrParam(input, "action");
		if (!action.equals("resubmit")) {
			throw new AdminAPIException("30.361", new Object[] { "action", action, "resubmit" }, 400);
		}
		String altServer = input.getAsString(RESUBMIT_ALTSERVER);
		Object pipeline = input.get(INPUT_PIPELINE);
		IDataMap serviceIn = new IDataMap();
		serviceIn.put(CONTEXT_ID, cid);
		if(altServer != null) {
			serviceIn.put(RESUBMIT_ALTSERVER, altServer);
		}
		
		if(pipeline instanceof IData) {
			pipeline = convertIData(input, (IData) pipeline);
			serviceIn.put(INPUT_PIPELINE, pipeline);
		}
		
		MonitorHelper.setBypassCheck(serviceIn);
		return serviceIn.getIData();
	}

	/**
	 * Only message and resubmittedServices are copied from the service output, and each only when
	 * it is non-null.
	 */
	private IDataMap invokeServiceMultiResubmit(IDataMap input) throws Exception {
		IData inData = createMultiResubmitInput(input);
		IData result = Service.doInvoke(WS_MON_SVC_SERVICE_CTL_FOLDER, "multiResubmit", inData);
		IDataMap serviceOutMap = new IDataMap(result);
		Object resubmitted = serviceOutMap.get(RESUBMIT_SERVICES_OUT);
		Object msg = serviceOutMap.get("message");
		IDataMap resultMap = new IDataMap();
		if (msg != null) {
			resultMap.put("message", msg);
		}
		if (resubmitted != null) {
			resultMap.put(RESUBMIT_SERVICES_OUT, resubmitted);
		}
		return resultMap;
	}

	/**
	 * The action check matches createResubmitInput, but the context ids come from contextIDs[] or
	 * contextIDs[]List and are passed on under contextIDs.
	 */
	private IData createMultiResubmitInput(IDataMap input) throws AdminAPIException, IOException {
		String action = AdminAPIUtils.getRequiredStrParam(input, "action");
		if (!action.equals("resubmit")) {
			throw new AdminAPIException("30.361", new Object[] { "action", action, "resubmit" }, 400);
		}
		String altServer = input.getAsString(RESUBMIT_ALTSERVER);
		IDataMap serviceIn = new IDataMap();
		if (altServer != null) {
			serviceIn.put(RESUBMIT_ALTSERVER, altServer);
		}

		setStringListParameter(input, serviceIn, CONTEXT_IDS_PARAM, CONTEXT_IDS_PARAM_LIST, CONTEXT_IDS);

		MonitorHelper.setBypassCheck(serviceIn);
		return serviceIn.getIData();
	}

	/**
	 * xmlEncode defaults to false. When it is true, the pipeline is returned as an XML string
	 * rather than as a document.
	 */
	private IDataMap invokeGetServicePipeline(IDataMap input) throws Exception {
		IData pipeline = getPipelineAsIData(input);
		Object returnedPipeline = pipeline;
		boolean xmlEncode = input.getAsBoolean(XML_ENCODE, Boolean.valueOf(false));
		if (xmlEncode) {
			returnedPipeline = xmlEncodePipeline(pipeline);
		}
		IDataMap resultMap = new IDataMap();
		resultMap.put(PIPELINE_OUT, returnedPipeline);
		return resultMap;
	}

	/**
	 * The pipeline is fetched with the bypass flag set to false, and the cast fails if the
	 * returned value is not an IData.
	 */
	private IData getPipelineAsIData(IDataMap input) throws Exception {
		IData outData = invokeService(input, PUB_MON_SVC_SERVICE_FOLDER, GET_PIPELINE, CONTEXT_ID, CONTEXT_ID, false);
		IData pipeline = (IData) ValuesEmulator.get(outData, PIPELINE_OUT);
		return pipeline;
	}

	private String xmlEncodePipeline(IData pipeline) throws IOException {
		// The whole encoded pipeline is held in memory before it is converted to a string.
		IDataXMLCoder encoder = new IDataXMLCoder();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encoder.encode(os, pipeline);
		// The bytes are decoded with the same charset the coder wrote.
		String encodedPipeline = os.toString("UTF-8");
		return encodedPipeline;
	}

	/**
	 * With a contextID, the recorded pipeline of that execution is fetched first, and contextID is
	 * removed from the request before the namespace lookup by name. A null merged record ends in a
	 * 400 that names the service. A record without an NSName is reported as topLevelDocument.
	 */
	private IDataMap invokeGetInputSignature(IDataMap input) throws Exception {
		IData pipeline = null;
		String optionalCID = input.getAsNonEmptyString(CONTEXT_ID);
		if (optionalCID != null) {
			pipeline = getPipelineAsIData(input);
			input.remove(CONTEXT_ID);
		}
		NSRecord record = getNSRecord(input);
		record = augmentInputSignature(record, pipeline);
		if (record == null) {
			String name = AdminAPIUtils.getRequiredStrParam(input, "name");
			throw new AdminAPIException("30.362", new Object[] { name }, 400);
		}
		NSName ns = record.getNSName();
		String name = (ns == null) ? "topLevelDocument" : ns.toString();
		HashMap<String, String> docMap = new HashMap<>();
		IDataMap collectedDocs = MonitorHelper.collectInputNSRecords(record, name, null, docMap);
		IDataMap resultMap = new IDataMap();
		resultMap.put("inputDocument", name);
		resultMap.put("documents", collectedDocs);
		return resultMap;
	}

	/**
	 * The result depends on which inputs are present. Both null gives null. With a pipeline, a
	 * record sampled from its values is built, and when a declared input record also exists that
	 * record is merged into the sample. Otherwise the declared record is returned unchanged, and
	 * it may be null.
	 */
	private NSRecord augmentInputSignature(NSRecord inputRecord, IData pipeline) {
		if ((inputRecord == null) && (pipeline == null)) {
			return null;
		}

		NSField nsrecordFromPipeline = null;
		if (pipeline != null) {
			nsrecordFromPipeline = NSRecord.createFromSample(pipeline);
		}

		if ((nsrecordFromPipeline instanceof NSRecord) && (inputRecord != null)) {
			NSRecord resultNSRecord = (NSRecord) nsrecordFromPipeline;
			resultNSRecord.mergeRecord(inputRecord);
			return resultNSRecord;
		} else if ((nsrecordFromPipeline instanceof NSRecord) && (inputRecord == null)) {
			return (NSRecord) nsrecordFromPipeline;
		}

		return inputRecord;
	}

	/**
	 * Looks up the namespace node named by name. Nodes that are not services give null, and an
	 * input declared by reference is replaced by the record it points to.
	 */
	@Override
	protected NSRecord getNSRecord(IDataMap input) throws Exception {
		String svcFolder = "wm.server.ns";
		String svcName = "getNode";
		IData outData = MonitorHelper.invokeService(input, svcFolder, svcName, "name");
		NSNode nsNode = (NSNode) ValuesEmulator.get(outData, "node");
		if (!(nsNode instanceof NSService)) {
			return null;
		}
		NSService service = (NSService) nsNode;
		NSSignature sig = service.getSignature();
		NSRecord record = sig.getInput();
		if (record instanceof NSRecordRef) {
			record = ((NSRecordRef) record).getNSRecord();
		}
		return record;
	}

	/**
	 * filterOnLast defaults to true; only the text false, in any case, turns it off, so a value
	 * such as no still leaves it on. The dates are read after setDateRelatedParameters has
	 * processed the request.
	 */
	private IDataMap invokeGetCount(IDataMap input) throws SQLException {
		setDateRelatedParameters(input);
		String fol = input.getAsString(FILTER_ON_LAST);
		boolean filterOnLast = fol == null ? true : !fol.equalsIgnoreCase("false");
		long toDate = input.getAsLong("toDate");
		long fromDate = input.getAsLong("fromDate");
		return invokeGetCount(fromDate, toDate, filterOnLast);
	}

	/**
	 * Runs four separate queries that reuse one single-element status array. Example: with 3
	 * started, 10 completed, 2 failed and 1 resubmitted, totalExecutions is 16.
	 */
	private IDataMap invokeGetCount(long fromDate, long toDate, boolean filterOnLast) throws SQLException {
		boolean isAnd = true;
		int failed = 0;
		int started = 0;
		int completed = 0;
		int resubmitted = 0;
		int[] status = new int[1];
		
		status[0] = STATUS_STARTED;
		started = getServiceCounts(status, fromDate, toDate, filterOnLast, isAnd);
		
		status[0] = STATUS_COMPLETED;
		completed = getServiceCounts(status, fromDate, toDate, filterOnLast, isAnd);
		
		status[0] = STATUS_FAILED;
		failed = getServiceCounts(status, fromDate, toDate, filterOnLast, isAnd);
		
		status[0] = STATUS_RESUBMITTED;
		resubmitted = getServiceCounts(status, fromDate, toDate, filterOnLast, isAnd);
		
		IDataMap result = new IDataMap();
		result.put(TOTAL_EXECUTIONS, resubmitted + started + completed + failed);
		result.put(TOTAL_RESUBMITTED, resubmitted);
		result.put(TOTAL_STARTED, started);
		result.put(TOTAL_COMPLETED, completed);
		result.put(TOTAL_FAILED, failed);
		return result;
	}

	/**
	 * All other filters are passed as null, so only the status, the date range and filterOnLast
	 * narrow the count.
	 */
	private int getServiceCounts(int[] status, long fromDate, long toDate, boolean filterOnLast, boolean isAnd)
			throws SQLException {
		return serviceAccess.getWsListCount(null, null, null, status, null, fromDate, toDate, filterOnLast, null, null,
				null, null, null, null, false, isAnd, null);
	}

	/**
	 * The dates are shifted to local time before the intervals are built, and
	 * collectIntervalStatistics shifts each bound back to UTC. graphType must already be a
	 * Graph.GraphType object, or the cast fails. customIntervalInMillisec defaults to -1.
	 */
	private IDataMap invokeGetSummary(IDataMap input) throws Exception {
		setDateRelatedParameters(input);
		TimeZone tz = getTimeZone(input);
		long toDate = input.getAsLong("toDate");
		long fromDate = input.getAsLong("fromDate");
		long customIncrement = input.getAsLong("customIntervalInMillisec", Long.valueOf(-1));
		Graph.GraphType type = (Graph.GraphType) input.get("graphType");
		toDate = MonitorHelper.toLocal(toDate);
		fromDate = MonitorHelper.toLocal(fromDate);
		List<Interval> intervals = createIntervals(fromDate, toDate, type, tz, customIncrement);
		return collectIntervalStatistics(intervals, type);
	}

	/**
	 * Every interval except the last one ends 1 ms earlier, so an execution on a shared boundary
	 * is counted once. Example: bounds 0–1000 and 1000–2000 are queried as 0–999 and 1000–2000.
	 * The counts of each query are added into that interval.
	 */
	private IDataMap collectIntervalStatistics(List<Interval> intervals, Graph.GraphType type) throws SQLException {
		int lastIndex = intervals.size() - 1;
		for (Interval interval : intervals) {
			long fromDate = MonitorHelper.toUTC(interval.getStartTime());
			long toDate = MonitorHelper.toUTC(interval.getEndTime());
			if (intervals.indexOf(interval) < lastIndex) {
				toDate = toDate - 1;
			}
			IDataMap statsMap = invokeGetCount(fromDate, toDate, true);
			int failed = statsMap.getAsInteger(TOTAL_FAILED, Integer.valueOf(0));
			int started = statsMap.getAsInteger(TOTAL_STARTED, Integer.valueOf(0));
			int completed = statsMap.getAsInteger(TOTAL_COMPLETED, Integer.valueOf(0));
			int resubmitted = statsMap.getAsInteger(TOTAL_RESUBMITTED, Integer.valueOf(0));
			ServiceInterval stats = new ServiceInterval(failed, started, completed, resubmitted);
			interval.add(stats);
		}
		return createSummaryOutput(intervals, type);
	}

	/**
	 * Supplies LASTTIME as the timestamp column for the abstract monitor base.
	 */
	@Override
	protected String getTimestampColumn() {
		return LASTTIME;
	}

	/**
	 * Intervals are always ServiceInterval instances, so the casts in collectStats, add and
	 * createOutputInterval hold.
	 */
	@Override
	protected Interval createInterval(long startTime, long endTime) {
		return new ServiceInterval(startTime, endTime);
	}

	/**
	 * A null interval is ignored; otherwise one counter is raised according to the record's last
	 * status.
	 */
	@Override
	protected void collectStats(IData service, Interval interval) {
		if (interval != null) {
			updateIntervalStats(service, (ServiceInterval) interval);
		}
	}

	/**
	 * stats starts with bounds of -1 and is handed to createOutputIntervals; its counters are then
	 * read as the grand totals. totalCounts is the number of intervals.
	 */
	@Override
	protected IDataMap createSummaryOutput(List<Interval> intervals, Graph.GraphType type) {
		ServiceInterval stats = new ServiceInterval(-1L, -1L);
		IData[] services = createOutputIntervals(intervals, stats);
		IDataMap resultMap = new IDataMap();
		resultMap.put(TOTAL_EXECUTIONS, stats.getTotal());
		resultMap.put(TOTAL_RESUBMITTED, stats.resubmitted);
		resultMap.put(TOTAL_STARTED, stats.started);
		resultMap.put(TOTAL_COMPLETED, stats.completed);
		resultMap.put(TOTAL_FAILED, stats.failed);
		resultMap.put(BAR_GRAPH_TYPE, type.toString());
		resultMap.put("totalCounts", intervals.size());
		resultMap.put(SERVICE_SUMMARY_ARRAY, services);
		return resultMap;
	}

	/**
	 * Each interval is output with its bounds and four status records, always in the order
	 * completed, resubmitted, started, failed.
	 */
	@Override
	protected IData createOutputInterval(Interval interval) {
		ServiceInterval stats = (ServiceInterval) interval;
		IDataMap resultMap = new IDataMap();
		resultMap.put("startTimestamp", stats.getStartTime());
		resultMap.put("endTimestamp", stats.getEndTime());
		
		IData _started = IDataFactory.create(new Object[][] {
			{EXECUTIONS, stats.started}, {EXECUTION_STATUS, STARTED}
		});
		IData _failed = IDataFactory.create(new Object[][] {
			{EXECUTIONS, stats.failed}, {EXECUTION_STATUS, FAILED}
		});
		IData _completed = IDataFactory.create(new Object[][] {
			{EXECUTIONS, stats.completed}, {EXECUTION_STATUS, COMPLETED}
		});
		IData _resubmitted = IDataFactory.create(new Object[][] {
			{EXECUTIONS, stats.resubmitted}, {EXECUTION_STATUS, RESUBMITTED}
		});
		IData[] sumary = { _completed, _resubmitted, _started, _failed };
		resultMap.put(STATUS_DETAILS, sumary);
		return resultMap.getIData();
	}

	/**
	 * The match ignores case, and a status that is null or unknown raises no counter.
	 */
	private void updateIntervalStats(IData service, ServiceInterval interval) {
		String lastStatus = ValuesEmulator.getNonEmptyString(service, LASTSTATUSDECODE);
		if (COMPLETED.equalsIgnoreCase(lastStatus)) {
			interval.completed++;
		} else if (RESUBMITTED.equalsIgnoreCase(lastStatus)) {
			interval.resubmitted++;
		} else if (FAILED.equalsIgnoreCase(lastStatus)) {
			interval.failed++;
		} else if (STARTED.equalsIgnoreCase(lastStatus)) {
			interval.started++;
		}
	}

	/**
	 * Applies the same date and maxRows handling as createGetListInput, then copies only the
	 * non-empty string parameters.
	 */
	private IData createGetSummaryInput(IDataMap input) {
		setParameters(input);
		IDataMap serviceIn = new IDataMap(IDataFactory.create());
		MonitorHelper.copyNonEmptyString(input, serviceIn, GET_LIST_STRING_INPUT_PARAMETERS);
		return serviceIn.getIData();
	}

	/**
	 * Returns an empty map when the service output lacks a ServiceOutputResult document or a
	 * thumbnails Table. totalCounts holds the row count taken before paging, and only non-CSV
	 * requests are paged. CSV output keeps the Table so that its column names can be read later.
	 */
	private IDataMap getServices(IDataMap input, boolean csv) throws Exception {
		IData inData = createGetListInput(input);
		IData result = Service.doInvoke(WS_MON_SVC_SERVICE_FOLDER, GET_LIST, inData);

		IDataMap resultMap = new IDataMap();
		Object servicesObj = ValuesEmulator.get(result, TOP_LEVEL_SERVICES);
		if ((servicesObj == null) || !(servicesObj instanceof IData)) {
			return resultMap;
		}
		
		Object thumbnails = ValuesEmulator.get((IData) servicesObj, SERVICES_THUMBNAILS);
		if ((thumbnails == null) || !(thumbnails instanceof Table)) {
			return resultMap;
		}
		
		Table serviceTable = (Table) thumbnails;
		MonitorHelper.sortTable(serviceTable, input);
		IData[] services = serviceTable.getValues();
		int length = services.length;
		if(!csv) {
			services = PageUtil.getPage(input, services);
		}
		
		// Expanded rows are replaced by full details, which getServices does not mark as
		// resubmittable again here. Plain rows get one isResubmittable call each.
		boolean expand = input.getAsBoolean("expand");
		services = createServiceOutputArray(services, input, expand);
		replaceTimeStamps(input, services);
		
		if(!expand) {
			addResubmittable(services);
		}
		
		// Skipping empty results avoids the package lookups, which call the package services.
		if(services.length > 0) {
			addPackage(services);
		}
		
		String nameOfOutputArray = expand ? TOP_LEVEL_SERVICE : TOP_LEVEL_SERVICES_OUT;
		// rowCount is added only when the service reports a positive totalCount.
		int totalRows = ValuesEmulator.getInt((IData) servicesObj, SERVICES_TOTAL_COUNT);
		if (totalRows > 0) {
			resultMap.put(SERVICES_ROW_COUNT, totalRows);
		}
		resultMap.put("totalCounts", length);
		resultMap.put(nameOfOutputArray, services);
		if (csv) {
			resultMap.put(SERVICES_THUMBNAILS, serviceTable);
		}
		return resultMap;
	}

	/**
	 * Makes one isResubmittable service call per row.
	 */
	private void addResubmittable(IData[] services) throws Exception {
		for(IData service : services) {
				replaceResubmittable(service);
		}
	}

	/**
	 * If the row array or the Table is missing, whatever remains of the result is returned.
	 * Otherwise the result is replaced by the CSV map, which drops totalCounts and rowCount.
	 */
	private IDataMap getServicesAsCSV(IDataMap input) throws Exception {
		IDataMap result = getServices(input, true);
		boolean expand = input.getAsBoolean("expand");
		String nameOfOutputArray = expand ? TOP_LEVEL_SERVICE : TOP_LEVEL_SERVICES_OUT;
		Object object = result.remove(nameOfOutputArray);
		if ((object == null) || !(object instanceof IData[])) {
			return result;
		}
		
		Table serviceTable = (Table) result.remove(SERVICES_THUMBNAILS);
		if (serviceTable == null) {
			return result;
		}
		String[] columns;
		// Expanded rows use the fixed column list; otherwise the Table columns are used, with
		// PACKAGE added first and LINK added last.
		if (expand) {
			columns = SERVICE_DETAILS_COLUMNS;
		} else {
			columns = serviceTable.getColumnNames();
			columns = rearrangeColumns(columns);
		}
		
		// The delimiter defaults to a space, and any other non-empty value is cut to its first
		// character, so ;; becomes ;. An empty delimiter stays empty.
		String listDelimiter = input.getAsString(LIST_DELIMITER, SPACE_SEP);
		if(!SPACE_SEP.equals(listDelimiter) && !listDelimiter.isEmpty()) {
			listDelimiter = listDelimiter.substring(0, 1);
		}

		result = toCSV((IData[]) object, columns, listDelimiter);
		return result; 
	}

	/**
	 * Example: columns A and B become PACKAGE, A, B, LINK.
	 */
	private String[] rearrangeColumns(String[] columns) {
		List<String> rearrangedCols = new ArrayList<>(Arrays.asList(columns)); 
		rearrangedCols.add(0, PACKAGE_OUT_K);
		rearrangedCols.add(LINK_FIELD);

		return rearrangedCols.toArray(new String[0]);
	}
	
	/**
	 * Data lines are built first and the header is inserted at index 0. The header uses flattened
	 * names, so its cell count matches the two cells that each record column writes per row.
	 */
	private IDataMap toCSV(IData[] services, String[] columns, String listDelimiter) {
		IDataMap result = new IDataMap();
		ArrayList<String> CSValues = new ArrayList<>();
		Arrays.stream(services).forEach(service -> addServiceCSV(service, columns, CSValues, listDelimiter));

		String[] flattenedColumns = flattenColumns(columns);
		String columnsAsCSV = arraysToCSV(flattenedColumns);
		CSValues.add(0, columnsAsCSV);

		String[] csvArray = CSValues.toArray(new String[0]);
		result.put(SERVICES_K, csvArray);
		return result;
	}

	/**
	 * Joins the names with commas as they are.
	 */
	private String arraysToCSV(String[] columns) {
		StringBuffer fields = new StringBuffer();
		boolean first = true;
		
		for (String column : columns) {
			first = addSeparatorIfNotFirst(first, fields);
			fields.append(column);
		}
		
		return fields.toString();
	}

	private String[] flattenColumns(String[] columns) {
		ArrayList<String> flattenCols = new ArrayList<>();
		Arrays.stream(columns).forEach(column -> flattenColumn(column, flattenCols));

		return flattenCols.toArray(new String[0]);
	}

	/**
	 * A plain column gives one name; a record column gives two, for example root gives
	 * root.CONTEXTID and root.SERVICENAME.
	 */
	private void flattenColumn(String column, ArrayList<String> flattenCols) {
		String[] fields = recordMap.get(column);
		if (fields == null) {
			flattenCols.add(column);
		} else {
			flattenCols.add(column + FIELD_SEP + fields[0]);
			flattenCols.add(column + FIELD_SEP + fields[1]);
		}
	}

	/**
	 * Each column writes one cell, and each record column writes two. A missing plain column gives
	 * an empty cell, and a null value gives the text null. A missing record column gives a lone
	 * comma, which makes two empty cells, and a null record gives null,null. Children must be a
	 * record array and other record columns a single record, otherwise both cells say not
	 * supported.
	 */
	private void addServiceCSV(IData service, String[] columns, ArrayList<String> csvalues, String listDelimiter) {
		StringBuffer fields = new StringBuffer();
		IDataMap serviceMap = new IDataMap(service);
		boolean first = true;

		for (String column : columns) {
			first = addSeparatorIfNotFirst(first, fields);

			boolean keyFound = serviceMap.containsKey(column);
			boolean isRecord = isRecordColumn(column);

			if (!isRecord) {
				Object value;
				if (!keyFound) {
					value = EMPTY_STR;
				} else {
					value = serviceMap.get(column);
					if (value == null) {
						value = NULL_STR;
					}
				}

				fields.append(value.toString());
			} else if (!keyFound) {
				fields.append(COMMA_SEP); // For two fields records.
			} else {
				Object value = serviceMap.get(column);
				if (value == null) {
					fields.append(NULL_STR + COMMA_SEP + NULL_STR); // For two fields records.
				} else if (CHILDREN_FIELD.equals(column)) {

					String[] keys = getKeys(column);
					if ((!(value instanceof IData[])) || (keys == null)) {
						fields.append(NOT_SUPPORTED + COMMA_SEP + NOT_SUPPORTED); // For two fields records.
					} else {
						appendChildrenFields(fields, (IData[]) value, keys, listDelimiter);
					}
				} else {
					String[] keys = getKeys(column);

					if ((!(value instanceof IData)) || (keys == null)) {
						fields.append(NOT_SUPPORTED + COMMA_SEP + NOT_SUPPORTED); // For two fields records.
					} else {
						String csv = recordToCSV((IData) value, keys);
						fields.append(csv);
					}
				}
			}
		}

		csvalues.add(fields.toString());
	}

	private boolean isRecordColumn(String column) {
		return recordMap.containsKey(column);
	}

	private String[] getKeys(String column) {
		return recordMap.get(column);
	}

	/**
	 * Each sub-field is collected across all children, and the two lists are then joined with a
	 * comma. Example: children a/s1 and b/s2 with a space delimiter give a b,s1 s2. A missing
	 * sub-field appears as null.
	 */
	private void appendChildrenFields(StringBuffer fields, IData[] entries, String[] keys, String listDelimiter) {
		StringBuffer field1 = new StringBuffer();
		StringBuffer field2 = new StringBuffer();
		boolean first = true;

		for (IData entry : entries) {
			if (!first) {
				field1.append(listDelimiter);
				field2.append(listDelimiter);
			}
			
			first = false;
			IDataMap map = new IDataMap(entry);
			String val1 = map.getAsString(keys[0]);
			String val2 = map.getAsString(keys[1]);
			field1.append(val1);
			field2.append(val2);
		}
		
		fields.append(field1.toString() + COMMA_SEP + field2.toString());
	}

	/**
	 * A null value is appended by StringBuffer as the text null.
	 */
	private String recordToCSV(IData record, String[] keys) {
		StringBuffer fields = new StringBuffer();
		IDataMap idataMap = new IDataMap(record);
		boolean first = true;
		
		for (String key : keys) {
			first = addSeparatorIfNotFirst(first, fields);
			String value = idataMap.getAsNonEmptyString(key);
			fields.append(value);
		}
		
		return fields.toString();
	}

	/**
	 * Always returns false, so the caller's flag is true only for the first item and a comma
	 * precedes every later item.
	 */
	private boolean addSeparatorIfNotFirst(boolean first, StringBuffer values) {
		if (!first) {
			values.append(COMMA_SEP);
		}
		return false;
	}

	private IDataMap invokeGetList(IDataMap input) throws Exception {
		return getServices(input, false);
	}
	
	/**
	 * Builds the service-to-package map once per call. A row gets Unknown when its SERVICENAME is
	 * missing or not found in the map.
	 */
	private void addPackage(IData[] services) throws Exception {
		
		HashMap<String, String> serviceToPackageMap = getServiceToPackageMap();
		
		Arrays.stream(services).forEach(service -> {
				IDataMap map = new IDataMap(service);
				String serviceName = map.getAsNonEmptyString(SERVICENAME_K);
				
				if(serviceName != null && serviceToPackageMap.containsKey(serviceName)) {
					String pkgName = serviceToPackageMap.get(serviceName);
					map.put(PACKAGE_OUT_K, pkgName);
				} else {
					map.put(PACKAGE_OUT_K, UNKNOWN_PACKAGE);
				}
		});
	}
	
	/**
	 * Makes one packageInfo call for each package that has a name. If two packages list the same
	 * service name, the package handled later wins.
	 */
	private HashMap<String, String> getServiceToPackageMap() throws Exception {
		IData pkgList = Service.doInvoke(WM_SERVER_PACKAGES_FOLDER, GET_PACKAGE_LIST, IDataFactory.create());
		IDataMap pkgMap = new IDataMap(pkgList);
		// The cast to Values[] and the for-each loop over IData show that Values is an IData.
		Values[] packages = (Values[]) pkgMap.getAsIDataArray(PACKAGES_K);
		HashMap<String, String> serviceMap = new HashMap<>();
		if(packages == null) {
			return serviceMap;
		}
		
		for(IData pkg: packages) {
			IDataMap map = new IDataMap(pkg);
			String pkgName = map.getAsNonEmptyString(PACKAGENAME_K);
			if(pkgName != null) {
				IData res = invokeService(WM_SERVER_PACKAGES_FOLDER, GET_PACKAGE_INFO, PACKAGE_K, pkgName);
				IDataMap resMap = new IDataMap(res);
				String[] services = resMap.getAsStringArray(SERVICES_K);
				if(services != null && services.length > 0) {
					mapServicesToPackage(serviceMap, services, pkgName);
				}
			}
		}
		
		return serviceMap;
	}
	
	private void mapServicesToPackage(HashMap<String, String> serviceMap, String[] services, String pkgName) {
		Arrays.stream(services).forEach(service -> serviceMap.put(service, pkgName));
	}

	/**
	 * Non-expanded output has one entry per input row, each with a LINK record added. Expanded
	 * output replaces each row with its full details, and skips a row only when its details entry
	 * is null.
	 */
	private IData[] createServiceOutputArray(IData[] services, IDataMap input, boolean expand) throws AdminAPIException {
		List<IData> serviceList = new ArrayList<>();
		
		for (IData service : services) {
			IDataMap serviceMap = new IDataMap(service);
			String cid = serviceMap.getAsNonEmptyString(OUT_CONTEXT_ID);
			if (expand) {
				addExpandedServiceToList(cid, serviceList);
			} else {
				addServiceToList(cid, service, serviceList);
			}
		}
		
		IData[] serviceArray = new IData[serviceList.size()];
		return serviceList.toArray(serviceArray);
	}

	/**
	 * Goes through the public get, so the enabled check and error wrapping run for each row, and
	 * one failure aborts the whole listing.
	 */
	private void addExpandedServiceToList(String cid, List<IData> list) throws AdminAPIException {
		IData inData = IDataFactory.create(new Object[][] { { CONTEXT_ID, cid }, { "expand", Boolean.valueOf(true) } });
		IDataMap expandedService = get(new IDataMap(inData));
		IData service = (IData) expandedService.get(TOP_LEVEL_SERVICE);
		if (service != null) {
			list.add(service);
		}
	}

	private void addServiceToList(String cid, IData service, List<IData> list) {
		IData serviceLink = AdminAPIUtils.makeLink(cid, "admin", "monitor", "service", cid);
		ValuesEmulator.put(service, LINK_FIELD, serviceLink);
		list.add(service);
	}

	/**
	 * The order matters. Dates and maxRows are set first, and serverId is renamed to serverID
	 * before the copy, which only knows serverID. Status set, custom data and the bypass flag are
	 * added after the copy.
	 */
	private IData createGetListInput(IDataMap input) throws InvalidDatatypeException, IOException {
		setParameters(input);
	    setServerId(input);
		IDataMap serviceIn = new IDataMap(IDataFactory.create());
		MonitorHelper.copyNonEmptyString(input, serviceIn, GET_LIST_STRING_INPUT_PARAMETERS);
		setStatusSet(input, serviceIn);
		setCustomData(input, serviceIn);
		MonitorHelper.setBypassCheck(serviceIn);
		return serviceIn.getIData();
	}

	private void setParameters(IDataMap input) {
		setDateRelatedParameters(input);
		setMaxRows(input);
	}
	
    /**
     * Accepts the serverId spelling by renaming it to the serverID key that the list service is
     * given.
     */
    private void setServerId(IDataMap input) {
        IDataMapUtil.renameKeys(input, "serverId", "serverID");
	}

	/**
	 * A missing maxRows, read as -2, or any value at or below -2 becomes -1. Example: -5 becomes
	 * -1, while -1 and 0 are kept.
	 */
	private void setMaxRows(IDataMap input) {
		int invalidValue = -2;
		int maxRowsValue = -1;
		int maxRows = input.getAsInteger("maxRows", Integer.valueOf(invalidValue));
		if (maxRows <= invalidValue) {
			input.put("maxRows", maxRowsValue);
		}
	}

	/**
	 * Nothing is added unless customData[] is present; the list key, when it holds a String[],
	 * supersedes the single value.
	 */
	private void setCustomData(IDataMap input, IDataMap serviceIn) throws IOException {
		String cd = input.getAsString(CUSTOM_DATA_PARAM);
		if (cd != null) {
			Object cdList = input.get(CUSTOM_DATA_PARAM_LIST);
			String[] cdArray;
			if (cdList instanceof String[]) {
				cdArray = (String[]) cdList;
			} else {
				cdArray = new String[1];
				cdArray[0] = cd;
			}

			serviceIn.put(CUSTOM_DATA, createCustomDataIData(cdArray));
		}
	}

	/**
	 * Each row is parsed from JSON. A row that parses to null is skipped without advancing the
	 * index, so the array ends with null slots. Example: for three rows with the middle one null,
	 * the result is the first, the third, then null.
	 */
	private IData[] createCustomDataIData(String[] rows) throws InvalidDatatypeException, IOException {
		if ((rows == null) || (rows.length <= 0)) {
			return null;
		}

		short i = 0;
		IData cd;
		IData[] cdArray = new IData[rows.length];
		for (String row : rows) {
			cd = IDataHelper.fromJson(row);
			if (cd == null) {
				continue;
			}

			renameFields(cd);
			cdArray[i++] = cd;
		}
		return cdArray;
	}

	/**
	 * Example: a row with n orderId, o = and v 42 becomes fieldName orderId, fieldOp = and value
	 * 42.
	 */
	private void renameFields(IData cd) {
		if (cd == null) {
			return;
		}

		renameField(cd, CUSTOM_DATA_FIELD_NAME_IN, CUSTOM_DATA_FIELD_NAME);
		renameField(cd, CUSTOM_DATA_FIELD_TYPE_IN, CUSTOM_DATA_FIELD_TYPE);
		renameField(cd, CUSTOM_DATA_FIELD_OP_IN, CUSTOM_DATA_FIELD_OP);
		renameField(cd, CUSTOM_DATA_VALUE_IN, CUSTOM_DATA_VALUE);
	}

	/**
	 * A key that is absent, or that holds null, is removed without adding the long name.
	 */
	private void renameField(IData cd, String field, String actualField) {
		Object value = ValuesEmulator.remove(cd, field);
		if (value == null) {
			return;
		}
		ValuesEmulator.put(cd, actualField, value);
	}

	/**
	 * Copies statusSet[] or statusSet[]List into the list service input as statusSet.
	 */
	private void setStatusSet(IDataMap input, IDataMap serviceIn) {
		setStringListParameter(input, serviceIn, STATUS_SET_PARAM, STATUS_SET_PARAM_LIST, STATUS_SET);
	}

	/**
	 * Details are fetched with the bypass field set to true. A missing or non-document result
	 * gives an empty details document rather than an error. Otherwise children are converted to
	 * plain values, timestamps are rewritten and the resubmittable flag is added.
	 */
	private IDataMap invokeGetService(IDataMap input) throws Exception {
		IData outData = invokeService(input, WS_MON_SVC_SERVICE_FOLDER, GET_DETAILS, CONTEXT_ID, WS_CONTEXT_ID, bypassCheck);
		IDataMap resultMap = new IDataMap();
		Object service = ValuesEmulator.get(outData, TOP_LEVEL_SERVICE);
		if (!(service instanceof IData)) {
			resultMap.put(TOP_LEVEL_SERVICE, IDataFactory.create());
			return resultMap;
		}
		replaceTableWithValues((IData) service);
		replaceTimeStamps(input, (IData) service);
		replaceResubmittable((IData) service);

		resultMap.put(TOP_LEVEL_SERVICE, service);
		return resultMap;
	}

	/**
	 * Sets RESUBMITTABLE to 1 or 0 from the isResubmittable service, treating a missing answer as
	 * not resubmittable.
	 */
	private void replaceResubmittable(IData svc) throws Exception {
		IDataMap service = new IDataMap(svc);
		String cid = service.getAsString(OUT_CONTEXT_ID);
		IDataMap input = new IDataMap();
		input.put(CONTEXT_ID, cid);
		IDataMap result = InvokeUtil.execute(PUB_MON_SVC_SERVICE_FOLDER, IS_RESUBMITTABLE, input);
		boolean resubmittable = result.getAsBoolean(RESUBMITTABLE, Boolean.valueOf(false));
		int intVal = resubmittable ? RESUBMITTABLE_YES : RESUBMITTABLE_NO;
		service.put(SVC_RESUBMITTABLE, intVal);
	}

	/**
	 * Converts a children Table to a Values array, which is also an IData array, so the CSV code
	 * accepts it as children.
	 */
	private void replaceTableWithValues(IData service) {
		Object children = ValuesEmulator.get(service, SERVICE_CHILDREN);
		if (children instanceof Table) {
			Values[] values = ((Table) children).getValues();
			ValuesEmulator.put(service, SERVICE_CHILDREN, values);
		}
	}

	/**
	 * Delegates to MonitorHelper with the request key, the key to pass and the bypass flag.
	 */
	private IData invokeService(IDataMap input, String folder, String name, String key, String keyToPass, boolean bypassCheck) throws Exception {
		return MonitorHelper.invokeService(input, folder, name, key, keyToPass, bypassCheck);
	}

	/**
	 * Invokes a service with a single-entry input.
	 */
	private IData invokeService(String svcFolder, String name, String key, Object value) throws Exception {
		IData input = IDataFactory.create(new Object[][] { { key, value } });
		return Service.doInvoke(svcFolder, name, input);
	}
	
	/**
	 * Holds the counts of one interval for each status; the bounds come from Interval.
	 */
	class ServiceInterval extends Interval {
		int failed = 0;
		int started = 0;
		int completed = 0;
		int resubmitted = 0;

		public ServiceInterval(long startTime, long endTime) {
			super(startTime, endTime);
		}

		/**
		 * Carries the results of one count query with zero bounds, to be added into a real
		 * interval.
		 */
		public ServiceInterval(int failed, int started, int completed, int resubmitted) {
			this(0L, 0L);
			this.failed = failed;
			this.started = started;
			this.completed = completed;
			this.resubmitted = resubmitted;
		}

		/**
		 * Adds only the four counters and leaves the bounds alone; the argument must be a
		 * ServiceInterval.
		 */
		@Override
		public void add(Interval interval) {
			ServiceInterval stats = (ServiceInterval) interval;
			failed += stats.failed;
			started += stats.started;
			completed += stats.completed;
			resubmitted += stats.resubmitted;
		}

		public int getTotal() {
			return resubmitted + started + completed + failed;
		}
	}
}
