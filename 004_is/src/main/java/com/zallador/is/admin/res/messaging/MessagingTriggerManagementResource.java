/*
 * Exposes Integration Server messaging triggers through three Admin API operations (list, get and
 * action), each of which calls a service in the wm.server.triggers folder through
 * Service.doInvoke. get takes the raw trigger report, passes it to fixDataResponse and then to
 * insertNullsIntoResponse, and copies out exactly the fields of typeMap in typeMap's order.
 * fixDataResponse flattens nested status data, renames IS fields to Admin API names, translates
 * coded values and converts numbers and booleans. list either links to each trigger or, when
 * expanded, calls get once per trigger. action turns the action and state pair into the suspend
 * flags of suspendTrigger. The static maps are filled once in the static block and only read
 * afterwards.
 */
package com.zallador.is.admin.res.messaging;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Represents a RESTful resource in the Admin API that describes webMethods messaging triggers.
 * 
 * <p/>
 * The following operations are defined:
 * <ul>
 * <li>list (GET),
 * <li>get (GET),
 * <li>action (POST).
 * </ul>
 */
@Resource(
	name = "webMethods trigger",
	tags = { "messaging", "trigger" }
)
public class MessagingTriggerManagementResource {
	
	// Service folder passed to Service.doInvoke for both getTriggerReport and suspendTrigger.
	private static final String IS_TRIGGERS_CLASS = "wm.server.triggers";
	// Declares the Admin API trigger fields and their types. Its key order is the output order of
	// get. INTEGER and BOOLEAN entries drive the conversions in fixDataResponse, and every key is
	// null-filled by insertNullsIntoResponse. conditions is typed Object.class, so it is never
	// converted but is handled recursively.
	private static final IDataMap typeMap = new IDataMap(new Object[][]{ 
		{ "name", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "aliasName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "type", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "lastError", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "enabled", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "joinExpiresAfter", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "queueCapacity", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "queueRefillLevel", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "ackQueueSize", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "maxRetryAttempts", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "retryInterval", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "onRetryFailure", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "resourceMonitoringService", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "processingMode", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "maxExecutionThreads", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "suspendOnError", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
		{ "exactlyOnceDetectDuplicates", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
		{ "exactlyOnceUseHistory", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
		{ "exactlyOnceHistoryTimeToLive", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "priorityEnabled", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
		{ "conditions", Object.class },
		{ "triggerClientId", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "defaultClientId", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "retrievalState", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "processingState", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "currentThreadsProcessing", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "volatileQueue", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
		{ "persistedQueue", AdminAPIUtils.SUPPORTED_TYPE.INTEGER } }
	);
	// Allowed keys of each condition entry: a condition key that is neither renamed nor listed
	// here is removed in fixDataResponse.
	private static final IDataMap conditionTypeMap = new IDataMap(new Object[][]{ 
		{ "name", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "service", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "joinType", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "documentTypes", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "conditionDetails", Object.class },
	});
	// Allowed keys of each condition detail entry, used the same way for filtering and null
	// filling.
	private static final IDataMap conditionDetailsTypeMap = new IDataMap(new Object[][]{
		{ "documentType", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "filter", AdminAPIUtils.SUPPORTED_TYPE.STRING },
		{ "umFilter", AdminAPIUtils.SUPPORTED_TYPE.STRING },	
	});

	// Keyed by the Admin API field name, because the lookup happens after renaming. Each value
	// translates a raw IS value into display text.
	private static final HashMap<String, BiMap> NAME_TO_MAP_TRIGGERS = new HashMap<String, BiMap>();
	private static final BiMap<String, String> RETRY_FAILURE_BEHAVIOR_MAP = HashBiMap.create();
	private static final BiMap<String, String> PROCESSING_MODE_MAP = HashBiMap.create(); 
	// Guava BiMap values must be unique, so mapping two IS names to the same Admin name would
	// throw IllegalArgumentException during class initialisation.
	private static final BiMap<String, String> FIELD_NAME_MAP_TRIGGERS = HashBiMap.create(); // maps the field names from IS to Admin API
	private static final BiMap<String, String> FIELD_NAME_MAP_CONDITIONS = HashBiMap.create(); // maps the field names from IS to Admin API
	private static final BiMap<String, String> FIELD_NAME_MAP_CONDITION_DETAILS = HashBiMap.create();  // maps the field names from IS to Admin API
	static { 
	    FIELD_NAME_MAP_TRIGGERS.put("triggerName", "name"); 
	    FIELD_NAME_MAP_TRIGGERS.put("typeDisplayValue", "type"); 
	    FIELD_NAME_MAP_TRIGGERS.put("aliasDisplayValue", "aliasName"); 
	    FIELD_NAME_MAP_TRIGGERS.put("executeEnabled", "enabled"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("joinTimeOut", "joinExpiresAfter"); 
	    FIELD_NAME_MAP_TRIGGERS.put("queueCapacity", "queueCapacity"); 
	    FIELD_NAME_MAP_TRIGGERS.put("queueRefillLevel", "queueRefillLevel"); 
	    FIELD_NAME_MAP_TRIGGERS.put("ackQueueSize", "ackQueueSize"); 
	    FIELD_NAME_MAP_TRIGGERS.put("maxRetryAttempts", "maxRetryAttempts");
	    FIELD_NAME_MAP_TRIGGERS.put("retryInterval", "retryInterval"); 
	    FIELD_NAME_MAP_TRIGGERS.put("redeliveryAction", "onRetryFailure"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("monitorServiceName", "resourceMonitoringService"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("isConcurrent", "processingMode"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("maxExecutionThreads", "maxExecutionThreads");
	    FIELD_NAME_MAP_TRIGGERS.put("serialSuspendOnError", "suspendOnError"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("dupDetection", "exactlyOnceDetectDuplicates"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("dupHistory", "exactlyOnceUseHistory"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("dupHistoryTTL", "exactlyOnceHistoryTimeToLive"); 
	    FIELD_NAME_MAP_TRIGGERS.put("priorityEnabled", "priorityEnabled"); 
	    FIELD_NAME_MAP_TRIGGERS.put("volatileQueueCount", "volatileQueue"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("persistedQueueCount", "persistedQueue"); // changed from IS
	    FIELD_NAME_MAP_TRIGGERS.put("activeThreadCount", "currentThreadsProcessing"); // changed from IS
		// Renaming documentTypeFilterPairs to conditionDetails is also what makes fixDataResponse
		// rewrite each nested detail entry.
		FIELD_NAME_MAP_CONDITIONS.put("documentTypesString", "documentTypes");
		FIELD_NAME_MAP_CONDITIONS.put("documentTypeFilterPairs", "conditionDetails");
		// These two entries swap names: the IS filter becomes umFilter and filterSource becomes
		// the Admin API filter.
		FIELD_NAME_MAP_CONDITION_DETAILS.put("filter", "umFilter");
		FIELD_NAME_MAP_CONDITION_DETAILS.put("filterSource", "filter");
		
		// Values are matched only when the raw value equals the string key, e.g. redeliveryAction
		// "1" comes out as onRetryFailure "Suspend and retry later".
		NAME_TO_MAP_TRIGGERS.put("onRetryFailure", RETRY_FAILURE_BEHAVIOR_MAP);
		RETRY_FAILURE_BEHAVIOR_MAP.put("0", "Throw service exception");
		RETRY_FAILURE_BEHAVIOR_MAP.put("1", "Suspend and retry later");
		NAME_TO_MAP_TRIGGERS.put("processingMode", PROCESSING_MODE_MAP);
		// Translates isConcurrent, renamed processingMode, e.g. "true" becomes "Concurrent".
		PROCESSING_MODE_MAP.put("false", "Serial");
		PROCESSING_MODE_MAP.put("true", "Concurrent");
	}
	
	/**
	 * Returns the webMethods messaging triggers.
	 *
	 * @param in The request parameters; "expand" selects full trigger details instead of links.
	 * @return An IDataMap with one key: "triggers", containing the webMethods messaging triggers.
	 * @throws AdminAPIException If the operation fails.
	 */
	@ResourceOperation(
		description = "Retrieves all webMethods messaging triggers.",
		method = "GET",
		url = "/admin/messagingtrigger",
		out = "com.zallador.is.admin.rec.messaging.MessagingTriggers",
		expandable = true
	)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// Read before the try, so a failure here is not wrapped as a 400 by the catch below.
		boolean expand = in.getAsBoolean("expand");
		try {
			// The entire request, including expand, is passed on to the report service.
			IDataMap resultMap = new IDataMap(Service.doInvoke(IS_TRIGGERS_CLASS, "getTriggerReport", in.getIData()));
			IDataMap output = new IDataMap();
			IData[] triggerDataList = resultMap.getAsIDataArray("triggers");
			// With expand this makes one extra getTriggerReport call per trigger.
			IData[] modifiedTriggerArr = createTriggerListOutputArray(triggerDataList, expand);
			output.put("triggers", modifiedTriggerArr);
			return output;
		} catch(Exception e) {
			// Every failure, including an AdminAPIException raised by get during expansion, is
			// rewrapped as a 400 carrying its localized message.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Returns the specified webMethods messaging trigger.
	 *
	 * @param in An IDataMap with one key: "triggerName", specifying the name of the trigger to get. Use
	 * {@link #list} to determine the names of the available triggers.
	 * @return An IDataMap containing the webMethods messaging trigger.
	 * @throws AdminAPIException If the operation fails.
	 */
	@ResourceOperation(
		description = "Retrieves a particular webMethods messaging trigger.",
		method = "GET",
		url = "/admin/messagingtrigger/{triggerName}",
		out = "com.zallador.is.admin.rec.messaging.MessagingTriggerOut",
		expandable = true
	)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		// Read outside the try, so whatever it throws reaches the caller unwrapped.
		String triggerName = AdminAPIUtils.getRequiredStrParam(in, "triggerName");
		try {
			// A fresh input holding only triggerName, so other request keys never reach the report
			// service.
			IData inData = IDataFactory.create( new Object[][] {{ "triggerName", triggerName }} );
			IData outData = Service.doInvoke(IS_TRIGGERS_CLASS, "getTriggerReport", inData);
			IDataMap outTriggerInfo = new IDataMap(outData);
			// Only the first report entry is used. A missing or empty triggers array raises a
			// runtime exception that the generic catch reports as a 400.
			outTriggerInfo = new IDataMap(((IData[])outTriggerInfo.get("triggers"))[0]);
			// An entry without name counts as a failed lookup, and its message becomes the error
			// text.
			if(!outTriggerInfo.containsKey("name")) {
				throw new Exception(outTriggerInfo.getAsNonEmptyString("message"));
			}
			// Renaming and conversion must run first, so that null filling checks the final Admin
			// API names.
			fixDataResponse(outTriggerInfo);
			insertNullsIntoResponse(outTriggerInfo, typeMap);
			IDataMap output = new IDataMap();
			// Copies only the typeMap keys, in typeMap order, so any leftover IS fields such as
			// retrievalStatus are dropped. The first key is handled before the loop because
			// first() already positions the cursor on it.
			IDataCursor idc = typeMap.getIData().getCursor();
			idc.first();
			String key = idc.getKey();
			output.put(key, outTriggerInfo.get(key));
			while(idc.next()) {
				key = idc.getKey();
				Object value = outTriggerInfo.get(key);
				output.put(key, value);
			}
			return output;
		} catch(AdminAPIException aae) {
			// Passed through unchanged to keep its own code and status.
			throw aae;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	/**
	 * Suspends or activates retrieval or processing of the specified trigger.
	 *
	 * @param in An IDataMap with the keys "triggerName", "action", "state" and optionally "permanent".
	 * @return An IDataMap with one key: "message", describing the result.
	 * @throws AdminAPIException If the operation fails.
	 */
	@ResourceOperation(
		description = "Activates or suspends message retrieval and/or message processing for a webMethods messaging trigger. "
				+ "Set triggerName to \"all\" to affect all webMethods messaging triggers",
		method = "POST",
		url = "/admin/messagingtrigger/{triggerName}",
		out = "com.zallador.is.admin.rec.messaging.MessagingTriggerActionOut"
	)
	@Parameters( {
		@Parameter( 
			name = "action", 
			required = true, 
			values = { "activate", "suspend" },
			description = "The action to take on a webMethods messaging trigger"
			),
		@Parameter( 
			name = "state", 
			required = true, 
			values = { "retrieval", "processing" },
			description = "The trigger state on which to take the action."
		),
		@Parameter( 
			name = "permanent", 
			required = false, 
			values = { "true", "false" },
			description = "Indicates that the state change is permanent and will be maintained "
					+ "after Integration Server restarts, the trigger is enabled or disabled, "
					+ "or the package containing the trigger reloads."
		)
	} )
	public IDataMap action(IDataMap in) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		String state = AdminAPIUtils.getRequiredStrParam(in, "state");
		// Optional. When present it must already be a Boolean object, so a string such as "true"
		// is rejected with error 30.291.
		Object permanent = in.get("permanent");
		try {
			if (permanent != null) {
				if(permanent instanceof Boolean ) {
					// Forwarded to suspendTrigger under the name persistChange.
					in.put("persistChange", permanent);
				}
				else {
					throw new AdminAPIException("30.291", new Object[]{"permanent"}, 400);
				}
			}
			IData result;
			String retrievalSuspend;
			String processingSuspend;
			// Both actions call suspendTrigger. "false" clears a suspension, "true" sets it, and
			// "ignore" leaves the other state as it is. Example: suspend with processing sends
			// retrievalSuspend "ignore" and processingSuspend "true".
			if("activate".equals(action)) {
				if(state.equals("retrieval")) {
					retrievalSuspend = "false";
					processingSuspend = "ignore";
						in.put("retrievalSuspend", retrievalSuspend);
						in.put("processingSuspend", processingSuspend);
				}
				else if(state.equals("processing")) {
					retrievalSuspend = "ignore";
					processingSuspend = "false";
						in.put("retrievalSuspend", retrievalSuspend);
						in.put("processingSuspend", processingSuspend);
				}
				else {
					throw new AdminAPIException("30.541", new Object[]{ state, "retrieval", "processing"}, 400);
				}
				// Sends the whole request, so triggerName and any other keys reach the service
				// along with the added flags.
				result = Service.doInvoke(IS_TRIGGERS_CLASS, "suspendTrigger", in.getIData());
				// Turns an error reported inside a normal service result into an exception.
				handleAdminError(result);
			}
			else if("suspend".equals(action)) {
				if(state.equals("retrieval")) {
					retrievalSuspend = "true";
					processingSuspend = "ignore";
						in.put("retrievalSuspend", retrievalSuspend);
						in.put("processingSuspend", processingSuspend);
				}
				else if(state.equals("processing")) {
					retrievalSuspend = "ignore";
					processingSuspend = "true";
						in.put("retrievalSuspend", retrievalSuspend);
						in.put("processingSuspend", processingSuspend);
				}
				else {
					throw new AdminAPIException("30.541", new Object[]{ state, "retrieval", "processing"}, 400);
				}
				result = Service.doInvoke(IS_TRIGGERS_CLASS, "suspendTrigger", in.getIData());
				handleAdminError(result);
			}
			else {
				throw new AdminAPIException("30.540", new Object[]{ action, "activate", "suspend"}, 400);
			}
			IDataMap resultMap = new IDataMap(result);
			Object[][] out;
			// Returns the service's own message when it has one, otherwise the fixed confirmation
			// text.
			if(resultMap.getAsString("message") != null) {
				out = new Object[][] {{"message", resultMap.getAsString("message")}};
			}
			else {
				out = new Object[][] {{"message", "Settings changes successfully"}};
			}
			return new IDataMap(out);
			
		} catch(Exception e) {
			// This catch also receives the coded AdminAPIExceptions thrown above, so each is
			// rewrapped as a new 400 carrying its localized message.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	// Uses the name from each list entry. With expand it builds the full record through get;
	// otherwise it adds a link made by AdminAPIUtils.makeLink from the name and the
	// messagingtrigger path segments.
	private IData[] createTriggerListOutputArray(IData[] triggerDataList, boolean expand) throws AdminAPIException {
		List<IData> newTriggerList = new ArrayList<IData>();
		for(IData trigger: triggerDataList) {
			IDataMap triggerMap = new IDataMap(trigger);
			String triggerName = triggerMap.getAsNonEmptyString("name");
			if(expand) {
				IData inData = IDataFactory.create(new Object[][]{{"triggerName", triggerName}, {"expand", true}});
				IDataMap expandedTrigger = get(new IDataMap(inData));
				newTriggerList.add(expandedTrigger.getIData());
			}
			else {
				IData aliasLink = AdminAPIUtils.makeLink(triggerName, "admin", "messagingtrigger", triggerName);
				newTriggerList.add(aliasLink);
			}
		}
		IData[] triggerArray = new IData[newTriggerList.size()];
		return newTriggerList.toArray(triggerArray);
	}
    
	// Edits the report in place. It flattens nested data, normalises conditions, renames and
	// translates fields, converts types, and finally stores the processed conditions again.
	private void fixDataResponse(IDataMap outTriggerInfo) {
		// flatten properties of trigger report IDatas        	
		if(outTriggerInfo.containsKey("properties")) {
			IDataMap properties = new IDataMap(outTriggerInfo.getAsIData("properties"));
			for(String key: properties.keySet()) {
				// Nested properties are copied to the top level, overwriting any top-level key
				// with the same name.
				outTriggerInfo.put(key, properties.get(key));
			}
			outTriggerInfo.remove("properties");
		}
		if(outTriggerInfo.containsKey("processingStatus")) {
			IDataMap processingStatus = new IDataMap(outTriggerInfo.getAsIData("processingStatus"));
			for(String key: processingStatus.keySet()) {
				// state is the only key renamed, to processingState; all other status keys keep
				// their names.
				if(key.equals("state")) {
					outTriggerInfo.put("processingState", processingStatus.get(key));
				}
				else {
					outTriggerInfo.put(key, processingStatus.get(key));
				}
			}
			outTriggerInfo.remove("processingStatus");
		}
		if(outTriggerInfo.containsKey("retrievalStatus")) {
			IDataMap processingStatus = new IDataMap(outTriggerInfo.getAsIData("retrievalStatus"));
			for(String key: processingStatus.keySet()) {
				// Every key's value is written to retrievalState, so when there are several keys
				// the last one iterated wins. retrievalStatus itself stays in the map until get
				// copies out only typeMap keys.
				outTriggerInfo.put("retrievalState", processingStatus.get(key));
			}
		}
		// process conditions
		IData[] conditions = null;
        if(outTriggerInfo.containsKey("conditions")) {
        	int len = outTriggerInfo.getAsIDataArray("conditions").length;
        	conditions = outTriggerInfo.getAsIDataArray("conditions");
        	for(int i = 0; i < len; i++) {
        		IData condition = conditions[i];
        		IDataMap cMap = new IDataMap(condition);
        		for(String key: cMap.keySet()) {
        			// Keys that are renamed are moved to their new names, unknown keys are
        			// removed, and keys already listed in conditionTypeMap stay as they are.
        			String newKey = FIELD_NAME_MAP_CONDITIONS.get(key);
        			if(newKey != null) {
	        			if(newKey.equals("conditionDetails")) {
	        				IData[] details = cMap.getAsIDataArray(key);
	        				int detailsLen = details.length;
	        				for(int j = 0; j < detailsLen; j++) {
	        					IData detail = details[j];
	        					IDataMap dMap = new IDataMap(detail);
	        					for(String dKey: dMap.keySet()) {
	        						String newDKey = FIELD_NAME_MAP_CONDITION_DETAILS.get(dKey);
	        						if(newDKey != null) {
	        							// Detail keys follow the same rule, using
	        							// FIELD_NAME_MAP_CONDITION_DETAILS and
	        							// conditionDetailsTypeMap.
	        							dMap.put(newDKey, dMap.get(dKey));
	        							dMap.remove(dKey);
	        						}
	        						else if(!conditionDetailsTypeMap.containsKey(dKey)) {
	        							dMap.remove(dKey);
	        						}
	        					}
	        					details[j] = dMap.getIData();
	        				}
	        			}
	        			cMap.put(newKey, cMap.get(key));
	        			cMap.remove(key);
        			}
        			else if(!conditionTypeMap.containsKey(key)) {
        				cMap.remove(key);
        			}
        		}
        		// Writes the rebuilt entry back into the same array that is stored again under
        		// conditions at the end.
        		conditions[i] = cMap.getIData();
        	}
        }
        // rename IS fields to their Admin API names and translate coded values, keeping field order
        IDataCursor idc = outTriggerInfo.getIData().getCursor();
        idc.home();
        while( idc.hasMoreData()) {
        	idc.next();
        	String fieldName = idc.getKey();
        	Object value = idc.getValue();
        	// Fields absent from the rename map keep their IS name, and that name is still checked
        	// for a value translation.
        	if(FIELD_NAME_MAP_TRIGGERS.containsKey(fieldName)) {
        		fieldName = FIELD_NAME_MAP_TRIGGERS.get(fieldName);
        	}
            if(NAME_TO_MAP_TRIGGERS.containsKey(fieldName)) {
            	BiMap map = NAME_TO_MAP_TRIGGERS.get(fieldName);
            	if(map.containsKey(value)) {
            		value = map.get(value);
            	}
            }
        	// Deleting and reinserting at the same position keeps the field order. When the
        	// current entry is the last one, there is no later entry to insert before, so
        	// insertAfter appends it instead.
        	if(!idc.hasMoreData()) {
        		idc.delete();
        		idc.insertAfter(fieldName, value);
        	}
        	else {
		        idc.delete();
		        idc.insertBefore(fieldName, value);
	        }
    	}
		Set<String> keys = outTriggerInfo.keySet();
		// convert integer and boolean fields to their declared types
		for(String k: keys) {
			if(typeMap.get(k) != null) {
				if(typeMap.get(k).equals(AdminAPIUtils.SUPPORTED_TYPE.INTEGER)) {
					// Example: queueCapacity "10" is replaced with the result of getAsInteger, and
					// suspendOnError is replaced with the result of getAsBoolean. STRING fields,
					// including enabled, are left untouched.
					outTriggerInfo.put(k, outTriggerInfo.getAsInteger(k));
				}
				else if(typeMap.get(k).equals(AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN)) {
					outTriggerInfo.put(k, outTriggerInfo.getAsBoolean(k));
				}
			}
		}
		// re insert all condition info
		if(conditions != null) {
			// Stores the processed condition array under conditions once the generic renaming and
			// conversion pass is over.
			outTriggerInfo.put("conditions", conditions);
		}
	}

	// Gives each key of the type map the value null when it is missing or holds an empty string. A
	// missing conditions or conditionDetails array is left absent; an existing one is walked entry
	// by entry with the matching nested map.
	private void insertNullsIntoResponse(IDataMap in, IDataMap fieldNameMap) {
		for(String key: fieldNameMap.keySet()) {
			if(key.equals("conditions")) {
				IData[] conditions = in.getAsIDataArray("conditions");
				if(conditions != null) {
					for(IData condition: conditions) {
						insertNullsIntoResponse(new IDataMap(condition), conditionTypeMap);
					}
				}
			}
			else if(key.equals("conditionDetails")) {
				IData[] conditionDetails = in.getAsIDataArray("conditionDetails");
				if(conditionDetails != null) {
					for(IData conditionDetail: conditionDetails) {
						insertNullsIntoResponse(new IDataMap(conditionDetail), conditionDetailsTypeMap);
					}
				}
			}
			else if(!in.containsKey(key) || "".equals(in.get(key))) {
				in.put(key, null);
			}
		}
	}
	
	// A result counts as failed only when it has a message and either isError is true or success
	// is "false". Failing that, when messages is present and test is "failure", the messages are
	// joined with newlines into one error. Any other result returns normally.
	private void handleAdminError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		if(resultMap.containsKey("message")) {
			if(resultMap.getAsBoolean("isError") || "false".equals(resultMap.getAsString("success"))) {
				throw new AdminAPIException(resultMap.getAsNonEmptyString("message"), 400);
			}
			else if(resultMap.containsKey("messages")) {
				if("failure".equals(resultMap.getAsNonEmptyString("test"))) {
					String[] msgArr = resultMap.getAsStringArray("messages");
					String msg = String.join("\n", msgArr);
					throw new AdminAPIException(msg, 400);
				}
			}
		}
	}
}
