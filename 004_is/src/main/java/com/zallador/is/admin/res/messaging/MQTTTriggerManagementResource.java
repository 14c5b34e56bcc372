/*
 * Exposes admin REST operations for MQTT triggers by invoking services in the server's
 * "wm.server.mqtt" folder. list fetches the trigger report and returns either a link per trigger
 * or, when expanded, the result of get for each trigger. get renames report fields to API names,
 * then shapes the response through fixGetResponseTypes, reorderKeys and insertNullsIntoResponse,
 * all driven by typeMap. action first checks through the report that the named trigger exists,
 * then calls the enable, disable or suspend service and turns a "false" success flag into an
 * exception.
 */
package com.zallador.is.admin.res.messaging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.AdminAPIUtils.SUPPORTED_TYPE;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

@Resource ( tags = {"mqtt", "trigger"}, name = "MQTT trigger" )
public class MQTTTriggerManagementResource {
	
	// Service folder passed to every Service.doInvoke call in this class.
	private static final String IS_MQTT_TRIGGER_MGMT_CLASS = "wm.server.mqtt";
	
	// Defines which keys a get response may contain, the type each value is converted to, and
	// their output order; fixGetResponseTypes drops any key not listed here, and reorderKeys emits
	// keys in this order.
	private static final IDataMap typeMap = new IDataMap(new Object[][]{
		{"name",							SUPPORTED_TYPE.STRING},
		{"packageName",						SUPPORTED_TYPE.STRING},
		{"aliasName",						SUPPORTED_TYPE.STRING},
		{"topic",							SUPPORTED_TYPE.STRING},
		{"qos",								SUPPORTED_TYPE.STRING},
		{"serviceName",						SUPPORTED_TYPE.STRING},
		{"decodingType",					SUPPORTED_TYPE.STRING},
		{"state",							SUPPORTED_TYPE.STRING},
		{"acknowledgmentMode",				SUPPORTED_TYPE.STRING},
		{"executionUser",					SUPPORTED_TYPE.STRING},
		{"maxExecutionThreads",				SUPPORTED_TYPE.INTEGER},
		{"queueCapacity",					SUPPORTED_TYPE.INTEGER},
		{"maxRetryAttempts",				SUPPORTED_TYPE.INTEGER},
		{"retryInterval",					SUPPORTED_TYPE.INTEGER},
		{"onRetryFailure",					SUPPORTED_TYPE.INTEGER},
		{"resourceMonitoringService",		SUPPORTED_TYPE.STRING},
		{"status",							SUPPORTED_TYPE.STRING},
		{"currentQueueSize",				SUPPORTED_TYPE.INTEGER},
		{"currentThreadCount",				SUPPORTED_TYPE.INTEGER},
		{"lastError",						SUPPORTED_TYPE.STRING},
	});
	
	@ResourceOperation (
		url = "/admin/mqtttrigger",
		method = "GET",
		description = "Retrieves all MQTT triggers.",
		out = "com.zallador.is.admin.rec.messaging.MQTTTriggers",
		expandable = true
	)
	public IDataMap list (IDataMap in) throws AdminAPIException {
		
		boolean expand = in.getAsBoolean("expand");
		try {
			// The whole request map is forwarded, so every request parameter reaches
			// getTriggerReport, not just a trigger name.
			IDataMap resultMap = new IDataMap(Service.doInvoke(IS_MQTT_TRIGGER_MGMT_CLASS, "getTriggerReport", in.getIData()));
			IDataMap output = new IDataMap();
	
			IData[] triggerDataList = resultMap.getAsIDataArray("triggerDataList");
			
			IData[] modifiedTriggerArr = createTriggerListOutputArray(triggerDataList, expand);
			
			output.put("triggers", modifiedTriggerArr);
			return output;
		}
		catch (Exception e) {
			// Any failure, including an AdminAPIException thrown by a nested get call in expanded
			// mode, is rewrapped here as a 400 carrying its localized message.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}

	}
	
	@ResourceOperation (
		url = "/admin/mqtttrigger/{triggerName}",
		method = "GET",
		description = "Retrieves a specific MQTT trigger.",
		out = "com.zallador.is.admin.rec.messaging.MQTTTriggerOut"
	)
	public IDataMap get (IDataMap in) throws AdminAPIException {

		String triggerName = AdminAPIUtils.getRequiredStrParam(in, "triggerName");

		try {
			IData inData = IDataFactory.create(new Object[][] {
				{"triggerName", triggerName}
			});
			
			IData outData = Service.doInvoke(IS_MQTT_TRIGGER_MGMT_CLASS, "getTriggerReport", inData);
			// The renames below look fields up at the top level of this flattened map.
			IDataMap outTriggerInfo = AdminAPIUtils.flattenIDataMap(new IDataMap(outData));
			
			IDataCursor idc = outTriggerInfo.getIData().getCursor();

			// Each rename positions the cursor on the old key, inserts the new key just before it
			// so the entry keeps its position, then removes the old key.
			idc.first("node_nsName");
			idc.insertBefore("name", outTriggerInfo.get("node_nsName"));
			outTriggerInfo.remove("node_nsName");
			
			// If the report held no node_nsName, the renamed name is empty and the trigger is
			// reported as not found with code 30.295.
			if (outTriggerInfo.getAsNonEmptyString("name") == null) {
				throw new AdminAPIException("30.295", new Object[]{triggerName}, 400);
			}
			
			idc.first("node_pkg");
			idc.insertBefore("packageName", outTriggerInfo.get("node_pkg"));
			outTriggerInfo.remove("node_pkg");
			
			idc.first("executeUser");
			idc.insertBefore("executionUser", outTriggerInfo.get("executeUser"));
			outTriggerInfo.remove("executeUser");
			
			idc.first("max");
			idc.insertBefore("maxRetryAttempts", outTriggerInfo.get("max"));
			outTriggerInfo.remove("max");
			
			idc.first("maxConcurrentThreads");
			idc.insertBefore("maxExecutionThreads", outTriggerInfo.get("maxConcurrentThreads"));
			outTriggerInfo.remove("maxConcurrentThreads");
			
			idc.first("delayInterval");
			idc.insertBefore("retryInterval", outTriggerInfo.get("delayInterval"));
			outTriggerInfo.remove("delayInterval");
			
			idc.first("onRedeliveryFailure");
			idc.insertBefore("onRetryFailure", outTriggerInfo.get("onRedeliveryFailure"));
			outTriggerInfo.remove("onRedeliveryFailure");
			
			// Types are fixed first so unknown keys are dropped; reorderKeys then builds a new map
			// in typeMap order, putting a null value for any listed key the report lacked.
			outTriggerInfo = reorderKeys(fixGetResponseTypes(outTriggerInfo));
			insertNullsIntoResponse(outTriggerInfo);
			
			return outTriggerInfo;
		}
		catch (AdminAPIException aae) {
			// Rethrown unchanged so the specific error code is not rewrapped by the generic
			// handler below.
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation (
		url = "/admin/mqtttrigger/{triggerName}",
		method = "POST",
		description = "Enables, disables, or suspends all or a specific MQTT trigger.",
		out = "com.zallador.is.admin.rec.messaging.MQTTTriggerActionOut"
		)
		@Parameter(
			description = "The action to take on an MQTT trigger. Set triggerName to \"all\"  to affect all triggers.",
			name = "action",
			values = {"enable", "disable", "suspend"}
			)
	public IDataMap action (IDataMap in) throws AdminAPIException {
		
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		String triggerName = in.getAsString("triggerName");
		
		IData inData = IDataFactory.create(new Object[][] {
			{"triggerName", triggerName}
		});
		
		// For "all", triggerType defaults to "standard" and maps to jmsTriggerType -1 for all, 0
		// for standard, 1 for soap. The value goes into in, which the action services receive;
		// inData was built earlier and carries only the trigger name.
		if (triggerName.equals("all")) {
			String triggerType = in.getAsNonEmptyString("triggerType");
			triggerType = (triggerType != null) ? triggerType : "standard";
			if (!(triggerType.equals("all") || triggerType.equals("standard") || triggerType.equals("soap"))) {
				throw new AdminAPIException("30.539", new Object[]{triggerType, "standard", "all", "soap"}, 400);
			}
			if (triggerType.equals("all")) {
				in.put("jmsTriggerType", -1);
			} else if (triggerType.equals("standard")) {
				in.put("jmsTriggerType", 0);
			} else {
				in.put("jmsTriggerType", 1);
			}
		}

		try {
			// When triggerName is "all" the existence check is skipped, and only the connected and
			// state values are read from the report.
			IDataMap triggerData = AdminAPIUtils.flattenIDataMap(new IDataMap(Service.doInvoke(IS_MQTT_TRIGGER_MGMT_CLASS, "getTriggerReport", inData)));
			if (!triggerName.equals("all") && triggerData.getAsNonEmptyString("node_nsName") == null) {

				throw new AdminAPIException("30.295", new Object[]{triggerName}, 400);

			}
			
			boolean connected = triggerData.getAsBoolean("connected");
			String state = triggerData.getAsNonEmptyString("state");
			
			IData result;
			if ("enable".equals(action)) {
				result = Service.doInvoke(IS_MQTT_TRIGGER_MGMT_CLASS, "enableTriggers", in.getIData());
				handleMqttTriggerManagementAdminError(result);
			} else if ("disable".equals(action)) {
				result = Service.doInvoke(IS_MQTT_TRIGGER_MGMT_CLASS, "disableTriggers", in.getIData());
				handleMqttTriggerManagementAdminError(result);
			} else if ("suspend".equals(action)) {
				// Suspend is refused with 30.296 when the report shows DISABLED or not connected;
				// if state is absent the guard is skipped even when connected is false.
				if (state != null && (state.equals("DISABLED") || !connected)) {
					throw new AdminAPIException("30.296", new Object[]{}, 400);
				}
				result = Service.doInvoke(IS_MQTT_TRIGGER_MGMT_CLASS, "suspendTriggers", in.getIData());
				handleMqttTriggerManagementAdminError(result);
			} else {
				// Unrecognised actions are rejected with the three accepted values listed in the
				// error.
				throw new AdminAPIException("30.542", new Object[]{action, "enable", "disable", "suspend"}, 400);
			}

			IDataMap resultMap = new IDataMap(result);

			// Return Success
			Object[][] out = new Object[][] {
				{"message", resultMap.getAsString("message")}
			};
			// Only the service's message is passed back to the caller.
			return new IDataMap(out);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	// Builds one output entry per report entry; an empty report yields an empty array.
	private IData[] createTriggerListOutputArray (IData[] triggerDataList, boolean expand) throws AdminAPIException {
		List<IData> newTriggerList = new ArrayList<IData>();
		for (IData trigger : triggerDataList) {
			IDataMap triggerMap = new IDataMap(trigger);
			String triggerName = triggerMap.getAsNonEmptyString("node_nsName");
			if (expand) {
				IData inData = IDataFactory.create(new Object[][] {
					{"triggerName", triggerName},
					{"expand", true}
				});
				
				// Expanded mode reuses get, so each trigger costs another getTriggerReport call,
				// and a failure for any one trigger aborts the whole list.
				IDataMap expandedTrigger = get(new IDataMap(inData));
				newTriggerList.add(expandedTrigger.getIData());
			} else {
				// Unexpanded entries are links to the single-trigger URL, keyed by the trigger's
				// name.
				IData aliasLink = AdminAPIUtils.makeLink(triggerName, "admin", "mqtttrigger", triggerName);
				newTriggerList.add(aliasLink);
			}
		}
		IData[] triggerArray = new IData[newTriggerList.size()];
		return newTriggerList.toArray(triggerArray);
	}
	
	// Converts values in place according to typeMap and returns the same map instance.
	private IDataMap fixGetResponseTypes (IDataMap in) {
		for (String key : in.keySet()) {
			if (typeMap.containsKey(key)) {
				if (typeMap.get(key) == SUPPORTED_TYPE.INTEGER) {
					in.put(key, in.getAsInteger(key));
				} else if (typeMap.get(key) == SUPPORTED_TYPE.BOOLEAN) {
					in.put(key, in.getAsBoolean(key));
				} else if (typeMap.get(key) == SUPPORTED_TYPE.STRING) {
					in.put(key, in.getAsString(key));
				}
			} else {
				in.remove(key);
			}
		}

		return in;
	}

	// Copies values into a new map by walking typeMap's keys, so the result holds exactly
	// typeMap's keys in its order.
	private IDataMap reorderKeys (IDataMap in) {
		IDataCursor idc = typeMap.getIData().getCursor();
		idc.home();
		IDataMap map = new IDataMap();
		while (idc.next()) {
			String key = idc.getKey();
			Object o = in.get(key);
			map.put(key, o);
		}
		return map;
	}
	
	
	// Only the exact string "false" in success causes a failure; a missing success field passes
	// silently, and the service's message becomes the exception text.
	private void handleMqttTriggerManagementAdminError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		if ("false".equals(resultMap.getAsNonEmptyString("success"))) {
			String msg = resultMap.getAsNonEmptyString("message");
			throw new AdminAPIException(msg, 400);
		}
	}

	// Replaces empty-string values of typeMap keys with null, so for example a lastError of "" is
	// returned as null.
	private void insertNullsIntoResponse (IDataMap in) {
		for (String key : typeMap.keySet()) {
			if (in.get(key) != null) {
				if (!in.containsKey(key) || in.get(key).equals("")) {
					in.put(key, null);
				}
			}
		}
	}
}
