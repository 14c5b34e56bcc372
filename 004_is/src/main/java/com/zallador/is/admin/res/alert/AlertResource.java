/*
 * Serves the alert admin operations declared by the @ResourceOperation annotations: channels,
 * severities, alert counts and lists, read/unread marking, alert emission, alert settings and
 * notifiers. Each operation checks or reshapes the request IDataMap and passes it to a service in
 * the pub.alert or pub.alert.notifier namespace through InvokeUtil.execute. It then trims or wraps
 * the service output for the response. Failures are logged with AdminAPILogUtil and rethrown as
 * AdminAPIException with an HTTP status: 400 for ids that do not parse and for checks made outside
 * the try blocks, 404 when the service message carries a known marker, otherwise 400 or 500
 * depending on the operation. The count and fetch operations share validateFields, which splits
 * comma-separated filters and nests them under a filter map; the instance holds no mutable state.
 */
package com.zallador.is.admin.res.alert;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.InvokeUtil;
import com.zallador.is.alert.AlertingFramework;
import com.zallador.is.alert.Channel;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.Strings;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

@Resource(name = "Alerts", tags = {"alerts"})
public class AlertResource
  extends BaseResource
{
  private static final String NAMESPACE_ALERT = "pub.alert";
  private static final String NAMESPACE_NOTIFIER = "pub.alert.notifier";
  private static final String ID = "id";
  private static final String CHANNEL_ID = "channelId";
  private static final String ALERT_ID = "alertId";
  private static final String PAGE_SIZE = "pageSize";
  private static final String PAGE_NUMBER = "pageNumber";
  private static final String ALERTS = "alerts";
  private static final String FLAG = "flag";
  private static final String ACTION = "action";
  private static final String NOTIFIERS = "notifiers";
  private static final String NOTIFIER_NAME = "notifierName";
  private static final String FILTER = "filter";
  private static final String SEVERITIES = "severities";
  private static final String START_TIME = "startTime";
  private static final String END_TIME = "endTime";
  private static final String CHANNEL_IDS = "channelIds";
  private static final String USER = "user";
  private static final String KEYWORD = "keyword";
  private static final String SORT_ORDER = "sortOrder";
  private static final String SORT_BY = "sortBy";
  private static final String CHANNELS = "channels";

  // Returns the output of the pub.alert channels service unchanged; any failure becomes a 500.
  @ResourceOperation(description = "Retrieves all channels in the system.", method = "GET", url = "/admin/alert/channels", out = "com.zallador.is.admin.rec.alert.Channels")
  public final IDataMap channels(IDataMap in) throws AdminAPIException {
    try { return InvokeUtil.execute("pub.alert", "channels"); }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Registers the channel, then reads it back by the returned channelId through getChannel, so the
  // response has the same shape as a GET on a single channel. The registerChannel output must
  // carry channelId, because getChannel parses that value as an int.
  @ResourceOperation(description = "Adds a channel in the system.", method = "POST", url = "/admin/alert/channels", in = "com.zallador.is.admin.rec.alert.ChannelIn", out = "com.zallador.is.admin.rec.alert.Channel")
  public final IDataMap addChannel(IDataMap in) throws AdminAPIException {
    validateInput(in);
    try {
      IDataMap outMap = InvokeUtil.execute("pub.alert", "registerChannel", in);
      // The new id is passed as a string under "id" because getChannel reads it with
      // getRequiredStrParam and parses it itself.
      IDataMap input = new IDataMap("id", outMap.getAsString("channelId"));
      return getChannel(input);
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // The path id is parsed before the try block, so a non-numeric value such as "abc" yields 400
  // instead of being wrapped as a 500.
  @ResourceOperation(description = "Deletes a channel in the system.", method = "DELETE", url = "/admin/alert/channels/{id}", out = "com.zallador.is.admin.rec.alert.Channels")
  public final IDataMap deleteChannel(IDataMap in) throws AdminAPIException {
    String idString = AdminAPIUtils.getRequiredStrParam(in, "id");
    int id;
    try {
      id = Integer.parseInt(idString);
    } catch (NumberFormatException e) { throw AdminAPIUtils.newAdminAPIException(e, 400, false); }

    try {
      IDataMap inMap = new IDataMap();
      // The service expects the numeric id under channelId, not under the path's id key.
      inMap.put("channelId", Integer.valueOf(id));
      IDataMap outMap = InvokeUtil.execute("pub.alert", "deregisterChannel", inMap);
      // An id key in the service output is dropped here, as in getChannel and patchChannel, so the
      // responses of the three operations match.
      outMap.remove("id");
      return outMap;
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Uses the same parse-then-call pattern as deleteChannel: "12" becomes channelId 12 for the
  // getChannel service, while "12a" fails parsing and returns 400. addChannel returns this
  // method's output, and patchChannel builds its update on it.
  @ResourceOperation(description = "Retrieves a channel in the system.", method = "GET", url = "/admin/alert/channels/{id}", out = "com.zallador.is.admin.rec.alert.Channel")
  public final IDataMap getChannel(IDataMap in) throws AdminAPIException {
    validateInput(in);
    String idString = AdminAPIUtils.getRequiredStrParam(in, "id");
    int id;
    try {
      id = Integer.parseInt(idString);
    } catch (NumberFormatException e) { throw AdminAPIUtils.newAdminAPIException(e, 400, false); }

    try {
      IDataMap map = new IDataMap();
      map.put("channelId", Integer.valueOf(id));
      IDataMap outMap = InvokeUtil.execute("pub.alert", "getChannel", map);
      outMap.remove("id");
      return outMap;
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Implements PATCH as read, merge, write: the current channel is fetched, request fields
  // overwrite it, and the full record goes to updateChannel. For example, a stored {name:"ops",
  // description:"old"} with request {id:"5", description:"new"} sends {name:"ops",
  // description:"new", id:5}, with the id as an Integer.
  @ResourceOperation(description = "Updates a channel in the system.", method = "PATCH", url = "/admin/alert/channels/{id}", in = "com.zallador.is.admin.rec.alert.ChannelPatchIn", out = "com.zallador.is.admin.rec.alert.Channel")
  public final IDataMap patchChannel(IDataMap in) throws AdminAPIException {
    String idString = AdminAPIUtils.getRequiredStrParam(in, "id");
    int id;
    try {
      id = Integer.parseInt(idString);
    } catch (NumberFormatException e) { throw AdminAPIUtils.newAdminAPIException(e, 400, false); }

    try {
      validateInput(in);
      // A channelId in the body is discarded, so the body cannot aim the update at a channel other
      // than the path id.
      in.remove("channelId");
      // Start from the current channel and overlay the supplied fields
      IDataMap getOutput = getChannel(new IDataMap(in));
      // Every remaining request key, including the string id, is copied over the fetched values.
      for (String key : in.keySet()) {
        getOutput.put(key, in.get(key));
      }
      // The string path id copied above is replaced with the parsed Integer that the update
      // service receives.
      getOutput.put("id", Integer.valueOf(id));
      IDataMap outMap = InvokeUtil.execute("pub.alert", "updateChannel", getOutput);
      outMap.remove("id");
      return outMap;
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Returns the output of the pub.alert severities service unchanged; failures become 500.
  @ResourceOperation(description = "Retrieves all severities in the system.", method = "GET", url = "/admin/alert/severities", out = "com.zallador.is.admin.rec.alert.Severities")
  public final IDataMap severities(IDataMap in) throws AdminAPIException {
    try { return InvokeUtil.execute("pub.alert", "severities"); }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Chooses the counting service from flag. "all" in any letter case calls countAll, and every
  // other value, including unread or no value, calls countUnread. Both services receive the map
  // built by validateFields, not the raw request.
  @ResourceOperation(description = "Retrieves a count of unread/all alerts.", method = "GET", url = "/admin/alert/count", out = "com.zallador.is.admin.rec.alert.AlertCountOut")
  @Parameters({@Parameter(description = "The flag used to determine if unread or all alerts are be counted.", name = "flag", defaultValue = "unread", values = {"unread", "all"})
  , @Parameter(description = "Notifier name of alerts to be counted.", name = "notifierName")
  , @Parameter(description = "Start Time (timestamp) of the alerts (in milliseconds).", name = "startTime", type = "long", defaultValue = "")
  , @Parameter(description = "End Time (timestamp) of the alerts (in milliseconds).", name = "endTime", type = "long", defaultValue = "")
  , @Parameter(description = "String array (comma-separated) of severity name of the alerts.", name = "severities", defaultValue = "")
  , @Parameter(description = "Integer array (comma-separated) of channel identifiers of the alerts.", name = "channelIds", defaultValue = "")
  , @Parameter(description = "User whom behalf of the alert was emitted.", name = "user", defaultValue = "")
  , @Parameter(description = "Keyword is used to search within the subject and/or content.", name = "keyword", defaultValue = "")})
  public final IDataMap count(IDataMap in) throws AdminAPIException {
    validateInput(in);
    // injectDefaultValues runs before flag is read, so flag is taken from the map as that call
    // leaves it.
    injectDefaultValues(in);

    String flag = in.getAsNonEmptyString("flag");

    try {
      // The filter parameters are reshaped here; a severity outside the framework's list raises an
      // AdminAPIException inside this try block.
      IDataMap input = validateFields(in);
      if ("all".equalsIgnoreCase(flag)) {
        return InvokeUtil.execute("pub.alert", "countAll", input);
      }
      return InvokeUtil.execute("pub.alert", "countUnread", input);
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Routes like count but adds paging and sorting: "all" in any case calls fetchAll, and anything
  // else calls fetchUnread. Only the alerts array of the service output is returned.
  @ResourceOperation(description = "Retrieves a list of unread/all alerts.", method = "GET", url = "/admin/alert", out = "com.zallador.is.admin.rec.alert.AlertsOut")
  @Parameters({@Parameter(description = "pageSize is used to calculate the limit from the offset.", name = "pageSize", defaultValue = "10")
  , @Parameter(description = "pageNumber is used to calculate the offset in conjunction with the pageSize.", name = "pageNumber", defaultValue = "0")
  , @Parameter(description = "The flag used to determine if unread or all alerts are be retrieved.", name = "flag", defaultValue = "unread", values = {"unread", "all"})
  , @Parameter(description = "sortOrder is used to sort the result.", name = "sortOrder", defaultValue = "DESC", values = {"ASC", "DESC"})
  , @Parameter(description = "sortBy is used to define the sorting by which column.", name = "sortBy", defaultValue = "timestamp", values = {"timestamp", "channel", "severity", "subject"})
  , @Parameter(description = "Notifier name of alerts to be fetched.", name = "notifierName")
  , @Parameter(description = "Start Time (timestamp) of the alerts (in milliseconds).", name = "startTime", type = "long")
  , @Parameter(description = "End Time (timestamp) of the alerts (in milliseconds).", name = "endTime", type = "long")
  , @Parameter(description = "String array (comma-separated) of severity name of the alerts.", name = "severities")
  , @Parameter(description = "Integer array (comma-separated) of channel identifiers of the alerts.", name = "channelIds")
  , @Parameter(description = "User whom behalf of the alert was emitted.", name = "user")
  , @Parameter(description = "Keyword is used to search within the subject and/or content.", name = "keyword")})
  public final IDataMap fetch(IDataMap in) throws AdminAPIException {
    validateInput(in);
    injectDefaultValues(in);

    // These calls are made only for their exceptions; the returned values are discarded, and
    // validateFields reads the parameters again. pageSize must be at least 1 and pageNumber at
    // least 0, so pageSize 0 or pageNumber -1 is rejected with 400 before any service call.
    getIntGreaterThan(in, "pageSize", 1);
    getIntGreaterThan(in, "pageNumber", 0);

    String flag = in.getAsNonEmptyString("flag");

    try {
      IDataMap input = validateFields(in);
      IDataMap output = null;

      if ("all".equalsIgnoreCase(flag)) {
        output = InvokeUtil.execute("pub.alert", "fetchAll", input);
      }
      else {

        output = InvokeUtil.execute("pub.alert", "fetchUnread", input);
      }

      // A missing alerts entry is replaced by an empty array, so the response always holds an
      // alerts array, possibly of length zero.
      IData[] alertsArray = output.getAsIDataArray("alerts");
      return new IDataMap("alerts", (alertsArray != null) ? alertsArray : new IData[0]);
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // PUT variant of mark with identical logic. The path id must be a positive long; action
  // markAsUnread in any case calls markAsUnread, and any other action calls markAsRead.
  @ResourceOperation(description = "Marks an alert as read/unread.", method = "PUT", url = "/admin/alert/id/{id}", out = "com.zallador.is.admin.rec.alert.UpdateCount", internal = true)
  @Parameters({@Parameter(description = "The action to be taken on the alert.", name = "action", defaultValue = "markAsRead", values = {"markAsRead", "markAsUnread"})
  , @Parameter(description = "Name of the notifier of the alert.", name = "notifierName")})
  public final IDataMap markPut(IDataMap in) throws AdminAPIException {
    validateInput(in);
    injectDefaultValues(in);

    // This check runs before the try block, so a missing, non-numeric or below-1 id yields its own
    // 400 instead of the catch block's status.
    Long id = getPositiveLong(in, "id");
    String action = in.getAsNonEmptyString("action");
    String notifierName = in.getAsString("notifierName");

    // The service takes the id under alertId; notifierName is added only when non-empty, so an
    // empty string never reaches the service.
    IDataMap input = new IDataMap("alertId", id);
    if (!Strings.isEmpty(notifierName)) {
      input.put("notifierName", notifierName);
    }

    try {
      if ("markAsUnread".equalsIgnoreCase(action)) {
        return InvokeUtil.execute("pub.alert", "markAsUnread", input);
      }

      return InvokeUtil.execute("pub.alert", "markAsRead", input);

    }
    catch (Exception e) {
      AdminAPILogUtil.error(e);
      // The status defaults to 500 and becomes 404 only when the exception message contains the
      // bracketed marker; a null message stays 500.
      int statusCode = 500;
      // ISS.0086.9505 signals that the alert was not found
      if (e.getMessage() != null && e.getMessage().contains("[ISS.0086.9505]")) {
        statusCode = 404;
      }
      throw AdminAPIUtils.newAdminAPIException(e, statusCode, true);
    }
  }

  // POST counterpart of markPut. For example, id "7" with action markAsUnread calls markAsUnread
  // with {alertId:7}, while id "0" fails the positive check with 400.
  @ResourceOperation(description = "Marks an alert as read/unread.", method = "POST", url = "/admin/alert/id/{id}", out = "com.zallador.is.admin.rec.alert.UpdateCount")
  @Parameters({@Parameter(description = "The action to be taken on the alert.", name = "action", defaultValue = "markAsRead", values = {"markAsRead", "markAsUnread"})
  , @Parameter(description = "Name of the notifier of the alert.", name = "notifierName")})
  public final IDataMap mark(IDataMap in) throws AdminAPIException {
    validateInput(in);
    injectDefaultValues(in);

    Long id = getPositiveLong(in, "id");
    String action = in.getAsNonEmptyString("action");
    String notifierName = in.getAsString("notifierName");

    IDataMap input = new IDataMap("alertId", id);
    if (!Strings.isEmpty(notifierName)) {
      input.put("notifierName", notifierName);
    }

    try {
      if ("markAsUnread".equalsIgnoreCase(action)) {
        return InvokeUtil.execute("pub.alert", "markAsUnread", input);
      }

      return InvokeUtil.execute("pub.alert", "markAsRead", input);

    }
    catch (Exception e) {
      AdminAPILogUtil.error(e);
      // Uses the same marker test as markPut, so the 404 applies to both the read and the unread
      // action.
      int statusCode = 500;
      if (e.getMessage() != null && e.getMessage().contains("[ISS.0086.9505]")) {
        statusCode = 404;
      }
      throw AdminAPIUtils.newAdminAPIException(e, statusCode, true);
    }
  }

  // Calls the markAllAsRead service with an empty map, or with only notifierName when one is
  // given; no other request keys are forwarded.
  @ResourceOperation(description = "Marks all the alerts as read.", method = "PUT", url = "/admin/alert", out = "com.zallador.is.admin.rec.alert.UpdateCount", internal = true)
  @Parameters({@Parameter(description = "The action to be taken on the alerts.", name = "action", defaultValue = "markAllAsRead", values = {"markAllAsRead"})
  , @Parameter(description = "Name of the notifier of the alert.", name = "notifierName")})
  public final IDataMap markAllAsRead(IDataMap in) throws AdminAPIException {
    validateInput(in);
    injectDefaultValues(in);

    try {
      String notifierName = in.getAsString("notifierName");
      IDataMap input = new IDataMap();
      if (!Strings.isEmpty(notifierName)) {
        input.put("notifierName", notifierName);
      }
      return InvokeUtil.execute("pub.alert", "markAllAsRead", input);
    }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Uses action to decide what a POST on /admin/alert does. Without an action, the whole request
  // map is emitted as an alert. With action markAllAsRead, it does the same work as markAllAsRead.
  @ResourceOperation(description = "Emits an alert.", method = "POST", url = "/admin/alert", out = "com.zallador.is.admin.rec.alert.AlertOut")
  @Parameters({@Parameter(description = "The action to be taken on the alerts.", name = "action", values = {"markAllAsRead"})
  , @Parameter(description = "Name of the notifier of the alert.", name = "notifierName")})
  public final IDataMap emit(IDataMap in) throws AdminAPIException {
    injectDefaultValues(in);
    try {
      String action = in.getAsString("action");
      if (Strings.isEmpty(action)) {

        // validateInput runs only on the emit path, after injectDefaultValues.
        validateInput(in);
        IDataMap out = InvokeUtil.execute("pub.alert", "emit", in);
        // The service returns the new alert's id under id; it is read as an Integer and returned
        // under alertId.
        return new IDataMap("alertId", out.getAsInteger("id"));
      }

      // This comparison is case-sensitive, unlike the other action checks in this class, so
      // "markallasread" falls through to the exception below.
      if ("markAllAsRead".equals(action)) {
        String notifierName = in.getAsString("notifierName");
        IDataMap input = new IDataMap();
        if (!Strings.isEmpty(notifierName)) {
          input.put("notifierName", notifierName);
        }
        return InvokeUtil.execute("pub.alert", "markAllAsRead", input);
      }

      throw new AdminAPIException("Invalid value for 'action'. Valid value is 'markAllAsRead'.", 400);

    }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true); }
  }

  // Ignores its argument and returns the output of the pub.alert getSettings service; setSettings
  // calls it both to merge and to read back.
  @ResourceOperation(description = "Get the alert settings.", method = "GET", url = "/admin/alert/settings", out = "com.zallador.is.admin.rec.alert.AlertSettings")
  public final IDataMap getSettings(IDataMap in) throws AdminAPIException {
    try {
      return InvokeUtil.execute("pub.alert", "getSettings");
    }
    catch (Exception e) {

      AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, 500, true);
    }
  }

  // Makes PATCH partial: the current settings fill in every key the request lacks, then the
  // complete map is saved and read back. For example, current {a:1, b:2} with request {b:3} sends
  // {b:3, a:1} to setSettings.
  @ResourceOperation(description = "Set the alert settings.", method = "PATCH", url = "/admin/alert/settings", in = "com.zallador.is.admin.rec.alert.AlertSettings", out = "com.zallador.is.admin.rec.alert.AlertSettings")
  public final IDataMap setSettings(IDataMap in) throws AdminAPIException {
    // This call runs outside the try block, so a failure reading the current settings surfaces as
    // getSettings' own 500.
    IDataMap settings = getSettings(in);
    // Keep current values for settings not supplied in the request
    Set<Map.Entry<String, Object>> untouchedSettings = (Set)settings.entrySet().stream()
      .filter(e -> !in.containsKey(e.getKey()))
      .collect(Collectors.toSet());
    // The merge writes into the request map itself, so validateInput below and the service both
    // see the full set of settings.
    untouchedSettings.forEach(e -> in.put(e.getKey(), e.getValue()));

    validateInput(in);

    try {
      InvokeUtil.execute("pub.alert", "setSettings", in);

      // The response is a fresh read rather than the setSettings output, so it shows what was
      // stored.
      return getSettings(in);
    }
    catch (Exception e) {
      AdminAPILogUtil.error(e);
      // A ServiceException from the service maps to 400, and any other exception maps to 500.
      throw AdminAPIUtils.newAdminAPIException(e, (e instanceof ServiceException) ? 400 : 500, true);
    }
  }

  // Passes the validated request to the notifier create service. It returns the service output's
  // IData, cloned with IDataUtil.clone and wrapped in a new IDataMap.
  @ResourceOperation(description = "Creates a notifier", method = "POST", url = "/admin/alert/notifier", in = "com.zallador.is.admin.rec.alert.NotifierIn", out = "com.zallador.is.admin.rec.alert.NotifierOut")
  public final IDataMap createNotifier(IDataMap in) throws AdminAPIException {
    validateInput(in);
    try { IDataMap out = InvokeUtil.execute("pub.alert.notifier", "create", in);
      return new IDataMap(IDataUtil.clone(out.getIData())); }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, (e instanceof ServiceException) ? 400 : 500, true); }
  }

  // Works like createNotifier but runs injectDefaultValues after validation. The request map,
  // including the name path parameter, goes to the update service as is.
  @ResourceOperation(description = "Updates a notifier", method = "PATCH", url = "/admin/alert/notifier/{name}", in = "com.zallador.is.admin.rec.alert.NotifierUpdateIn", out = "com.zallador.is.admin.rec.alert.NotifierOut")
  public final IDataMap updateNotifier(IDataMap in) throws AdminAPIException {
    validateInput(in);
    injectDefaultValues(in);
    try {
      IDataMap out = InvokeUtil.execute("pub.alert.notifier", "update", in);
      return new IDataMap(IDataUtil.clone(out.getIData())); }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, (e instanceof ServiceException) ? 400 : 500, true); }
  }

  // Skips validation, forwards the whole request map to the delete service and returns the cloned
  // output. A ServiceException gives 400, and other errors give 500.
  @ResourceOperation(description = "Deletes a notifier", method = "DELETE", url = "/admin/alert/notifier/{name}", out = "com.zallador.is.admin.rec.alert.NotifierOutMessage")
  public final IDataMap deleteNotifier(IDataMap in) throws AdminAPIException {
    try {
      IDataMap out = InvokeUtil.execute("pub.alert.notifier", "delete", in);
      return new IDataMap(IDataUtil.clone(out.getIData())); }
    catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, (e instanceof ServiceException) ? 400 : 500, true); }
  }

  // A null notifiers entry is replaced by an empty array, so the response always carries a
  // notifiers array.
  @ResourceOperation(description = "Lists All notifier", method = "GET", url = "/admin/alert/notifier", out = "com.zallador.is.admin.rec.alert.NotifiersOut")
  public final IDataMap listNotifier(IDataMap in) throws AdminAPIException {
    try {
      IDataMap output = InvokeUtil.execute("pub.alert.notifier", "list");
      IData[] notifiersArray = output.getAsIDataArray("notifiers");
      return new IDataMap("notifiers", (notifiersArray != null) ? notifiersArray : new IData[0]);
    } catch (Exception e) { AdminAPILogUtil.error(e);
      throw AdminAPIUtils.newAdminAPIException(e, (e instanceof ServiceException) ? 400 : 500, true); }
  }

  // Forwards only name. Action "enable" in any case calls enable, and every other value calls
  // disable. The 404 marker test matches the one in the alert mark operations.
  @ResourceOperation(description = "Marks an alert as read/unread.", method = "PUT", url = "/admin/alert/notifier/{name}", out = "com.zallador.is.admin.rec.alert.NotifierOutMessage", internal = true)
  @Parameter(description = "The action to be taken on the notifier.", name = "action", defaultValue = "enable", values = {"enable", "disable"})
  public final IDataMap notifierActionPut(IDataMap in) throws AdminAPIException {
    validateInput(in);
    String name = in.getAsString("name");
    String action = in.getAsNonEmptyString("action");

    IDataMap input = new IDataMap("name", name);

    try {
      if ("enable".equalsIgnoreCase(action)) {
        return InvokeUtil.execute("pub.alert.notifier", "enable", input);
      }

      return InvokeUtil.execute("pub.alert.notifier", "disable", input);
    } catch (Exception e) {
      AdminAPILogUtil.error(e);
      int statusCode = 500;
      if (e.getMessage() != null && e.getMessage().contains("[ISS.0086.9505]")) {
        statusCode = 404;
      }
      throw AdminAPIUtils.newAdminAPIException(e, statusCode, true);
    }
  }

  // POST counterpart of notifierActionPut with identical routing. For example, action "Enable" on
  // name "mail" calls enable with {name:"mail"}.
  @ResourceOperation(description = "Marks an alert as read/unread.", method = "POST", url = "/admin/alert/notifier/{name}", out = "com.zallador.is.admin.rec.alert.NotifierOutMessage")
  @Parameter(description = "The action to be taken on the notifier.", name = "action", defaultValue = "enable", values = {"enable", "disable"})
  public final IDataMap notifierAction(IDataMap in) throws AdminAPIException {
    validateInput(in);
    String name = in.getAsString("name");
    String action = in.getAsNonEmptyString("action");

    IDataMap input = new IDataMap("name", name);

    try {
      if ("enable".equalsIgnoreCase(action)) {
        return InvokeUtil.execute("pub.alert.notifier", "enable", input);
      }

      return InvokeUtil.execute("pub.alert.notifier", "disable", input);
    } catch (Exception e) {
      AdminAPILogUtil.error(e);
      int statusCode = 500;
      if (e.getMessage() != null && e.getMessage().contains("[ISS.0086.9505]")) {
        statusCode = 404;
      }
      throw AdminAPIUtils.newAdminAPIException(e, statusCode, true);
    }
  }

  // Splits on commas and parses each part, so "1,2,3" gives [1,2,3]; a blank or non-numeric part
  // throws NumberFormatException.
  public static int[] intArrayFromCSVs(String channelIds) {
    return Arrays.stream(channelIds.split(",")).mapToInt(Integer::parseInt).toArray();
  }

  // Runs three checks, each with its own message key and status 400: the key must be present, must
  // read as an Integer, and must be at least lowerBound. The comparison is "<", so lowerBound
  // itself passes: with lowerBound 1, the values 1 and 10 pass and 0 fails.
  private Integer getIntGreaterThan(IDataMap in, String paramName, int lowerBound) throws AdminAPIException {
    if (!in.containsKey(paramName)) {
      String msg = AdminAPIUtils.formatMessage("30.5", paramName);
      throw new AdminAPIException(msg, 400);
    }

    // A key that is present but that getAsInteger returns as null gets a different message from a
    // missing key.
    Integer value = in.getAsInteger(paramName);
    if (value == null) {
      String msg = AdminAPIUtils.formatMessage("30.169", paramName);
      throw new AdminAPIException(msg, 400);
    }

    if (value.intValue() < lowerBound) {
      String msg = AdminAPIUtils.formatMessage("30.170", paramName);
      throw new AdminAPIException(msg, 400);
    }

    return value;
  }

  // Follows the same three-step pattern as getIntGreaterThan for longs, with the floor fixed at 1:
  // "5" passes, while "0" and "-3" fail, each with status 400.
  private Long getPositiveLong(IDataMap in, String paramName) throws AdminAPIException {
    if (!in.containsKey(paramName)) {
      String msg = AdminAPIUtils.formatMessage("30.5", paramName);
      throw new AdminAPIException(msg, 400);
    }

    Long value = in.getAsLong(paramName);
    if (value == null) {
      String msg = AdminAPIUtils.formatMessage("30.290", paramName);
      throw new AdminAPIException(msg, 400);
    }

    if (value.longValue() < 1L) {
      String msg = AdminAPIUtils.formatMessage("30.422", paramName);
      throw new AdminAPIException(msg, 400);
    }

    return value;
  }

  // Builds the valid set from the values, not the keys, of the framework's severity map, and
  // matches entries by exact string equality. One unknown entry rejects the whole array, and the
  // message lists all valid names.
  private void validateSeverities(String[] severities, String paramName) throws AdminAPIException {
    Set<String> allSeverities = (Set)AlertingFramework.getInstance().getSeverities().entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet());
    boolean invalidSeverity = Arrays.<String>stream(severities).anyMatch(val -> !allSeverities.contains(val));
    if (invalidSeverity) {
      String msg = AdminAPIUtils.formatMessage("30.9997", paramName, allSeverities.toArray());
      throw new AdminAPIException(msg, 400);
    }
  }

  private void validateChannelIds(Integer[] channelIds, String paramName) throws AdminAPIException {
    Set<Integer> allChannels = (Set)AlertingFramework.getInstance().getChannels().stream().map(Channel::getId).collect(Collectors.toSet());
    boolean invalidSeverity = Arrays.<Integer>stream(channelIds).anyMatch(val -> !allChannels.contains(val));
    if (invalidSeverity) {
      String msg = AdminAPIUtils.formatMessage("30.9997", paramName, allChannels.toArray());
      throw new AdminAPIException(msg, 400);
    }
  }

  // Returns null for input that Strings.isEmpty reports as empty, so the caller's Optional stays
  // empty and the key is left out of the filter. Otherwise String.split drops trailing empty
  // parts: "a,b," gives ["a","b"], while "a,,b" keeps the empty middle entry.
  private String[] csvToStringArray(String value) {
    String[] strArray = null;
    if (!Strings.isEmpty(value)) {
      strArray = value.split(",");
    }

    return strArray;
  }

  // Follows the same null rule as csvToStringArray, then passes each part to Integer.valueOf.
  // "3,7" gives [3,7], while a part with spaces or letters, such as " 7", throws
  // NumberFormatException.
  private Integer[] csvToIntArray(String value) {
    Integer[] intArray = null;

    if (!Strings.isEmpty(value)) {
      String[] values = value.split(",");
      intArray = new Integer[values.length];
      for (int i = 0; i < values.length; i++) {
        intArray[i] = Integer.valueOf(values[i]);
      }
    }

    return intArray;
  }

  // Builds the service input from the request. The time range, severities, channelIds, user and
  // keyword go into a nested filter map, while sortOrder, sortBy, pageSize, pageNumber and
  // notifierName stay at the top level. Absent values are left out: severities "A,B" with keyword
  // "disk" give {filter:{severities:["A","B"], keyword:"disk"}} plus any paging and sort keys.
  private IDataMap validateFields(IDataMap in) throws AdminAPIException {
    IDataMap inMap = new IDataMap();
    IDataMap filterMap = new IDataMap();

    Optional<Long> startTime = Optional.ofNullable(in.getAsLong("startTime"));
    Optional<Long> endTime = Optional.ofNullable(in.getAsLong("endTime"));
    Optional<String[]> severities = Optional.ofNullable(csvToStringArray(in.getAsString("severities")));
    Optional<Integer[]> channelIds = Optional.ofNullable(csvToIntArray(in.getAsString("channelIds")));
    Optional<String> user = Optional.ofNullable(in.getAsString("user"));
    Optional<String> keyword = Optional.ofNullable(in.getAsString("keyword"));

    AlertingFramework framework = AlertingFramework.getInstance();
    Set<Integer> allChannels = (Set)framework.getChannels().stream().map(Channel::getId).collect(Collectors.toSet());
    Set<String> allSeverities = (Set)framework.getSeverities().entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet());

    if (startTime.isPresent()) {
      filterMap.put("startTime", startTime.get());
    }

    if (endTime.isPresent()) {
      filterMap.put("endTime", endTime.get());
    }

    if (severities.isPresent()) {
      // Severities are checked against the framework before they are added; one unknown name
      // aborts the whole request.
      validateSeverities(severities.get(), "severities");
      filterMap.put("severities", severities.get());
    }

    if (channelIds.isPresent()) {

      filterMap.put("channelIds", channelIds.get());
    }

    if (user.isPresent()) {
      filterMap.put("user", user.get());
    }

    if (keyword.isPresent()) {
      filterMap.put("keyword", keyword.get());
    }

    // The filter entry is always present, as an empty IData when no filter parameter was given.
    inMap.put("filter", filterMap.getIData());

    Optional<String> sortOrder = Optional.ofNullable(in.getAsString("sortOrder"));
    Optional<String> sortBy = Optional.ofNullable(in.getAsString("sortBy"));
    Optional<Integer> pageSize = Optional.ofNullable(in.getAsInteger("pageSize"));
    Optional<Integer> pageNum = Optional.ofNullable(in.getAsInteger("pageNumber"));
    Optional<String> notifierName = Optional.ofNullable(in.getAsString("notifierName"));

    if (sortOrder.isPresent()) {
      inMap.put("sortOrder", sortOrder.get());
    }

    if (sortBy.isPresent()) {
      inMap.put("sortBy", sortBy.get());
    }

    if (pageSize.isPresent()) {
      inMap.put("pageSize", pageSize.get());
    }

    if (pageNum.isPresent()) {
      inMap.put("pageNumber", pageNum.get());
    }

    if (notifierName.isPresent()) {
      inMap.put("notifierName", notifierName.get());
    }

    return inMap;
  }
}
