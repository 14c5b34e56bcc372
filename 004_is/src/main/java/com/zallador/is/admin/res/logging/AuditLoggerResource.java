/*
 * Exposes audit logger configuration as admin operations: read one, list all, replace, update, and
 * enable or disable. Each request is translated to and from the pipeline used by the
 * wm.server.auditing services. Path names such as "security" resolve to display names such as
 * "Security Logger" through convertLoggerName, which keeps its results in a static map; the logger
 * list is fetched once into a static IData and deep-cloned for each use. Reads go through get,
 * which calls getAuditLoggerDetails, reshapes security categories and messaging log levels, and
 * then flattens keys and numbers with convertToInt. Writes go through patch, which put only flags
 * as a full update: it reads the current state, checks required and conflicting fields, merges,
 * maps names back, saves with setAuditLoggerDetails and reads again. The names "server" and
 * "umClient" are handed to JournalLoggerResource and ClientLogger instead.
 */
package com.zallador.is.admin.res.logging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.CamelCaser;
import com.zallador.util.IDataMap;
import com.wm.app.audit.config.IAuditLoggerConfig;
import com.wm.app.audit.impl.AuditLoggerDefaultConfig;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.audit.config.AuditConfigurator;
import com.wm.app.b2b.server.dispatcher.DispatchFacade;
import com.wm.app.b2b.server.dispatcher.wmmessaging.ConnectionAlias;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Resource(name = "Audit logger")

public class AuditLoggerResource {
    /**
     * Folder of the audit services; the service calls below pass the same folder as a literal
     * string.
     */
    protected static final String AUDITLOGGING_FOLDER = "wm.server.auditing";

    /**
     * Display names of the two entries that are not audit loggers; isValidLogger and
     * createFunctionAliasOutputArray use the same text as literals.
     */
    private static final String SERVER_LOGGER = "Server Logger";
    private static final String UM_CLIENT_LOGGER = "UM Client Logger";
    /**
     * Maps a requested path name to the display name it resolved to, so later calls skip the list
     * scan in convertLoggerName; a concurrent map because the field is static and shared by every
     * instance.
     */
    private static Map<String, String> loggerNames = new ConcurrentHashMap<>();

    static {
        // Seeded entry, so this path name resolves at once without going through convertCamelCase
        // or the logger list.
        loggerNames.put("apiGatewayTransaction", "API Gateway Transaction Logger");
    }
    /*
     * Get previously retrieved AuditLoggers
     */
    private static IData auditLoggers = null;

    /**
     * Entry point for a single logger read: an AdminAPIException passes through unchanged, and any
     * other failure becomes a 400 error.
     */
    @ResourceOperation(description = "Retrieves an audit logger.", method = "GET", url = "/admin/logger/{loggerName}", out = "com.zallador.is.admin.rec.logging.AuditLoggerData", expandable = true)
    public IDataMap get(IDataMap in) throws AdminAPIException {
        try {
            return get(in, false);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }

    /**
     * The flag says whether loggerName is already a display-style name, as when the listing code
     * or patch calls back in with the name taken from the service output, rather than a path name.
     */
    public IDataMap get(IDataMap in, boolean isSpaceSeparated) throws AdminAPIException {
        StringBuilder msg = new StringBuilder();
        String inputName = AdminAPIUtils.getRequiredStrParam(in, "loggerName");
        // The pseudo-loggers are served elsewhere; loggerName is removed first so the delegate
        // sees only the remaining options, such as expand.
        if (inputName.equalsIgnoreCase("server")) {
            in.remove("loggerName");
            return new JournalLoggerResource().list(in);
        } else if (inputName.equalsIgnoreCase("umClient")) {
            in.remove("loggerName");
            return new ClientLogger().getClientContent(in);
        } else {
            String logger;
            // A display-style name goes through CamelCaser.convert with "Logger" removed. This is
            // the same transform createFunctionAliasOutputArray uses for its keys, so the result
            // resolves like a path name.
            if (isSpaceSeparated) {
                logger = convertLoggerName(CamelCaser.convert(inputName).replace("Logger", ""));
            } else {
                logger = convertLoggerName(inputName);
            }

            // convertLoggerName only proves the name appears in the service's list; the
            // configurator must also know it, and it must not be one of the pseudo-loggers.
            if (!isValidLogger(logger)) {
                throw new AdminAPIException("30.200", new Object[] { logger }, 400);
            }

            try {
                IData inData = IDataFactory.create(new Object[][] { { "loggerName", logger } });
                IData outData = Service.doInvoke("wm.server.auditing", "getAuditLoggerDetails", inData);
                // Turns the defaultAreas and categories arrays into securityCategories entries
                // before any logger-specific reshaping.
                IDataMap outAuditLogger = processOutputCategories(new IDataMap(outData));
                // Order matters: changeFieldSecurityLogger renames isSelected to enable first, and
                // creatSecurityCategoriesPipeline then fills categories only if
                // processOutputCategories left defaultAreas in place. Categories is dropped
                // because securityCategories now carries the same selection.
                if (logger.equals("Security Logger")) {
                    changeFieldSecurityLogger(outAuditLogger);
                    creatSecurityCategoriesPipeline(outAuditLogger);
                    if (outAuditLogger.containsKey("categories")) {
                        outAuditLogger.remove("categories");
                    }
                } else if (logger.equals("Messaging Logger")) {
                    // The service reports the messaging level as a digit; 0, 1 and 2 become Info,
                    // Debug and Trace, and validateAuditLoggerPayload maps them back on save. Any
                    // other value passes through unchanged.
                    if (outAuditLogger.containsKey("logLevel")) {
                        String logLevel = outAuditLogger.get("logLevel").toString();
                        if (logLevel.equals("0")) {
                            logLevel = "Info";
                        } else if (logLevel.equals("1")) {
                            logLevel = "Debug";
                        } else if (logLevel.equals("2")) {
                            logLevel = "Trace";
                        }

                        outAuditLogger.replace("logLevel", logLevel);
                        // The hint about queueType and readerThreads is added only when the
                        // messaging output carries logLevel.
                        msg.append("queueType, readerThreads");
                    }
                }
                // Each flag that is present and false adds the fields that cannot be set for this
                // logger; the list ends up in the output under message.
                if (outAuditLogger.containsKey("hasLevel") && !outAuditLogger.getAsBoolean("hasLevel")) {
                    msg.append(msg.length() > 0 ? ", level" : "level");
                }

                if (outAuditLogger.containsKey("isDBAllowed") && !outAuditLogger.getAsBoolean("isDBAllowed")) {
                    msg.append(", database ,maxRetries , retryWait");
                }

                if (outAuditLogger.containsKey("isFSAllowed") && !outAuditLogger.getAsBoolean("isFSAllowed")) {
                    msg.append(", database");
                }

                if (outAuditLogger.containsKey("canDisable") && !outAuditLogger.getAsBoolean("canDisable")) {
                    msg.append(", enable");
                }

                String msgTemp = msg.toString();
                if (!msgTemp.isEmpty()) {
                    // The message is built only when at least one flag added text. For example, a
                    // logger with hasLevel false gets the "30.486" text with "level" as its field
                    // list.
                    msgTemp = AdminAPIUtils.formatMessage("30.486", logger, msg);
                    outAuditLogger.put("message", msgTemp);
                }
                // Returned through convertToInt, so callers see the request-style keys and numeric
                // values.
                return convertToInt(outAuditLogger);
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e);
            }
        }
    }

    /**
     * Builds a new map instead of changing the input. It drops loggerNameDisplay, strips a leading
     * "is" from top-level keys and stores integer strings as Long; nested arrays such as
     * securityCategories are copied as they are.
     */
    private IDataMap convertToInt(IDataMap in) {
        IDataMap newMap = new IDataMap();
        in.forEach((k, v) -> {
            String newK = k.toString();
            if (blockValue(newK) == false) {
                // Example: "isEnabled" becomes "Enabled" after replaceFirst, then "enabled" once
                // its first letter is lowercased. "isDBAllowed" becomes "dBAllowed", the key
                // validateAuditLoggerPayload maps back to "isDBAllowed".
                if (newK.substring(0, 2).equals("is")) {
                    String isRemoved = newK.replaceFirst("is", "");
                    newK = isRemoved.substring(0, 1).toLowerCase() + isRemoved.substring(1);
                }
                // Only text that parses as an int is converted, for example "42" to 42L;
                // "3000000000" is outside int range and stays as it was.
                if (v != null && checkIfInteger(v.toString())) {
                    newMap.put(newK, Long.parseLong(v.toString()));
                } else {
                    newMap.put(newK, v);
                }
            }
        });
        return newMap;
    }

    /**
     * Keys that are left out of the output; at present only loggerNameDisplay.
     */
    private boolean blockValue(Object K) {
        if (K.equals("loggerNameDisplay")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for text that is not an int and for null, so the caller can fall back to the
     * raw value.
     */
    private boolean checkIfInteger(String val) {
        try {
            Integer.parseInt(val);
            // it is an integer
            return true;
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }
    }

    /**
     * Lists audit loggers. With expand each entry holds the full logger data keyed by its short
     * name; without it each entry is a link.
     */
    @ResourceOperation(description = "Returns a list of all audit loggers.", method = "GET", url = "/admin/logger/", out = "com.zallador.is.admin.rec.logging.AuditLoggerOut", expandable = true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        boolean expand = in.getAsBoolean("expand");
        IData result = null;
        try {
            result = getAuditLoggers();
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
        IDataMap resultMap = new IDataMap(result);
        IData[] loggers = resultMap.getAsIDataArray("loggers");
        IDataMap output = new IDataMap();
        // If the service returns no loggers array, the output has no loggers key at all, not an
        // empty array.
        if (loggers != null) {
            IData[] auditArray = createFunctionAliasOutputArray(loggers, expand);
            output.put("loggers", auditArray);
        }
        return output;
    }

    /**
     * The first call fetches the list and keeps it in the static field; later calls reuse it
     * without calling the service again.
     */
    private IData getAuditLoggers() throws Exception {
        if (auditLoggers == null) {
            auditLoggers = Service.doInvoke("wm.server.auditing", "getAuditLoggers", IDataFactory.create());
        }
        // A deep clone is returned, so callers can wrap and change the copy without touching the
        // shared cached list.
        return IDataUtil.deepClone(auditLoggers);
    }

    /**
     * Resolves a path name to a display name. It checks the cache first, then builds a candidate
     * with convertCamelCase and compares it case-insensitively with each loggerName in the cached
     * list. A miss throws the "30.200" error with status 400.
     */
    private String convertLoggerName(String inputName) throws AdminAPIException {
        String logger = loggerNames.get(inputName);
        if (logger != null) {
            return logger;
        }

        String convertedLogger = convertCamelCase(inputName);
        IData[] loggers = null;

        try {
            IData auditLoggerList = getAuditLoggers();
            IDataMap resultMap = new IDataMap(auditLoggerList);
            loggers = resultMap.getAsIDataArray("loggers");
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

        // Because the comparison ignores case, "securityLogger"-style variations still resolve,
        // and the exact display name from the list is returned.
        for (IData l : loggers) {
            IDataMap loggerVal = new IDataMap(l);
            String loggerName = (String) loggerVal.get("loggerName");
            if (loggerName.equalsIgnoreCase(convertedLogger)) {
                // Only successful lookups are stored, so an unknown name is checked against the
                // list again on each request.
                loggerNames.put(inputName, loggerName);
                return loggerName;
            }
        }

        throw new AdminAPIException("30.200", new Object[] { inputName }, 400);
    }

    /**
     * Capitalises the first letter, puts a space before each later uppercase letter and appends "
     * Logger". For example, "fooBar" becomes "Foo Bar Logger".
     */
    private String convertCamelCase(String inputName) {
        char[] charArray = inputName.toCharArray();
        StringBuilder sb = new StringBuilder();

        sb.append(Character.toUpperCase(charArray[0]));
        for (int i = 1; i < charArray.length; i++) {

            char c = charArray[i];
            if (Character.isUpperCase(c)) {
                sb.append(' ');
            }
            sb.append(c);
        }
        sb.append(" Logger");
        return sb.toString();
    }

    /**
     * Reshapes security logger output in place. Each category's isSelected key becomes enable, and
     * the startup and status strings become Boolean values after checking that they are exactly
     * "true" or "false".
     */
    private void changeFieldSecurityLogger(IDataMap secuirtyLogger) throws AdminAPIException {
        IData[] securityCategories = secuirtyLogger.getAsIDataArray("securityCategories");

        boolean val;
        if (securityCategories != null) {
            for (IData securityCategory : securityCategories) {
                IDataCursor securityCategoryCur = securityCategory.getCursor();
                // setKey renames the entry the cursor is on and keeps its value, so the selection
                // made in processOutputCategories survives under the new name.
                if (securityCategoryCur.first("isSelected")) {
                    securityCategoryCur.setKey("enable");
                }

            }
        }

        if (secuirtyLogger.containsKey("startup")) {
            val = validateBoolean("startup", (String) secuirtyLogger.get("startup"));
            secuirtyLogger.replace("startup", Boolean.valueOf(val));
        }

        if (secuirtyLogger.containsKey("status")) {
            val = validateBoolean("status", (String) secuirtyLogger.get("status"));
            secuirtyLogger.replace("status", Boolean.valueOf(val));
        }

    }

    /**
     * Builds the listing entries. The two pseudo-loggers fail isValidLogger, so they are skipped
     * in the loop and added once at the end.
     */
    private IData[] createFunctionAliasOutputArray(IData[] loggers, boolean expand) throws AdminAPIException {
        List<IData> loggerList = new ArrayList<>();
        IDataMap expandFunwithKey = null;
        for (IData f : loggers) {
            IDataMap loggerMap = new IDataMap(f);
            String loggerName = loggerMap.getAsNonEmptyString("loggerName");
            if (isValidLogger(loggerName)) {
                if (expand) {
                    IData inData = IDataFactory
                            .create(new Object[][] { { "loggerName", loggerName }, { "expand", Boolean.valueOf(true) } });
                    // Calls get with the flag set, because loggerName here is the display name
                    // from the service list, not a path name.
                    IDataMap expandedfunc = get(new IDataMap(inData), true);
                    expandFunwithKey = new IDataMap();
                    // The key is the short name derived from the display name, the same form used
                    // as the last segment of the non-expanded link.
                    expandFunwithKey.put(CamelCaser.convert(loggerName).replace("Logger", ""), expandedfunc);
                    loggerList.add(expandFunwithKey.getIData());
                } else {
                    IData loggerLink = AdminAPIUtils.makeLink(loggerName, "admin", "logger",
                            CamelCaser.convert(loggerName).replace("Logger", ""));
                    loggerList.add(loggerLink);
                }
            }
        }

        // Without expand, links for the pseudo-loggers are appended; with expand, one extra entry
        // holds their full data under "server" and "umClient".
        if (!expand) {
            IData loggerLink = AdminAPIUtils.makeLink("Server Logger", "admin", "logger", "server");
            IData loggerLinkclient = AdminAPIUtils.makeLink("UM Client Logger", "admin", "logger", "umClient");
            loggerList.add(loggerLink);
            loggerList.add(loggerLinkclient);
        } else {
            IDataMap loggerInput = new IDataMap();
            expandFunwithKey = new IDataMap();
            loggerInput.put("expand", Boolean.valueOf(expand));
            expandFunwithKey.put("server", new JournalLoggerResource().list(loggerInput));
            expandFunwithKey.put("umClient", new ClientLogger().getClientContent(loggerInput));
            loggerList.add(expandFunwithKey.getIData());
        }
        IData[] loggerArray = new IData[loggerList.size()];
        return loggerList.toArray(loggerArray);
    }

    /**
     * A full replace is a patch with fullUpdate set. Because fullUpdate is present, patch does not
     * add partialUpdate, so requiredInputCheck demands every field.
     */
    @ResourceOperation(description = "Replaces an audit logger configuration.", method = "PUT", url = "/admin/logger/{loggerName}", in = "com.zallador.is.admin.rec.logging.AuditLoggerDataIn", out = "com.zallador.is.admin.rec.logging.AuditLoggerData")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        in.put("fullUpdate", Boolean.valueOf(true));
        return patch(in);
    }

    /**
     * Enables or disables a logger and returns its state as get reports it after the change.
     */
    @ResourceOperation(description = "Performs an enable or disable action on an audit logger.", method = "POST", url = "/admin/logger/{loggerName}")
    @Parameter(description = "Action to take on an Audit Logger", name = "action", values = {
            "enable", "disable"
    })
    public IDataMap action(IDataMap in) throws AdminAPIException {
        // Rejects a request that has nothing besides expand and loggerName; the action parameter
        // counts as input.
        inputProvided(in);
        String inputLoggerName = AdminAPIUtils.getRequiredStrParam(in, "loggerName");
        String logger = convertLoggerName(inputLoggerName);

        // Keeps the path name in the input, because the final get call resolves loggerName itself.
        in.put("loggerName", inputLoggerName);

        if (!isValidLogger(logger)) {
            throw new AdminAPIException("30.200", new Object[] { logger }, 400);
        }

        // A missing action gives "30.201"; any text other than enable or disable gives "30.202"
        // inside the try and passes through the AdminAPIException catch unchanged.
        String action = in.getAsNonEmptyString("action");
        if (action == null) {
            throw new AdminAPIException("30.201", new Object[] { logger }, 400);
        }

        try {
            IDataMap input = new IDataMap();
            input.put("loggerName", logger);
            if (action.equals("enable")) {
                Service.doInvoke("wm.server.auditing", "enableLogger", input.getIData());
            } else if (action.equals("disable")) {
                Service.doInvoke("wm.server.auditing", "disableLogger", input.getIData());
            } else {
                throw new AdminAPIException("30.202", new Object[] { action, logger, "enable", "disable" }, 400);
            }
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }

        return get(in);
    }

    /**
     * Partial update of a logger: read the current state, check the request against it, merge,
     * translate names, save, then read the result again.
     */
    @ResourceOperation(description = "Updates an audit logger configuration.", method = "PATCH", url = "/admin/logger/{loggerName}", in = "com.zallador.is.admin.rec.logging.AuditLoggerDataIn", out = "com.zallador.is.admin.rec.logging.AuditLoggerData")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        String loggerName = AdminAPIUtils.getRequiredStrParam(in, "loggerName");
        // The pseudo-loggers have their own update code, so the audit checks below are not applied
        // to them.
        if (loggerName.equalsIgnoreCase("umClient")) {
            in.remove("loggerName");
            return new ClientLogger().patchVal(in);
        } else if (loggerName.equalsIgnoreCase("server")) {
            in.remove("loggerName");
            return new JournalLoggerResource().setGlobalDefaultLevel(in);
        }

        in.put("loggerName", loggerName);

        if (!isValidLogger(convertLoggerName(loggerName))) {
            throw new AdminAPIException("30.200", new Object[] { loggerName }, 400);
        }

        // Only a plain patch gets partialUpdate; put's fullUpdate stops it, which decides whether
        // requiredInputCheck demands all fields.
        if (!in.containsKey("fullUpdate")) {
            in.put("partialUpdate", Boolean.valueOf(true));
        }

        // The current state is read before the merge, both to supply fields the caller omitted and
        // to keep the full securityCategories list for mergeArrays.
        IDataMap expandedfunc = get(in);
        IData[] expectedCategory = expandedfunc.getAsIDataArray("securityCategories");

        // Checked before merging, because after mergeInputs every field would seem to have been
        // sent and the missing-field and conflict checks could not tell them apart.
        requiredInputCheck(in, expandedfunc);

        in = AdminAPIUtils.mergeInputs(in, expandedfunc, new String[] { "loggerName" });

        // The message from the get output is text for display only and is not sent to the save
        // service.
        in.remove("message");
        // From here loggerName is the display name, which validateAuditLoggerPayload compares with
        // "Document Logger" and "Service Logger".
        in.replace("loggerName", convertLoggerName(loggerName));
        validateAuditLoggerPayload(in);

        // These branches compare the path name exactly as sent, so only the lowercase forms
        // "messaging", "security" and "service" get this extra handling.
        if (loggerName.equals("messaging")) {
            removeUnupdatableFields(in);
        } else if (loggerName.equals("security")) {
            if (in.containsKey("categories")) {
                in.remove("categories");
            }
            if (in.containsKey("status")) {
                in.remove("status");
            }
            IData[] inCategory = in.getAsIDataArray("securityCategories");
            // The caller's enable values are laid over the full category list, so categories the
            // caller left out keep their current setting.
            IData[] mergedCategory = mergeArrays(expectedCategory, inCategory);
            in.replace("securityCategories", mergedCategory);
            // The save service takes the selected categories as one comma-separated string under
            // categories, not as an array.
            changeCategoryArrayToString(in);

        } else if (loggerName.equals("service")) {
            // For the service logger the level setting is always saved as applicable.
            in.put("hasLevel", Boolean.valueOf(true));

        }

        try {
            IDataMap result = new IDataMap(Service.doInvoke("wm.server.auditing", "setAuditLoggerDetails", in.getIData()));
            result.put("loggerName", convertLoggerName(loggerName));
            Service.doInvoke("wm.server.auditing", "getAuditLoggerDetails", result.getIData());
            // The saved result carries the display name, so it is read back with the flag that
            // treats loggerName as display-style.
            return get(result, true);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }

    /**
     * For each input category, finds the current category with the same categoryName and copies
     * enable into it. Input categories with unknown names are ignored, and the returned array is
     * the current list.
     */
    private IData[] mergeArrays(IData[] expectedCategories, IData[] inCategories) {
        for (IData inputCategory : inCategories) {
            IDataMap inputCategoryMap = new IDataMap(inputCategory);
            for (IData expectedCategory : expectedCategories) {
                IDataMap expectedCategoryMap = new IDataMap(expectedCategory);

                if (expectedCategoryMap.get("categoryName").equals(inputCategoryMap.get("categoryName"))) {
                    expectedCategoryMap.replace("enable", inputCategoryMap.get("enable"));
                    expectedCategory = expectedCategoryMap.getIData();
                    break;
                }

            }

        }
        return expectedCategories;
    }

    /**
     * For the messaging logger these fields are removed before saving, so the save service never
     * receives them even when validation accepted them.
     */
    private void removeUnupdatableFields(IDataMap in) {
        if (in.containsKey("isDatabase")) {
            in.remove("isDatabase");
        }

        if (in.containsKey("queueType")) {
            in.remove("queueType");
        }

        if (in.containsKey("readerThreads")) {
            in.remove("readerThreads");
        }

        if (in.containsKey("maxRetries")) {
            in.remove("maxRetries");
        }

        if (in.containsKey("retryWait")) {
            in.remove("retryWait");
        }
    }

    /**
     * Walks every top-level key; any key other than expand or loggerName, compared without case,
     * counts as real input. Otherwise it throws "30.334" with status 400.
     */
    private void inputProvided(IDataMap in) throws AdminAPIException {
        IDataCursor input = in.getIData().getCursor();
        boolean inputGiven = false;
        while (input.next()) {
            if (input.getKey().equalsIgnoreCase("expand") || input.getKey().equalsIgnoreCase("loggerName")) {
                continue;
            }
            inputGiven = true;
        }

        // The cursor is released before the possible throw.
        input.destroy();
        if (!inputGiven) {
            throw new AdminAPIException("30.334", 400);
        }

    }

    /**
     * Builds one entry per default area with isSelected true when that area appears in categories.
     * For example, areas [A, B, C] and categories [B] give A false, B true, C false.
     */
    private IDataMap processOutputCategories(IDataMap in) throws AdminAPIException {
        String[] defaultAreas = in.getAsStringArray("defaultAreas");
        // If either array is missing or empty the map is returned unchanged, which leaves
        // defaultAreas for creatSecurityCategoriesPipeline to handle.
        if (defaultAreas == null || defaultAreas.length == 0) {
            return in;
        }
        String[] categories = in.getAsStringArray("categories");
        if (categories == null || categories.length == 0) {
            return in;
        }
        ArrayList<String> cats = new ArrayList<>();
        for (String cat : categories) {
            cats.add(cat);
        }

        ArrayList<IData> securityCats = new ArrayList<>();
        for (String def : defaultAreas) {
            IDataMap map = new IDataMap();
            map.put("categoryName", def);
            map.put("isSelected", Boolean.valueOf(cats.contains(def)));
            securityCats.add(map.getIData());
        }

        in.put("securityCategories", securityCats.toArray(new IData[0]));
        in.remove("categories");
        in.remove("defaultAreas");
        return in;
    }

    /**
     * Rejects the pseudo-logger names outright; any other name is valid only if it is a key in the
     * configurator's audit logger map, so the match is exact and case-sensitive.
     */
    private boolean isValidLogger(String name) throws AdminAPIException {
        if (name.equals("SERVER") || name.equals("Server Logger") || name.equals("UM Client Logger")) {
            return false;
        }

        AuditConfigurator configurator = AuditConfigurator.instance();
        Map<String, IAuditLoggerConfig> loggers = configurator.getAuditLoggers();
        return loggers.keySet().contains(name);
    }

    /**
     * Checks types and ranges in the merged input and renames request keys back to the service's
     * keys, reversing convertToInt; for example, enabled becomes isEnabled and dBAllowed becomes
     * isDBAllowed. Booleans must be the text "true" or "false", otherwise validateBoolean throws.
     */
    private void validateAuditLoggerPayload(IDataMap in) throws AdminAPIException {
        String inputLoggerName = in.getAsNonEmptyString("loggerName");
        boolean val;
        Object o;
        if (in.containsKey("enabled")) {
            val = validateBoolean("enabled", in.getAsString("enabled"));
            o = in.get("enabled");
            in.put("isEnabled", o);
            in.remove("enabled");
        }
        if (in.containsKey("licensed")) {
            val = validateBoolean("licensed", in.getAsString("licensed"));
            o = in.get("licensed");
            in.put("isLicensed", o);
            in.remove("licensed");
        }

        if (in.containsKey("database")) {
            // For the document logger any database value is replaced by isDatabase true, so the
            // database destination cannot be turned off through this call.
            if (inputLoggerName.equals("Document Logger")) {
                in.remove("database");
                in.put("isDatabase", Boolean.valueOf(true));
            } else {
                val = validateBoolean("database", in.getAsString("database"));
                o = in.get("database");
                in.put("isDatabase", o);
                in.remove("database");
            }
        }

        if (in.containsKey("asynchronous")) {
            val = validateBoolean("asynchronous", in.getAsString("asynchronous"));
            o = in.get("asynchronous");
            in.put("isAsynchronous", o);
            in.remove("asynchronous");
        }
        if (in.containsKey("guaranteed")) {
            val = validateBoolean("guaranteed", in.getAsString("guaranteed"));
            o = in.get("guaranteed");
            in.put("isGuaranteed", o);
            in.remove("guaranteed");
        }

        // These flags are checked but keep their names, since the service uses them without an
        // "is" prefix.
        if (in.containsKey("hasLevel")) {
            val = validateBoolean("hasLevel", in.getAsString("hasLevel"));
        }

        if (in.containsKey("hasSecurity")) {
            val = validateBoolean("hasSecurity", in.getAsString("hasSecurity"));
        }

        if (in.containsKey("hasMessaging")) {
            val = validateBoolean("hasMessaging", in.getAsString("hasMessaging"));
        }

        if (in.containsKey("canDisable")) {
            val = validateBoolean("canDisable", in.getAsString("canDisable"));
        }

        if (in.containsKey("dBAllowed")) {
            val = validateBoolean("dBAllowed", in.getAsString("dBAllowed"));
            o = in.get("dBAllowed");
            in.put("isDBAllowed", o);
            in.remove("dBAllowed");
        }

        if (in.containsKey("fSAllowed")) {
            val = validateBoolean("fSAllowed", in.getAsString("fSAllowed"));
            o = in.get("fSAllowed");
            in.put("isFSAllowed", o);
            in.remove("fSAllowed");
        }

        if (in.containsKey("maxQueueSize")) {
            validateNumeric("maxQueueSize", in.getAsString("maxQueueSize"));
        }

        if (in.containsKey("maxRetries")) {
            validateNumeric("maxRetries", in.getAsString("maxRetries"));
        }

        if (in.containsKey("retryWait")) {
            validateNumeric("retryWait", in.getAsString("retryWait"));
        }

        if (in.containsKey("readerThreads")) {
            validateNumeric("readerThreads", in.getAsString("readerThreads"));
        }

        // Only "um" and "lwq" are accepted, compared case-sensitively.
        if (in.containsKey("queueType")) {
            String type = in.getAsString("queueType");

            if (!type.equals("um") && !type.equals("lwq")) {
                throw new AdminAPIException("30.205", new Object[] { "queueType", "um", "lwq" }, 400);
            }
        }

        // Maps the names shown by get back to the digits the service stores: Info is 0, Debug is
        // 1, Trace is 2. Any other value is rejected with "30.335".
        if (in.containsKey("logLevel")) {
            String logLevel = in.get("logLevel").toString();
            if (logLevel.equals("Info")) {
                logLevel = "0";
            } else if (logLevel.equals("Debug")) {
                logLevel = "1";
            } else if (logLevel.equals("Trace")) {
                logLevel = "2";
            } else {
                throw new AdminAPIException("30.335", new Object[] { " logLevel", " Info, Debug or Trace" }, 400);
            }

            in.replace("logLevel", logLevel);
        }

        // The level check applies only to the service logger and only when level is present and
        // not null.
        if (inputLoggerName.equals("Service Logger") && in.containsKey("level") && in.get("level") != null) {
            String level = in.get("level").toString();
            if (!level.equals("perSvc") && !in.getAsString("level").equals("brief") && !in.getAsString("level").equals("verbose")) {
                throw new AdminAPIException("30.335", new Object[] { " level", " perSvc, brief or verbose" }, 400);
            }
        }

    }

    /**
     * Accepts a non-negative whole number that fits in a long; retryWait must also be at most 5.
     * For example, retryWait "7" gives "30.336", "-1" gives "30.204", and "abc" or null fails to
     * parse and also gives "30.204".
     */
    private void validateNumeric(String field, String value) throws AdminAPIException {
        try {
            long num = Long.parseLong(value);
            if (num < 0L) {
                throw new AdminAPIException("30.204", new Object[] { field, value }, 400);
            } else if (field.equals("retryWait") && num > 5L) {
                throw new AdminAPIException("30.336", new Object[] { " >= 0", " <= 5" }, 400);
            }
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException("30.204", new Object[] { field, value }, 400);
        }
    }

    /**
     * Accepts only exact lowercase "true" or "false"; "TRUE" and null both fail with "30.203". The
     * result is returned, but callers that only need the check may ignore it.
     */
    private boolean validateBoolean(String field, String value) throws AdminAPIException {
        if (value != null) {
            if (value.equals("true"))
                return true;
            if (value.equals("false")) {
                return false;
            }
        }
        throw new AdminAPIException("30.203", new Object[] { field, "true", "false" }, 400);
    }

    /**
     * Checks what the caller sent, before merging, against the logger's current configuration. It
     * rejects settings that conflict with the effective queue type or database destination, then
     * for full updates lists every field that is missing.
     */
    private void requiredInputCheck(IDataMap in, IDataMap exsistingResource) throws AdminAPIException {
        StringBuilder msg = new StringBuilder();
        boolean level = false;
        boolean startup = false;
        boolean categories = false;
        boolean logLevel = false;
        boolean connectionAlias = false;
        boolean readerThreads = false;
        boolean retryWait = false;
        boolean maxRetries = false;
        boolean queueType = false;
        boolean maxQueueSize = false;
        boolean isDatabase = false;
        boolean isGuaranteed = false;
        boolean isAsynchronous = false;
        boolean isEnabled = false;
        boolean noCheckNeeded = false;

        // At this point loggerName is still the path name, such as "security", while the
        // configurator lookup below needs the display name.
        String inputLoggerName = in.getAsNonEmptyString("loggerName");
        StringBuilder errorMsgs = new StringBuilder();

        AuditConfigurator configurator = AuditConfigurator.instance();
        AuditLoggerDefaultConfig loggerConfig = configurator.getAuditLogger(convertLoggerName(inputLoggerName));

        isEnabled = in.containsKey("enabled");
        isAsynchronous = in.containsKey("asynchronous");
        isGuaranteed = in.containsKey("guaranteed");
        isDatabase = in.containsKey("database");
        maxQueueSize = in.containsKey("maxQueueSize");
        queueType = in.containsKey("queueType");
        maxRetries = in.containsKey("maxRetries");
        retryWait = in.containsKey("retryWait");
        readerThreads = in.containsKey("readerThreads");
        connectionAlias = in.containsKey("connectionAlias");
        logLevel = in.containsKey("logLevel");
        categories = in.containsKey("securityCategories");
        startup = in.containsKey("startup");
        level = in.containsKey("level");

        // For the security logger a result field, if sent, must be Success, Failure or "Success or
        // Failure" after trimming.
        if (inputLoggerName.equals("security") && in.containsKey("result")) {
            String resultValue = in.getAsString("result").trim();
            if (!resultValue.equals("Success") && !resultValue.equals("Success or Failure") && !resultValue.equals("Failure")) {
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.247", new Object[] { "result", "Success ,", "Failure", "(Success or Failure)" }), 400);
            }
        }

        // The effective queue type is um when the request says um, or when the request does not
        // mention queueType and the current configuration uses um.
        if ((queueType && in.get("queueType").equals("um")) || (loggerConfig.getQueueProviderType().equals("um") && !queueType)) {
            // A um queue needs a connection alias: a sent alias must not be empty, and if none is
            // sent the current configuration must already have one.
            if ((connectionAlias && in.getAsNonEmptyString("connectionAlias") == null) || (!connectionAlias && loggerConfig.getConnectionAlias() == null)) {
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.338", new Object[] { "connectionAlias", "null ", "queueType", "um", "connectionAlias" }), 400);
            }

            // A sent alias must be one of the UM aliases the dispatcher knows, otherwise
            // connectionAliasExsists throws "30.337".
            if (connectionAlias) {
                connectionAliasExsists(in.getAsNonEmptyString("connectionAlias"));
            }

            // Omitted alias or readerThreads are noted as missing; these notes only lead to an
            // error in the full-update check at the end.
            if (!connectionAlias) {
                errorMsgs.append(" connectionAlias,");
                msg.append(" connectionAlias,");
            }
            if (!readerThreads) {
                msg.append(" readerThreads,");
                errorMsgs.append(" readerThreads,");
            }

        } else {
            // For a non-um queue, a non-empty alias is rejected with "30.339" and readerThreads
            // must be 1, otherwise "30.340". An empty alias or readerThreads of 1 sets
            // noCheckNeeded, which counts as real input below.
            if (connectionAlias) {
                if (in.getAsNonEmptyString("connectionAlias") != null) {

                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.339",
                            new Object[] { "connectionAlias", in.getAsNonEmptyString("connectionAlias"), "queueType", "um", "connectionAlias" }), 400);
                } else {
                    noCheckNeeded = true;
                }
            }
            if (readerThreads) {
                if (in.getAsInteger("readerThreads").intValue() != 1) {
                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.340",
                            new Object[] { "readerThreads", Integer.valueOf(1), in.getAsInteger("readerThreads"), "queueType", "um", "readerThreads" }), 400);
                } else {
                    noCheckNeeded = true;
                }

            }
        }

        // The database destination is effective when the request sets database to true, or when it
        // omits database and the current configuration writes to a database; retries are then
        // expected.
        if ((isDatabase && in.getAsBoolean("database")) || (loggerConfig.isDestinationDatabase() && !isDatabase)) {
            if (!maxRetries) {
                errorMsgs.append(" maxRetries,");
                msg.append(" maxRetries,");
            }
            if (!retryWait) {
                errorMsgs.append(" retryWait,");
                msg.append(" retryWait,");
            }

        } else {
            // Without a database destination, sent retry values must equal the current
            // configuration, otherwise "30.351" or "30.352". For example, configured retries 3 and
            // requested maxRetries 5 is rejected.
            if (maxRetries) {
                if (loggerConfig != null && loggerConfig.getRetries() != in.getAsInteger("maxRetries").intValue()) {
                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.351",
                            new Object[] { "maxRetries", Integer.valueOf(loggerConfig.getRetries()), in.getAsInteger("maxRetries"), "database", "maxRetries" }), 400);
                } else {
                    noCheckNeeded = true;
                }
            }
            if (retryWait) {
                if (loggerConfig != null && loggerConfig.getBackoffInSeconds() != in.getAsLong("retryWait").longValue()) {
                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.352",
                            new Object[] { "retryWait", Long.valueOf(loggerConfig.getBackoffInSeconds()), in.getAsLong("retryWait"), "database", "retryWait" }), 400);
                } else {
                    noCheckNeeded = true;
                }
            }
        }

        // Entered only when none of the general settings was sent and no matching queue or retry
        // value set noCheckNeeded.
        if (!noCheckNeeded && !isEnabled && !isAsynchronous && !isGuaranteed && !isDatabase && !maxQueueSize && !queueType) {
            // Given the outer test, this holds when the current queue is not um or neither
            // connectionAlias nor readerThreads was sent, and when the current configuration has
            // no database destination or neither maxRetries nor retryWait was sent.
            if ((!queueType || !in.get("queueType").equals("um"))
                    && (!loggerConfig.getQueueProviderType().equals("um") || (!connectionAlias && !readerThreads)) && (
                            (!isDatabase || !in.get("database").equals(Boolean.valueOf(true))) && !loggerConfig.isDestinationDatabase() || (!maxRetries && !retryWait))) {
                if ((inputLoggerName.equals("security")) && (!categories) && (!startup)) {
                    errorMsgs.append(" securityCategories,");
                    errorMsgs.append(" startup,");
                    errorMsgs.append(
                            " enabled, asynchronous, guaranteed,  database, maxQueueSize, queueType, maxRetries, retryWait, readerThreads  and/or connectionAlias");
                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.245", errorMsgs.toString()), 400);
                } else if ((inputLoggerName.equals("service")) && (!level)) {
                    errorMsgs.append(" level,");
                    errorMsgs.append(
                            " enabled, asynchronous, guaranteed,  database, maxQueueSize, queueType, maxRetries, retryWait, readerThreads  and/or connectionAlias");
                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.245", errorMsgs.toString()), 400);
                } else if ((!inputLoggerName.equals("messaging")) && (!inputLoggerName.equals("security")) && (!inputLoggerName.equals("service"))) {
                    errorMsgs.append(
                            " enabled, asynchronous, guaranteed,  database, maxQueueSize, queueType, maxRetries, retryWait, readerThreads  and/or connectionAlias");
                    throw new AdminAPIException(AdminAPIUtils.formatMessage("30.245", errorMsgs.toString()), 400);
                }
            }
            // The messaging logger is checked after the block above, so a messaging request with
            // no general settings and no logLevel always gets "30.245" here.
            if ((inputLoggerName.equals("messaging")) && (!logLevel)) {
                errorMsgs.append(" logLevel,");
                errorMsgs.append(
                        " enabled, asynchronous, guaranteed,  database, maxQueueSize, queueType, maxRetries, retryWait, readerThreads  and/or connectionAlias");
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.245", errorMsgs.toString()), 400);
            }

        }
        // Runs for put, and for any request without partialUpdate set to "true"; a normal patch
        // skips the missing-field list.
        if ((!in.containsKey("partialUpdate")) || (!in.get("partialUpdate").toString().equals("true"))) {
            msg.append(checkMissingField(isEnabled, isAsynchronous, isGuaranteed, isDatabase, maxQueueSize, queueType, inputLoggerName));

            // A full security update must name every existing category area as well as startup;
            // missing areas are reported with "30.353" before the general missing-field error.
            if (inputLoggerName.equals("security")) {
                if (!categories) {
                    msg.append(" securityCategories,");
                } else if (categories) {
                    IData[] expectedCategory = exsistingResource.getAsIDataArray("securityCategories");
                    IData[] inCategory = in.getAsIDataArray("securityCategories");
                    String missingAreas = checkAllCategoryAreasGiven(expectedCategory, inCategory);

                    if (missingAreas != null && !missingAreas.isEmpty()) {
                        throw new AdminAPIException(AdminAPIUtils.formatMessage("30.353", missingAreas), 400);
                    }

                }
                if (!startup) {
                    msg.append(" startup,");
                }
            } else if ((inputLoggerName.equals("messaging")) && (!logLevel)) {
                msg.append(" logLevel,");
            } else if ((inputLoggerName.equals("service")) && (!level)) {
                msg.append(" level,");
            }

            if (msg == null || msg.length() == 0) {
                return;
            }

            // Each collected entry ends with a comma, so only the last one is cut. For example, "
            // asynchronous, queueType," becomes " asynchronous, queueType" in the "30.246"
            // message.
            String missingFields = msg.toString().substring(0, msg.length() - 1);
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.246", missingFields), 400);
        }
    }

    /**
     * Returns the names of current categories with no input entry of the same categoryName, each
     * followed by " ,". For example, current [A, B] and input [A] give "B ,"; the result is empty
     * when all are present.
     */
    private String checkAllCategoryAreasGiven(IData[] expectedCategories, IData[] inCategories) {
        boolean categoryProvided = false;
        IDataMap expectedCategoryMap = null;
        StringBuilder missingCategories = new StringBuilder();
        for (IData expectedCategory : expectedCategories) {
            categoryProvided = false;
            expectedCategoryMap = new IDataMap(expectedCategory);
            for (IData inCategory : inCategories) {
                IDataMap inputCategoryMap = new IDataMap(inCategory);
                if (inputCategoryMap.get("categoryName").equals(expectedCategoryMap.get("categoryName"))) {
                    categoryProvided = true;
                    break;
                }
            }
            if (categoryProvided == false) {
                missingCategories.append(expectedCategoryMap.get("categoryName"));
                missingCategories.append(" ,");
            }
        }

        return missingCategories.toString();
    }

    /**
     * Lists the general fields that were not sent, each as " name,". Database is not required for
     * the messaging logger.
     */
    private String checkMissingField(boolean isEnabled, boolean isAsynchronous, boolean isGuaranteed, boolean isDatabase, boolean maxQueueSize, boolean queueType,
            String loggerName) {
        StringBuilder msg = new StringBuilder();
        if (!isEnabled) {
            msg.append(" enabled,");
        }
        if (!isAsynchronous) {
            msg.append(" asynchronous,");
        }
        if (!isGuaranteed) {
            msg.append(" guaranteed,");
        }
        if (!isDatabase && !loggerName.equals("messaging")) {
            msg.append(" database,");
        }
        if (!maxQueueSize) {
            msg.append(" maxQueueSize,");
        }
        if (!queueType) {
            msg.append(" queueType,");
        }
        return msg.toString();
    }

    /**
     * Joins the names of categories whose enable is true, each followed by a comma. For example, A
     * true, B false, C true gives "A,C,", and none enabled gives an empty string. The array key is
     * then removed.
     */
    private void changeCategoryArrayToString(IDataMap in) throws AdminAPIException {
        IData[] securityCategories = in.getAsIDataArray("securityCategories");
        if (securityCategories == null) {
            return;
        }
        StringBuilder securityCategoryToEnable = new StringBuilder();
        for (IData securityCategory : securityCategories) {
            IDataMap secCatagory = new IDataMap(securityCategory);

            if (secCatagory.getAsBoolean("enable")) {
                securityCategoryToEnable.append(secCatagory.get("categoryName"));
                securityCategoryToEnable.append(",");
            }
        }

        in.put("categories", securityCategoryToEnable.toString());
        in.remove("securityCategories");
    }

    /**
     * Used when processOutputCategories left defaultAreas in place, which means no categories were
     * selected. Every default area is then listed with enable false, so the output still shows the
     * full set.
     */
    private void creatSecurityCategoriesPipeline(IDataMap in) {
        String[] defaultAreas = in.getAsStringArray("defaultAreas");
        if (defaultAreas == null || defaultAreas.length == 0) {
            return;
        }
        IData[] result = new IData[defaultAreas.length];
        int i = 0;
        for (String defaultArea : defaultAreas) {
            IDataMap pipeline = new IDataMap(new Object[][] { { "categoryName", defaultArea }, { "enable", Boolean.valueOf(false) } });
            result[i++] = pipeline.getIData();
        }
        in.remove("defaultAreas");
        in.put("securityCategories", result);
    }

    /**
     * Looks up the UM-type connection aliases from the dispatcher's runtime configuration and
     * requires the given alias to be among them. The error text lists all known aliases; any other
     * failure becomes a 400 error.
     */
    private Boolean connectionAliasExsists(String connectionList) throws AdminAPIException {
        try {
            ConnectionAlias.TYPE type = ConnectionAlias.TYPE.value("UM");
            String[] connectionAliases = DispatchFacade.getRuntimeConfigurationIfNotNull().getConnectionAliasList(type);
            List<String> connectionAliasesList = Arrays.asList(connectionAliases);
            if (!connectionAliasesList.contains(connectionList)) {
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.337", new Object[] { "connectionAliases", connectionAliasesList.toString() }), 400);
            }
            return true;

        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 400, false);
        }
    }

}
