/*
 * Implements the core server admin endpoints by calling built-in server services through
 * Service.doInvoke and reshaping their IData results. The GET operation assembles an about report
 * from four services. The POST operation checks an action and then calls shutdown or switches
 * quiesce mode. Other operations list installed updates per package, return a diagnostic archive,
 * and look up environment variables and extended settings. The class has no instance state; only
 * string constants are shared.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.CamelCaser;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;

@Resource(name = "Server")
public class ServerResource {
  /**
   * Service folder names passed as the first argument of every Service.doInvoke call in this
   * class, except the packages and quiesce calls.
   */
  private static final String QUERY_FLDR = "wm.server.query";
  private static final String ADMIN_FLDR = "wm.server.admin";

  /**
   * Accepted values of the POST "when" parameter, matched without regard to case.
   */
  private static final String AFTER_SERVICES_END = "afterServicesEnd";
  private static final String AFTER_SESSIONS_END = "afterSessionsEnd";
  private static final String IMMEDIATELY = "immediately";
  /**
   * A parameter name may carry a companion entry under the same name plus "List", for example
   * env_key[]List. getStringArray prefers that entry when it holds a String[].
   */
  private static final String ENV_KEYS = "env_key[]";
  private static final String WATT_KEYS = "watt_key[]";
  private static final String LIST_SUFFIX = "List";
  private static final String ENV_KEYS_LIST = ENV_KEYS + LIST_SUFFIX;
  private static final String WATT_KEYS_LIST = WATT_KEYS + LIST_SUFFIX;

  @ResourceOperation(description = "Retrieves information about the server.", method = "GET", url = "/admin/server", out = "com.zallador.is.admin.rec.server.ServerAbout")
  public IDataMap get(IDataMap in) throws AdminAPIException {
    try {
      // This first call gets an empty input. The map it returns becomes the response, and the
      // later values are added to it.
      IData out = Service.doInvoke(QUERY_FLDR, "getServerInstanceName", IDataFactory.create());
      IDataMap outMap = new IDataMap(out);
      // pass in parameter to indicate API call
      in.put("apiReq", true);
      // The apiReq flag stays in the caller's map, so this call and every later invoke in this
      // method, all of which reuse in, receive it.
      IData result = Service.doInvoke(QUERY_FLDR + ".adminui", "getSystemAttributes", in.getIData());
      IDataMap resultMap = new IDataMap(result);

      // set resultMap value into output
      outMap.put("version", resultMap.getAsString("version"));
      outMap.put("build", resultMap.getAsString("build"));
      // The response key clustered is read from clusterAware in the service result.
      outMap.put("clustered", resultMap.getAsBoolean("clusterAware"));
      // if property is true then remove the runtime environment related properties from
      // serverAbout output
      boolean hideEnv = Config.getBooleanProperty(false, "watt.server.hideRuntimeEnvironment");

      // Set watt.server.hideRuntimeEnvironment to true to leave systemAttrs out of the response
      // entirely; when the property is absent it counts as false.
      if (!hideEnv) {
        // get system attributes
        IDataMap sysattrs = resultMap.getAsIDataMap("sysattr");
        // replace the HTML line breaks in the classpaths with the path separator
        formatClasspaths(sysattrs);

        // The Packages/Updates entry is replaced by links to the updates and diagnostics endpoints
        // of this API.
        sysattrs.remove("Packages/Updates");
        sysattrs.put("updates", AdminAPIUtils.makeURL("admin", "server", "updates"));
        sysattrs.put("diagnostics", AdminAPIUtils.makeURL("admin", "server", "diagnostics"));

        // camel case
        outMap.put("systemAttrs", CamelCaser.convertKeys(sysattrs, " "));
      }

      // In this block, keys are converted using a dot separator, passed as the escaped pattern
      // \\., while the system attributes above use a single space.
      result = Service.doInvoke(QUERY_FLDR, "getSystemInfoAsIData", in.getIData());
      resultMap = new IDataMap(result);
      // get system info
      IDataMap sysinfo = resultMap.getAsIDataMap("systemInfo");
      // camel case
      outMap.put("systemInfo", CamelCaser.convertKeys(sysinfo, "\\."));

      // The security providers array is copied as returned, without key conversion.
      result = Service.doInvoke(QUERY_FLDR, "getSecurityProviders", in.getIData());
      resultMap = new IDataMap(result);
      // set security providers value into output
      outMap.put("securityProviders", resultMap.getAsIDataArray("provider"));

      // Determine if there are restart needed reasons to display and what they are
      result = Service.doInvoke(ADMIN_FLDR, "isRestartNeeded", in.getIData());
      // Only the two restart fields are copied into a nested restartStatus map, and anything else
      // isRestartNeeded returns is dropped.
      resultMap = new IDataMap(result);
      IDataMap restartStatus = new IDataMap();
      restartStatus.put("restartNeeded", resultMap.get("restartNeeded"));
      restartStatus.put("restartReasons", resultMap.get("restartReasons"));
      outMap.put("restartStatus", restartStatus);

      return outMap;
    } catch (Exception e) {
      // Clear the request data on error
      in.clear();
      // Any failure of the steps above wipes the caller's map before the exception is wrapped.
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  @ResourceOperation(description = "Returns a diagnostic archive as a ZIP attachment.", method = "GET", url = "/admin/server/diagnostics")
  public IDataMap getDiagnostics(IDataMap in) throws AdminAPIException {
    try {
      // Calls getDiagnosticData with empty input and ignores the request parameters.
      IData response = Service.doInvoke(ADMIN_FLDR, "getDiagnosticData", IDataFactory.create());
      return new IDataMap(response);
    } catch (Exception e) {
      in.clear();
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  @ResourceOperation(description = "Performs administrative actions on the server.", method = "POST", url = "/admin/server")
  @Parameters({
      @Parameter(name = "action", description = "Action to take on an Integration Server instance.", required = true, values = { "stop",
          "restart", "restartQuiesce", "quiesce", "exitQuiesce" }),
      @Parameter(name = "force", description = "When true, performs action immediately even if there are active sessions.", type = "boolean"),
      @Parameter(name = "timeoutMinutes", description = "When force is false, performs action when all active sessions have ended or after this interval, whichever comes first. timeoutMinutes defaults to the watt.server.clientTimeout value.", type = "int"),
      @Parameter(name = "when", description = "When to perform the server action.", type = "string", values = { IMMEDIATELY, AFTER_SESSIONS_END,
          AFTER_SERVICES_END }),
      @Parameter(name = "abort", description = "Whether the server action is aborted when timeout elapses. Set to true to abort the server action, false to continue. The abort parameter is only valid if the when field is set to afterServicesEnd.", type = "boolean"),
  })
  public IDataMap post(IDataMap in) throws AdminAPIException {
    String action = AdminAPIUtils.getRequiredStrParam(in, "action");
    // Any action outside the five listed is rejected with HTTP 400 and message code 30.220, which
    // receives the parameter name, the bad value and the allowed values.
    if (!action.equals("stop") && !action.equals("restart") && !action.equals("restartQuiesce") && !action.equals("quiesce")
        && !action.equals("exitQuiesce"))
      throw new AdminAPIException("30.220", new Object[] { "action", action, "stop", "restart", "restartQuiesce", "quiesce", "exitQuiesce" }, HttpURLConnection.HTTP_BAD_REQUEST);

    // stop, restart and restartQuiesce all go through the shutdown service. For example,
    // restartQuiesce sets stop, bounce "yes" and quiesce "true", while plain stop sets bounce "no"
    // and quiesce "false".
    boolean stop = action.equals("stop") || action.equals("restart") || action.equals("restartQuiesce");
    boolean enterQuiesce = action.equals("quiesce");
    boolean exitQuiesce = action.equals("exitQuiesce");

    String bounce = action.equals("restart") || action.equals("restartQuiesce") ? "yes" : "no";
    String quiesce = action.equals("restartQuiesce") ? "true" : "false";
    // The default "null" is a literal string. It matches none of the three values, so a missing
    // "when" falls through to the force check below.
    String when = in.getAsString("when", "null");
    if (!when.equalsIgnoreCase(IMMEDIATELY) && !when.equalsIgnoreCase(AFTER_SESSIONS_END) && !when.equalsIgnoreCase(AFTER_SERVICES_END)) {
      // An unrecognised or missing "when" becomes immediately if force is true, and
      // afterSessionsEnd otherwise. A recognised value keeps the case the caller sent.
      when = in.getAsBoolean("force") ? IMMEDIATELY : AFTER_SESSIONS_END;
    }
    boolean abort = in.getAsBoolean("abort");

    // -1 means "not supplied", and then no timeout key is sent. A value of 0 counts as supplied,
    // since the check is mins > -1.
    int mins = in.getAsInteger("timeoutMinutes", -1);

    IData svcIn;
    if (mins > -1) {
      // The timeout key depends on the mode. With when=afterServicesEnd and timeoutMinutes=5 the
      // service receives timeoutServices=5; any other mode receives timeout=5.
      if (when.equalsIgnoreCase(AFTER_SERVICES_END)) {
        svcIn = IDataFactory.create(new Object[][] { { "bounce", bounce }, { "timeoutServices", mins }, { "quiesce", quiesce },
            { "when", when }, { "abort", abort } });
      } else {
        svcIn = IDataFactory.create(new Object[][] { { "bounce", bounce }, { "timeout", mins }, { "quiesce", quiesce }, { "when", when },
            { "abort", abort } });
      }
    } else {
      svcIn = IDataFactory.create(new Object[][] { { "bounce", bounce }, { "quiesce", quiesce }, { "when", when }, { "abort", abort } });
    }

    IDataMap out = new IDataMap();
    try {
      // svcIn is only used on this path. Quiesce and exit-quiesce call their own services with
      // empty input.
      if (stop) {
        IData result = Service.doInvoke(ADMIN_FLDR, "shutdown", svcIn);
        IDataMap resultMap = new IDataMap(result);
        // Only a message field is copied from the shutdown result. An empty map is returned when
        // there is none.
        if (resultMap.containsKey("message")) {
          out.put("message", resultMap.getAsString("message"));
        }
      } else if (enterQuiesce) {
        out = enterQuiesce();
      } else if (exitQuiesce) {
        out = exitQuiesce();
      }
      return out;
    } catch (Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  /**
   * Calls setQuiesceMode and treats status "0" as success, copying a message and any non-empty
   * report. Any other status ends in an HTTP 400 exception.
   */
  private IDataMap enterQuiesce() throws Exception {
    IData result = Service.doInvoke("wm.server.quiesce", "setQuiesceMode", IDataFactory.create());
    IDataMap resultMap = new IDataMap(result);
    String status = resultMap.getAsNonEmptyString("status");
    String message = resultMap.getAsNonEmptyString("message");
    IData[] report = resultMap.getAsIDataArray("report");
    IDataMap out = new IDataMap();
    if ("0".equals(status)) {
      if (message != null) {
        out.put("message", message);
      }
      if (report != null && report.length > 0) {
        out.put("report", report);
      }
      return out;
    }
    // When the service gives no usable message, or gives the message "INVALID", the exception text
    // is built from five formatted messages, 30.229 to 30.233, joined by newlines.
    if (message == null || message.equals("INVALID")) {
      StringBuilder msg = new StringBuilder();
      msg.append(AdminAPIUtils.formatMessage("30.229")).append('\n');
      msg.append(AdminAPIUtils.formatMessage("30.230")).append('\n');
      msg.append(AdminAPIUtils.formatMessage("30.231")).append('\n');
      msg.append(AdminAPIUtils.formatMessage("30.232")).append('\n');
      msg.append(AdminAPIUtils.formatMessage("30.233"));

      throw new AdminAPIException(msg.toString(), HttpURLConnection.HTTP_BAD_REQUEST);
    }
    throw new AdminAPIException(message, HttpURLConnection.HTTP_BAD_REQUEST);
  }

  /**
   * Mirrors enterQuiesce with setActiveMode. On failure without a message, the fallback is the
   * single formatted message 30.234.
   */
  private IDataMap exitQuiesce() throws Exception {
    IData result = Service.doInvoke("wm.server.quiesce", "setActiveMode", IDataFactory.create());
    IDataMap resultMap = new IDataMap(result);
    String status = resultMap.getAsNonEmptyString("status");
    String message = resultMap.getAsNonEmptyString("message");
    IData[] report = resultMap.getAsIDataArray("report");
    IDataMap out = new IDataMap();
    if ("0".equals(status)) {
      if (report != null && report.length > 0) {
        out.put("report", report);
      }
      if (message != null) {
        out.put("message", message);
      }
      return out;
    }
    if (message == null) {
      message = AdminAPIUtils.formatMessage("30.234");
    }
    throw new AdminAPIException(message, HttpURLConnection.HTTP_BAD_REQUEST);
  }

  @ResourceOperation(description = "Retrieves information about fixes installed on the server.", method = "GET", url = "/admin/server/updates", out = "com.zallador.is.admin.rec.server.ServerUpdates")
  public IDataMap getUpdates(IDataMap in) throws AdminAPIException {
    IDataMap out = new IDataMap();
    try {
      // This call goes to the query folder itself rather than to its adminui subfolder, and it
      // receives the caller's map without an apiReq flag.
      IData result = Service.doInvoke(QUERY_FLDR, "getSystemAttributes", in.getIData());
      IDataMap resultMap = new IDataMap(result);
      // set server patches to output
      String[] serverPatches = resultMap.getAsStringArray("patches");
      out.put("serverUpdates", serverPatches);
      // add the patch information for package
      IData[] pkgPatches = getPackagePatches();
      out.put("packageUpdates", pkgPatches);
      return out;
    } catch (Exception e) {
      // Unlike the other operations, failures here are reported as HTTP 500 with a fixed text.
      throw new AdminAPIException("Error retrieving server updates", 500, null, e);
    }
  }

  private IData[] getPackagePatches() throws Exception {
    // first get the package list
    IData result = Service.doInvoke("wm.server.packages", "packageList", IDataFactory.create());
    IDataMap resultMap = new IDataMap(result);
    IData[] pkgs = resultMap.getAsIDataArray("packages");

    // for each package - get the package name and then obtain
    // patch information for it
    IData[] outPkgs = new IData[pkgs.length];
    // outPkgs has exactly as many slots as the package list. A package entry without a name leaves
    // its slot null, so indexes stay aligned with the package list.
    for (int i = 0; i < pkgs.length; i++) {
      IDataCursor cur = pkgs[i].getCursor();
      // Each cursor is destroyed after use, whether or not name was found.
      if (cur.first("name")) {
        String pkgName = (String) cur.getValue();
        outPkgs[i] = getOnePackagesPatches(pkgName);
      }
      cur.destroy();
    }
    return outPkgs;
  }

  /**
   * Builds one entry with packageName and the names from the package's patchlist. A patch without
   * a name leaves a null at its index.
   */
  private IData getOnePackagesPatches(String pkgName) throws Exception {
    // wm.server.packages:packageInfo expects package to be in service input
    IData in = IDataFactory.create(new Object[][] { { "package", pkgName } });

    IData result = Service.doInvoke("wm.server.packages", "packageInfo", in);
    IDataMap resultMap = new IDataMap(result);
    String[] patchNames = null;
    IData[] patches = resultMap.getAsIDataArray("patchlist");
    if (patches != null) {
      patchNames = new String[patches.length];
      for (int i = 0; i < patches.length; i++) {
        IDataCursor cur = patches[i].getCursor();
        if (cur.first("name")) {
          patchNames[i] = (String) cur.getValue();
        }
        cur.destroy();
      }
    }
    // When packageInfo returns no patchlist, patchNames stays null.
    IData out = IDataFactory.create(new Object[][] { { "packageName", pkgName }, { "packageUpdates", patchNames } });
    // if were NOT able to get the patches for the package - say its NULL for now
    if (patchNames == null) {
      // In that case the null packageUpdates value is written again through a cursor, placed after
      // the cursor's starting position.
      IDataCursor cur = out.getCursor();
      cur.insertAfter("packageUpdates", null);
      cur.destroy();
    }

    return out;
  }

  /*
   * Replace the HTML line breaks in the classpaths with the path separator.
   */
  private void formatClasspaths(IDataMap sysattrs) {
    String cp = sysattrs.getAsNonEmptyString("Java Classpath");

    // Rewrites, for example, a<br>b into a:b on Unix or a;b on Windows, since File.pathSeparator
    // follows the running platform.
    cp = cp.replace("<br>", File.pathSeparator);

    sysattrs.put("Java Classpath", cp);

    // The Server Classpath entry goes through the same replacement.
    cp = sysattrs.getAsNonEmptyString("Server Classpath");

    cp = cp.replace("<br>", File.pathSeparator);
    sysattrs.put("Server Classpath", cp);

  }

  /**
   * Gets the value for specified environment keys and watt keys
   * 
   * If specified keys are not available then returns all environment values
   */
  @ResourceOperation(description = "Gets the specified environment variables and extended settings.", method = "GET", url = "/admin/server/env", internal = true)
  public IDataMap environment(IDataMap input) throws AdminAPIException {

    try {

      // Each key set comes from the list entry if it is a String[], or otherwise from the single
      // named value wrapped in a one-element array.
      String[] envKeys = getStringArray(input, ENV_KEYS, ENV_KEYS_LIST);
      String[] wattKeys = getStringArray(input, WATT_KEYS, WATT_KEYS_LIST);
      // A key set counts as valid only when it is non-null and has at least one element. When
      // neither set is valid, the whole process environment is returned.
      boolean validEnv = isValidKey(envKeys);
      boolean validWatt = isValidKey(wattKeys);
      // If specified keys are not available
      if (!validWatt && !validEnv) {
        // then returns all environment values
        return new IDataMap(System.getenv());
      } else {
        IDataMap result = new IDataMap();
        if (validWatt) {
          ExtendedSettingResource settings = new ExtendedSettingResource();
          // The extended settings map is obtained by passing the whole input to
          // ExtendedSettingResource.getSetting.
          Map settingMap = settings.getSetting(input);
          setKeyValuePairs(wattKeys, settingMap, result);
        }

        // Environment keys are written after extended-setting keys, so a name in both lists ends
        // with the environment value.
        if (validEnv) {
          Map<String, String> envMap = System.getenv();
          setKeyValuePairs(envKeys, envMap, result);
        }

        return result;
      }

    } catch (Exception e) {
      // Every failure is reported as HTTP 400 carrying the exception's localized message.
      throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
    }

  }

  /**
   * Sets the list of keys and its corresponding values to result idatamap
   */
  private void setKeyValuePairs(String[] keys, Map valueMap, IDataMap result) {
    // A key missing from valueMap is still added, with a null value, so each requested key appears
    // in the result.
    Arrays.stream(keys).forEach(key -> {
      Object value = valueMap.get(key);
      result.put(key, value);
    });
  }

  /**
   * Check if the array is non-null and non-empty
   */
  private boolean isValidKey(String[] value) {
    return value != null && value.length > 0;
  }

  /**
   * Get the array of values from input idata object
   */
  private String[] getStringArray(IDataMap input, String name, String listName) {
    String parameter = null;
    parameter = input.getAsString(name);
    if (parameter != null) {
      Object stringArray = input.get(listName);
      // The list entry is only used when its value is a String[]. Any other type falls back to the
      // single value, for example env_key[]=PATH giving {"PATH"}. Without the single value the
      // list is never consulted and null is returned.
      if (stringArray instanceof String[]) {
        return (String[]) stringArray;
      } else {
        String[] array = { parameter };
        return array;
      }
    }
    return null;
  }

}
