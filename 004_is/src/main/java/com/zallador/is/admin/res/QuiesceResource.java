/*
 * Exposes the server's quiesce mode over the admin API by forwarding requests to services in the
 * wm.server.quiesce folder and reshaping what they return. Reading the state calls three services
 * in turn and nests their fields into one map. The two configuration setters first check the port
 * alias against the registered listeners, then pass the request through and return the service's
 * status as an integer with its message. The mode switch checks the action before calling either
 * setQuiesceMode with a timeout or setActiveMode, and treats a status of "0" as success. Failures
 * surface as AdminAPIException, with 400 for bad input or a refused switch.
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Admin API resource for the quiesce mode of the server.
 */
@Resource(name = "Quiesce")
public class QuiesceResource {
    /**
     * Service folder holding every service this resource invokes; each Service.doInvoke call pairs
     * it with a service name.
     */
    public static final String QUIESCE_INTERFACE = "wm.server.quiesce";
    public static final String KEY_PORT_ALIAS = "portAlias";
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";

    /**
     * The only two values the action parameter of quiesce accepts; any other string is rejected
     * before a service is called.
     */
    private static final String ENTER_QUIESCE = "enterQuiesce";
    private static final String EXIT_QUIESCE = "exitQuiesce";
    public static final String REPORT = "report";

    /**
     * HTTP status used for every client-side failure raised here, from bad input to a refused mode
     * change.
     */
    public static final int STATUS_CODE400 = 400;

    /**
     * Retrieves the current server mode (active or quiesce) and the quiesce configuration.
     * 
     * @param in
     *            The request data.
     * @return the mode, the quiesce port and the quiesce options
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Retrieves the current server mode (active or quiesce) and the quiesce configuration. ", method = "GET", url = "/admin/quiesce", out = "com.zallador.is.admin.rec.quiesce.QuiesceDetail")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        try {

            // Each of the three service calls receives the unchanged request data, and their
            // results are read one at a time, so resultMap is reused for each.
            IData result = Service.doInvoke(QUIESCE_INTERFACE, "getCurrentMode", in.getIData());
            IDataMap resultMap = new IDataMap(result);
            IDataMap outMap = new IDataMap();
            outMap.put("isQuiesceMode", resultMap.getAsBoolean("isQuiesceMode"));
            outMap.put("mode", resultMap.getAsNonEmptyString("mode"));

            result = Service.doInvoke(QUIESCE_INTERFACE, "getQuiescePortDetails", in.getIData());
            resultMap = new IDataMap(result);
            IDataMap portMap = new IDataMap();
            // The service keys portAlias and portKey are renamed to alias and key in the nested
            // port map.
            portMap.put("alias", resultMap.getAsString(KEY_PORT_ALIAS));
            portMap.put("key", resultMap.getAsString("portKey"));
            portMap.put("portPackage", resultMap.getAsString("portPackage"));

            outMap.put("port", portMap);

            result = Service.doInvoke(QUIESCE_INTERFACE, "getQuiesceOptions", in.getIData());
            resultMap = new IDataMap(result);
            IDataMap quiesceOptionsMap = new IDataMap();
            quiesceOptionsMap.put("auditingDisabled", resultMap.getAsBoolean("auditingDisabled"));
            quiesceOptionsMap.put("systemTasksDisabled", resultMap.getAsBoolean("systemTasksDisabled"));
            quiesceOptionsMap.put("alertingDisabled", resultMap.getAsBoolean("alertingDisabled"));
            quiesceOptionsMap.put("statisticsDataCollectorDisabled",
                    resultMap.getAsBoolean("statisticsDataCollectorDisabled"));
            outMap.put("quiesceOptions", quiesceOptionsMap);

            return outMap;

        } catch (Exception e) {
            // A failure in any of the three calls aborts the whole read, so no partial result is
            // returned.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Sets the specified port as the quiesce port.
     * 
     * @param in
     *            The request data, which contains the portAlias.
     * @return the status and message of the operation
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Sets the specified port as the quiesce port.", method = "POST", url = "/admin/quiesce/port", out = "com.zallador.is.admin.rec.quiesce.Status")
    @Parameter(description = "The alias of the port to use as the quiesce port.", name = KEY_PORT_ALIAS, type = "string", required = true)
    public IDataMap setQuiescePort(IDataMap in) throws AdminAPIException {
        try {
            // Validation runs inside the try, so its AdminAPIException is also passed through
            // newAdminAPIException.
            validateQuiescePort(in);
            IData result = Service.doInvoke(QUIESCE_INTERFACE, "setQuiescePort", in.getIData());
            IDataMap resultMap = new IDataMap(result);
            IDataMap outMap = new IDataMap();
            // The service returns status as a string; a missing or non-numeric value makes
            // parseInt throw, and the catch converts that like any other failure.
            outMap.put(KEY_STATUS, Integer.parseInt(resultMap.getAsString(KEY_STATUS)));
            outMap.put(KEY_MESSAGE, resultMap.getAsString(KEY_MESSAGE));
            return outMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Helper method invoked to validate quiesce port
     */
    public void validateQuiescePort(IDataMap in) throws AdminAPIException {

        // An absent key (message 30.5) is told apart from a key that is present with a null value
        // (30.311); both give 400.
        boolean portAliasKey = in.containsKey(KEY_PORT_ALIAS);
        if (!portAliasKey) {
            String msg = AdminAPIUtils.formatMessage("30.5", KEY_PORT_ALIAS);
            throw new AdminAPIException(msg, STATUS_CODE400);
        }

        String portAlias = in.getAsString(KEY_PORT_ALIAS);
        if (portAlias == null) {
            String msg = AdminAPIUtils.formatMessage("30.311");
            throw new AdminAPIException(msg, STATUS_CODE400);
        }

        // A blank or whitespace-only alias skips both the listener lookup and the manager check
        // and is accepted as it is.
        if (!portAlias.trim().equals("")) {
            ServerListenerIf sli = ListenerAdmin.getListenerByAlias(portAlias);
            if (sli == null) {
                String cause = AdminAPIUtils.formatMessage("30.310", portAlias);
                throw new AdminAPIException(cause, STATUS_CODE400);
            }
            // The alias is checked together with the package of the listener that owns it; any
            // exception this call throws goes to the caller.
            QuiesceModeManager.getInstance().validateQuiescePort(portAlias, sli.getPackage(), true);
        }
    }

    /**
     * Sets the quiesce configuration.
     * 
     * @param in
     *            The request data, which contains the port alias.
     * @return the status and message of the operation
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Sets the quiesce configuration.", method = "POST", url = "/admin/quiesce/config", out = "com.zallador.is.admin.rec.quiesce.Status")
    @Parameters(value = {
            @Parameter(description = "The alias of the port to use as the quiesce port.", name = KEY_PORT_ALIAS, type = "string", required = true),
            @Parameter(description = "Whether audit logging is disabled when entering quiesce mode.", name = "auditingDisabled", type = "boolean", required = false),
            @Parameter(description = "Whether system tasks related to interacting with a database are disabled when entering quiesce mode.", name = "systemTasksDisabled", type = "boolean", required = false),
            @Parameter(description = "Whether notifications are disabled when entering quiesce mode.", name = "alertingDisabled", type = "boolean", required = false),
            @Parameter(description = "Whether the Statistics Data Collector is disabled when entering quiesce mode.", name = "statisticsDataCollectorDisabled", type = "boolean", required = false) })
    public IDataMap setQuiesceConfig(IDataMap in) throws AdminAPIException {
        try {
            validateQuiescePort(in);
            // The whole request is forwarded, optional option flags included; only the port alias
            // is checked here.
            IData result = Service.doInvoke(QUIESCE_INTERFACE, "setQuiesceConfig", in.getIData());
            IDataMap resultMap = new IDataMap(result);
            IDataMap outMap = new IDataMap();
            outMap.put(KEY_STATUS, Integer.parseInt(resultMap.getAsString(KEY_STATUS)));
            outMap.put(KEY_MESSAGE, resultMap.getAsString(KEY_MESSAGE));
            return outMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Enters the Integration Server into quiesce mode from active mode or exits the server from
     * quiesce mode to active mode.
     * 
     * @param in
     *            The request data, the action parameter (enterQuiesce or exitQuiesce) and timeout
     *            parameter (in minutes)
     * @return out
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Enters the Integration Server into quiesce mode from active mode or exits the server from quiesce mode to active mode.", method = "POST", url = "/admin/quiesce")
    @Parameters(value = {
            @Parameter(name = "action", description = "Action to take on an Integration Server instance. Values are \"enterQuiesce\" or \"exitQuiesce\"", values = {
                    "enterQuiesce", "exitQuiesce" }, required = true),
            @Parameter(name = "timeoutMinutes", description = "Number of minutes Integration Server waits for in-flight requests to complete before disabling packages. A value of 0 means the server will disable packages immediately. The timeoutMinutes value is used when setting action to \"enterQuiesce\".  ", type = "int", defaultValue = "0") })
    public IDataMap quiesce(IDataMap in) throws AdminAPIException {
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");

        // This check runs outside the try, so the 30.312 exception with its four substitutions
        // reaches the caller without being wrapped.
        if (!action.equals(ENTER_QUIESCE) && !action.equals(EXIT_QUIESCE)) {
            throw new AdminAPIException("30.312", new Object[] { "action", action, ENTER_QUIESCE, EXIT_QUIESCE },
                    STATUS_CODE400);
        }

        boolean enterQuiesce = action.equals(ENTER_QUIESCE);
        boolean exitQuiesce = action.equals(EXIT_QUIESCE);

        // An absent timeoutMinutes reaches enterQuiesce as -1; exitQuiesce ignores the timeout.
        int mins = in.getAsInteger("timeoutMinutes", -1);

        // The action is already known to be one of two values, so one branch always replaces this
        // empty map.
        IDataMap out = new IDataMap();
        try {
            if (enterQuiesce) {
                out = enterQuiesce(mins);
            } else if (exitQuiesce) {
                out = exitQuiesce();
            }
            return out;

        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    private IDataMap exitQuiesce() throws Exception {
        IData in = IDataFactory.create();
        // setActiveMode takes no input, so an empty IData is sent.
        IData result = Service.doInvoke(QUIESCE_INTERFACE, "setActiveMode", in);
        IDataMap resultMap = new IDataMap(result);
        String status = resultMap.getAsNonEmptyString(KEY_STATUS);
        String message = resultMap.getAsNonEmptyString(KEY_MESSAGE);

        IData[] report = resultMap.getAsIDataArray(REPORT);
        IDataMap out = new IDataMap();
        // Only the string "0" counts as success, and a missing status falls to the failure branch.
        // For example, status "0" with an empty report array and message "done" yields a map
        // holding only the message.
        if ("0".equals(status)) {
            if (report != null && report.length > 0) {
                out.put(REPORT, report);
            }
            if (message != null) {
                out.put(KEY_MESSAGE, message);
            }
            return out;

        } else {
            if (message == null) {
                // Fallback text used when the service fails without a message.
                message = AdminAPIUtils.formatMessage("30.234");
            }
            throw new AdminAPIException(message, STATUS_CODE400);
        }
    }

    private IDataMap enterQuiesce(int mins) throws Exception {
        IData result = Service.doInvoke(QUIESCE_INTERFACE, "setQuiesceMode",
                IDataFactory.create(new Object[][] { { "timeout", mins } }));
        IDataMap resultMap = new IDataMap(result);
        String status = resultMap.getAsNonEmptyString(KEY_STATUS);
        String message = resultMap.getAsNonEmptyString(KEY_MESSAGE);
        IData[] report = resultMap.getAsIDataArray(REPORT);
        IDataMap out = new IDataMap();
        // Success output mirrors exitQuiesce: the message and the report are added only when
        // present, and the report only when it is non-empty.
        if ("0".equals(status)) {
            if (message != null) {
                out.put(KEY_MESSAGE, message);
            }
            if (report != null && report.length > 0) {
                out.put(REPORT, report);
            }
            return out;
        }
        // A missing message or the literal INVALID is replaced by five bundle lines joined with
        // newlines, the last one without a trailing newline.
        if (message == null || message.equals("INVALID")) {
            StringBuilder msg = new StringBuilder();
            msg.append(AdminAPIUtils.formatMessage("30.229")).append("\n");
            msg.append(AdminAPIUtils.formatMessage("30.230")).append("\n");
            msg.append(AdminAPIUtils.formatMessage("30.231")).append("\n");
            msg.append(AdminAPIUtils.formatMessage("30.232")).append("\n");
            msg.append(AdminAPIUtils.formatMessage("30.233"));
            throw new AdminAPIException(msg.toString(), STATUS_CODE400);
        }

        // Any other message from the service is passed to the caller unchanged with 400.
        throw new AdminAPIException(message, STATUS_CODE400);
    }
}
