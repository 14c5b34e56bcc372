/*
 * Lazily creates one shared MonitorAPI and returns it as both the user and the admin interface.
 */
package com.zallador.is.monitor.api;

public class API {
  private static MonitorAPI me = null;

  private API() {}

  public static synchronized IMonitorAPI get() {
    if (me==null) me = new MonitorAPI();
    return me;
  }

  public static synchronized IMonitorAdminAPI getAdmin() {
    if (me==null) me = new MonitorAPI();
    return me;
  }
}
