/*
 * Serves admin operations on audit loggers: read one or all, replace, merge-update, enable or
 * disable, and read partial log contents. Operations keyed by loggerName, and the list, drop the
 * server and UM client loggers by name; replace and merge-update also check field formats before
 * anything is saved. The work is done by services in the auditing and query folders, called
 * through Service.doInvoke. Clients see categories as securityCategories records holding a name
 * and a selected flag, while the services use categories and defaultAreas; two helpers convert
 * between these shapes. Failures that are not AdminAPIException are rethrown as status 400
 * carrying the original message.
 */
package com.zallador.is.admin.res.internal.logging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

public class AuditLoggerResource
{
  protected static final String AUDITLOGGING_FOLDER = "wm.server.auditing";
  protected static final String LOGGER_DATA_FOLDER = "wm.server.query";
  /**
   * Display names that isValidLogger compares against, together with "SERVER".
   */
  private static final String SERVER_LOGGER = "Server Logger";
  private static final String UM_CLIENT_LOGGER = "UM Client Logger";

  @ResourceOperation(description="Retrieves an audit logger.", method="GET", url="/admin/auditlogger/{loggerName}", out="com.zallador.is.admin.rec.logging.AuditLoggerData", expandable=true)
  public IDataMap get(IDataMap in)
    throws AdminAPIException
  {
    // The name matches the {loggerName} placeholder in the operation URL.
    String logger = AdminAPIUtils.getRequiredStrParam(in, "loggerName");
    if (!isValidLogger(logger)) {
      throw new AdminAPIException("30.200", new Object[] { logger }, 400);
    }
    in.getAsBoolean("expand");
    try
    {
      // The Object[][] rows are key/value pairs, so the service input holds only loggerName.
      IData inData = IDataFactory.create(new Object[][] { { "loggerName", logger } });
      IData outData = Service.doInvoke("wm.server.auditing", "getAuditLoggerDetails", inData);
      // Turns the service's categories and defaultAreas into the client-facing securityCategories
      // list.
      IDataMap outAuditLogger = processOutputCategories(new IDataMap(outData));
      return outAuditLogger;
    } catch (AdminAPIException aae) {
      throw aae;
    } catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  @ResourceOperation(description="Returns list of all audit loggers.", method="GET", url="/admin/auditlogger/", out="com.zallador.is.admin.rec.logging.AuditLoggerOut", expandable=true)
  public IDataMap list(IDataMap in)
    throws AdminAPIException
  {
    // Chooses between a link per logger and a full record per logger.
    boolean expand = in.getAsBoolean("expand");
    IData result = null;
    try {
      // getAuditLoggers is called with an empty input.
      result = Service.doInvoke("wm.server.auditing", "getAuditLoggers", IDataFactory.create());
    } catch (AdminAPIException aae) {
      throw aae;
    } catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
    IDataMap resultMap = new IDataMap(result);
    IData[] loggers = resultMap.getAsIDataArray("loggers");
    IDataMap output = new IDataMap();
    // With no loggers in the result, the output has no auditLoggers key at all rather than an
    // empty array.
    if (loggers != null) {
      IData[] auditArray = createFunctionAliasOutputArray(loggers, expand);
      output.put("auditLoggers", auditArray);
    }
    return output;
  }

  /**
   * Skips excluded loggers and keeps the service's order. In expanded mode each logger costs one
   * get call and one service invocation, and an exception from any of them aborts the whole list.
   */
  private IData[] createFunctionAliasOutputArray(IData[] loggers, boolean expand)
    throws AdminAPIException
  {
    List<IData> loggerList = new ArrayList<>();
    for (IData f : loggers) {
      IDataMap loggerMap = new IDataMap(f);
      String loggerName = loggerMap.getAsNonEmptyString("loggerName");
      if (isValidLogger(loggerName)) {
        if (expand) {
          IData inData = IDataFactory.create(new Object[][] { { "loggerName", loggerName }, { "expand", Boolean.valueOf(true) } });
          IDataMap expandedfunc = get(new IDataMap(inData));
          loggerList.add(expandedfunc.getIData());
        } else {
          // The link is named after the logger, and its path parts are admin, auditlogger and the
          // logger name.
          IData loggerLink = AdminAPIUtils.makeLink(loggerName, "admin", "auditlogger", loggerName);
          loggerList.add(loggerLink);
        }
      }
    }
    IData[] loggerArray = new IData[loggerList.size()];
    return loggerList.toArray(loggerArray);
  }

  @ResourceOperation(description="Replaces an audit logger specification.", method="PUT", url="/admin/auditlogger/{loggerName}", in="com.zallador.is.admin.rec.logging.AuditLoggerData", out="com.zallador.is.admin.rec.logging.AuditLoggerData")
  public IDataMap put(IDataMap in)
    throws AdminAPIException
  {
    // The name is read with getAsNonEmptyString here, not getRequiredStrParam as in get.
    String logger = in.getAsNonEmptyString("loggerName");
    if (!isValidLogger(logger)) {
      throw new AdminAPIException("30.200", new Object[] { logger }, 400);
    }

    // Validation runs before any service call, so a bad payload changes nothing on the server.
    validateAuditLoggerPayload(in);

    // Holds only loggerName, so the record read back after saving is the full current one.
    IDataMap getInput = new IDataMap("loggerName", logger);
    try {
      // Works on the request map itself, replacing securityCategories-based selection with a
      // comma-joined categories string.
      IDataMap update = processInputCategories(in);

      // The response is not taken from this call; the re-read through get returns what the server
      // actually holds after the update.
      Service.doInvoke("wm.server.auditing", "setAuditLoggerDetails", update.getIData());
      return get(getInput);
    }
    catch (AdminAPIException aae) {
      throw aae;
    } catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  @ResourceOperation(description="Performs an enable or disable action on an audit logger.", method="POST", url="/admin/auditlogger/{loggerName}")
  @Parameter(name="action", values={"enable", "disable"}, description="Action to take on an Audit Logger")
  public IDataMap action(IDataMap in)
    throws AdminAPIException
  {
    String logger = in.getAsNonEmptyString("loggerName");
    if (!isValidLogger(logger)) {
      throw new AdminAPIException("30.200", new Object[] { logger }, 400);
    }

    // A missing or empty action fails before any service call is made.
    String action = in.getAsNonEmptyString("action");
    if (action == null) {
      throw new AdminAPIException("30.201", new Object[] { logger }, 400);
    }
    try {
      IData result = null;
      IDataMap input = new IDataMap();
      input.put("loggerName", logger);
      // Matching is exact and case-sensitive; any other value, such as "Enable", reaches the
      // 30.202 error, which passes through the AdminAPIException rethrow below.
      if (action.equals("enable"))
        result = Service.doInvoke("wm.server.auditing", "enableLogger", input.getIData());
      else if (action.equals("disable")) {
        result = Service.doInvoke("wm.server.auditing", "disableLogger", input.getIData());
      }
      else {
        throw new AdminAPIException("30.202", new Object[] { action, logger }, 400);
      }
    }
    catch (AdminAPIException aae) {
      throw aae;
    } catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
    // The response echoes the request map, not the service result.
    return in;
  }

  @ResourceOperation(description="Updates an audit logger.", method="PATCH", url="/admin/auditlogger/{loggerName}", in="com.zallador.is.admin.rec.logging.AuditLoggerData", out="com.zallador.is.admin.rec.logging.AuditLoggerData")
  public IDataMap patch(IDataMap in)
    throws AdminAPIException
  {
    String loggerName = in.getAsNonEmptyString("loggerName");
    if (!isValidLogger(loggerName)) {
      throw new AdminAPIException("30.200", new Object[] { loggerName }, 400);
    }

    // Checks the patch fields on their own before they are merged with the current record.
    validateAuditLoggerPayload(in);

    // expand is set to true, so get returns the full current record.
    IData inData = IDataFactory.create(new Object[][] { { "loggerName", loggerName }, { "expand", Boolean.valueOf(true) } });
    IDataMap expandedfunc = get(new IDataMap(inData));
    // mergeInputs receives loggerName as its key list; put then validates the combined map again,
    // saves it and reads it back.
    return put(AdminAPIUtils.mergeInputs(in, expandedfunc, new String[] { "loggerName" }));
  }

  @ResourceOperation(description="Retrieves audit logger data.", method="GET", url="/admin/logger", out="com.zallador.is.admin.rec.logging.AuditLoggerEntryOut")
  @Parameters({@Parameter(name="log", values={"error", "messaging", "security", "server", "service", "session", "txin", "txout"}, required=true, description="Logger name"), @Parameter(name="numlines", type="int", description="Number of lines to retrieve"), @Parameter(name="startline", type="int", description="Starting line number"), @Parameter(name="descendchecked", type="boolean", values={"true", "false"}, description="Sort order descending/ascending"), @Parameter(name="startDate", description="Start date"), @Parameter(name="endDate", description="End date"), @Parameter(name="uuid", description="Messaging UUID")})
  public IDataMap getLogData(IDataMap in)
    throws AdminAPIException
  {
    IDataMap out = null;
    IDataMap outEntries = new IDataMap();
    try {
      String logname = in.getAsNonEmptyString("log");
      // Renames the public date parameters to the names getPartialLog reads, so startDate=X is
      // passed on as qfromdate=X.
      if (in.containsKey("startDate")) {
        in.put("qfromdate", in.getAsString("startDate"));
        in.remove("startDate");
      }
      if (in.containsKey("endDate")) {
        in.put("qtodate", in.getAsString("endDate"));
        in.remove("endDate");
      }
      // Only "true" or "yes" keep descendchecked; any other value, such as "false", removes the
      // key so the query receives none.
      String checked = in.getAsNonEmptyString("descendchecked");
      if ((checked != null) && (!checked.equals("true")) && (!checked.equals("yes")))
        in.remove("descendchecked");
      // The remaining parameters, such as numlines, startline and uuid, are passed through under
      // their own names.
      IData outData = Service.doInvoke("wm.server.query", "getPartialLog", in.getIData());
      out = new IDataMap(outData);
      // The server log comes back as plain strings, while every other log comes back as records,
      // so each is read with the matching getter.
      if (logname.equals("server")) {
        String[] serverEntries = out.getAsStringArray("logEntries");
        outEntries.put("logEntries", serverEntries);
      } else {
        IData[] entries = out.getAsIDataArray("logEntries");
        outEntries.put("logEntries", entries);
      }
      return outEntries;
    } catch (AdminAPIException aae) {
      throw aae;
    } catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  /**
   * Example: securityCategories A selected and B not, with categories [A] gives "A"; categories
   * [A, B] throws 30.206 for B. If either list is missing or empty, the map is returned untouched.
   */
  private IDataMap processInputCategories(IDataMap in)
    throws AdminAPIException
  {
    IData[] defaultAreas = in.getAsIDataArray("securityCategories");
    if ((defaultAreas == null) || (defaultAreas.length == 0))
      return in;
    StringBuffer catString = new StringBuffer();
    String comma = "";
    ArrayList<String> defaults = new ArrayList<>();
    for (IData def : defaultAreas) {
      IDataMap m = new IDataMap(def);
      String name = m.getAsString("categoryName");
      boolean select = m.getAsBoolean("isSelected").booleanValue();
      if (select) {
        defaults.add(name);
      }
    }
    String[] categories = in.getAsStringArray("categories");
    // Leaves categories as sent when none were requested.
    if ((categories == null) || (categories.length == 0))
      return in;
    for (String cat : categories) {
      if (!defaults.contains(cat)) {
        throw new AdminAPIException("30.206", new Object[] { cat }, 400);
      }
      // comma starts empty and becomes "," after the first entry, so [A, C] becomes "A,C" with no
      // leading separator.
      catString.append(comma + cat);
      comma = ",";
    }

    // The array value is removed first, and a single string then takes its place under the same
    // key.
    in.remove("categories");
    in.put("categories", catString.toString());
    return in;
  }

  /**
   * Example: defaultAreas [A, B, C] with categories [B] gives securityCategories {A,false},
   * {B,true}, {C,false}, and both source keys are removed. If either array is missing or empty,
   * the raw fields are returned as they are.
   */
  private IDataMap processOutputCategories(IDataMap in)
    throws AdminAPIException
  {
    String[] defaultAreas = in.getAsStringArray("defaultAreas");

    if ((defaultAreas == null) || (defaultAreas.length == 0))
      return in;
    String[] categories = in.getAsStringArray("categories");
    if ((categories == null) || (categories.length == 0)) {
      return in;
    }
    // Copied into a list so each default area can be looked up with contains.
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
   * Copies every key of in into a fresh map, then writes each one into get, so values from in
   * replace same-named keys in get; get's IData is returned.
   */
  private IData fixUpdateIDataKeys(IDataMap get, IData in)
  {
    IDataMap out = new IDataMap();
    IDataCursor inCursor = in.getCursor();
    while (inCursor.next()) {
      String key = inCursor.getKey();
      out.put(key, inCursor.getValue());
    }
    inCursor.destroy();
    IData o = out.getIData();
    IDataCursor oCursor = o.getCursor();
    while (oCursor.next()) {
      String key = oCursor.getKey();
      Object value = oCursor.getValue();
      get.put(key, value);
    }
    oCursor.destroy();
    return get.getIData();
  }

  // The server and UM client loggers are not managed through this resource.
  private boolean isValidLogger(String name)
  {
    // Comparison is exact and case-sensitive, so a name such as "server logger" passes.
    return (!name.equals("SERVER")) && (!name.equals("Server Logger")) && (!name.equals("UM Client Logger"));
  }

  /**
   * Each field is checked only when present, and the first bad one throws. Flags must be "true" or
   * "false", counts must parse as non-negative longs, and queueType must be "um" or "lwq".
   */
  private void validateAuditLoggerPayload(IDataMap in)
    throws AdminAPIException
  {
    if (in.containsKey("isEnabled")) {
      validateBoolean("isEnabled", in.getAsString("isEnabled"));
    }
    if (in.containsKey("isLicensed")) {
      validateBoolean("isLicensed", in.getAsString("isLicensed"));
    }
    if (in.containsKey("isDatabase")) {
      validateBoolean("isDatabase", in.getAsString("isDatabase"));
    }
    if (in.containsKey("isAsynchronous")) {
      validateBoolean("isAsynchronous", in.getAsString("isAsynchronous"));
    }
    if (in.containsKey("isGuaranteed")) {
      validateBoolean("isGuaranteed", in.getAsString("isGuaranteed"));
    }
    if (in.containsKey("hasLevel")) {
      validateBoolean("hasLevel", in.getAsString("hasLevel"));
    }
    if (in.containsKey("hasSecurity")) {
      validateBoolean("hasSecurity", in.getAsString("hasSecurity"));
    }
    if (in.containsKey("hasMessaging")) {
      validateBoolean("hasMessaging", in.getAsString("hasMessaging"));
    }
    if (in.containsKey("canDisable")) {
      validateBoolean("canDisable", in.getAsString("canDisable"));
    }
    if (in.containsKey("isDBAllowed")) {
      validateBoolean("isDBAllowed", in.getAsString("isDBAllowed"));
    }
    if (in.containsKey("isFSAllowed")) {
      validateBoolean("isFSAllowed", in.getAsString("isFSAllowed"));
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
    // The match is case-sensitive, so "UM" is rejected with 30.205.
    if (in.containsKey("queueType")) {
      String type = in.getAsString("queueType");
      if ((!type.equals("um")) && (!type.equals("lwq")))
        throw new AdminAPIException("30.205", new Object[] { "queueType", type }, 400);
    }
  }

  /**
   * Returns the selected category names in list order; with no securityCategories key it returns
   * an empty array.
   */
  private String[] convertSecurityCategoriesToArray(IDataMap in)
    throws AdminAPIException
  {
    ArrayList<String> categories = new ArrayList<>();
    if (in.containsKey("securityCategories")) {
      IData[] cats = in.getAsIDataArray("securityCategories");
      for (IData d : cats) {
        IDataMap m = new IDataMap(d);
        String cat = m.getAsString("categoryName");
        boolean selected = m.getAsBoolean("isSelected").booleanValue();
        if (selected) categories.add(cat);
      }
    }
    return categories.toArray(new String[0]);
  }

  /**
   * Same selection, joined by commas: A and C selected gives "A,C", and none selected gives "".
   */
  private String convertSecurityCategoriesToString(IDataMap in)
    throws AdminAPIException
  {
    StringBuffer str = new StringBuffer();
    if (in.containsKey("securityCategories")) {
      IData[] cats = in.getAsIDataArray("securityCategories");
      String comma = "";
      for (IData d : cats) {
        IDataMap m = new IDataMap(d);
        String cat = m.getAsString("categoryName");
        boolean selected = m.getAsBoolean("isSelected").booleanValue();
        if (selected) {
          str.append(comma + cat);
          comma = ",";
        }
      }
    }
    return str.toString();
  }

  private void validateNumeric(String field, String value) throws AdminAPIException
  {
    try {
      // "0" is accepted. "-1" parses but throws 30.204 inside the try, and the catch throws the
      // same code again. Non-numbers and values beyond the long range fail to parse and also end
      // in 30.204.
      long num = Long.parseLong(value);
      if (num < 0L)
        throw new AdminAPIException("30.204", new Object[] { field, value }, 400);
    }
    catch (Exception e) {
      throw new AdminAPIException("30.204", new Object[] { field, value }, 400);
    }
  }

  private void validateBoolean(String field, String value) throws AdminAPIException
  {
    // Only lowercase literals are accepted, so "TRUE" or "1" fails with 30.203.
    if ((!value.equals("true")) && (!value.equals("false")))
      throw new AdminAPIException("30.203", new Object[] { field, value }, 400);
  }
}
