/*
 * Exposes JMS trigger administration as REST operations: listing triggers, reading one trigger's
 * settings, and enabling, disabling or suspending triggers. Each operation calls services in the
 * wm.server.jms folder through Service.doInvoke. Reading a trigger runs get, then fixDataResponse,
 * then insertNullsIntoResponse, then rebuilds the map in typeMap order. Along the way nested
 * report groups are flattened, internal keys are renamed through the FIELD_NAME_MAP bimaps, coded
 * values become labels through the NAME_TO_MAP tables, and numbers and flags are typed by typeMap.
 * list calls get once per trigger or returns links, and action calls get first for a named
 * trigger. The static tables are filled once in the static initializer and are only read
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
 * API Resource to deals with managing and fetching JMS Triggers.
 * 
 */
@Resource(name = "JMS trigger",
        tags = {"jms", "trigger"})
public class JMSTriggerManagementResource {

    // Service folder passed as the first argument of every Service.doInvoke call here; the second
    // argument names the service inside it.
    private static final String IS_JMS_TRIGGERS_CLASS = "wm.server.jms";

    // Top-level report keys dropped in fixDataResponse before renaming, so the API's state and
    // status end up holding the values renamed from localizedState and statusLocalizedString.
    private static final String[] removableKeys = new String[] {"state", "status"};

    // complete list of all trigger properties the API can return
    private static final IDataMap typeMap = new IDataMap(
            new Object[][] {{"name", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"lastError", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"state", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"status", AdminAPIUtils.SUPPORTED_TYPE.STRING},

                    {"aliasName", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"type", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"acknowledgementMode", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"executionUser", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"joinExpires", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN},
                    {"expiresAfter", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"reuse", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"processingMode", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"maxExecutionThreads", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"connectionCount", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"maxBatchMessages", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"suspendOnError", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN},
                    {"maxRetryAttempts", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"retryInterval", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"onRetryFailure", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"resourceMonitoringService", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"exactlyOnceDetectDuplicates", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN},
                    {"exactlyOnceUseHistory", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN},
                    {"exactlyOnceHistoryTimeToLive", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"documentResolverService", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"maxPrefetchSize", AdminAPIUtils.SUPPORTED_TYPE.INTEGER},
                    {"joinType", AdminAPIUtils.SUPPORTED_TYPE.STRING},

                    {"destinations", Object.class},
                    {"routingRules", Object.class}});

    // destinations array
    private static final IDataMap destinationMap = new IDataMap(
            new Object[][] {{"name", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"destinationType", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"messageSelector", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"durableSubscriberName", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"ignoreLocallyPublished", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN}});

    // API names and types of routing rule fields, in the same key and type pair form as typeMap;
    // the renaming of routing rule keys itself is driven by FIELD_NAME_MAP_ROUTING_RULES.
    private static final IDataMap messageRoutingMap = new IDataMap(
            new Object[][] {{"name", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"service", AdminAPIUtils.SUPPORTED_TYPE.STRING},
                    {"localFilter", AdminAPIUtils.SUPPORTED_TYPE.STRING}});

    // May as well show all maps in one place

    private static final HashMap<String, BiMap> NAME_TO_MAP_TRIGGERS = new HashMap<>();
    private static final BiMap<String, String> RETRY_FAILURE_BEHAVIOR_MAP = HashBiMap.create();
    private static final BiMap<String, String> PROCESSING_MODE_MAP = HashBiMap.create();
    // Keyed by Integer, so fixDataResponse only translates a trigger type whose report value is an
    // Integer; a String such as "0" fails containsKey and passes through unchanged.
    private static final BiMap<Integer, String> TYPE_MAP = HashBiMap.create();
    private static final BiMap<String, String> ACKNOWLEDGMENT_MODE_MAP = HashBiMap.create();
    private static final BiMap<String, String> REUSE_MAP = HashBiMap.create();
    private static final BiMap<String, String> ON_RETRY_FAILURE_MAP = HashBiMap.create();
    private static final BiMap<String, String> JOIN_TYPE_MAP = HashBiMap.create();

    // Value tables for destination entries, keyed by the API field name that results after
    // renaming through FIELD_NAME_MAP_DESTINATIONS.
    private static final HashMap<String, BiMap> NAME_TO_MAP_DESTINATIONS = new HashMap<>();
    private static final BiMap<Integer, String> DESTINATION_TYPE_MAP = HashBiMap.create();

    // Maps internal report keys to API keys. As a HashBiMap, each API name may be bound to only
    // one internal key; putting a second key with an existing value throws
    // IllegalArgumentException and would fail class initialization.
    private static final BiMap<String, String> FIELD_NAME_MAP_TRIGGERS = HashBiMap.create();
    private static final BiMap<String, String> FIELD_NAME_MAP_DESTINATIONS = HashBiMap.create();
    private static final BiMap<String, String> FIELD_NAME_MAP_ROUTING_RULES = HashBiMap.create();

    // lots of initialization to really clarify the relationship
    // between trigger field names and internal values to external values

    static {
        // Trigger names that change only the fields themselves in some way
        FIELD_NAME_MAP_TRIGGERS.put("node_nsName", "name");
        // Identity entries leave the key as it is, just as an unmapped key would; renaming happens
        // only where the two names differ.
        FIELD_NAME_MAP_TRIGGERS.put("lastError", "lastError");
        // These two fill the state and status slots after the raw state and status keys have been
        // removed, so the localized text is what the API reports, e.g. Disabled.
        FIELD_NAME_MAP_TRIGGERS.put("localizedState", "state");
        FIELD_NAME_MAP_TRIGGERS.put("statusLocalizedString", "status");
        // enabled keeps its name but has no typeMap entry, so get leaves it out of its output.
        FIELD_NAME_MAP_TRIGGERS.put("enabled", "enabled");
        FIELD_NAME_MAP_TRIGGERS.put("jmsTriggerType", "type");
        FIELD_NAME_MAP_TRIGGERS.put("acknowledgeMode", "acknowledgementMode");
        FIELD_NAME_MAP_TRIGGERS.put("executeUser", "executionUser");
        FIELD_NAME_MAP_TRIGGERS.put("joinExpires", "joinExpires");
        FIELD_NAME_MAP_TRIGGERS.put("joinTimeout", "expiresAfter");
        // is_public becomes reuse, whose "true" or "false" value REUSE_MAP then turns into public
        // or private.
        FIELD_NAME_MAP_TRIGGERS.put("is_public", "reuse");
        FIELD_NAME_MAP_TRIGGERS.put("processingModeString", "processingMode");
        FIELD_NAME_MAP_TRIGGERS.put("maxConcurrentThreads", "maxExecutionThreads");
        FIELD_NAME_MAP_TRIGGERS.put("connectionCount", "connectionCount");
        FIELD_NAME_MAP_TRIGGERS.put("batchSize", "maxBatchMessages");
        FIELD_NAME_MAP_TRIGGERS.put("serialSuspendOnError", "suspendOnError");
        // The retry count under max and the delayInterval value become maxRetryAttempts and
        // retryInterval, both converted to Integer by the typeMap pass.
        FIELD_NAME_MAP_TRIGGERS.put("max", "maxRetryAttempts");
        FIELD_NAME_MAP_TRIGGERS.put("delayInterval", "retryInterval");
        FIELD_NAME_MAP_TRIGGERS.put("onRedeliveryFailure", "onRetryFailure");
        FIELD_NAME_MAP_TRIGGERS.put("resumeTaskSvcName", "resourceMonitoringService");
        FIELD_NAME_MAP_TRIGGERS.put("inDoubtDetection", "exactlyOnceDetectDuplicates");
        FIELD_NAME_MAP_TRIGGERS.put("resolveWithHistory", "exactlyOnceUseHistory");
        FIELD_NAME_MAP_TRIGGERS.put("resolutionHistoryTTL", "exactlyOnceHistoryTimeToLive");
        FIELD_NAME_MAP_TRIGGERS.put("resolverSvcName", "documentResolverService");
        FIELD_NAME_MAP_TRIGGERS.put("prefetchSize", "maxPrefetchSize");
        FIELD_NAME_MAP_TRIGGERS.put("joinType", "joinType");

        // Mappings for the destinations array
        FIELD_NAME_MAP_DESTINATIONS.put("destination", "name");
        FIELD_NAME_MAP_DESTINATIONS.put("destinationType", "destinationType");
        FIELD_NAME_MAP_DESTINATIONS.put("messageSelector", "messageSelector");
        FIELD_NAME_MAP_DESTINATIONS.put("durableSubscriberName", "durableSubscriberName");
        // durableSubscriberNoLocal becomes ignoreLocallyPublished, which typeMap-style
        // destinationMap declares as a boolean; the other destination keys keep their names except
        // destination, which becomes name.
        FIELD_NAME_MAP_DESTINATIONS.put("durableSubscriberNoLocal", "ignoreLocallyPublished");

        // Mappings for the Routing Rules

        FIELD_NAME_MAP_ROUTING_RULES.put("ruleName", "name");
        // Routing rules are only renamed, for example ruleName to name and filter to localFilter;
        // there is no value table for them.
        FIELD_NAME_MAP_ROUTING_RULES.put("serviceName", "service");
        FIELD_NAME_MAP_ROUTING_RULES.put("filter", "localFilter");



        // Trigger Type

        NAME_TO_MAP_TRIGGERS.put("type", TYPE_MAP);
        // A report jmsTriggerType of Integer 1 is renamed to type and translated to soap. action
        // sends the codes 0, 1 or -1 as jmsTriggerType itself.
        TYPE_MAP.put(0, "standard");
        TYPE_MAP.put(1, "soap");

        // Acknowledgement Mode
        NAME_TO_MAP_TRIGGERS.put("acknowledgementMode", ACKNOWLEDGMENT_MODE_MAP);
        // Codes are String keys, so a report acknowledgeMode of "1" becomes AUTO_ACKNOWLEDGE. A
        // code not listed here is passed through unchanged.
        ACKNOWLEDGMENT_MODE_MAP.put("0", "SESSION_TRANSACTED");
        ACKNOWLEDGMENT_MODE_MAP.put("1", "AUTO_ACKNOWLEDGE");
        ACKNOWLEDGMENT_MODE_MAP.put("2", "CLIENT_ACKNOWLEDGE");
        ACKNOWLEDGMENT_MODE_MAP.put("3", "DUPS_OK_ACKNOWLEDGE");

        // Private/Public
        NAME_TO_MAP_TRIGGERS.put("reuse", REUSE_MAP);
        // Looked up after is_public is renamed to reuse, so the key here must be the API name, not
        // the report name.
        REUSE_MAP.put("true", "public");
        REUSE_MAP.put("false", "private");

        // retry behavior

        NAME_TO_MAP_TRIGGERS.put("onRetryFailure", ON_RETRY_FAILURE_MAP);
        // Keyed by the renamed field onRetryFailure, from the report's onRedeliveryFailure. A
        // value of "0" yields Throw exception.
        ON_RETRY_FAILURE_MAP.put("0", "Throw exception");
        ON_RETRY_FAILURE_MAP.put("1", "Suspend and retry later");

        // join type

        NAME_TO_MAP_TRIGGERS.put("joinType", JOIN_TYPE_MAP);
        // String codes "1" to "3" map to AND, XOR and OR for the renamed joinType field.
        JOIN_TYPE_MAP.put("1", "AND");
        JOIN_TYPE_MAP.put("2", "XOR");
        JOIN_TYPE_MAP.put("3", "OR");

        // endpoint destination type

        NAME_TO_MAP_DESTINATIONS.put("destinationType", DESTINATION_TYPE_MAP);
        // Destination type codes are Integer keys, applied inside fixDataResponseDestinations
        // after destinationType keeps its name.
        DESTINATION_TYPE_MAP.put(0, "queue");
        DESTINATION_TYPE_MAP.put(1, "topic");

    }

    // Fetches the grouped trigger report and builds the triggers array. The expand flag chooses
    // between full per-trigger details and links.
    @ResourceOperation(description = "Retrieves all JMS triggers.",
            method = "GET",
            url = "/admin/jmstrigger",
            out = "com.zallador.is.admin.rec.messaging.JMSTriggers",
            expandable = true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        boolean expand = in.getAsBoolean("expand");

        try {
            // The whole request data is passed to getTriggerReportWithGroupings; only
            // triggerDataList is read from its result.
            IDataMap resultMap = new IDataMap(
                    Service.doInvoke(IS_JMS_TRIGGERS_CLASS, "getTriggerReportWithGroupings",
                            in.getIData()));
            IDataMap output = new IDataMap();
            IData[] triggerDataList = resultMap.getAsIDataArray("triggerDataList");
            IData[] modifiedTriggerArr = createTriggerListOutputArray(triggerDataList, expand);
            output.put("triggers", modifiedTriggerArr);
            return output;
        } catch(Exception e) {
        	// Any failure, including an AdminAPIException from get during expansion, is wrapped
        	// again with status 400 and the localized message.
        	throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    // Reads one trigger's report and reshapes it to the JMSTriggerOut form. The steps are: flatten
    // and rename, replace blank strings with null, then rebuild with exactly the typeMap keys in
    // typeMap order.
    @ResourceOperation(description = "Retrieves a specific JMS trigger.",
            method = "GET",
            url = "/admin/jmstrigger/{triggerName}",
            out = "com.zallador.is.admin.rec.messaging.JMSTriggerOut",
            expandable = true)
    public IDataMap get(IDataMap in) throws AdminAPIException {
        
        // Read outside the try, so a missing triggerName fails in getRequiredStrParam and is not
        // wrapped here.
        String triggerName = AdminAPIUtils.getRequiredStrParam(in, "triggerName");
        try {
            IData inData = IDataFactory.create(new Object[][] {{"triggerName", triggerName}});
            IData outData = Service.doInvoke(IS_JMS_TRIGGERS_CLASS, "getTriggerReport", inData);
            IDataMap outTriggerInfo = new IDataMap(outData);

            // A report without node_nsName counts as a failed lookup. Its message field becomes
            // the error text, which the generic handler below wraps as a 400.
            if (!outTriggerInfo.containsKey("node_nsName")) {
                throw new Exception(outTriggerInfo.getAsNonEmptyString("message"));
            }

            // fix up response
            fixDataResponse(outTriggerInfo);

            // replace empty string values with nulls

            insertNullsIntoResponse(outTriggerInfo);


            // last fixes: re-order and supply types

            IDataMap output = new IDataMap();

            // Output is built by walking typeMap rather than the report, so keys not listed there,
            // such as enabled, processingState and retrievalState, are dropped, and every listed
            // key is looked up in the report.
            IDataCursor idc = typeMap.getIData().getCursor();

            // set first key
            idc.first();
            // first() positions the cursor on the first typeMap key, and next() in the loop
            // advances through the rest, so each key is visited once, from name through
            // routingRules.
            String key = idc.getKey();

            output.put(key, outTriggerInfo.get(key));

            // iterate over rest of keys
            while (idc.next()) {
                key = idc.getKey();

                Object value = outTriggerInfo.get(key);
                output.put(key, value);
            }
            return output;
        } catch (AdminAPIException aae) {
            // Rethrown as is so its own code and status are kept instead of being wrapped by the
            // generic handler below.
            throw aae;
        } catch (Exception e) {
        	throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    // Runs enable, disable or suspend through the matching wm.server.jms service. For triggerName
    // "all" the request gets a numeric jmsTriggerType. For a single trigger, get is called first,
    // which fails for an unknown trigger and supplies state and status for the suspend check.
    @Parameters(
            value = {
                    @Parameter(description = "The action to take on a JMS trigger. Set triggerName"
                            + " to \"all\"  to affect all JMS triggers or all triggers of a"
                            + " particular type.",
                            name = "action",
                            values = {"enable", "disable", "suspend"}),
                    @Parameter(description = "The type of JMS trigger that the enable/disable/suspend"
                            + " action will affect. This parameter is only considered when"
                            + " triggerName is set to \"all\".",
                            name = "triggerType",
                            values = {"all", "standard", "soap"},
                            defaultValue = "standard")})
    @ResourceOperation(
            description = "Enables, disables, or suspends all JMS triggers, all JMS triggers of a "
                    + "particular type (standard or SOAP-JMS), or an individual JMS trigger.",
            method = "POST",
            url = "/admin/jmstrigger/{triggerName}",
            out = "com.zallador.is.admin.rec.messaging.JMSTriggerActionOut")
    public IDataMap action(IDataMap in) throws AdminAPIException {

        String triggerName = in.getAsNonEmptyString("triggerName");
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");

		// These stay empty when triggerName is all, so the suspend check below passes and the
		// service handles the whole group.
		String state = "";
		String status = "";

        try {
            if(triggerName.equals("all")) {

                String triggerType = in.getAsNonEmptyString("triggerType");
                // An absent triggerType defaults to standard, matching the declared parameter
                // default.
                triggerType = (triggerType != null) ?  triggerType : "standard";

                //validate triggerType
                if(!triggerType.equals("all") && !triggerType.equals("standard")
                            && !triggerType.equals("soap")) {
                    // Error 30.539 carries the rejected type followed by the accepted values.
                    throw new AdminAPIException("30.539",
                                new Object[] {triggerType, "standard", "all", "soap"}, 400);

                }

                // setting jmsTriggerType

                if(triggerType.equals("all")) {
                    // -1 selects every type, while 0 and 1 match the TYPE_MAP codes for standard
                    // and soap. The value is written into the request map that is later forwarded
                    // to the service.
                    in.put("jmsTriggerType", -1);
                }
                else if (triggerType.equals("standard")) {
                    in.put("jmsTriggerType", 0);
                }
                else {
                    in.put("jmsTriggerType", 1);
                }
            }
            else {
                // get the status
                IDataMap triggerData = this.get(in);
                // These are the localized strings produced by get, e.g. Disabled, and are compared
                // literally below.
                state = triggerData.getAsNonEmptyString("state");
                status = triggerData.getAsNonEmptyString("status");
            }

            IData result;
            if("enable".equals(action)) {

                // The full request is forwarded, including triggerName, action and any
                // jmsTriggerType. handleAdminError turns an error reported in the result into an
                // exception.
                result = Service.doInvoke(IS_JMS_TRIGGERS_CLASS,"enableJMSTriggers", in.getIData());
                handleAdminError(result);
            }

            else if("disable".equals(action)) {

                result = Service.doInvoke(IS_JMS_TRIGGERS_CLASS, "disableJMSTriggers",
                            in.getIData());
                handleAdminError(result);
            }

            else if("suspend".equals(action)) {
				// Suspending is refused when the single trigger is Disabled or its status text
				// contains Not Running. Error 30.538 takes no arguments.
				if(state.equals("Disabled") || status.contains("Not Running")) {
					throw new AdminAPIException("30.538", new Object[]{}, 400);
				}
                result = Service.doInvoke(IS_JMS_TRIGGERS_CLASS, "suspendJMSTriggers", in.getIData());
                handleAdminError(result);
            }
            else {
                // An unknown action is rejected only after the trigger lookup or type mapping
                // above has already run.
                throw new AdminAPIException("30.537",
                		new Object[] {action, "enable", "disable", "suspend"}, 400);
            }

            IDataMap resultMap = new IDataMap(result);
            // Only the service's message is returned; all other result fields are discarded.
            Object[][] out = {{"message", resultMap.getAsString("message")}};
            return new IDataMap(out);
        } 
        catch(Exception e ) {
			// Every exception leaving the try, including the AdminAPIExceptions raised above, is
			// wrapped in a new AdminAPIException with status 400, with the original kept as the
			// cause.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Creates the Array of property maps for each trigger
     * @param triggerDataList - the array of IDataMaps returned from IS service call
     * @param expand - which version of output to choose
     * @return an IData[] array of properties for each trigger
     * @throws AdminAPIException
     */

    private IData[] createTriggerListOutputArray(IData[] triggerDataList, boolean expand)
            throws AdminAPIException {
        // Keeps the report's trigger order. Each entry is either the full get output or a link
        // built from the trigger name.
        List<IData> newTriggerList = new ArrayList<>();
        for(IData trigger: triggerDataList) {
            IDataMap triggerMap = new IDataMap(trigger);
            String triggerName = triggerMap.getAsNonEmptyString("node_nsName");
            if(expand) {
                IData inData = IDataFactory.create(
                        new Object[][] {{"triggerName", triggerName}, {"expand", true}});
                IDataMap expandedTrigger = this.get(new IDataMap(inData));
                newTriggerList.add(expandedTrigger.getIData());
            }
            else {
                IData aliasLink = AdminAPIUtils.makeLink(triggerName, "admin", "jmstrigger",
                            triggerName);
                newTriggerList.add(aliasLink);
            }
        }
        // The array is presized to the list size, so toArray fills and returns this same array.
        IData[] triggerArray = new IData[newTriggerList.size()];
        return newTriggerList.toArray(triggerArray);
    }

    /**
     * Takes the core IDataMap returned by the trigger report service and does the following:
     * 1) flatten out the embedded sub-hashes
     * 2) changes key names to be similar to webMethods trigger names
     * 3) changes integers to their String representations if needed
     *
     * @param outTriggerInfo The IDataMap with the returned service data
     */

    private void fixDataResponse(IDataMap outTriggerInfo) {
        // 1) flatten out the internal
        if(outTriggerInfo.containsKey("trigger")) {
            // Keys of the nested trigger group are copied to the top level, overwriting any
            // top-level key with the same name, and then the group itself is removed.
            IDataMap properties = new IDataMap(outTriggerInfo.getAsIData("trigger"));
            for(String key: properties.keySet()) {
                outTriggerInfo.put(key, properties.get(key));
            }
            // remove the trigger key
            outTriggerInfo.remove("trigger");
        }
        if(outTriggerInfo.containsKey("redeliveryOptions")) {
            // Flattened the same way as the trigger group, so its retry settings reach the
            // renaming step as top-level keys.
            IDataMap properties = new IDataMap(outTriggerInfo.getAsIData("redeliveryOptions"));
            for(String key: properties.keySet()) {
                outTriggerInfo.put(key, properties.get(key));
            }
            // remove the redeliveryOptions key
            outTriggerInfo.remove("redeliveryOptions");
        }
        if(outTriggerInfo.containsKey("processingStatus")) {
            IDataMap processingStatus = new IDataMap(outTriggerInfo.getAsIData("processingStatus"));
            for(String key: processingStatus.keySet()) {
                if(key.equals("state")) {
                    // The nested state is stored as processingState so it does not clash with the
                    // top-level state key, which is removed just after.
                    outTriggerInfo.put("processingState", processingStatus.get(key));
                    continue;
                }
                outTriggerInfo.put(key, processingStatus.get(key));
            }
            outTriggerInfo.remove("processingStatus");
        }
        if(outTriggerInfo.containsKey("retrievalStatus")) {
            IDataMap processingStatus = new IDataMap(outTriggerInfo.getAsIData("retrievalStatus"));
            for(String key: processingStatus.keySet()) {
                // Every key of retrievalStatus is written to retrievalState, so when there are
                // several keys the last one iterated wins.
                outTriggerInfo.put("retrievalState", processingStatus.get(key));
            }
        }



        // 1b) Remove inner keys state and status
        for (String k  : removableKeys) {
            // Runs after flattening, so a state or status brought up from a nested group is
            // dropped too. The next step renames localizedState and statusLocalizedString into
            // these slots.
            outTriggerInfo.remove(k);
        }

        // 2) Change key names as appropriate and 3) supply enum string values from integer
        IDataCursor idc = outTriggerInfo.getIData().getCursor();
        // home() places the cursor before the first entry so that next() lands on it, and
        // hasMoreData is checked before each advance.
        idc.home();
        while(idc.hasMoreData()) {
            idc.next();
            String fieldName = idc.getKey();
            Object value = idc.getValue();

            // special nested fields
            if(fieldName.equals("destinations")) {
                // Destination and routing rule arrays are rewritten in place element by element
                // and keep their own key names here.
                fixDataResponseDestinations((IData[]) value);
                continue;
            }
            if(fieldName.equals("routingRules")) {
                fixDataResponseRoutingRules((IData[]) value);
                continue;
            }

            // Keys without a mapping keep their name. For example, connectionCount passes through
            // unchanged, while batchSize becomes maxBatchMessages.
            if(FIELD_NAME_MAP_TRIGGERS.containsKey(fieldName)) {
                fieldName = FIELD_NAME_MAP_TRIGGERS.get(fieldName);
            }

            // Value translation uses the renamed key, so NAME_TO_MAP_TRIGGERS is keyed by API
            // names: acknowledgeMode "2" becomes acknowledgementMode = CLIENT_ACKNOWLEDGE. Values
            // with no entry are kept as they are.
            if(NAME_TO_MAP_TRIGGERS.containsKey(fieldName)
                         && NAME_TO_MAP_TRIGGERS.get(fieldName).containsKey(value)) {
                value = NAME_TO_MAP_TRIGGERS.get(fieldName).get(value);
            }


            // replace the entry at the same position
            if(!idc.hasMoreData()) {
                // The last entry is reinserted with insertAfter and every other entry with
                // insertBefore. Both branches swap in the new key and value, so the field keeps
                // its place.
                idc.delete();
                idc.insertAfter(fieldName, value);
            }
            else {
                idc.delete();
                idc.insertBefore(fieldName, value);
            }
        }

        // 4) Convert object type to proper object type
        // A correct type means we can put it in the map
        // without losing type safety and it started as a string


        Set<String>keys = outTriggerInfo.keySet();
        // Only typeMap entries typed INTEGER or BOOLEAN are converted, via getAsInteger and
        // getAsBoolean; e.g. a maxBatchMessages of "10" becomes Integer 10. STRING and Object
        // entries such as destinations are left alone.
        for(String k: keys) {
            if(typeMap.get(k) != null) {
                if (typeMap.get(k).equals(AdminAPIUtils.SUPPORTED_TYPE.INTEGER)) {
                    outTriggerInfo.put(k, outTriggerInfo.getAsInteger(k));
                }
                else if (typeMap.get(k).equals(AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN)) {
                    outTriggerInfo.put(k, outTriggerInfo.getAsBoolean(k));
                }
            }
        }

        // The reported joinExpires is overridden. An expiresAfter of -1 (never expires) gives
        // false; any other value, e.g. 3600, gives true.
        if(outTriggerInfo.getAsInteger("expiresAfter") != -1) {
            outTriggerInfo.put("joinExpires", true);
        }
        else {
            outTriggerInfo.put("joinExpires", false);
        }
    }

    // Renames each destination's keys through FIELD_NAME_MAP_DESTINATIONS and translates
    // destinationType codes; e.g. destination becomes name, and Integer 1 becomes topic.
    private void fixDataResponseDestinations(IData[] data) {
        for(int i = 0; i < data.length; i++) {
            IDataMap destinationMap = new IDataMap(data[i]);
            IDataCursor idc = destinationMap.getIData().getCursor();
            idc.home();
            while(idc.hasMoreData()) {
                idc.next();
                String fieldName = idc.getKey();
                Object value = idc.getValue();
                if(FIELD_NAME_MAP_DESTINATIONS.containsKey(fieldName)) {
                    fieldName = FIELD_NAME_MAP_DESTINATIONS.get(fieldName);
                }
                if(NAME_TO_MAP_DESTINATIONS.containsKey(fieldName)
                            && NAME_TO_MAP_DESTINATIONS.get(fieldName).containsKey(value)) {
                    value = NAME_TO_MAP_DESTINATIONS.get(fieldName).get(value);
                }
                // replace the entry at the same position
                if(!idc.hasMoreData()) {
                    idc.delete();
                    idc.insertAfter(fieldName, value);
                }
                else {
                    idc.delete();
                    idc.insertBefore(fieldName, value);
                }
            }
            // The rewritten document is stored back into the passed array, which is the same array
            // object held under destinations in the trigger map.
            data[i] = destinationMap.getIData();
        }
    }

    /**
     * Renames the keys of each routing rule to their API names.
     *
     * @param data the routing rules returned by the trigger report service
     */

    private void fixDataResponseRoutingRules(IData[] data) {
        for(int i = 0; i < data.length; i++) {
            IDataMap routingRuleMap = new IDataMap(data[i]);
            IDataCursor idc = routingRuleMap.getIData().getCursor();
            idc.home();
            while(idc.hasMoreData()) {
                idc.next();
                String fieldName = idc.getKey();
                Object value = idc.getValue();
                // Only names change here. ruleName becomes name, for example, and its value is
                // left untouched.
                if(FIELD_NAME_MAP_ROUTING_RULES.containsKey(fieldName)) {
                    fieldName = FIELD_NAME_MAP_ROUTING_RULES.get(fieldName);
                }
                // replace the entry at the same position
                if(!idc.hasMoreData()) {
                    idc.delete();
                    idc.insertAfter(fieldName, value);
                }
                else {
                    idc.delete();
                    idc.insertBefore(fieldName, value);
                }
            }
            data[i] = routingRuleMap.getIData();
        }
    }


    // Builds a new map holding exactly the typeMap keys in typeMap order, copying each value from
    // in. Calling home() and then next() visits every key, the first one included.
    private IDataMap reorderKeys(IDataMap in) {
        IDataCursor idc = typeMap.getIData().getCursor();
        idc.home();

        IDataMap map = new IDataMap();
        while(idc.next()) {
            String key = idc.getKey();
            Object o = in.get(key);
            map.put(key, o);
        }
        return map;
    }


    // Replaces empty-string values with null for typeMap keys. A key whose value is already null
    // or absent is left as it is, and keys outside typeMap are not touched.
    private void insertNullsIntoResponse(IDataMap in) {
        for(String key: typeMap.keySet()) {
            if(in.get(key) != null ) {
                if(!in.containsKey(key) || in.get(key).equals("")) {
                    in.put(key, null);
                }
            }
        }
    }

    /**
     * Throws an exception when the IS response reports an error
     * in trigger enable/disable/suspend
     * @param result {@link IData} IS response IData
     * @throws AdminAPIException {@link AdminAPIException} Exception when there is Error
     */

    @SuppressWarnings({"unchecked"})
    private void handleAdminError(IData result) throws AdminAPIException {
        IDataMap resultMap = new IDataMap(result);
        // Only a result that carries message is examined; without it nothing is thrown and the
        // caller carries on.
        if(resultMap.containsKey("message")) {
            // An isError flag, or a success field holding the string "false", raises the message
            // itself as the error with status 400.
            if(resultMap.getAsBoolean("isError")
                        || "false".equals(resultMap.getAsString("success"))) {
                throw new AdminAPIException(resultMap.getAsNonEmptyString("message"), 400);
            }
            else if(resultMap.containsKey("messages") 
            			&& "failure".equals(resultMap.getAsNonEmptyString("test"))) {

                // When test is failure, the messages array is joined with newlines into one error
                // text; e.g. two messages give a two-line error.
                String[] msgArr = resultMap.getAsStringArray("messages");
                String msg = String.join("\n", msgArr);

                throw new AdminAPIException(msg, 400);

            }
        }
    }
}
