/*
 * Exposes admin REST operations for event triggers, each passing its input to a service in the
 * streaming settings namespace through Service.doInvoke and turning any failure into an
 * AdminAPIException with status 400. getTriggerFor is the shared single-trigger lookup: it fetches
 * the trigger report, flattens it, drops display-only keys, renames others and coerces value
 * types. getTriggers reuses it when asked to expand the list, and action calls it for every named
 * trigger before acting on it. action checks the action word first, then splits the trigger names,
 * handles each one and joins one message line per trigger.
 */
package com.zallador.is.admin.res.messaging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.AdminAPIUtils.SUPPORTED_TYPE;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

@Resource(name = "Event trigger", tags = {"streaming", "trigger"})
public class StreamingTriggerManagementResource {

    public static final String ENABLE = "enable";
    private static final String IS_STREAMING_SETTINGS_CLASS = "wm.server.streaming";
    public static final String MESSAGE = "message";
    public static final String GET_TRIGGER_REPORT = "getTriggerReport";
    public static final String TRIGGER_DATA_LIST = "triggerDataList";
    public static final String DISABLE = "disable";
    public static final String SUSPEND = "suspend";
    public static final String PACKAGE_NAME = "packageName";
    // Reference types used by fixDataTypeUsingAReferenceMap; the keys are those left after
    // removeAndAlterKeys has run, which is why "packageName" appears here rather than "node_pkg".
    private static final IDataMap triggerDesiredDataTypeMap = new IDataMap(new Object[][]{
            {"name", SUPPORTED_TYPE.STRING},
            {"packageName", SUPPORTED_TYPE.STRING},
            {"maxConsumers", SUPPORTED_TYPE.INTEGER},
            {"minConsumers", SUPPORTED_TYPE.INTEGER},
            {"consumerExpansionDelay", SUPPORTED_TYPE.INTEGER},
            {"consumerCleanupDelay", SUPPORTED_TYPE.INTEGER},
            {"pollingInterval", SUPPORTED_TYPE.INTEGER},
            {"auditOption", SUPPORTED_TYPE.INTEGER},
            {"is_public", SUPPORTED_TYPE.BOOLEAN},
            {"useParallelStreams", SUPPORTED_TYPE.BOOLEAN},
            {"streaming.consumer.validate.consumers.not.greater.than.partitions", SUPPORTED_TYPE.BOOLEAN}
    });
    public static final String ALIAS_NAME = "aliasName";
    public static final String TRIGGER_NAME = "triggerName";
    public static final String TRIGGER_NAME_LIST = "triggerNameList";
    public static final String LINE_SEPARATOR = "line.separator";
    public static final String NODE_NS_NAME = "node_nsName";

    @ResourceOperation(description = "Retrieves all event triggers.", method = "GET", url = "/admin/streaming/trigger", out = "com.zallador.is.admin.rec.messaging.StreamingTriggers")
    public IDataMap getTriggers(IDataMap in) throws AdminAPIException {
        // Read before the try, so the flag is fixed before the report call; it decides whether
        // each entry becomes a full trigger record or a link.
        boolean expand = in.getAsBoolean("expand");
        try {
            // The whole request input goes to getTriggerReport; each entry of the returned list
            // carries the trigger's namespace name under node_nsName.
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, GET_TRIGGER_REPORT, in.getIData()));
            IDataMap output = new IDataMap();
            IData[] triggerDataList = resultMap.getAsIDataArray(TRIGGER_DATA_LIST);
            IData[] modifiedAliasArr = createAliasListOutputArray(triggerDataList, expand);
            output.put("TRIGGER_DATA_LIST", modifiedAliasArr);
            return output;
        } catch (Exception e) {
            // Any failure, including a 404 raised by getTriggerFor during expansion, reaches the
            // client as 400 with the cause's localized message.
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    @ResourceOperation(description = "Retrieves an event trigger.", method = "GET", url = "/admin/streaming/trigger/{triggerName}", out = "com.zallador.is.admin.rec.messaging.StreamingTriggers")
    public IDataMap getTriggerFor(IDataMap in) throws AdminAPIException {
        // Sits outside the try, so any exception from the required-parameter check propagates
        // unchanged instead of being wrapped as 400.
        String triggerName = AdminAPIUtils.getRequiredStrParam(in, TRIGGER_NAME);
        try {
            IDataMap triggerServiceIDataMap = new IDataMap(Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, GET_TRIGGER_REPORT, in.getIData()));
            // A missing triggerData entry means the report found no such trigger; this 404 is
            // caught below and rethrown as the same 404.
            if (triggerServiceIDataMap.get("triggerData") == null)
                throw new AdminAPIException("30.940", new Object[]{
                        triggerName}, 404);
            IDataMap flattenedTriggerDataMap = AdminAPIUtils.flattenIDataMap(triggerServiceIDataMap);
            // Must run before the type fix, because the renamed keys such as packageName are the
            // ones the reference map names.
            removeAndAlterKeys(flattenedTriggerDataMap);
            AdminAPIUtils.fixDataTypeUsingAReferenceMap(flattenedTriggerDataMap, triggerDesiredDataTypeMap);
            return flattenedTriggerDataMap;
        } catch (Exception e) {
            // Keeps the not-found status instead of collapsing it into the generic 400 that every
            // other failure gets.
            if (e instanceof AdminAPIException && ((AdminAPIException) e).getStatusCode() == 404) {
                throw new AdminAPIException("30.940", new Object[]{
                        triggerName}, 404);
            }
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    @ResourceOperation(description = "Creates an event trigger.", method = "POST", url = "/admin/streaming/trigger", in = "com.zallador.is.admin.rec.messaging.StreamingTriggersIn", out = "com.zallador.is.admin.rec.messaging.StreamingTriggers")
    public IDataMap createTrigger(IDataMap in) throws AdminAPIException {
        String message = "";
        try {
            // Both checks run inside the try, so a missing aliasName or referenceId comes back as
            // 400 like any service failure.
            AdminAPIUtils.getRequiredStrParam(in, ALIAS_NAME);
            AdminAPIUtils.getRequiredStrParam(in, "referenceId");
            Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "createTrigger", in.getIData());
            // The success message uses triggerName from the input, even though that field is not
            // one of the two checked above.
            message = AdminAPIUtils.formatMessage("30.941", in.get(TRIGGER_NAME));
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
        return new IDataMap(new Object[][]{
                {MESSAGE, message}});
    }

    @ResourceOperation(description = "Deletes an event trigger.", method = "DELETE", url = "/admin/streaming/trigger/{triggerName}")
    public IDataMap deleteTrigger(IDataMap in) throws AdminAPIException {
        // The trigger name is required, but no lookup is done first; whether the name exists is
        // left to the deleteTrigger service.
        AdminAPIUtils.getRequiredStrParam(in, TRIGGER_NAME);
        try {
            Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "deleteTrigger", in.getIData());
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
        return new IDataMap();
    }

    @ResourceOperation(description = "Performs administrative actions on a set of event triggers.", method = "POST", url = "/admin/streaming/trigger/{triggers}", out = "com.zallador.is.admin.rec.messaging.StreamingTriggers")
    @Parameters({@Parameter(required = true, description = "The action to take on a set of Streaming connection triggers.", name = "action", values = {"enable", "disable", "suspend"}), @Parameter(required = true, description = "Comma separated list of trigger names.", name = "triggers")})
    public IDataMap action(IDataMap in) throws AdminAPIException {
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");
        // Any action other than enable, disable or suspend is refused with 400 before any trigger
        // is touched.
        if ((!ENABLE.equals(action)) && (!DISABLE.equals(action)) && (!SUSPEND.equals(action))) {
            throw new AdminAPIException("30.939", new Object[]{action, ENABLE, DISABLE, SUSPEND}, 400);
        }
        String triggers = AdminAPIUtils.getRequiredStrParam(in, "triggers");
        // Split on commas only with no trimming, so "a,b" gives ["a","b"] while "a, b" gives
        // ["a"," b"]; the array is stored back into the input under triggerNameList.
        in.put(TRIGGER_NAME_LIST, triggers.split(","));
        StringBuilder message = new StringBuilder();
        try {
            for (String triggerName : in.getAsStringArray(TRIGGER_NAME_LIST)) {
                IData trigger = IDataFactory.create(new Object[][]{
                        {TRIGGER_NAME, triggerName}});
                // Looks up each trigger first; an unknown name stops the loop, and the catch below
                // discards the messages already built.
                IDataMap triggerDataMap = getTriggerFor(new IDataMap(trigger));
                if (ENABLE.equals(action)) {
                    // Each enable or disable call receives the full request input, including the
                    // whole triggerNameList, not just the current name.
                    Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "enableTriggers", in.getIData());
                    message.append(AdminAPIUtils.formatMessage("30.943", triggerName));
                    message.append(System.getProperty(LINE_SEPARATOR));
                } else if (DISABLE.equals(action)) {
                    Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "disableTriggers", in.getIData());
                    message.append(AdminAPIUtils.formatMessage("30.942", triggerName));
                    message.append(System.getProperty(LINE_SEPARATOR));
                } else {
                    // The suspend branch depends on the status string from the lookup: only
                    // "Running" invokes suspendTriggers for this single name.
                    String combinedStatus = triggerDataMap.getAsString("combinedStatus");
                    if (combinedStatus.equals("Running")) {
                        Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "suspendTriggers", IDataFactory.create(new Object[][]{
                                {TRIGGER_NAME_LIST, new String[]{triggerName}}}));
                        message.append(AdminAPIUtils.formatMessage("30.944", triggerName));
                        message.append(System.getProperty(LINE_SEPARATOR));
                    } else if (combinedStatus.equals("Suspended (Trigger Suspended)")) {
                        message.append(AdminAPIUtils.formatMessage("30.944", triggerName));
                        message.append(System.getProperty(LINE_SEPARATOR));
                    } else {
                        // Any other status adds a different message and makes no service call.
                        message.append(AdminAPIUtils.formatMessage("30.945", triggerName));
                        message.append(System.getProperty(LINE_SEPARATOR));
                    }
                }
            }
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
        // The StringBuilder itself is stored under message, with one line separator after each
        // trigger's text.
        Object[][] out = {{MESSAGE, message}};
        return new IDataMap(out);
    }

    // Builds one output entry per report entry, keeping the report's order; an empty input array
    // yields an empty array.
    private IData[] createAliasListOutputArray(IData[] triggerDataList, boolean expand) throws AdminAPIException {
        List<IData> newAliasList = new ArrayList<IData>();
        for (IData alias : triggerDataList) {
            IDataMap aliasMap = new IDataMap(alias);
            // The namespace name is the key both for the expanded lookup and for the link path.
            String triggerName = aliasMap.getAsNonEmptyString(NODE_NS_NAME);
            if (expand) {
                IData inData = IDataFactory.create(new Object[][]{
                        {TRIGGER_NAME, triggerName}, {"expand", Boolean.valueOf(true)}});
                // Expansion costs one getTriggerFor call per trigger, and each call runs the
                // report service again.
                IDataMap expandedAlias = (getTriggerFor(new IDataMap(inData)));
                newAliasList.add(expandedAlias.getIData());
            } else {
                // Without expansion each entry is just a link built from the name and the path
                // parts admin, streaming and trigger.
                IData aliasLink = AdminAPIUtils.makeLink(triggerName, "admin", "streaming", "trigger", triggerName);
                newAliasList.add(aliasLink);
            }
        }

        IData[] aliasArray = new IData[newAliasList.size()];
        return newAliasList.toArray(aliasArray);
    }

    // Mutates the flattened map in place; removals come first, then four renames map service keys
    // to the names the API returns.
    private void removeAndAlterKeys(IDataMap flattenedTriggerData) {
        flattenedTriggerData.remove(NODE_NS_NAME);
        flattenedTriggerData.remove("consumerCleanupDelayDisplay");
        flattenedTriggerData.remove("consumerExpansionDelayDisplay");
        flattenedTriggerData.remove("pollingIntervalDisplay");
        flattenedTriggerData.remove("clientIdDisplay");
        flattenedTriggerData.remove("lastDispatcherStatusChange");
        flattenedTriggerData.remove("onError");
        flattenedTriggerData.remove("startExecution");
        flattenedTriggerData.remove("stopExecution");
        AdminAPIUtils.changeKeyForAndTo(ALIAS_NAME, "connectionAliasName", flattenedTriggerData);
        AdminAPIUtils.changeKeyForAndTo("node_pkg", PACKAGE_NAME, flattenedTriggerData);
        AdminAPIUtils.changeKeyForAndTo("executeUser", "executionUser", flattenedTriggerData);
        // Runs after lastDispatcherStatusChange was removed above, so the display form takes over
        // that key name.
        AdminAPIUtils.changeKeyForAndTo("lastDispatcherStatusChangeDisplay", "lastDispatcherStatusChange", flattenedTriggerData);
    }
}
