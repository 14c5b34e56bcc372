/*
 * Exposes the dashboard monitoring settings as an admin REST resource with GET, PUT, PATCH and
 * POST operations on one URL. GET reads the monitor settings, renames the stored "enabled" flag to
 * enabledDataCollection and strips every key outside VARIABLES. PUT records the request's key set
 * in an instance field, validates the whole input, copies it into instance fields, pushes those
 * into the monitor settings and answers with a fresh GET. PATCH merges its input with the current
 * GET result and hands the merged map to PUT, and POST restarts the collector or restores
 * defaults. Because validation state lives in fields, the validation helpers run only after put
 * has set inputVars.
 */
package com.zallador.is.admin.res.dashboardconfig;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.IMonitorSettings;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.resources.AdminAPIMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.data.IData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Dashboard configuration resource.
 */
@Resource(name = "Dashboard configuration")
public class DashboardConfigResource {

    /**
     * Filled by setAllVars from validated input and then copied by put into the monitor settings;
     * the neighbouring int fields follow the same path.
     */
    private int maxResults;
    private int indexerThreadCount;
    private int searcherThreadCount;
    private int maxJdbcPoolConnections;
    private int retentionDays;
    private int luceneMemorySize;
    /**
     * Set only by validateAndSetEnabled, from a value that must read "true" or "false" ignoring
     * case.
     */
    private boolean moduleEnabled;
    /**
     * Key set of the current PUT request, assigned at the start of put and read later by
     * validateAllVars, validVars and checkNulls, so those checks see the keys of whichever call
     * last ran put.
     */
    private Set<String> inputVars;

    /** The Constant SERVER_ERROR_CODE. */
    static final int SERVER_ERROR_CODE = 500;

    /** The Constant USER_ERROR_CODE. */
    static final int USER_ERROR_CODE = 400;

    /** The Constant ACTION_RESTART. */
    static final String ACTION_RESTART = "restartCollector";

    /** The Constant ACTION_RESTORE. */
    static final String ACTION_RESTORE = "restoreDefaults";

    /** The Constant ENABLED_DATA_COLLECTION_KEY. */
    static final String ENABLED_DATA_COLLECTION_KEY = "enabledDataCollection";

    /** The Constant VARIABLES. */
    static final Set<String> VARIABLES = new HashSet<>(Arrays.asList("maxResults", "indexerThreadCount", "searcherThreadCount", "retentionDays", "luceneMemorySize", "enabledDataCollection"));

    /**
     * get: Returns the Dashboard configuration.
     *
     * @param in
     *            : IDataMap
     * @return the dashboard configuration.
     * @throws AdminAPIException
     *             the admin API exception
     */
    @ResourceOperation(out = "com.zallador.is.admin.rec.dashboardconfig.DashboardConfig", method = "GET", description = "Retrieves the Dasbhoard configuration.", url = "/admin/dashboard/config")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        IData idata = null;
        try {
            // The settings come back as IData, so a ConfigurationException here becomes a 500
            // built from message key 30.631 via getAdminAPIMessage.
            idata = API.get().getSettings().getGCInstance().getIData();
        } catch (ConfigurationException e) {
            throw AdminAPIUtils.newAdminAPIException(e, getAdminAPIMessage("30.630", new Object[] { e.getMessage() }), SERVER_ERROR_CODE, true);
        }
        IDataMap result = new IDataMap(idata);
        Set<String> allVars = result.keySet();
        // The rename runs before filtering because "enabled" is not in VARIABLES; a plain filter
        // would drop the flag instead of exposing it as enabledDataCollection.
        renameEnabledVar(result);

        // Removing every key outside VARIABLES keeps the response to the six public fields, so GET
        // output can be sent back to PUT unchanged.
        for (String name : allVars) {
            if (!VARIABLES.contains(name)) {
                result.remove(name);
            }
        }
        return result;
    }

    /**
     * put: Replaces the Dashboard configuration.
     *
     * @param in
     *            the in: IDataMap
     * @return the dashboard configuration.
     * @throws AdminAPIException
     *             the admin API exception
     */
    @ResourceOperation(in = "com.zallador.is.admin.rec.dashboardconfig.DashboardConfig", out = "com.zallador.is.admin.rec.dashboardconfig.DashboardConfig", method = "PUT", description = "Replaces the Dashboard configuration.", url = "/admin/dashboard/config")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        // Must come first, because validateAllVars and checkNulls read this field rather than the
        // parameter.
        this.inputVars = in.keySet();
        try {
            // Any rule failure throws an AdminAPIException with a 400 code, before any setting is
            // touched.
            validateAndSetValuesFromIn(in);
            IMonitorSettings ms = API.get().getSettings();
            ms.setMaxResults(this.maxResults);
            ms.setIndexerThreadCount(this.indexerThreadCount);
            ms.setSearcherThreadCount(this.searcherThreadCount);
            ms.setRetentionDays(this.retentionDays);
            ms.setLuceneMemorySize(this.luceneMemorySize);
            ms.setEnabled(this.moduleEnabled);
            // Settings are only changed on the object from getSettings, and take effect when it is
            // handed back through setSettings.
            API.getAdmin().setSettings(ms);
        } catch (AdminAPIException ae) {
            // Rethrown as is so the validation errors above keep their own message keys and 400
            // codes instead of being wrapped as server errors.
            throw ae;
        } catch (Exception e) {
            // getBundleNumber("45.9") yields "[ISS.0045.0009] "; when that marker appears in the
            // message, the text after each "Details:" is pulled out by getDetails and reported as
            // a 400 user error.
            if (e.getMessage().contains(this.getBundleNumber("45.9"))) {
                String message = getDetails(e.getMessage());
                throw AdminAPIUtils.newAdminAPIException(e, getAdminAPIMessage("30.631", new Object[] { message }), USER_ERROR_CODE, true);
            } else if (e.getMessage().contains(this.getBundleNumber("45.26")) //
                    || e.getMessage().contains(this.getBundleNumber("45.34"))) {
                // Messages carrying 45.26 or 45.34 end up with the same 500 response as the
                // fallback below.
                throw AdminAPIUtils.newAdminAPIException(e, getAdminAPIMessage("30.631", new Object[] { e.getMessage() }), SERVER_ERROR_CODE, true);
            }
            throw AdminAPIUtils.newAdminAPIException(e, getAdminAPIMessage("30.631", new Object[] { e.getMessage() }), SERVER_ERROR_CODE, true);

        }
        // Answers with a fresh read so the caller sees the stored values after the update.
        return this.get(new IDataMap());
    }

    /**
     * patch: Updates the Dashboard configuration.
     *
     * @param in
     *            the in: IDataMap
     * @return the dashboard configuration.
     * @throws AdminAPIException
     *             the admin API exception
     */
    @ResourceOperation(in = "com.zallador.is.admin.rec.dashboardconfig.DashboardConfigUpdate", out = "com.zallador.is.admin.rec.dashboardconfig.DashboardConfig", method = "PATCH", description = "Updates the Dashboard configuration.", url = "/admin/dashboard/config")
    public IDataMap patch(IDataMap in) throws AdminAPIException {

        // Rejected here as well as in put, because a non-empty merge result would otherwise hide
        // an empty request.
        if (in.isEmpty()) {
            throw new AdminAPIException("30.632", new Object[] { }, USER_ERROR_CODE);
        }

        // The current configuration supplies the fields the caller left out, since put demands all
        // six keys; the empty array passes no extra names to mergeInputs.
        IDataMap mergedData = AdminAPIUtils.mergeInputs(in, get(new IDataMap()), new String[] {});

        // The merged map goes through the same full validation and error mapping as a PUT.
        return this.put(mergedData);
    }

    /**
     * post: Performs an administrative action on the Dashboard configuration.
     *
     * @param in
     *            the in: IDataMap
     * @return the dashboard configuration.
     * @throws AdminAPIException
     *             the admin API exception
     */
    @Parameter(name = "action", required = true, description = "The action to take on the Dashboard configuration. "//
            + "'restartCollector' restarts the Statistics Data Collector which enables Dashboard configuration changes to take effect, "//
            + "'restoreDefaults' sets the Dashboard configuration back to the default settings. ", values = "restartCollector,restoreDefaults")
    @ResourceOperation(out = "com.zallador.is.admin.rec.dashboardconfig.DashboardConfigActionOut", method = "POST", url = "/admin/dashboard/config", internal = true, description = "Performs an administrative action on the Dashboard configuration.")
    public IDataMap action(IDataMap in) throws AdminAPIException {
        // get action supplied
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");
        IDataMap result = new IDataMap();

        // Action names are matched ignoring case, so "RESTARTCOLLECTOR" is accepted too.
        if (ACTION_RESTART.equalsIgnoreCase(action)) {
            API.getAdmin().restartEngine();
            // The monitor state is read right after the restart and compared as a string; ERROR,
            // CLOSING or CLOSED means the restart failed (500), and DISABLED means the module is
            // switched off in the settings (400).
            String moduleStatus = LuceneManager.instance().getMonitorState().toString();
            if (("ERROR").equalsIgnoreCase(moduleStatus) //
                    || ("CLOSING").equalsIgnoreCase(moduleStatus) //
                    || ("CLOSED").equalsIgnoreCase(moduleStatus)) {
                throw new AdminAPIException("30.634", new Object[] { action }, SERVER_ERROR_CODE);
            } else if (("DISABLED").equalsIgnoreCase(moduleStatus)) {
                throw new AdminAPIException("30.639", new Object[] {}, USER_ERROR_CODE);
            } else {
                result.put("message", "Statistics Data Collector module restarted successfully.");
                // The message key comes first and the configuration keys are added after it, so
                // both appear in one response map.
                result.putAll(get(new IDataMap()));
            }
        } else if (ACTION_RESTORE.equalsIgnoreCase(action)) {
            try {
                // Restoring defaults can fail with a ConfigurationException, which becomes a 500
                // under message key 30.633.
                API.getAdmin().backToDefaultSettings();
            } catch (ConfigurationException e) {
                throw AdminAPIUtils.newAdminAPIException(e, getAdminAPIMessage("30.633", new Object[] { e.getMessage() }), SERVER_ERROR_CODE, true);

            }
            result.put("message", "The default configuration of Statistics Data Collector module were successfully restored.");
            result.putAll(get(new IDataMap()));
        } else {
            // invalid action
            throw new AdminAPIException("30.638", new Object[] { action }, USER_ERROR_CODE);
        }
        return result;
    }

    /**
     * Validate and set values from in.
     *
     * @param in
     *            the in
     */
    private void validateAndSetValuesFromIn(IDataMap in) throws Exception {

        // An empty map fails with 30.632 before the key checks, which would otherwise list every
        // variable as missing.
        if (in.isEmpty()) {
            throw new AdminAPIException("30.632", new Object[] {}, USER_ERROR_CODE);
        }

        // ensure all the supplied input variables are valid
        validateAllVars(in);

        // check if all integer variables are Integer/Long type, if yes, assign them to the private int fields
        setAllVars(in);

    }

    /**
     * Valid vars.
     *
     * @throws AdminAPIException
     *             the admin API exception
     */
    private void validVars() throws AdminAPIException {
        // Collects every input key not found in VARIABLES and throws 30.635, whose first argument
        // lists the bad names and whose second lists the allowed ones.
        Set<String> inValidVariables = new HashSet<>();
        if (!VARIABLES.containsAll(this.inputVars)) {
            for (String name : this.inputVars) {
                if (!VARIABLES.contains(name)) {
                    inValidVariables.add(name);
                }
            }
        }
        if (!inValidVariables.isEmpty()) {
            StringBuilder validVars = new StringBuilder();
            VARIABLES.forEach(v -> validVars.append(v).append(", "));
            StringBuilder invalidVars = new StringBuilder();
            inValidVariables.forEach(v -> invalidVars.append(v).append(", "));
            // Each list is joined with ", " and the trailing two characters are cut, so {"foo"}
            // gives "foo".
            throw new AdminAPIException("30.635", new Object[] { invalidVars.substring(0, invalidVars.length() - 2), validVars.substring(0, validVars.length() - 2) }, USER_ERROR_CODE);
        }

    }

    /**
     * validation for input values.
     *
     * @param in
     *            the in
     */
    private void validateAllVars(IDataMap in) throws AdminAPIException {
        // Starts from all six names and removes each one supplied, so whatever is left is missing
        // from the input.
        Set<String> missingVars = new HashSet<>(VARIABLES);
        Set<String> invalidVars = new HashSet<>();
        // The loop runs only when the key set differs from VARIABLES; an exact match goes straight
        // to the null and integer checks.
        if (!VARIABLES.equals(this.inputVars)) {
            for (String name : this.inputVars) {
                if (VARIABLES.contains(name)) {
                    missingVars.remove(name);
                } else {
                    invalidVars.add(name);
                }
            }
            // Missing keys are reported before unknown ones: input {maxResults, foo} raises 30.636
            // naming the five other variables, and foo is not mentioned.
            if (!missingVars.isEmpty()) {
                StringBuilder missedVars = new StringBuilder();
                missingVars.forEach(v -> missedVars.append(v).append(", "));
                throw new AdminAPIException("30.636", new Object[] { missedVars.substring(0, missedVars.length() - 2) }, USER_ERROR_CODE);
            } else if (!invalidVars.isEmpty()) {
                StringBuilder validVars = new StringBuilder();
                VARIABLES.forEach(v -> validVars.append(v).append(", "));
                StringBuilder invalidVariables = new StringBuilder();
                invalidVars.forEach(v -> invalidVariables.append(v).append(", "));
                throw new AdminAPIException("30.635", new Object[] { invalidVariables.substring(0, invalidVariables.length() - 2), validVars.substring(0, validVars.length() - 2) }, USER_ERROR_CODE);
            }
        }
        // check for null inputs
        checkNulls(in);

        // check if integers are valid
        for (String var : VARIABLES) {
            // enabledDataCollection is skipped because it is a flag, checked later by
            // validateAndSetEnabled.
            if (!ENABLED_DATA_COLLECTION_KEY.equals(var)) {
                Validator.validateInteger(in.getAsString(var), var, true);
            }
        }
    }

    /**
     * Validates the enabled flag, then checks that all integer variables are Integer/Long type and, if so, assigns them to the private int fields.
     *
     * @param in
     *            the in
     * @throws Exception
     *             the exception
     */
    private void setAllVars(IDataMap in) throws Exception {
        // The flag is checked before the integer types, so a bad flag is reported even when the
        // numbers are wrong too.
        validateAndSetEnabled(in);
        Set<String> intVars = new HashSet<>(VARIABLES);
        intVars.remove(ENABLED_DATA_COLLECTION_KEY);
        Set<String> invalidDataTypeVars = new HashSet<>();
        for (String v : intVars) {
            // Only Integer or Long instances pass; for example a maxResults sent as the String
            // "10" lands in invalidDataTypeVars, and every such name goes into one 30.170 message.
            if (!((in.get(v) instanceof Integer) || (in.get(v) instanceof Long))) {
                invalidDataTypeVars.add(v);
            }
        }
        if (!invalidDataTypeVars.isEmpty()) {
            StringBuilder invalidVars = new StringBuilder();
            invalidDataTypeVars.forEach(invalidVar -> invalidVars.append(invalidVar).append(", "));
            throw new AdminAPIException("30.170", new Object[] { invalidVars.substring(0, invalidVars.length() - 2) }, USER_ERROR_CODE);
        }

        // assign Integer variable to local integer's
        this.maxResults = in.getAsInteger("maxResults");
        // Reached only after all five values have passed the type check above.
        this.indexerThreadCount = in.getAsInteger("indexerThreadCount");
        this.searcherThreadCount = in.getAsInteger("searcherThreadCount");
        this.retentionDays = in.getAsInteger("retentionDays");
        this.luceneMemorySize = in.getAsInteger("luceneMemorySize");

    }

    /**
     * checks for null values and throws exception if found any.
     *
     * @param in
     *            the in
     */
    private void checkNulls(IDataMap in) throws AdminAPIException {
        Set<String> nulls = new HashSet<>();
        // Walks the request's key set from the inputVars field, which at this point holds the same
        // names as VARIABLES.
        for (String ikey : this.inputVars) {
            if (in.get(ikey) == null) {
                nulls.add(ikey);
            }
        }

        if (!nulls.isEmpty()) {
            StringBuilder nullVars = new StringBuilder();
            nulls.forEach(v -> nullVars.append(v).append(", "));
            // All null keys are reported together in one 30.637 error instead of stopping at the
            // first.
            throw new AdminAPIException("30.637", new Object[] { nullVars.substring(0, nullVars.length() - 2) }, USER_ERROR_CODE);
        }
    }

    /**
     * Validate the enabled flag and assign.
     *
     * @param in
     *            the in
     */
    private void validateAndSetEnabled(IDataMap in) throws AdminAPIException {
        // Any String value is rejected, even "true", so the flag has to arrive as a non-String
        // value.
        if (in.get(ENABLED_DATA_COLLECTION_KEY) instanceof String) {
            throw new AdminAPIException("30.291", new Object[] { ENABLED_DATA_COLLECTION_KEY }, USER_ERROR_CODE);
        } else {
            String booleanInString = in.getAsNonEmptyString(ENABLED_DATA_COLLECTION_KEY);
            // A non-String value is accepted only when getAsNonEmptyString yields "true" or
            // "false" ignoring case; everything else gets the same 30.291 error.
            if ("true".equalsIgnoreCase(booleanInString) || "false".equalsIgnoreCase(booleanInString)) {
                this.moduleEnabled = "true".equalsIgnoreCase(booleanInString);
            } else {
                throw new AdminAPIException("30.291", new Object[] { ENABLED_DATA_COLLECTION_KEY }, USER_ERROR_CODE);
            }
        }

    }

    /**
     * Removes 'enabled' word from IDataMap and add enabledDataCollection key.
     *
     * @param result
     *            the result
     */
    private void renameEnabledVar(IDataMap result) {
        // Both checks must pass before the key is renamed; otherwise "enabled" is left alone and
        // then dropped by the filter in get.
        if (result.get("enabled") != null && result.getAsNonEmptyString("enabled") != null) {
            result.put(ENABLED_DATA_COLLECTION_KEY, result.getAsBoolean("enabled"));
            result.remove("enabled");
        }
    }

    /**
     * Returns the details that concatenated to the error messages.
     *
     * @param text
     *            the text
     * @return the string
     */
    private String getDetails(String text) {

        // Each "Details:" marker that has a later one contributes the text up to the first comma
        // after the marker, followed by "; ". The last marker contributes the rest of the string
        // minus its final character. For example "E Details: a, F Details: b)" gives " a;  b", and
        // text without the marker gives "".
        int start = 0;
        int index = text.indexOf("Details:");
        StringBuilder sb = new StringBuilder();
        while (index >= 0) {
            start = index;
            index = text.indexOf("Details:", index + 1);
            if (index != -1) {
                sb.append(text.substring(start + "Details:".length(), text.indexOf(",", start)));
                sb.append("; ");
            } else {
                sb.append(text.substring(start + "Details:".length(), text.length() - 1));
            }
        }
        return sb.toString();
    }

    /**
     * Gets the bundle number.
     *
     * @param bundleKey
     *            the bundle key
     * @return the bundle number
     */
    private String getBundleNumber(String bundleKey) {
        int idx = bundleKey.indexOf('.');
        if (idx > -1) {
            bundleKey = bundleKey.substring(idx + 1);
        }

        // The prefix 45 is fixed and only the part after the dot is used, so "45.26" gives
        // "[ISS.0045.0026] ", which put looks for inside the exception message.
        return String.format("[ISS.%04d.%04d] ", 45, Integer.parseInt(bundleKey));
    }

    /**
     * Gets the admin api message- AdminAPIMsgBundle.
     *
     * @param bundleKey
     *            the bundle key
     * @param subs
     *            the subs
     * @return the admin API message
     */
    private String getAdminAPIMessage(String bundleKey, Object[] subs) {
        Class bundleClass = AdminAPIMsgBundle.class;
        String message = null;
        try {
            // The bundle is created by reflection on each call; if that fails, the message becomes
            // "AdminAPIMsgBundle:" plus the key and the error is logged.
            ResourceBundle bundle = (ResourceBundle) bundleClass.newInstance();
            int ikey = getJustTheMsgCode(bundleKey);
            // The key's number is formatted into the prefix, so "30.631" gives "[ISS.0030.0631] "
            // followed by the bundle text with subs filled in.
            message = new StringBuilder().append(String.format("[ISS.%04d.%04d] ", 30, ikey)).append(BundleUtil.getString(bundle, bundleKey, subs)).toString();
        } catch (InstantiationException | IllegalAccessException e) {

            // fall back to the bundle class name and key
            message = bundleClass.getSimpleName() + ":" + bundleKey;
            AdminAPILogUtil.error(e);
        }
        return message;
    }

    /**
     * Returns the msg code for 30.001 => 1.
     *
     * @param bundleKey
     *            the bundle key
     * @return the just the msg code
     */
    private int getJustTheMsgCode(String bundleKey) {
        // Only the part after the first dot is parsed, so "30.001" gives 1. A key with no dot is
        // parsed whole, and a non-numeric key makes parseInt throw NumberFormatException.
        int idx = bundleKey.indexOf('.');
        if (idx > -1) {
            bundleKey = bundleKey.substring(idx + 1);
        }

        return Integer.parseInt(bundleKey);
    }
}
