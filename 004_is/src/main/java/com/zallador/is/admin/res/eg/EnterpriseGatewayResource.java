/*
 * Exposes the gateway's rules, alert options, denial-of-service limits, denied IP list and
 * mobile-app protection lists as REST operations, each annotated with its URL and HTTP method.
 * Each public operation renames request keys and re-encodes values into the strings the services
 * under EG_ROOT_INTF expect, calls them through Service.doInvoke, and maps the result back into
 * API names, booleans, integers and arrays. Private helpers share the work: updateFiltersInInput
 * validates and reshapes rule filters, populateRuleData reverses that for reads and pulls each
 * rule's alert options, and the massage and save helpers do the same for alerts and DoS settings.
 * PATCH operations read the current state through the matching GET method, overlay the request,
 * then reuse the PUT path. Failures are rethrown as bad-request API exceptions.
 */
package com.zallador.is.admin.res.eg;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIMultiException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.webmethods.sc.StringUtils;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

/**
 * Stateless resource: every operation works only on the map it is given and on service results, so
 * one instance can serve concurrent requests without shared fields.
 */
@Resource(name = "Enterprise Gateway rules", tags = {"enterprisegateway", "eg", "gateway"})
public class EnterpriseGatewayResource extends BaseResource {

	// Allowed values of whenLimitExceeds; the global DoS rule defaults to Block and the per-IP
	// rule defaults to Add to Deny List.
	private static final String WHEN_LIMIT_EXCEEDS_BLOCK = "Block";
	private static final String WHEN_LIMIT_EXCEEDS_ADD_TO_DENY_LIST = "Add to Deny List";

	// Keys of the combined DoS response built by getDoSRule.
	private static final String DOS_BY_IP = "dosByIP";
	private static final String GLOBAL_DOS = "globalDoS";
	private static final String RULE_PRIORITY = "priority";

	// Database names accepted for the SQL injection filter's database field; DB_NONE is declared
	// but not part of that accepted list.
	private static final String DB_SQL_SERVER = "SQL_SERVER";
	private static final String DB_MYSQL = "MYSQL";
	private static final String DB_DB2 = "DB2";
	private static final String DB_ORACLE = "ORACLE";
	private static final String DB_NONE = "NONE";

	// The only two values postRulePriority accepts for action, also advertised in the @Parameter
	// annotations.
	private static final String MOVE_DOWN = "moveDown";
	private static final String MOVE_UP = "moveUp";

	// Request and response keys; where a name ends in FROM_ROOT_SVC or ROOT_SVC it is the spelling
	// used by the backing service, and the matching plain constant is the API spelling.
	private static final String ALERT_RULE_LIST = "alertRuleList";
	private static final String DENY_RULE_LIST = "denyRuleList";
	private static final String ALERT_OPTION = "alertOption";
	private static final String FILTERS = "filters";
	private static final String PAYLOAD_CLONE_FROM_ROOT_SVC = "payloadClone";
	private static final String CLONE_PAYLOAD = "clonePayload";
	private static final String CUSTOM_SERVICE_NAME = "customServiceName";
	private static final String IS_CUSTOM_FILTER_ENABLED = "isCustomFilterEnabled";
	private static final String IS_MOBILE_APP_PROTECTION_FILTER_ENABLED = "isMobileAppProtectionFilterEnabled";
	private static final String IS_MOBILE_APP_PROTECTION_ENABLED_FROM_ROOT_SVC = "isMobileAppProtectionEnabled";
	private static final String ICAP_SERVICE = "icapService";
	private static final String ICAP_PORT = "icapPort";
	private static final String ICAP_HOST = "icapHost";
	private static final String ICAP_ENGINE_NAME = "icapEngineName";
	private static final String IS_ANTI_VIRUS_SCAN_ENABLED = "isAntiVirusScanEnabled";
	private static final String IS_ANTI_VIRUS_FILTER_ENABLED = "isAntiVirusFilterEnabled";
	private static final String SQL_INJECTION_PARAMETERS_FROM_ROOT_SVC = "SQLInjectionParameters";
	private static final String PARAMETERS = "parameters";
	private static final String SQL_INJECTION_DB_LIST_FROM_ROOT_SVC = "SQLInjectionDBList";
	private static final String DATABASE = "database";
	private static final String IS_STD_SQL_INJECTION_ENABLED = "isStdSQLInjectionEnabled";
	private static final String IS_DBSQL_INJECTION_ENABLED = "isDBSQLInjectionEnabled";
	private static final String IS_SQL_INJECTION_FILTER_ENABLED = "isSQLInjectionFilterEnabled";
	private static final String MAXIMUM_MESSAGE_SIZE = "maximumMessageSize";
	private static final String IS_MESSAGE_SIZE_ENABLED_ROOT_SVC = "isMessageSizeEnabled";
	private static final String IS_MESSAGE_SIZE_FILTER_ENABLED = "isMessageSizeFilterEnabled";
	private static final String IS_REQUIRE_O_AUTH_CREDENTIALS = "isRequireOAuthCredentials";
	private static final String IS_O_AUTH_ENABLED_FROM_ROOT_SVC = "isOAuthEnabled";
	private static final String IS_O_AUTH_FILTER_ENABLED = "isOAuthFilterEnabled";

	// Filter names as the API exposes them, both as keys of the filters map and in the listFilters
	// response.
	private static final String O_AUTH_FILTER_NAME = "oAuthFilter";
	private static final String CUSTOM_FILTER_NAME = "customFilter";
	private static final String MOBILE_APP_PROTECTION_FILTER_NAME = "mobileAppProtectionFilter";
	private static final String ANTI_VIRUS_FILTER_NAME = "antiVirusFilter";
	private static final String SQL_INJECTION_FILTER_NAME = "sqlInjectionFilter";
	private static final String MSG_SIZE_LIMIT_FILTER_NAME = "msgSizeLimitFilter";

	// Two filters are spelled with a capital first letter by the service, so their filterName
	// values differ from the API names above; the other four filters use the same name on both
	// sides.
	private static final String MSG_SIZE_LIMIT_FILTER_NAME_FROM_ROOT_SVC = "MsgSizeLimitFilter";
	private static final String O_AUTH_FILTER_NAME_ROOT_SVC = "OAuthFilter";

	private static final String FILTER_NAME = "filterName";
	private static final String FILTERS_FROM_ROOT_SVC = "Filters";
	private static final String ACTION = "action";
	private static final String RESOURCE_PATH = "resourcePath";
	private static final String REQUEST_TYPE = "requestType";
	private static final String IS_RULE_ENABLED = "isRuleEnabled";
	private static final String RULE_DESCRIPTION = "ruleDescription";
	private static final String MOBILE_APP_DEVICE_TYPES = "mobileAppDeviceTypes";
	private static final String MOBILE_APPLICATIONS = "mobileApplications";
	private static final String DENIED_IP_LIST = "deniedIPList";
	private static final String REQUESTS_IN_SECONDS = "requestsInSeconds";
	private static final String IN_PROGRESS_REQUESTS = "inProgressRequests";
	private static final String TRUSTED_IP_RANGE = "trustedIPRange";
	private static final String CUSTOM_ERROR_MESSAGE = "customErrorMessage";
	private static final String BLOCK_INTERVAL = "blockInterval";
	private static final String WHEN_LIMIT_EXCEEDS = "whenLimitExceeds";
	private static final String REQUESTS_PER_SECONDS = "requestsPerSeconds";
	private static final String MAXIMUM_REQUESTS = "maximumRequests";
	private static final String IS_DOS_ENABLED = "isDOSEnabled";
	// Values of limitBy that select which of the two DoS configurations a getDOS or saveDOS call
	// addresses.
	private static final String LIMIT_BY_IP = "IP";
	private static final String LIMIT_BY_GLOBAL_IP = "GLOBALIP";
	private static final String LIMIT_BY = "limitBy";
	// The API shows the flow service alert type as FlowService while the service stores
	// flowService; the PUT paths convert one way and massageAlertOutData capitalizes back.
	private static final String ALERT_TYPE_FLOW_SERVICE = "FlowService";
	private static final String ALERT_TYPE_FLOW_SERVICE_ROOT_INOUT = "flowService";
	private static final String FALSE_STR = "false";
	private static final String TRUE_STR = "true";
	private static final String DELIMITER_SEMI_COLON = ";";
	private static final String DELIMITER_COMMA = ",";
	private static final String DELIMITER_NL = "\n";
	private static final String STATUS = "status";
	private static final String MESSAGE = "message";

	// Values of alertSettings in the API: Custom means the rule has its own alert configuration,
	// Default means it inherits the server-wide one.
	private static final String ALERT_SETTINGS_CUSTOM = "Custom";
	private static final String ALERT_SETTINGS_DEFAULT = "Default";
	private static final String ALERT_SETTINGS = "alertSettings";

	private static final String RULE = "rule";
	private static final String RULE_TYPE = "ruleType";
	private static final String RULE_NAME = "ruleName";
	private static final String RUN_AS_USER = "runAsUser";
	private static final String FLOW_SERVICE_NAME = "flowServiceName";
	private static final String EMAIL_TO = "emailTo";
	private static final String ALERT_INTERVAL = "alertInterval";
	private static final String ALERT_ON_EVERY = "alertOnEvery";
	private static final String ALERT_TYPE = "alertType";
	// A rule whose action equals this value, ignoring case, always gets ALERT_DEFAULT_ERROR as its
	// custom error message.
	private static final String ALERT_ACTION = "ALERT";
	private static final String ALERT_DEFAULT_ERROR = "Access Denied";

	// Names of services invoked under EG_ROOT_INTF, except SVC_GET_ALL_USER_LIST, which lives
	// under ACCESS_ROOT_INTF.
	private static final String SVC_GET_DOS = "getDOS";
	private static final String SVC_SAVE_DOS = "saveDOS";
	private static final String SVC_ADD_RULE = "addRule";
	private static final String SVC_DELETE_RULE = "deleteRule";
	private static final String SVC_GET_RULE_PRIORITY = "getRulePriority";
	private static final String SVC_UPDATE_RULE = "updateRule";
	private static final String SVC_GET_RULE = "getRuleByName";
	private static final String SVC_GET_RULES_LIST = "getRulesList";
	private static final String SVC_MOVE_UP = "moveUp";
	private static final String SVC_MOVE_DOWN = "moveDown";
	private static final String SVC_GET_DENIED_IP_LIST = "getDeniedIPList";
	private static final String SVC_GET_MOBILE_APPLICATIONS = "listMobileApplications";
	private static final String SVC_GET_MOBILE_DEVICE_TYPES = "listMobileDeviceTypes";
	private static final String SVC_UPDATE_MOBILE_APPLICATIONS = "updateMobileApplications";
	private static final String SVC_UPDATE_MOBILE_DEVICE_TYPES = "updateMobileDeviceTypes";
	private static final String SVC_DELETE_DENIED_IP = "deleteIPFromDeniedList";
	private static final String SVC_SAVE_ALERT_OPTIONS = "saveAlertOptions";
	private static final String SVC_GET_ALERT_OPTIONS = "getEnterpriseGatewayAlertOptions";
	private static final String SVC_GET_ALL_USER_LIST = "allUserList";
	

	// Service namespaces passed as the first argument to Service.doInvoke.
	protected static final String EG_ROOT_INTF = "wm.server.enterprisegateway";
	protected static final String ACCESS_ROOT_INTF = "wm.server.access";

	// API METHODS
	//
	// Alert
	//
	/**
	 * Description - Retrieves the default alert configuration. Parameters - [default alert
	 * configuration] out - Default alert configuration. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.AlertOptionInOut'
	 */
	@ResourceOperation(description = "Retrieves the default alert configuration.", method = "GET", url = "/admin/enterprisegateway/alertoption", out = "com.zallador.is.admin.rec.eg.AlertOptionInOut")
	public IDataMap getAlertOptions(IDataMap in) throws AdminAPIException {

		try {
			// Called with an empty pipeline, so no rule is named and the service returns the
			// server-wide alert configuration.
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_ALERT_OPTIONS, IDataFactory.create());
			IDataMap alertData = new IDataMap(outData);

			// Converts the service's string fields into API types before the response is returned.
			massageAlertOutData(alertData);

			IDataMapUtil.copyKeyValuePairs(alertData, alertData, ALERT_TYPE, ALERT_ON_EVERY, ALERT_INTERVAL, EMAIL_TO,
					FLOW_SERVICE_NAME, RUN_AS_USER);

			return alertData;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Replaces the default alert configuration. Parameters - [default alert
	 * configuration] in - Alert configuration for the default rule. Payload is same
	 * as 'com.zallador.is.admin.rec.eg.AlertOptionInOut' [message and status]
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Updates the default alert configuration.", method = "PUT", url = "/admin/enterprisegateway/alertoption", in = "com.zallador.is.admin.rec.eg.AlertOptionInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap putAlertOptions(IDataMap in) throws AdminAPIException {
		try {
			IDataMap input = new IDataMap();

			IDataMapUtil.copyKeyValuePairs(in, input, ALERT_TYPE, ALERT_ON_EVERY, ALERT_INTERVAL, EMAIL_TO,
					FLOW_SERVICE_NAME, RUN_AS_USER);
			// Only the listed alert keys were copied, so anything else in the request never
			// reaches the save service.
			String alertType = input.getAsString(ALERT_TYPE);
			// The API value FlowService is stored by the service as flowService, and a flow
			// service alert must name an existing user, so validateUser runs here and aborts the
			// save when the user is unknown.
			if (!Strings.isEmpty(alertType) && ALERT_TYPE_FLOW_SERVICE.equals(alertType)) {
				input.put(ALERT_TYPE, ALERT_TYPE_FLOW_SERVICE_ROOT_INOUT);
				validateUser(input.getAsString(RUN_AS_USER));
			}
			IDataMapUtil.convertBooleanToString(input, ALERT_ON_EVERY);
			// The API sends emailTo as an array while the service stores one semicolon-separated
			// string.
			String[] emailArray = input.getAsStringArray(EMAIL_TO);

			if (emailArray != null) {
				// A trailing semicolon on an address is stripped before joining so the result has
				// no empty entries; for example ["a@x;", "b@y"] becomes "a@x;b@y".
				String emails = Arrays.stream(emailArray).map(em -> removeEndingChar(em, DELIMITER_SEMI_COLON))
						.collect(Collectors.joining(DELIMITER_SEMI_COLON));
				input.put(EMAIL_TO, emails);
			}

			// The interval may arrive as a number; the service takes it as text, so the value is
			// replaced by its string form.
			Object o = input.get(ALERT_INTERVAL);
			if (o != null) {
				input.remove(ALERT_INTERVAL);
				input.put(ALERT_INTERVAL, o.toString());
			}
			// Presence is checked on the original request, not the filtered copy, so an omitted
			// alertType is saved as None and an omitted alertOnEvery is saved as true.
			if (!in.containsKey(ALERT_TYPE)) {
				input.put(ALERT_TYPE, "None");
			}

			if (!in.containsKey(ALERT_ON_EVERY)) {
				input.put(ALERT_ON_EVERY, TRUE_STR);
			}
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_SAVE_ALERT_OPTIONS,
					input.getIData());
			IDataMap alertData = new IDataMap(outData);

			IDataMap output = new IDataMap();

			// Only message and status from the service result are passed back to the caller.
			IDataMapUtil.copyKeyValuePairs(alertData, output, MESSAGE, STATUS);
			return output;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);

		}
	}

	// Removes one trailing occurrence of endingChar, not a run of them; "a;;" becomes "a;". A null
	// str throws, so callers must pass non-null elements.
	private String removeEndingChar(String str, String endingChar) {
		if (str.endsWith(endingChar)) {
			str = str.substring(0, str.length() - endingChar.length());
		}
		return str;
	}

	/**
	 * Description - Patches the default alert configuration. Parameters - [default alert
	 * configuration] in - Patch alert configuration for the default rule. Payload is same
	 * as 'com.zallador.is.admin.rec.eg.AlertOptionInOut' [message and status]
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Patches the default alert configuration.", method = "PATCH", url = "/admin/enterprisegateway/alertoption", in = "com.zallador.is.admin.rec.eg.AlertOptionInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap patchAlertOptions(IDataMap in) throws AdminAPIException {
		try {
			IDataMap input = new IDataMap();

			// The current configuration is read through getAlertOptions, which returns API types
			// (boolean, array, capitalized type), so it can be fed straight back into
			// putAlertOptions.
			IDataMap currentAlert = getAlertOptions(in);
			IDataMapUtil.copyKeyValuePairs(currentAlert, input, ALERT_TYPE, ALERT_ON_EVERY, ALERT_INTERVAL, EMAIL_TO,
					FLOW_SERVICE_NAME, RUN_AS_USER);
			// Request values are copied second so they overwrite the stored ones; keys the request
			// omits keep their current values.
			IDataMapUtil.copyKeyValuePairs(in, input, ALERT_TYPE, ALERT_ON_EVERY, ALERT_INTERVAL, EMAIL_TO,
					FLOW_SERVICE_NAME, RUN_AS_USER);

			return putAlertOptions(input);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Retrieves rule-specific alert configuration. Parameters - [rule specific
	 * alert configuration] in - Rule Name and Rule Type. out - Rule specific alert configuration.
	 * Payload is same as 'com.zallador.is.admin.rec.eg.RuleAlertOptionInOut'
	 */
	@ResourceOperation(description = "Retrieves rule-specific alert configuration.", method = "GET", url = "/admin/enterprisegateway/rule/alertoption/{ruleName}/ruletype/{ruleType}", out = "com.zallador.is.admin.rec.eg.RuleAlertOptionInOut")
	public IDataMap getRuleAlertOptions(IDataMap in) throws AdminAPIException {
		try {
			IDataMap input = new IDataMap();
			IDataMapUtil.copyKeyValuePairs(in, input, RULE_NAME, RULE_TYPE);
			// The service looks a rule up by the rule key, so the rule name is copied into it;
			// ruleName and ruleType stay in the pipeline.
			input.put(RULE, input.getAsString(RULE_NAME));
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_ALERT_OPTIONS,
					input.getIData());
			IDataMap alertData = new IDataMap(outData);
			// Removing the rule key means the fallback call below asks the service without naming
			// a rule, which is how the default configuration is obtained.
			input.remove(RULE);

			// An empty alertType is taken to mean the rule has no alert configuration of its own.
			if (Strings.isEmpty(alertData.getAsString(ALERT_TYPE))) {
				// no alert config, get default
				outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_ALERT_OPTIONS,
						input.getIData());

				alertData = new IDataMap(outData);
				// Marks the answer so the caller can tell an inherited configuration from a
				// rule-specific one.
				alertData.put(ALERT_SETTINGS, ALERT_SETTINGS_DEFAULT);
			} else

				alertData.put(ALERT_SETTINGS, ALERT_SETTINGS_CUSTOM);

			// Applied to both branches so Default and Custom answers have the same field types.
			massageAlertOutData(alertData);

			IDataMapUtil.copyKeyValuePairs(alertData, alertData, RULE_NAME, RULE_TYPE, ALERT_SETTINGS, ALERT_TYPE,
					ALERT_ON_EVERY, ALERT_INTERVAL, EMAIL_TO, FLOW_SERVICE_NAME, RUN_AS_USER);

			return alertData;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Replaces the rule-specific alert configuration. Parameters - [rule specific
	 * alert configuration] in - Alert configuration for the rule. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RuleAlertOptionInOut' [message and status]
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Replaces alert configuration for a rule.", method = "PUT", url = "/admin/enterprisegateway/rule/alertoption", in = "com.zallador.is.admin.rec.eg.RuleAlertOptionInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap putRuleAlertOptions(IDataMap in) throws AdminAPIException {

		try {
			IDataMap input = new IDataMap();

			IDataMapUtil.copyKeyValuePairs(in, input, ALERT_SETTINGS, RULE_TYPE, RULE_NAME);
			// The service identifies the rule by the rule key, so the name is copied into it.
			input.put(RULE, input.getAsString(RULE_NAME));
			// alertSettings is inverted into a service flag: Custom is sent as "false" together
			// with the alert fields, while any other value, including a missing one, is sent as
			// "true" with no alert fields at all.
			if (ALERT_SETTINGS_CUSTOM.equals(input.getAsString(ALERT_SETTINGS))) {

				input.put(ALERT_SETTINGS, FALSE_STR);

				IDataMapUtil.copyKeyValuePairs(in, input, ALERT_TYPE, ALERT_ON_EVERY, ALERT_INTERVAL, EMAIL_TO,
						FLOW_SERVICE_NAME, RUN_AS_USER);
				String alertType = input.getAsString(ALERT_TYPE);
				// Same FlowService conversion and user check as putAlertOptions; an unknown
				// runAsUser stops the save.
				if (!Strings.isEmpty(alertType) && ALERT_TYPE_FLOW_SERVICE.equals(alertType)) {
					input.put(ALERT_TYPE, ALERT_TYPE_FLOW_SERVICE_ROOT_INOUT);
					validateUser(input.getAsString(RUN_AS_USER));
				}
				IDataMapUtil.convertBooleanToString(input, ALERT_ON_EVERY);
				// Email addresses are joined with semicolons here without stripping trailing
				// semicolons from each address.
				IDataMapUtil.convertStringArrayToString(input, DELIMITER_SEMI_COLON, EMAIL_TO);

				// The interval is stored as a string by the service, so a numeric value is
				// replaced by its text form.
				Object o2 = input.get(ALERT_INTERVAL);
				if (o2 != null) {
					input.remove(ALERT_INTERVAL);
					input.put(ALERT_INTERVAL, o2.toString());
				}

			} else {
				input.put(ALERT_SETTINGS, TRUE_STR);
			}
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_SAVE_ALERT_OPTIONS,
					input.getIData());
			IDataMap alertData = new IDataMap(outData);

			IDataMap output = new IDataMap();
			IDataMapUtil.copyKeyValuePairs(alertData, output, MESSAGE, STATUS);
			return output;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Updates the rule-specific alert configuration. Parameters - [rule specific
	 * alert configuration] in - Alert configuration for the rule. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RuleAlertOptionInOut' [message and status]
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Updates alert configuration for a rule.", method = "POST", url = "/admin/enterprisegateway/rule/alertoption", in = "com.zallador.is.admin.rec.eg.RuleAlertOptionInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap postRuleAlertOptions(IDataMap in) throws AdminAPIException {
		// POST and PUT behave identically for rule alert options; both replace the configuration.
		return putRuleAlertOptions(in);
	}

	//
	// Denial of Service
	//
	/**
	 * Description - Retrieves rule-specific denial of service configuration. Parameters -
	 * [denial of service setting] out - Denial of service setting. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSRuleOut'
	 */
	@ResourceOperation(description = "Retrieves rule-specific denial of service configuration.", method = "GET", url = "/admin/enterprisegateway/dos", out = "com.zallador.is.admin.rec.eg.DoSRuleOut")
	public IDataMap getDoSRule(IDataMap in) throws AdminAPIException {
		// Combines three service calls: the global DoS settings, the per-IP DoS settings and the
		// denied IP list.
		try {
			IDataMap dos = new IDataMap();
			IDataMap globalDos = new IDataMap();
			IDataMap dosByIP = new IDataMap();

			IDataMap input = new IDataMap();

			// The same getDOS service returns either configuration depending on limitBy, so the
			// pipeline is cleared and refilled between calls.
			input.put(LIMIT_BY, LIMIT_BY_GLOBAL_IP);
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DOS,
					input.getIData());
			// massageDoSOutData copies only the known DoS keys and converts them to API types, so
			// extra service output is dropped.
			massageDoSOutData(new IDataMap(outData), globalDos);

			input.clear();
			input.put(LIMIT_BY, LIMIT_BY_IP);
			outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DOS, input.getIData());
			massageDoSOutData(new IDataMap(outData), dosByIP);

			input.clear();
			// Called with an empty pipeline because the denied IP list takes no parameters here.
			outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DENIED_IP_LIST,
					input.getIData());
			IDataMap deniedIPOut = new IDataMap(outData);

			// Stored as IData so the nested maps serialize as objects in the response.
			dos.put(GLOBAL_DOS, globalDos.getIData());
			dos.put(DOS_BY_IP, dosByIP.getIData());
			dos.put(DENIED_IP_LIST, deniedIPOut.getAsStringArray(DENIED_IP_LIST));
			input.clear();

			return dos;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Retrieves global configuration for denial of service. Parameters - [global
	 * filter] out - Denial of service setting. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSGlobalFilterInOut'
	 */
	@ResourceOperation(description = "Retrieves global configuration for denial of service.", method = "GET", url = "/admin/enterprisegateway/dos/globaldos", out = "com.zallador.is.admin.rec.eg.DoSGlobalFilterInOut")
	public IDataMap getGlobalDoSFilter(IDataMap in) throws AdminAPIException {
		try {
			IDataMap globalDos = new IDataMap();
			IDataMap input = new IDataMap();
			input.put(LIMIT_BY, LIMIT_BY_GLOBAL_IP);
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DOS,
					input.getIData());
			massageDoSOutData(new IDataMap(outData), globalDos);
			return globalDos;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Retrieves denial of service configuration by IP addresses. Parameters -
	 * [global filter] out - Denial of service setting. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSIPFilterInOut'
	 */
	@ResourceOperation(description = "Retrieves denial of service configuration by IP addresses.", method = "GET", url = "/admin/enterprisegateway/dos/dosbyip", out = "com.zallador.is.admin.rec.eg.DoSIPFilterInOut")
	public IDataMap getDoSByIPFilter(IDataMap in) throws AdminAPIException {
		try {
			IDataMap dosByIP = new IDataMap();

			IDataMap input = new IDataMap();
			input.put(LIMIT_BY, LIMIT_BY_IP);
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DOS,
					input.getIData());
			massageDoSOutData(new IDataMap(outData), dosByIP);

			return dosByIP;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Replaces global configuration for denial of service. Parameters - [global
	 * filter setting] in - Global filter setting for the default rule. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSGlobalFilterInOut'
	 */
	@ResourceOperation(description = "Replaces global configuration for denial of service.", method = "PUT", url = "/admin/enterprisegateway/dos/globaldos", in = "com.zallador.is.admin.rec.eg.DoSGlobalFilterInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap putGlobalDoSRule(IDataMap in) throws AdminAPIException {
		// limitBy is forced so a caller cannot save the per-IP configuration through the global
		// URL.
		in.put(LIMIT_BY, LIMIT_BY_GLOBAL_IP);
		// A global rule with no action given defaults to Block, which in turn makes blockInterval
		// required in customValidate.
		if (in.get(WHEN_LIMIT_EXCEEDS) == null) {
			in.put(WHEN_LIMIT_EXCEEDS, WHEN_LIMIT_EXCEEDS_BLOCK);
		}
		return saveDoSRule(in);
	}

	/**
	 * Description - Replaces denial of service configuration for IP addresses. Parameters -
	 * [DoS filter setting] in - DoS filter setting for the default rule. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSIPFilterInOut'
	 */
	@ResourceOperation(description = "Replaces denial of service configuration for IP addresses.", method = "PUT", url = "/admin/enterprisegateway/dos/dosbyip", in = "com.zallador.is.admin.rec.eg.DoSIPFilterInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap putIPDoSRule(IDataMap in) throws AdminAPIException {
		// limitBy is forced to IP, and a missing action defaults to Add to Deny List, so
		// blockInterval is only needed if the caller asks for Block.
		in.put(LIMIT_BY, LIMIT_BY_IP);
		if (in.get(WHEN_LIMIT_EXCEEDS) == null) {
			in.put(WHEN_LIMIT_EXCEEDS, WHEN_LIMIT_EXCEEDS_ADD_TO_DENY_LIST);
		}
		return saveDoSRule(in);
	}

	/**
	 * Description - Updates denial of service configuration for IP addresses. Parameters - [DoS
	 * filter setting] in - DoS filter setting for the default rule. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSIPFilterInOut'
	 */
	@ResourceOperation(description = "Updates denial of service configuration for IP addresses.", method = "PATCH", url = "/admin/enterprisegateway/dos/dosbyip", in = "com.zallador.is.admin.rec.eg.DoSIPFilterInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap patchIPDoSRule(IDataMap in) throws AdminAPIException {
		// Reads the stored settings in API form, then every key of the request overwrites its
		// stored counterpart, so unspecified fields keep their current values.
		IDataMap currentDosIP = getDoSByIPFilter(in);
		in.keySet().forEach(k -> currentDosIP.put(k, in.get(k)));
		// Set after the overlay so a limitBy sent in the request cannot redirect the save.
		currentDosIP.put(LIMIT_BY, LIMIT_BY_IP);
		if (currentDosIP.get(WHEN_LIMIT_EXCEEDS) == null) {
			currentDosIP.put(WHEN_LIMIT_EXCEEDS, WHEN_LIMIT_EXCEEDS_ADD_TO_DENY_LIST);
		}
		return saveDoSRule(currentDosIP);
	}

	/**
	 * Description - Updates global configuration for denial of service. Parameters - [global
	 * filter setting] in - Global filter setting for the default rule. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.DoSGlobalFilterInOut'
	 */
	@ResourceOperation(description = "Updates global configuration for denial of service.", method = "PATCH", url = "/admin/enterprisegateway/dos/globaldos", in = "com.zallador.is.admin.rec.eg.DoSGlobalFilterInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap patchGlobalDoSRule(IDataMap in) throws AdminAPIException {
		IDataMap currentGlobalDos = getGlobalDoSFilter(in);
		// Same read-overlay-save sequence as patchIPDoSRule, but for the global configuration; a
		// missing action falls back to Block.
		in.keySet().forEach(k -> currentGlobalDos.put(k, in.get(k)));
		currentGlobalDos.put(LIMIT_BY, LIMIT_BY_GLOBAL_IP);
		if (currentGlobalDos.get(WHEN_LIMIT_EXCEEDS) == null) {
			currentGlobalDos.put(WHEN_LIMIT_EXCEEDS, WHEN_LIMIT_EXCEEDS_BLOCK);
		}
		return saveDoSRule(currentGlobalDos);
	}

	/**
	 * Description - Retrieves a list of denied IP addresses. Parameters - [denied IP address]
	 * out - Denied IP address. Payload is same as 'com.zallador.is.admin.rec.eg.DeniedIPOut'
	 */
	@ResourceOperation(description = "Retrieves a list of denied IP addresses.", method = "GET", url = "/admin/enterprisegateway/dos/deniedip", out = "com.zallador.is.admin.rec.eg.DeniedIPOut")
	public IDataMap getDeniedIPList(IDataMap in) throws AdminAPIException {
		try {
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DENIED_IP_LIST,
					in.getIData());
			IDataMap outDataMap = new IDataMap(outData);
			IDataMap deniedIPOut = new IDataMap();

			// Only the list is returned; other keys of the service result are dropped.
			deniedIPOut.put(DENIED_IP_LIST, outDataMap.getAsStringArray(DENIED_IP_LIST));

			return deniedIPOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Removes IP address from the denied IP address list. Parameters - [denied IP
	 * address]
	 */
	@ResourceOperation(description = "Removes IP address from the denied IP address list.", method = "DELETE", url = "/admin/enterprisegateway/dos/deniedip/{IP}")
	public IDataMap deleteDeniedIPList(IDataMap in) throws AdminAPIException {
		try {

			// validate if IP exist
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_DENIED_IP_LIST,
					in.getIData());

			IDataMap outDataMap = new IDataMap(outData);
			// getAsNonEmptyString is used for the address, and the address must be in the current
			// list before the delete service runs; otherwise a bad-request error naming the
			// address is thrown.
			String ip = outDataMap.getAsNonEmptyString("IP");
			if (!Arrays.asList(outDataMap.getAsStringArray(DENIED_IP_LIST)).contains(ip)) {
				throw new AdminAPIException("30.767", new Object[] { ip }, HttpServletResponse.SC_BAD_REQUEST);
			}

			Service.doInvoke(EG_ROOT_INTF, SVC_DELETE_DENIED_IP,
					in.getIData());
			// Returns the request map itself rather than a service response.
			return in;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	//
	// Mobile app protection
	//

	/**
	 * Description - Retrieves mobile application protection configuration. Parameters -
	 * [mobile application protection configuration] out - Mobile application protection
	 * configuration. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.MobileAppProtectionInOut'
	 */
	@ResourceOperation(description = "Retrieves mobile application protection configuration.", method = "GET", url = "/admin/enterprisegateway/mobileappprotection", out = "com.zallador.is.admin.rec.eg.MobileAppProtectionInOut")
	public IDataMap getMobileAppProtectionConfig(IDataMap in) throws AdminAPIException {

		try {
			// Both list services are called with the same pipeline; the response is built from the
			// result of the device-type call.
			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_MOBILE_APPLICATIONS,
					in.getIData());
			outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_MOBILE_DEVICE_TYPES,
					in.getIData());

			IDataMap outDataMap = new IDataMap(outData);

			IDataMap mobileAppOut = new IDataMap();

			// Only the two list keys are copied into the response.
			IDataMapUtil.copyKeyValuePairs(outDataMap, mobileAppOut, MOBILE_APPLICATIONS, MOBILE_APP_DEVICE_TYPES);

			return mobileAppOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);

		}
	}

	/**
	 * Description - Replaces mobile application protection configuration. Parameters - [mobile
	 * application protection configuration] in - Mobile application protection configuration.
	 * Payload is same as 'com.zallador.is.admin.rec.eg.MobileAppProtectionInOut' [message
	 * and status]
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */

	@ResourceOperation(description = "Replaces mobile application protection configuration.", method = "PUT", url = "/admin/enterprisegateway/mobileappprotection", in = "com.zallador.is.admin.rec.eg.MobileAppProtectionInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap putMobileAppProtectionConfig(IDataMap in) throws AdminAPIException {
		// PUT replaces both lists; empty or missing lists are saved as empty strings by
		// saveMobileAppProtectionConfig.
		return saveMobileAppProtectionConfig(in);
	}

	/**
	 * Description - Updates mobile application protection configuration. Parameters - [mobile
	 * application protection configuration] in - Mobile application protection configuration.
	 * Payload is same as 'com.zallador.is.admin.rec.eg.MobileAppProtectionInOut' [message
	 * and status]
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Updates mobile application protection configuration.", method = "PATCH", url = "/admin/enterprisegateway/mobileappprotection", in = "com.zallador.is.admin.rec.eg.MobileAppProtectionInOut", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap patchMobileAppProtectionConfig(IDataMap in) throws AdminAPIException {

		try {
			// Unlike PUT, each list is only saved when the request gives it a non-empty value, so
			// an omitted list keeps its stored content.
			if (!Strings.isEmpty(in.getAsString(MOBILE_APPLICATIONS))) {
				// The API sends the list as an array; the service stores one newline-separated
				// string.
				IDataMapUtil.convertStringArrayToString(in, DELIMITER_NL, MOBILE_APPLICATIONS);
				if (!in.containsKey(MOBILE_APPLICATIONS) || in.get(MOBILE_APPLICATIONS) == null) {
					in.put(MOBILE_APPLICATIONS, "");
				}
				Service.doInvoke(EG_ROOT_INTF, SVC_UPDATE_MOBILE_APPLICATIONS,
						in.getIData());
			}

			if (!Strings.isEmpty(in.getAsString(MOBILE_APP_DEVICE_TYPES))) {
				IDataMapUtil.convertStringArrayToString(in, DELIMITER_NL, MOBILE_APP_DEVICE_TYPES);
				if (!in.containsKey(MOBILE_APP_DEVICE_TYPES) || in.get(MOBILE_APP_DEVICE_TYPES) == null) {
					in.put(MOBILE_APP_DEVICE_TYPES, "");
				}
				Service.doInvoke(EG_ROOT_INTF, SVC_UPDATE_MOBILE_DEVICE_TYPES,
						in.getIData());
			}

			IDataMap mobileAppOut = new IDataMap();
			// The success response is fixed text and status, not the services' own output.
			mobileAppOut.put(MESSAGE, AdminAPIUtils.formatMessage("30.761"));
			mobileAppOut.put(STATUS, "success");

			return mobileAppOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);

		}
	}

	//
	// Rules
	//
	/**
	 * Description - Retrieves Enterprise Gateway rules. Parameters - [Enterprise Gateway
	 * rules] out - Enterprise Gateway rules.. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RulesOut'
	 */
	@ResourceOperation(description = "Retrieves Enterprise Gateway rules.", method = "GET", url = "/admin/enterprisegateway/rule", out = "com.zallador.is.admin.rec.eg.RulesOut", expandable = true)
	public IDataMap listRules(IDataMap in) throws AdminAPIException {
		try {

			// With expand the full rule data is returned for each rule; without it only a link to
			// the rule's GET URL.
			boolean expand = in.getAsBoolean("expand");

			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_RULES_LIST,
					in.getIData());
			IDataMap outDataMap = new IDataMap(outData);
			// Both lists default to empty arrays, so the response always has both keys even when
			// the service returns none.
			IData[] denyRulesOut = new IData[0];

			IData[] denyRuleList = outDataMap.getAsIDataArray(DENY_RULE_LIST);
			if (denyRuleList != null && denyRuleList.length > 0) {

				denyRulesOut = new IData[denyRuleList.length];
				for (int i = 0; i < denyRuleList.length; i++) {
					denyRulesOut[i] = IDataFactory.create();
					if (expand) {
						// populateRuleData with isList true reads the filters from the per-rule
						// Filters array, and it also fetches each rule's alert options, so an
						// expanded listing makes extra service calls for every rule.
						populateRuleData(denyRuleList[i], denyRulesOut[i], true);
					} else
						makeRuleLink(denyRuleList[i], denyRulesOut[i]);
				}
			}

			IData[] alertRulesOut = new IData[0];

			IData[] alertRuleList = outDataMap.getAsIDataArray(ALERT_RULE_LIST);
			if (alertRuleList != null && alertRuleList.length > 0) {

				alertRulesOut = new IData[alertRuleList.length];
				for (int i = 0; i < alertRuleList.length; i++) {
					alertRulesOut[i] = IDataFactory.create();
					if (expand) {
						populateRuleData(alertRuleList[i], alertRulesOut[i], true);
					} else
						makeRuleLink(alertRuleList[i], alertRulesOut[i]);
				}
			}

			IDataMap rulesOut = new IDataMap();
			rulesOut.put(DENY_RULE_LIST, denyRulesOut);
			rulesOut.put(ALERT_RULE_LIST, alertRulesOut);

			return rulesOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);

		}
	}

	/**
	 * Description - Creates an Enterprise Gateway rule. Parameters - [rule] in - Enterprise
	 * Gateway rule to be created. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CreateRuleIn'
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Creates an Enterprise Gateway rule.", method = "POST", url = "/admin/enterprisegateway/rule", in = "com.zallador.is.admin.rec.eg.CreateRuleIn", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap createRule(IDataMap in) throws AdminAPIException {
		try {
			List<AdminAPIException> exceptions = new ArrayList<>();
			// check and return validation exceptions.
			IDataMapUtil.convertStringArrayToString(in, DELIMITER_NL, RESOURCE_PATH);

			// A requestType of all, in any case, makes the resource path meaningless, so it is
			// dropped before saving.
			removeResourcePathForRequestTypeAll(in);
			// All filter validation errors are collected first and raised together as one
			// multi-exception, so the caller sees every problem at once.
			updateFiltersInInput(exceptions, in);
			if (!exceptions.isEmpty()) {
				throw new AdminAPIMultiException(exceptions);
			}

			// Alert options are managed through their own endpoints and must not be passed to the
			// add-rule service.
			in.remove(ALERT_OPTION);

			// A rule created without an action becomes a DENY rule.
			if (Strings.isEmpty(in.getAsString(ACTION))) {
				in.put(ACTION, "DENY");
			}

			// Alert rules always carry the fixed error text, overriding any custom message in the
			// request.
			if (in.getAsString(ACTION).equalsIgnoreCase(ALERT_ACTION)) {
				in.put(CUSTOM_ERROR_MESSAGE, ALERT_DEFAULT_ERROR);
			}

			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_ADD_RULE,
					in.getIData());
			IDataMap outDataMap = new IDataMap(outData);
			IDataMap createRuleOut = new IDataMap();

			IDataMapUtil.copyKeyValuePairs(outDataMap, createRuleOut, MESSAGE, STATUS);

			return createRuleOut;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Replaces an Enterprise Gateway rule. Parameters - [rule] in - Enterprise
	 * Gateway rule to be replaced. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.UpdateRuleIn'
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Replaces an Enterprise Gateway rule.", method = "PUT", url = "/admin/enterprisegateway/rule", in = "com.zallador.is.admin.rec.eg.UpdateRuleIn", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap updateRule(IDataMap in) throws AdminAPIException {
		try {

			List<AdminAPIException> exceptions = new ArrayList<>();
			updateFiltersInInput(exceptions, in);
			if (!exceptions.isEmpty()) {
				throw new AdminAPIMultiException(exceptions);
			}

			in.remove(ALERT_OPTION);

			// When action is missing the rule type is used instead, so an update keeps the rule in
			// the list it came from.
			if (Strings.isEmpty(in.getAsString(ACTION))) {
				in.put(ACTION, in.getAsString(RULE_TYPE));
			}

			if (in.getAsString(ACTION).equalsIgnoreCase(ALERT_ACTION)) {
				in.put(CUSTOM_ERROR_MESSAGE, ALERT_DEFAULT_ERROR);
			}

			// Done after filter validation and action defaulting, but before the call, so the
			// service receives a newline-joined path and no path when requestType is all.
			IDataMapUtil.convertStringArrayToString(in, DELIMITER_NL, RESOURCE_PATH);
			removeResourcePathForRequestTypeAll(in);


			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_UPDATE_RULE,
					in.getIData());
			IDataMap outDataMap = new IDataMap(outData);
			IDataMap updateRuleOut = new IDataMap();

			IDataMapUtil.copyKeyValuePairs(outDataMap, updateRuleOut, MESSAGE, STATUS);

			return updateRuleOut;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Updates an Enterprise Gateway rule. Parameters - [rule] in - Enterprise
	 * Gateway rule to be updated. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.UpdateRuleIn'
	 * out - Message and status. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.CommonOut'
	 */
	@ResourceOperation(description = "Updates an Enterprise Gateway rule.", method = "PATCH", url = "/admin/enterprisegateway/rule", in = "com.zallador.is.admin.rec.eg.UpdateRuleIn", out = "com.zallador.is.admin.rec.eg.CommonOut")
	public IDataMap patchRule(IDataMap in) throws AdminAPIException {
		try {
			List<AdminAPIException> exceptions = new ArrayList<>();

			IDataMap inputMap = new IDataMap();
			// Only name and type are passed so getRule's key renaming does not alter the caller's
			// request map.
			IDataMapUtil.copyKeyValuePairs(in, inputMap, RULE_NAME, RULE_TYPE);
			// getRule returns the stored rule in API form, including filters as a map of six
			// filter entries and the resource path as an array, the same shape a PATCH request
			// uses.
			IDataMap ruleData = getRule(inputMap);

			// merge fills only keys the request leaves out, so request values win; for example a
			// request with only ruleDescription keeps the stored requestType, resourcePath, action
			// and filters.
			merge(ruleData, in);

			// Falls back to the stored action if the merged value is still empty, then applies the
			// ALERT error-text rule.
			if (Strings.isEmpty(in.getAsString(ACTION))) {
				in.put(ACTION, ruleData.getAsString(ACTION));
			}

			if (in.getAsString(ACTION).equalsIgnoreCase(ALERT_ACTION)) {
				in.put(CUSTOM_ERROR_MESSAGE, ALERT_DEFAULT_ERROR);
			}
			// Validation runs on the merged map, so stored filter values must also pass the
			// current checks.
			updateFiltersInInput(exceptions, in);
			if (!exceptions.isEmpty()) {
				throw new AdminAPIMultiException(exceptions);
			}
			// Converts the merged path back from array to newline string; a stored path of ["/a",
			// "/b"] is sent as "/a\n/b".
			IDataMapUtil.convertStringArrayToString(in, DELIMITER_NL, RESOURCE_PATH);
			removeResourcePathForRequestTypeAll(in);

			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_UPDATE_RULE,
					in.getIData());
			IDataMap outDataMap = new IDataMap(outData);
			IDataMap updateRuleOut = new IDataMap();

			IDataMapUtil.copyKeyValuePairs(outDataMap, updateRuleOut, MESSAGE, STATUS);

			return updateRuleOut;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);

		}
	}

	/**
	 * Description - Retrieves an Enterprise Gateway rule. Parameters - [rule] in - Enterprise
	 * Gateway rule name and rule type.
	 * out - Rule. Payload is same as 'com.zallador.is.admin.rec.eg.RuleOut'
	 */
	@ResourceOperation(description = "Retrieves an Enterprise Gateway rule.", method = "GET", url = "/admin/enterprisegateway/rule/{ruleName}/ruletype/{ruleType}", out = "com.zallador.is.admin.rec.eg.RuleOut")
	public IDataMap getRule(IDataMap in) throws AdminAPIException {
		try {
			// The service expects the rule name under the rule key; the caller's map is modified
			// in place.
			IDataMapUtil.renameKeys(in, RULE_NAME, RULE);

			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_RULE,
					in.getIData());

			IDataMap ruleOut = new IDataMap();
			// isList false because a single rule carries its filter fields at the top level rather
			// than in a Filters array.
			populateRuleData(outData, ruleOut.getIData(), false);

			return ruleOut;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Deletes an Enterprise Gateway rule. Parameters - [rule] in - Enterprise
	 * Gateway rule name and rule type.
	 */
	@ResourceOperation(description = "Deletes an Enterprise Gateway rule.", method = "DELETE", url = "/admin/enterprisegateway/rule/{ruleName}/ruletype/{ruleType}")
	public IDataMap deleteRule(IDataMap in) throws AdminAPIException {
		try {
			// Renames ruleName to rule in place; the renamed map is what this method returns.
			IDataMapUtil.renameKeys(in, RULE_NAME, RULE);

			Service.doInvoke(EG_ROOT_INTF, SVC_DELETE_RULE, in.getIData());

			return in;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Retrieves the priority of a rule in the Enterprise Gateway rules list.
	 * Parameters - [rule] in - Enterprise Gateway rule name and rule type. out - Rule priority.
	 * Payload is same as 'com.zallador.is.admin.rec.eg.RulePriorityOut'
	 */
	@ResourceOperation(description = "Retrieves the priority of a rule in the Enterprise Gateway rules list.", method = "GET", url = "/admin/enterprisegateway/rule/priority/{ruleName}/ruletype/{ruleType}", out = "com.zallador.is.admin.rec.eg.RulePriorityOut")
	public IDataMap getRulePriority(IDataMap in) throws AdminAPIException {
		try {
			// Renamed in place before the call, for the same reason as in getRule.
			IDataMapUtil.renameKeys(in, RULE_NAME, RULE);

			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_RULE_PRIORITY,
					in.getIData());

			IDataMap ruleOut = new IDataMap();
			IDataMapUtil.copyKeyValuePairs(new IDataMap(outData), ruleOut, RULE_PRIORITY);

			return ruleOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Replaces the priority of a rule in the Enterprise Gateway rules list.
	 * Parameters - [move up and down] in - Rule name, rule type, and action. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RulePriorityIn' out - Rule Priority. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RulePriorityOut'
	 */
	@ResourceOperation(description = "Replaces the priority of a rule in the Enterprise Gateway rules list.", method = "PUT", url = "/admin/enterprisegateway/rule/priority", in = "com.zallador.is.admin.rec.eg.RulePriorityIn", out = "com.zallador.is.admin.rec.eg.RulePriorityOut")
	@Parameter(name = "action", description = "Action to be taken on rule priority.", values = { MOVE_UP, MOVE_DOWN })

	public IDataMap postRulePriority(IDataMap in) throws AdminAPIException {
		try {
			String ruleName = in.getAsString(RULE_NAME);
			String ruleType = in.getAsString(RULE_TYPE);

			// Only moveUp and moveDown are accepted; anything else, including an empty value, is
			// rejected before any service call.
			String action = in.getAsString(ACTION);
			List<String> validActions = Arrays.asList(MOVE_UP, MOVE_DOWN);
			if (Strings.isEmpty(action) || !validActions.contains(action)) {
				throw new AdminAPIException("30.9997", new Object[] { "action", validActions },
						HttpServletResponse.SC_BAD_REQUEST);
			}

			// Name and type were read into locals first because they are needed again after the
			// move service has run.
			IDataMapUtil.renameKeys(in, RULE_NAME, RULE);

			IData outData = null;
			if (MOVE_UP.equals(action)) {
				outData = Service.doInvoke(EG_ROOT_INTF, SVC_MOVE_UP,
						in.getIData());
			}
			if (MOVE_DOWN.equals(action)) {
				outData = Service.doInvoke(EG_ROOT_INTF, SVC_MOVE_DOWN,
						in.getIData());
			}

			// reload name and type, since it was deleted
			in.put(RULE, ruleName);
			in.put(RULE_TYPE, ruleType);

			// The priority is read after the move so the response reflects the new position; the
			// move services' own output is not returned.
			outData = Service.doInvoke(EG_ROOT_INTF, SVC_GET_RULE_PRIORITY,
					in.getIData());

			IDataMap ruleOut = new IDataMap();
			IDataMapUtil.copyKeyValuePairs(new IDataMap(outData), ruleOut, RULE_PRIORITY);

			return ruleOut;

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	/**
	 * Description - Updates the priority of an Enterprise Gateway rule in rules list.
	 * Parameters - [move up and down] in - Rule name, rule type, and action. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RulePriorityIn' out - Rule priority. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.RulePriorityOut'
	 */
	@ResourceOperation(description = "Updates the priority of an Enterprise Gateway rule in rules list.", method = "POST", url = "/admin/enterprisegateway/rule/priority", in = "com.zallador.is.admin.rec.eg.RulePriorityIn", out = "com.zallador.is.admin.rec.eg.RulePriorityOut")
	@Parameter(name = "action", description = "Action to take rule priotiry.", values = { MOVE_UP, MOVE_DOWN })
	public IDataMap putRulePriority(IDataMap in) throws AdminAPIException {
		// PUT and POST share the same priority move logic.
		return postRulePriority(in);
	}

	//
	// Filters
	//
	/**
	 * Description - Retrieves a list of supported filters for Enterprise Gateway. Parameters -
	 * [filter names] out - Filter Names. Payload is same as
	 * 'com.zallador.is.admin.rec.eg.FilterListOut'
	 */
	@ResourceOperation(description = "Retrieves a list of supported filters for Enterprise Gateway.", method = "GET", url = "/admin/enterprisegateway/filters", out = "com.zallador.is.admin.rec.eg.FilterListOut")
	public IDataMap listFilters(IDataMap in) throws AdminAPIException {
		try {
			IDataMap ruleOut = new IDataMap();

			// The fixed set of six filter names that updateFiltersInInput accepts; a change here
			// must also be made there.
			String[] filters = { O_AUTH_FILTER_NAME, MSG_SIZE_LIMIT_FILTER_NAME, SQL_INJECTION_FILTER_NAME,
					ANTI_VIRUS_FILTER_NAME, MOBILE_APP_PROTECTION_FILTER_NAME, CUSTOM_FILTER_NAME };

			ruleOut.put(FILTERS, filters);
			return ruleOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	//
	// local methods
	//
	private void makeRuleLink(IData in, IData out) {
		IDataMap inMap = new IDataMap(in);
		IDataMap outMap = new IDataMap(out);

		// The link target mirrors the GET rule URL:
		// admin/enterprisegateway/rule/{ruleName}/ruletype/{action}, using the rule's action as
		// its type.
		IData link = AdminAPIUtils.makeLink(inMap.getAsString(RULE_NAME), "admin", "enterprisegateway", "rule",
				inMap.getAsString(RULE_NAME), "ruletype", inMap.getAsString(ACTION));

		IDataMap linkMap = new IDataMap(link);
		// Every key of the generated link is copied into the caller's output IData.
		for (String key : linkMap.keySet()) {
			outMap.put(key, linkMap.get(key));
		}
		linkMap.clear();
		linkMap = null;
	}

	private void removeResourcePathForRequestTypeAll(IDataMap in) {
		// Compared ignoring case, so All and ALL also drop the path.
		if (in.containsKey(REQUEST_TYPE) && in.getAsString(REQUEST_TYPE).equalsIgnoreCase("all")) {
			in.remove(RESOURCE_PATH);
		}
	}
	
	// Fills keys absent from target with the values stored in src; a key the target already has is
	// kept even if its value is null, and a missing key is copied even when the stored value is
	// null.
	private void merge (IDataMap src, IDataMap target) {
		mergeSimpleKey(RULE_NAME, src, target);
		mergeSimpleKey(RULE_DESCRIPTION, src, target);
		mergeSimpleKey(IS_RULE_ENABLED, src, target);
		mergeSimpleKey(REQUEST_TYPE, src, target);
		mergeSimpleKey(RESOURCE_PATH, src, target);
		mergeSimpleKey(CUSTOM_ERROR_MESSAGE, src, target);
		mergeSimpleKey(ACTION, src, target);		

		String filters = "filters";
		// A request without filters takes the stored filters unchanged, and nothing further is
		// merged.
		if (!target.containsKey(filters) ) {
			target.put(filters, src.get(filters));
			return;
		}
		Object s = src.get(filters);
		Object t = target.get(filters);
		// When both sides are maps, each of the six known filters is filled per filter name; a
		// filter sent in the request replaces the stored one as a whole, its fields are not
		// merged. Other value types leave the request's filters as they are.
		if (s instanceof IData && t instanceof IData) {
			
				mergeSimpleKey(O_AUTH_FILTER_NAME, new IDataMap((IData) s), new IDataMap((IData) t));
				mergeSimpleKey(MSG_SIZE_LIMIT_FILTER_NAME, new IDataMap((IData) s), new IDataMap((IData) t));
				mergeSimpleKey(SQL_INJECTION_FILTER_NAME, new IDataMap((IData) s), new IDataMap((IData) t));
				mergeSimpleKey(ANTI_VIRUS_FILTER_NAME, new IDataMap((IData) s), new IDataMap((IData) t));
				mergeSimpleKey(MOBILE_APP_PROTECTION_FILTER_NAME, new IDataMap((IData) s), new IDataMap((IData) t));
				mergeSimpleKey(CUSTOM_FILTER_NAME, new IDataMap((IData) s), new IDataMap((IData) t));
			
		}
	}
	
	// Presence is judged by containsKey, so an explicit null in target counts as given and is not
	// overwritten.
	private void mergeSimpleKey(String key, IDataMap src, IDataMap target) {
		if (!target.containsKey(key)) {
			target.put(key, src.get(key));
		}
	}

	// Validates the API filters map and replaces it with the six-entry Filters array the service
	// reads. Errors are appended to exceptions rather than thrown, except the integer check of
	// maximumMessageSize, which throws at once.
	private void updateFiltersInInput(List<AdminAPIException> exceptions, IDataMap in) throws AdminAPIException {

		Object filters = in.getAsIDataMap(FILTERS);
		if (filters instanceof IDataMap) {
			// Any key outside the six supported names is reported; for names foo and bar the
			// message lists them joined with commas, as "foo,bar".
			Set<String> names = ((IDataMap) filters).keySet();
			Set<String> exceptedNames = new HashSet<>();

			exceptedNames.add(O_AUTH_FILTER_NAME);
			exceptedNames.add(MSG_SIZE_LIMIT_FILTER_NAME);
			exceptedNames.add(SQL_INJECTION_FILTER_NAME);
			exceptedNames.add(ANTI_VIRUS_FILTER_NAME);
			exceptedNames.add(MOBILE_APP_PROTECTION_FILTER_NAME);
			exceptedNames.add(CUSTOM_FILTER_NAME);

			String notFound = "";
			String sep = "";
			for (String name : names) {
				if (!exceptedNames.contains(name)) {
					notFound += sep + name;
					sep = ",";
				}
			}
			if (!Strings.isEmpty(notFound)) {
				exceptions.add(new AdminAPIException("30.762", new Object[] { notFound }, HttpServletResponse.SC_BAD_REQUEST));
			}

			// Fixed slots: 0 OAuth, 1 message size, 2 SQL injection, 3 anti-virus, 4 mobile app
			// protection, 5 custom. Every slot is filled, so the service always receives all six
			// filters.
			IData[] inFilters = new IData[6];

			IDataMap inMap = null;
			IDataMap filter = null;
			if (null != ((IDataMap) filters).get(O_AUTH_FILTER_NAME)) {
				filter = ((IDataMap) filters).getAsIDataMap(O_AUTH_FILTER_NAME);
				validateFieldType(exceptions, filter, IS_O_AUTH_FILTER_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);
				validateFieldType(exceptions, filter, IS_REQUIRE_O_AUTH_CREDENTIALS, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);

				inFilters[0] = IDataFactory.create();
				// The entry is populated only if no error has been collected so far from any
				// filter; after an earlier error it stays an empty IData, which is harmless
				// because the caller raises the errors before the array is used.
				if (exceptions.isEmpty()) {
					inMap = new IDataMap(inFilters[0]);
					inMap.put(FILTER_NAME, O_AUTH_FILTER_NAME_ROOT_SVC);
					inMap.put(IS_O_AUTH_ENABLED_FROM_ROOT_SVC, filter.getAsBoolean(IS_O_AUTH_FILTER_ENABLED));
					inMap.put(IS_REQUIRE_O_AUTH_CREDENTIALS, filter.getAsBoolean(IS_REQUIRE_O_AUTH_CREDENTIALS));
				}
			} else {
				// A filter the request leaves out is sent explicitly disabled, so saving a rule
				// without a filter turns that filter off.
				inFilters[0] = IDataFactory.create();
				inMap = new IDataMap(inFilters[0]);
				inMap.put(FILTER_NAME, O_AUTH_FILTER_NAME_ROOT_SVC);
				inMap.put(IS_O_AUTH_ENABLED_FROM_ROOT_SVC, false);
				inMap.put(IS_REQUIRE_O_AUTH_CREDENTIALS, false);
			}

			if (null != ((IDataMap) filters).get(MSG_SIZE_LIMIT_FILTER_NAME)) {
				filter = ((IDataMap) filters).getAsIDataMap(MSG_SIZE_LIMIT_FILTER_NAME);

				// With required false this returns true only when the flag is present and a valid
				// boolean; only then does the enabled state decide whether a size is needed.
				if (validateFieldType(exceptions, filter, IS_MESSAGE_SIZE_FILTER_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false)) {
					if (filter.getAsBoolean(IS_MESSAGE_SIZE_FILTER_ENABLED)) {
						// An enabled size filter requires maximumMessageSize between 1 and
						// Integer.MAX_VALUE.
						validateIntInRange(exceptions, filter, MAXIMUM_MESSAGE_SIZE, 1, Integer.MAX_VALUE, true);
					} else if (filter.containsKey(MAXIMUM_MESSAGE_SIZE) && filter.get(MAXIMUM_MESSAGE_SIZE) != null)
						Validator.validateFieldType(filter, MAXIMUM_MESSAGE_SIZE, AdminAPIUtils.SUPPORTED_TYPE.INTEGER);
				} else if (filter.containsKey(MAXIMUM_MESSAGE_SIZE) && filter.get(MAXIMUM_MESSAGE_SIZE) != null) {
					// When the flag is absent or invalid, a given size must still be an integer;
					// this check throws directly instead of collecting.
					Validator.validateFieldType(filter, MAXIMUM_MESSAGE_SIZE, AdminAPIUtils.SUPPORTED_TYPE.INTEGER);
				}

				inFilters[1] = IDataFactory.create();
				if (exceptions.isEmpty()) {
					inMap = new IDataMap(inFilters[1]);
					inMap.put(FILTER_NAME, MSG_SIZE_LIMIT_FILTER_NAME_FROM_ROOT_SVC);
					inMap.put(IS_MESSAGE_SIZE_ENABLED_ROOT_SVC, filter.getAsBoolean(IS_MESSAGE_SIZE_FILTER_ENABLED));
					inMap.put(MAXIMUM_MESSAGE_SIZE, filter.getAsString(MAXIMUM_MESSAGE_SIZE));
				}
			} else {
				inFilters[1] = IDataFactory.create();
				inMap = new IDataMap(inFilters[1]);
				inMap.put(FILTER_NAME, MSG_SIZE_LIMIT_FILTER_NAME_FROM_ROOT_SVC);
				inMap.put(IS_MESSAGE_SIZE_ENABLED_ROOT_SVC, false);
				// A disabled default carries a size of "0", a string like the sizes sent in the
				// enabled branch.
				inMap.put(MAXIMUM_MESSAGE_SIZE, "0");
			}

			if (null != ((IDataMap) filters).get(SQL_INJECTION_FILTER_NAME)) {
				filter = ((IDataMap) filters).getAsIDataMap(SQL_INJECTION_FILTER_NAME);
				// Read before the type checks so it can decide which other fields are required.
				boolean sqlInjectionEnabled = filter.getAsBoolean(IS_SQL_INJECTION_FILTER_ENABLED);

				validateFieldType(exceptions, filter, IS_SQL_INJECTION_FILTER_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);
				validateFieldType(exceptions, filter, IS_DBSQL_INJECTION_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);
				validateFieldType(exceptions, filter, IS_STD_SQL_INJECTION_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);

				boolean standardInjectionEnabled = filter.getAsBoolean(IS_STD_SQL_INJECTION_ENABLED);
				boolean dbInjectionEnabled = filter.getAsBoolean(IS_DBSQL_INJECTION_ENABLED);
				// Enabling the SQL injection filter needs at least one of the standard or database
				// checks enabled.
				if (sqlInjectionEnabled && !standardInjectionEnabled && !dbInjectionEnabled) {

					exceptions.add(new AdminAPIException(AdminAPIUtils.formatMessage("30.765"),
							HttpServletResponse.SC_BAD_REQUEST));
				}

				// database is required only when both the filter and the database check are
				// enabled.
				validateFieldType(exceptions, filter, DATABASE, AdminAPIUtils.SUPPORTED_TYPE.STRING,
						((sqlInjectionEnabled && dbInjectionEnabled)));

				List<String> validValueList = Arrays.asList(new String[] { DB_ORACLE, DB_DB2, DB_MYSQL, DB_SQL_SERVER });
				String db = filter.getAsString(DATABASE);
				// Also rejects any given database value outside ORACLE, DB2, MYSQL and SQL_SERVER,
				// even when the database check is off; the comparison is case-sensitive.
				if ((sqlInjectionEnabled && dbInjectionEnabled && db == null) ||
						(db != null && !validValueList.contains(db))) {
					exceptions.add(new AdminAPIException("30.9997", new Object[] { DATABASE, validValueList },
							HttpServletResponse.SC_BAD_REQUEST));
				}

				Object params = filter.get(PARAMETERS);
				// A null or empty array skips the type check; any other value must be a string
				// array.
				if (params != null && !(params instanceof Object[] && ((Object[]) params).length == 0))
					validateFieldType(exceptions, filter, PARAMETERS, AdminAPIUtils.SUPPORTED_TYPE.STRING_ARRAY, false);

				inFilters[2] = IDataFactory.create();
				if (exceptions.isEmpty()) {
					inMap = new IDataMap(inFilters[2]);
					inMap.put(FILTER_NAME, SQL_INJECTION_FILTER_NAME);
					inMap.put(IS_SQL_INJECTION_FILTER_ENABLED, sqlInjectionEnabled);
					inMap.put(IS_DBSQL_INJECTION_ENABLED, dbInjectionEnabled);
					inMap.put(IS_STD_SQL_INJECTION_ENABLED, standardInjectionEnabled);
					inMap.put(SQL_INJECTION_DB_LIST_FROM_ROOT_SVC, db);
					// The parameter array is joined with commas into the one string the service
					// stores; ["id", "name"] becomes "id,name".
					IDataMapUtil.convertStringArrayToString(filter, DELIMITER_COMMA, PARAMETERS);
					inMap.put(SQL_INJECTION_PARAMETERS_FROM_ROOT_SVC, filter.getAsString(PARAMETERS));
				}
			} else {
				inFilters[2] = IDataFactory.create();
				inMap = new IDataMap(inFilters[2]);
				inMap.put(FILTER_NAME, SQL_INJECTION_FILTER_NAME);
				inMap.put(IS_SQL_INJECTION_FILTER_ENABLED, false);
				inMap.put(IS_DBSQL_INJECTION_ENABLED, false);
				inMap.put(IS_STD_SQL_INJECTION_ENABLED, false);
			}

			if (null != ((IDataMap) filters).get(ANTI_VIRUS_FILTER_NAME)) {
				filter = ((IDataMap) filters).getAsIDataMap(ANTI_VIRUS_FILTER_NAME);
				validateFieldType(exceptions, filter, IS_ANTI_VIRUS_FILTER_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);

				// isEnabled is used as the required flag for the ICAP fields, so all four are
				// mandatory only for an enabled anti-virus filter.
				Boolean isEnabled = filter.getAsBoolean(IS_ANTI_VIRUS_FILTER_ENABLED);
				validateFieldType(exceptions, filter, ICAP_ENGINE_NAME, AdminAPIUtils.SUPPORTED_TYPE.STRING, isEnabled);
				validateFieldType(exceptions, filter, ICAP_HOST, AdminAPIUtils.SUPPORTED_TYPE.STRING, isEnabled);
				// The ICAP port must be an integer between 1 and 65535; it is forwarded to the
				// service as a string.
				validateIntInRange(exceptions, filter, ICAP_PORT, 1, 65535, isEnabled);
				validateFieldType(exceptions, filter, ICAP_SERVICE, AdminAPIUtils.SUPPORTED_TYPE.STRING, isEnabled);
				inFilters[3] = IDataFactory.create();
				if (exceptions.isEmpty()) {
					inMap = new IDataMap(inFilters[3]);
					inMap.put(FILTER_NAME, ANTI_VIRUS_FILTER_NAME);
					inMap.put(IS_ANTI_VIRUS_SCAN_ENABLED, isEnabled);
					inMap.put(ICAP_ENGINE_NAME, filter.getAsString(ICAP_ENGINE_NAME));
					inMap.put(ICAP_HOST, filter.getAsString(ICAP_HOST));
					inMap.put(ICAP_PORT, filter.getAsString(ICAP_PORT));
					inMap.put(ICAP_SERVICE, filter.getAsString(ICAP_SERVICE));
				}
			} else {
				inFilters[3] = IDataFactory.create();
				inMap = new IDataMap(inFilters[3]);
				inMap.put(FILTER_NAME, ANTI_VIRUS_FILTER_NAME);
				inMap.put(IS_ANTI_VIRUS_SCAN_ENABLED, false);
				inMap.put(ICAP_ENGINE_NAME, null);
				inMap.put(ICAP_HOST, null);
				inMap.put(ICAP_PORT, null);
				inMap.put(ICAP_SERVICE, null);
			}
			if (null != ((IDataMap) filters).get(MOBILE_APP_PROTECTION_FILTER_NAME)) {
				filter = ((IDataMap) filters).getAsIDataMap(MOBILE_APP_PROTECTION_FILTER_NAME);
				validateFieldType(exceptions, filter, IS_MOBILE_APP_PROTECTION_FILTER_ENABLED,
						AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);

				Boolean isEnabled = filter.getAsBoolean(IS_MOBILE_APP_PROTECTION_FILTER_ENABLED);

				// An enabled mobile app protection filter must list its applications.
				if (isEnabled && (filter.get(MOBILE_APPLICATIONS) == null)) {
					exceptions.add(new AdminAPIException("30.5", new Object[] { MOBILE_APPLICATIONS }, HttpServletResponse.SC_BAD_REQUEST));
				}
				inFilters[4] = IDataFactory.create();
				if (exceptions.isEmpty()) {
					inMap = new IDataMap(inFilters[4]);
					inMap.put(FILTER_NAME, MOBILE_APP_PROTECTION_FILTER_NAME);
					inMap.put(IS_MOBILE_APP_PROTECTION_ENABLED_FROM_ROOT_SVC, filter.getAsBoolean(IS_MOBILE_APP_PROTECTION_FILTER_ENABLED));
					// The applications value is forwarded as given, without conversion.
					inMap.put(MOBILE_APPLICATIONS, filter.get(MOBILE_APPLICATIONS));
				}
			} else {
				inFilters[4] = IDataFactory.create();
				inMap = new IDataMap(inFilters[4]);
				inMap.put(FILTER_NAME, MOBILE_APP_PROTECTION_FILTER_NAME);
				inMap.put(IS_MOBILE_APP_PROTECTION_ENABLED_FROM_ROOT_SVC, false);
			}

			if (null != ((IDataMap) filters).get(CUSTOM_FILTER_NAME)) {
				filter = ((IDataMap) filters).getAsIDataMap(CUSTOM_FILTER_NAME);
				// A missing enabled flag is treated as false when deciding whether service name
				// and run-as user are required.
				Boolean isEnabled = filter.getAsBoolean(IS_CUSTOM_FILTER_ENABLED);

				validateFieldType(exceptions, filter, IS_CUSTOM_FILTER_ENABLED, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);
				validateFieldType(exceptions, filter, CUSTOM_SERVICE_NAME, AdminAPIUtils.SUPPORTED_TYPE.STRING,
						isEnabled != null ? isEnabled : false);
				validateFieldType(exceptions, filter, RUN_AS_USER, AdminAPIUtils.SUPPORTED_TYPE.STRING,
						isEnabled != null ? isEnabled : false);
				validateFieldType(exceptions, filter, PAYLOAD_CLONE_FROM_ROOT_SVC, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN, false);

				inFilters[5] = IDataFactory.create();
				if (exceptions.isEmpty()) {
					inMap = new IDataMap(inFilters[5]);
					inMap.put(FILTER_NAME, CUSTOM_FILTER_NAME);
					inMap.put(IS_CUSTOM_FILTER_ENABLED, filter.getAsBoolean(IS_CUSTOM_FILTER_ENABLED));
					inMap.put(CUSTOM_SERVICE_NAME, filter.getAsString(CUSTOM_SERVICE_NAME));
					inMap.put(RUN_AS_USER, filter.getAsString(RUN_AS_USER));
					inMap.put(PAYLOAD_CLONE_FROM_ROOT_SVC, filter.getAsBoolean(PAYLOAD_CLONE_FROM_ROOT_SVC));
				}
			} else {
				inFilters[5] = IDataFactory.create();
				inMap = new IDataMap(inFilters[5]);
				inMap.put(FILTER_NAME, CUSTOM_FILTER_NAME);
				inMap.put(IS_CUSTOM_FILTER_ENABLED, false);
				inMap.put(CUSTOM_SERVICE_NAME, null);
				inMap.put(RUN_AS_USER, null);
				inMap.put(CLONE_PAYLOAD, null);
			}
			// Added under the service's key; the API filters key stays in the map as well.
			in.put(FILTERS_FROM_ROOT_SVC, inFilters);
		}

		else if (null != in.get(FILTERS)) {

			// anything but IData is not acceptable.
			exceptions.add(new AdminAPIException(AdminAPIUtils.formatMessage("30.766"),
					HttpServletResponse.SC_BAD_REQUEST));
		}
	}

	// Maps one rule from service form into API form, writing into out. isList selects where
	// filters are read: the per-rule Filters array of the list service, or top-level fields of a
	// single rule. Always ends by fetching the rule's alert options.
	private void populateRuleData(IData in, IData out, boolean isList) throws AdminAPIException {
		IDataMap inData = new IDataMap(in);
		IDataMap outData = new IDataMap(out);

		outData.put(RULE_NAME, inData.getAsString(RULE_NAME));
		outData.put(RULE_DESCRIPTION, inData.getAsString(RULE_DESCRIPTION));
		outData.put(IS_RULE_ENABLED, inData.getAsBoolean(IS_RULE_ENABLED));
		outData.put(REQUEST_TYPE, inData.getAsString(REQUEST_TYPE));
		// The path is stored newline-separated and returned as an array, for example "/a\n/b"
		// becomes ["/a", "/b"]; a missing path is returned as null.
		if (inData.get(RESOURCE_PATH) != null) {
			outData.put(RESOURCE_PATH, inData.getAsString(RESOURCE_PATH));
			IDataMapUtil.convertStringToStringArray(outData, DELIMITER_NL, RESOURCE_PATH);
		} else
			outData.put(RESOURCE_PATH, null);

		outData.put(CUSTOM_ERROR_MESSAGE, inData.getAsString(CUSTOM_ERROR_MESSAGE));

		outData.put(ACTION, inData.getAsString(ACTION));

		if (isList) {
			IData[] filters = null;
			if (null != inData.get(FILTERS_FROM_ROOT_SVC))
				filters = inData.getAsIDataArray(FILTERS_FROM_ROOT_SVC);
			if (filters != null) {
				IDataMap filtersOut = new IDataMap();

				String filterName = null;
				// Filters are dispatched by filterName ignoring case; unknown names are skipped
				// and a repeated name overwrites the earlier entry.
				for (IData filter : filters) {
					IDataMap filterData = new IDataMap(filter);

					filterName = filterData.getAsString(FILTER_NAME);

					if (O_AUTH_FILTER_NAME_ROOT_SVC.equalsIgnoreCase(filterName)) {
						addOAuthFilter(filtersOut, filterData);
					} else if (MSG_SIZE_LIMIT_FILTER_NAME_FROM_ROOT_SVC.equalsIgnoreCase(filterName)) {
						addMsgSizeFilter(filtersOut, filterData);
					} else if (SQL_INJECTION_FILTER_NAME.equalsIgnoreCase(filterName)) {
						addSQLInjectionFilter(filtersOut, filterData);
					} else if (ANTI_VIRUS_FILTER_NAME.equalsIgnoreCase(filterName)) {
						addAntiVirusFilter(filtersOut, filterData);
					} else if (MOBILE_APP_PROTECTION_FILTER_NAME.equalsIgnoreCase(filterName)) {
						addMobileAppFilter(filtersOut, filterData);
					} else if (CUSTOM_FILTER_NAME.equalsIgnoreCase(filterName)) {
						addCustomFilter(filtersOut, filterData);
					}
				}

				outData.put(FILTERS, filtersOut.getIData());
			} else
				outData.put(FILTERS, null);
		} else {
			// a single rule carries its filter fields at the top level, not as a list
			IDataMap filtersOut = new IDataMap();

			addOAuthFilter(filtersOut, inData);
			addMsgSizeFilter(filtersOut, inData);
			addSQLInjectionFilter(filtersOut, inData);
			addAntiVirusFilter(filtersOut, inData);
			addMobileAppFilter(filtersOut, inData);
			addCustomFilter(filtersOut, inData);
			outData.put(FILTERS, filtersOut.getIData());
		}

		// Alert options are looked up with the rule's action as its type, giving one or two extra
		// service calls per rule.
		IDataMap alertInput = new IDataMap();
		alertInput.put(RULE_NAME, inData.getAsString(RULE_NAME));
		alertInput.put(RULE_TYPE, inData.getAsString(ACTION));

		IDataMap ruleAlertOptions = getRuleAlertOptions(alertInput);

		// Name and type already appear at the rule's top level, so they are dropped from the
		// nested alert options.
		ruleAlertOptions.remove(RULE_NAME);
		ruleAlertOptions.remove(RULE_TYPE);
		outData.put(ALERT_OPTION, ruleAlertOptions.getIData());
	}

	// Translates custom filter fields into the API entry; the field names are the same on both
	// sides.
	private void addCustomFilter(IDataMap filtersOut, IDataMap filterData) {
		IDataMap filterOut = new IDataMap();
		filterOut.put(IS_CUSTOM_FILTER_ENABLED, filterData.getAsBoolean(IS_CUSTOM_FILTER_ENABLED));
		filterOut.put(CUSTOM_SERVICE_NAME, filterData.getAsString(CUSTOM_SERVICE_NAME));
		filterOut.put(RUN_AS_USER, filterData.getAsString(RUN_AS_USER));
		filterOut.put(PAYLOAD_CLONE_FROM_ROOT_SVC, filterData.getAsBoolean(PAYLOAD_CLONE_FROM_ROOT_SVC));
		filtersOut.put(CUSTOM_FILTER_NAME, filterOut.getIData());
	}

	// Resolves the name against the full user list from the access service, ignoring case, and
	// rejects names not found with a bad-request error.
	private void validateUser(String username) throws AdminAPIException {
		// validate user
		try {
			IData outData = Service.doInvoke(ACCESS_ROOT_INTF, SVC_GET_ALL_USER_LIST,
					IDataFactory.create());
			Values[] userVals = (Values[]) ValuesEmulator.get(outData, "users");
			// Each user's name field is compared; a user without a name would make
			// equalsIgnoreCase fail on null.
			boolean isUserExist = Arrays.stream(userVals).map(u -> u.getString("name")).anyMatch(n -> n.equalsIgnoreCase(username));
			if (!isUserExist)
				throw new AdminAPIException("30.442", new Object[] { username }, HttpServletResponse.SC_BAD_REQUEST);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}

	}

	private void addMobileAppFilter(IDataMap filtersOut, IDataMap filterData) {
		IDataMap filterOut = new IDataMap();
		// The service's isMobileAppProtectionEnabled becomes the API's filter-enabled flag.
		Boolean b = filterData.getAsBoolean(IS_MOBILE_APP_PROTECTION_ENABLED_FROM_ROOT_SVC);
		filterOut.put(IS_MOBILE_APP_PROTECTION_FILTER_ENABLED, b);
		// Applications are shown only for an enabled filter; b must not be null here, as it is
		// unboxed.
		if (b)
			filterOut.put(MOBILE_APPLICATIONS, filterData.get(MOBILE_APPLICATIONS));
		filtersOut.put(MOBILE_APP_PROTECTION_FILTER_NAME, filterOut.getIData());
	}

	private void addAntiVirusFilter(IDataMap filtersOut, IDataMap filterData) {
		IDataMap filterOut = new IDataMap();
		// The service's scan flag becomes the API's filter-enabled flag, and the port is returned
		// as an integer although the save path sends it as a string.
		filterOut.put(IS_ANTI_VIRUS_FILTER_ENABLED, filterData.getAsBoolean(IS_ANTI_VIRUS_SCAN_ENABLED));
		filterOut.put(ICAP_ENGINE_NAME, filterData.getAsString(ICAP_ENGINE_NAME));
		filterOut.put(ICAP_HOST, filterData.getAsString(ICAP_HOST));
		filterOut.put(ICAP_PORT, filterData.getAsInteger(ICAP_PORT));
		filterOut.put(ICAP_SERVICE, filterData.getAsString(ICAP_SERVICE));
		filtersOut.put(ANTI_VIRUS_FILTER_NAME, filterOut.getIData());
	}

	private void addSQLInjectionFilter(IDataMap filtersOut, IDataMap filterData) {
		IDataMap filterOut = new IDataMap();
		// Database and parameters are read from the service names; parameters are split on commas
		// back into an array, so "id,name" becomes ["id", "name"].
		filterOut.put(IS_SQL_INJECTION_FILTER_ENABLED, filterData.getAsBoolean(IS_SQL_INJECTION_FILTER_ENABLED));
		filterOut.put(IS_DBSQL_INJECTION_ENABLED, filterData.getAsBoolean(IS_DBSQL_INJECTION_ENABLED));
		filterOut.put(IS_STD_SQL_INJECTION_ENABLED, filterData.getAsBoolean(IS_STD_SQL_INJECTION_ENABLED));
		filterOut.put(DATABASE, filterData.getAsString(SQL_INJECTION_DB_LIST_FROM_ROOT_SVC));
		filterOut.put(PARAMETERS, filterData.getAsString(SQL_INJECTION_PARAMETERS_FROM_ROOT_SVC));

		IDataMapUtil.convertStringToStringArray(filterOut, DELIMITER_COMMA, PARAMETERS);

		filtersOut.put(SQL_INJECTION_FILTER_NAME, filterOut.getIData());
	}

	private void addMsgSizeFilter(IDataMap filtersOut, IDataMap filterData) {
		IDataMap filterOut = new IDataMap();
		// Size is returned as an integer while the save path sends it as a string.
		filterOut.put(IS_MESSAGE_SIZE_FILTER_ENABLED, filterData.getAsBoolean(IS_MESSAGE_SIZE_ENABLED_ROOT_SVC));
		filterOut.put(MAXIMUM_MESSAGE_SIZE, filterData.getAsInteger(MAXIMUM_MESSAGE_SIZE));
		filtersOut.put(MSG_SIZE_LIMIT_FILTER_NAME, filterOut.getIData());
	}

	private void addOAuthFilter(IDataMap filtersOut, IDataMap filterData) {
		IDataMap filterOut = new IDataMap();
		// The service's isOAuthEnabled becomes the API's isOAuthFilterEnabled; the credentials
		// flag has the same name on both sides.
		filterOut.put(IS_O_AUTH_FILTER_ENABLED, filterData.getAsBoolean(IS_O_AUTH_ENABLED_FROM_ROOT_SVC));
		filterOut.put(IS_REQUIRE_O_AUTH_CREDENTIALS, filterData.getAsBoolean(IS_REQUIRE_O_AUTH_CREDENTIALS));
		filtersOut.put(O_AUTH_FILTER_NAME, filterOut.getIData());
	}

	// Replaces both stored lists. Arrays are joined with newlines, an empty or missing list is
	// sent as an empty string so the stored list is cleared, and the same pipeline is passed to
	// both update services.
	private IDataMap saveMobileAppProtectionConfig(IDataMap in) throws AdminAPIException {
		try {

			IDataMapUtil.convertStringArrayToString(in, DELIMITER_NL, MOBILE_APPLICATIONS, MOBILE_APP_DEVICE_TYPES);
			if (Strings.isEmpty(in.getAsString(MOBILE_APPLICATIONS))) {
				in.put(MOBILE_APPLICATIONS, "");
			}
			if (Strings.isEmpty(in.getAsString(MOBILE_APP_DEVICE_TYPES))) {
				in.put(MOBILE_APP_DEVICE_TYPES, "");
			}
			Service.doInvoke(EG_ROOT_INTF, SVC_UPDATE_MOBILE_APPLICATIONS,
					in.getIData());
			Service.doInvoke(EG_ROOT_INTF, SVC_UPDATE_MOBILE_DEVICE_TYPES,
					in.getIData());

			IDataMap mobileAppOut = new IDataMap();
			mobileAppOut.put(MESSAGE, AdminAPIUtils.formatMessage("30.761"));
			mobileAppOut.put(STATUS, "success");

			return mobileAppOut;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}

	}

	// Validation runs before the conversions because customValidate reads requestsInSeconds, which
	// is renamed to requestsPerSeconds for the service right after.
	private IDataMap saveDoSRule(IDataMap in) throws AdminAPIException {
		try {
			customValidate(in);

			IDataMap globalDoSMap = new IDataMap();

			// Trusted IP ranges are joined with commas and the numeric limits turned into strings,
			// the forms the service stores.
			IDataMapUtil.convertStringArrayToString(in, DELIMITER_COMMA, TRUSTED_IP_RANGE);
			IDataMapUtil.convertIntToString(in, MAXIMUM_REQUESTS, BLOCK_INTERVAL, IN_PROGRESS_REQUESTS,
					REQUESTS_IN_SECONDS);
			IDataMapUtil.renameKeys(in, REQUESTS_IN_SECONDS, REQUESTS_PER_SECONDS);

			IData outData = Service.doInvoke(EG_ROOT_INTF, SVC_SAVE_DOS,
					in.getIData());
			IDataMap outDataMap = new IDataMap(outData);
			IDataMapUtil.copyKeyValuePairs(outDataMap, globalDoSMap, MESSAGE, STATUS);

			return globalDoSMap;
		} catch (Exception e) {
			// Multi-exceptions from customValidate are rethrown unchanged so every validation
			// message reaches the caller; all others are wrapped as bad-request errors.
			if (e instanceof AdminAPIMultiException) {
				throw ((AdminAPIMultiException) e);
			}
			throw AdminAPIUtils.newAdminAPIException(e, HttpServletResponse.SC_BAD_REQUEST, false);
		}
	}

	// Converts alert data from service form to API form in place.
	private void massageAlertOutData(IDataMap alertData) {

		IDataMapUtil.convertStringToBoolean(alertData, ALERT_ON_EVERY);
		// When alertOnEvery is true the interval has no meaning and is removed; otherwise it is
		// converted to an integer.
		if (alertData.containsKey(ALERT_ON_EVERY) && alertData.getAsBoolean(ALERT_ON_EVERY))
			alertData.remove(ALERT_INTERVAL);
		else
			IDataMapUtil.convertStringToInt(alertData, ALERT_INTERVAL);

		String alertType = alertData.getAsString(ALERT_TYPE);
		if (alertType != null) {
			// Restores the API spelling of the stored type, so the lower-case flowService comes
			// back as FlowService, the value the PUT paths accept.
			alertType = StringUtils.capitalize(alertType);
			alertData.put(ALERT_TYPE, alertType);

		}

		// The semicolon-separated email string becomes an array, reversing the join done when
		// saving.
		IDataMapUtil.convertStringToStringArray(alertData, DELIMITER_SEMI_COLON, EMAIL_TO);
	}

	// Converts one DoS configuration from service form to API form, copying only the known keys
	// into dest.
	private void massageDoSOutData(IDataMap src, IDataMap dest) {
		IDataMapUtil.copyKeyValuePairs(src, dest, IS_DOS_ENABLED, MAXIMUM_REQUESTS, REQUESTS_PER_SECONDS,
				IN_PROGRESS_REQUESTS, WHEN_LIMIT_EXCEEDS, BLOCK_INTERVAL, CUSTOM_ERROR_MESSAGE, TRUSTED_IP_RANGE);
		IDataMapUtil.convertStringToInt(dest, IN_PROGRESS_REQUESTS, REQUESTS_PER_SECONDS, MAXIMUM_REQUESTS,
				BLOCK_INTERVAL);
		// The service's requestsPerSeconds is exposed as requestsInSeconds; saveDoSRule renames it
		// back.
		IDataMapUtil.renameKeys(dest, REQUESTS_PER_SECONDS, REQUESTS_IN_SECONDS);
		IDataMapUtil.convertStringToStringArray(dest, DELIMITER_COMMA, TRUSTED_IP_RANGE);
		// blockInterval is only meaningful for the Block action, so it is dropped for Add to Deny
		// List or a missing action.
		if (!WHEN_LIMIT_EXCEEDS_BLOCK.equals(dest.get(WHEN_LIMIT_EXCEEDS))) {
			dest.remove(BLOCK_INTERVAL);
		}
	}

	// Checks DoS limits only when the rule is enabled; a disabled rule skips all checks and is
	// saved with isDOSEnabled false.
	private void customValidate(IDataMap in) throws AdminAPIMultiException, AdminAPIException {
		List<AdminAPIException> exceptions = new ArrayList<>();
		if (in.getAsBoolean(IS_DOS_ENABLED)) {

			// The three request limits are required and must each be between 1 and
			// Integer.MAX_VALUE.
			validateIntInRange(exceptions, in, MAXIMUM_REQUESTS, 1, Integer.MAX_VALUE, true);
			validateIntInRange(exceptions, in, REQUESTS_IN_SECONDS, 1, Integer.MAX_VALUE, true);
			validateIntInRange(exceptions, in, IN_PROGRESS_REQUESTS, 1, Integer.MAX_VALUE, true);

			String limitBy = in.getAsString(LIMIT_BY);

			// For the global rule blockInterval is always required; for the per-IP rule only when
			// the action is Block.
			if (LIMIT_BY_GLOBAL_IP.equals(limitBy)) {
				// block interval is required if it is global.
				validateIntInRange(exceptions, in, BLOCK_INTERVAL, 1, Integer.MAX_VALUE, true);
			} else if (LIMIT_BY_IP.equals(limitBy)) {// it is DoSByIP;
				List<String> validActions = Arrays.asList(WHEN_LIMIT_EXCEEDS_ADD_TO_DENY_LIST, WHEN_LIMIT_EXCEEDS_BLOCK);
				if (!in.containsKey(WHEN_LIMIT_EXCEEDS)) {
					in.put(WHEN_LIMIT_EXCEEDS, WHEN_LIMIT_EXCEEDS_ADD_TO_DENY_LIST);
				}
				// The action must match one of the two values exactly; an invalid action is thrown
				// at once rather than collected with the other errors.
				if (!validActions.contains(in.get(WHEN_LIMIT_EXCEEDS))) {
					throw new AdminAPIException("30.9997", new Object[] { WHEN_LIMIT_EXCEEDS, validActions },
							HttpServletResponse.SC_BAD_REQUEST);

				}
				if (in.getAsString(WHEN_LIMIT_EXCEEDS).equalsIgnoreCase(WHEN_LIMIT_EXCEEDS_BLOCK))
					validateIntInRange(exceptions, in, BLOCK_INTERVAL, 1, Integer.MAX_VALUE, true);

			}

			// A single error is thrown as itself; two or more are wrapped together in one
			// multi-exception.
			if (!exceptions.isEmpty()) {
				if (exceptions.size() == 1) {
					throw exceptions.get(0);
				}
				throw new AdminAPIMultiException(exceptions);
			}
		} else {
			in.put(IS_DOS_ENABLED, false);
		}
	}

	// Returns true when the key is present and passes the type check, or is missing but required
	// (the missing-field error is then added); returns false when the key is optional and absent
	// or its check fails, in which case the failure is added to exceptions.
	private boolean validateFieldType(List<AdminAPIException> exceptions, IDataMap in, String key, AdminAPIUtils.SUPPORTED_TYPE type,
			boolean required) throws AdminAPIException {

		try {
			if (in.containsKey(key) && in.get(key) != null) {
				Validator.validateFieldType(in, key, type);
				return true;
			} else if (required) {
				exceptions.add(new AdminAPIException("30.5", new Object[] { key }, HttpServletResponse.SC_BAD_REQUEST));
				return true;
			}
		} catch (AdminAPIException e) {
			exceptions.add(e);
		}
		return false;
	}

	// Like validateFieldType, but also requires an integer between min and max inclusive; for
	// example a port of 70000 with range 1 to 65535 adds a range error and returns false.
	private boolean validateIntInRange(List<AdminAPIException> exceptions, IDataMap in, String key, int min, int max, boolean required)
			throws AdminAPIException {
		try {
			if (in.containsKey(key) && in.get(key) != null) {
				Validator.validateFieldType(in, key, AdminAPIUtils.SUPPORTED_TYPE.INTEGER);
				Object val = in.get(key);
				Validator.validateIntegerInRange(val != null ? val.toString() : null, key, min, max);
				return true;
			} else if (required) {
				// A missing required value adds a missing-field error, then also runs the range
				// check on -1; if that check throws, its error is added as well and false is
				// returned.
				exceptions.add(new AdminAPIException(AdminAPIUtils.formatMessage("30.5", key), HttpServletResponse.SC_BAD_REQUEST));
				Validator.validateIntegerInRange("-1", key, min, max);
				return true;
			}
		} catch (AdminAPIException e) {
			exceptions.add(e);
		}
		return false;
	}
}
