/*
 * Exposes admin REST operations on streaming event specifications by invoking services named under
 * the wm.server.streaming folder through Service.doInvoke, passing the request IData through
 * unchanged. Reads go through the getEventSourceReport service: its eventSourceDataList feeds both
 * list operations, and its eventSourceData feeds the single lookup. List entries become links or,
 * with expand, nested lookups. The all-sources listing expands each entry through the per-alias
 * listing, which in turn expands its entries through the single lookup. Failures inside each try
 * block are rethrown as AdminAPIException with status 400.
 */
package com.zallador.is.admin.res.messaging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

@Resource(name = "Streaming event specifications", tags = {"streaming", "event source streaming"})
public class StreamingSettingsEventSourceResource {

  // The service folder given as the first argument to every Service.doInvoke call in this
  // resource.
  private static final String IS_STREAMING_SETTINGS_CLASS = "wm.server.streaming";
  public static final String MESSAGE = "message";
  public static final String EVENT_SOURCES = "eventSources";
  public static final String EXPAND = "expand";
  public static final String ALIAS_NAME = "aliasName";
  public static final String REFERENCE_ID = "referenceId";

  @ResourceOperation(description = "Retrieves all streaming event specifications.", method = "GET", url = "/admin/streaming/eventSource", out = "com.zallador.is.admin.rec.messaging.StreamingEventSource")
  public IDataMap getAllEventSources(IDataMap in) throws AdminAPIException {

    boolean expand = in.getAsBoolean(EXPAND);

    try {

      // The report service receives the request unchanged, so any narrowing of the results comes
      // from what the input carries.
      IData[] eventSources = getEventSources(in);

      // Passing true makes each entry a per-alias link or a per-alias expansion.
      IData[] modifiedSourcesArr = createEventSourceListOutputArray(eventSources, expand, true);
      IDataMap output = new IDataMap();
      output.put(EVENT_SOURCES, modifiedSourcesArr);

      return output;
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  @ResourceOperation(description = "Retrieves all event specifications for a streaming connection alias.", method = "GET", url = "/admin/streaming/eventSource/{aliasName}", out = "com.zallador.is.admin.rec.messaging.StreamingEventSource")
  public IDataMap getEventSourcesForAConnectionAlias(IDataMap in) throws AdminAPIException {

    boolean expand = in.getAsBoolean(EXPAND);

    try {

      IData[] eventSources = getEventSources(in);

      // Passing false makes each entry an alias:referenceId link or a single-specification
      // expansion, and the result goes under a different output key than the all-sources listing.
      IData[] modifiedSourcesArr = createEventSourceListOutputArray(eventSources, expand, false);
      IDataMap output = new IDataMap();
      output.put("eventSourcesForAConnectionAlias", modifiedSourcesArr);

      return output;
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  @ResourceOperation(description = "Retrieves an event specification.", method = "GET", url = "/admin/streaming/eventSource/{aliasName}/{referenceId}", out = "com.zallador.is.admin.rec.messaging.StreamingEventSource")
  public IDataMap getAnEventSourceForAnAliasAndReference(IDataMap in) throws AdminAPIException {

    try {
      // Only the eventSourceData part of the report is returned for a single specification.
      return new IDataMap(getEventSourceReportResponse(in).getAsIData("eventSourceData"));
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  @ResourceOperation(description = "Creates an event specification.", method = "POST", url = "/admin/streaming/eventSource", in = "com.zallador.is.admin.rec.messaging.StreamingEventSourceIn", out = "com.zallador.is.admin.rec.messaging.StreamingEventSource")
  public IDataMap createEventSource(IDataMap in) throws AdminAPIException {

    String message = "";
    // Both values are required before invocation and serve only to format the 30.937 confirmation
    // message.
    String aliasName = AdminAPIUtils.getRequiredStrParam(in, ALIAS_NAME);
    String referenceId = AdminAPIUtils.getRequiredStrParam(in, REFERENCE_ID);

    try {
      Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "createEventSource", in.getIData());

      message = AdminAPIUtils.formatMessage("30.937", referenceId, aliasName);

    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
    return new IDataMap(new Object[][]{
        {MESSAGE, message}
    });
  }

  @ResourceOperation(description = "Deletes an event specification.", method = "DELETE", url = "/admin/streaming/eventSource/{delete_aliasName}/{delete_referenceId}")
  public IDataMap deleteEventSource(IDataMap in) throws AdminAPIException {

    try {
      // The request is passed as is, so the service reads whatever keys the URL placeholders
      // delete_aliasName and delete_referenceId produce.
      Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "deleteEventSource", in.getIData());
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }

    return new IDataMap();
  }

  @ResourceOperation(description = "Updates an event specification.", method = "PATCH", url= "/admin/streaming/eventSource/{aliasName}/{referenceId}", in ="com.zallador.is.admin.rec.messaging.StreamingEventSourceUpdatesIn", out ="com.zallador.is.admin.rec.messaging.StreamingEventSource")
  public IDataMap updateEventSourceFor(IDataMap in) throws AdminAPIException {

    String message = "";
    String reqConnectionAlias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_NAME);
    String reqReferenceId = AdminAPIUtils.getRequiredStrParam(in, REFERENCE_ID);

    try {

      // The update goes to the updateEventSourceFlat service with the whole request as input.
      Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "updateEventSourceFlat", in.getIData());
      message = AdminAPIUtils.formatMessage("30.938", reqReferenceId, reqConnectionAlias);
      return new IDataMap(new Object[][] {
          { MESSAGE, message }
      });
    }
    catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
    }
  }

  private IData[] getEventSources(IDataMap in) throws Exception {

    // Wraps the report's array under the eventSources key and reads it back through
    // getAsIDataArray.
    IDataMap eventSourcesMap = new IDataMap(EVENT_SOURCES, getEventSourceDataLists(getEventSourceReportResponse(in)));

    return eventSourcesMap.getAsIDataArray(EVENT_SOURCES);
  }

  private IData[] getEventSourceDataLists(IDataMap serviceResultMap) {
    return serviceResultMap.getAsIDataArray( "eventSourceDataList");
  }

  private IDataMap getEventSourceReportResponse(IDataMap in) throws Exception{
    return new IDataMap(Service.doInvoke(IS_STREAMING_SETTINGS_CLASS, "getEventSourceReport", in.getIData()));
  }

  // Walks the specifications in order. Because each entry produces one output item, several
  // specifications under the same alias produce repeated per-alias items in the all-sources
  // listing.
  private IData[] createEventSourceListOutputArray(IData[] eventSources, boolean expand, boolean isForAllEventSources) throws AdminAPIException {

    List<IData> newEventSource = new ArrayList<IData>();

    for (IData eventSource : eventSources) {

      IDataMap eventSourceMap = new IDataMap(eventSource);
      String aliasName = eventSourceMap.getAsNonEmptyString(ALIAS_NAME);
      String referenceId = eventSourceMap.getAsNonEmptyString(REFERENCE_ID);

      if (expand) {
        IDataMap expandedEventSource;

        if(isForAllEventSources){
        IData inData = IDataFactory.create(new Object[][] {
        { ALIAS_NAME, aliasName },
        { EXPAND, true } });
        // This expansion lists every specification of the alias, each of which is expanded again
        // through the single lookup because expand is set to true.
        expandedEventSource = getEventSourcesForAConnectionAlias(new IDataMap(inData));}
        else {
          IData inData = IDataFactory.create(new Object[][] {
          { ALIAS_NAME, aliasName },
          { REFERENCE_ID, referenceId },
          { EXPAND, true } });
          expandedEventSource = getAnEventSourceForAnAliasAndReference(new IDataMap(inData));
        }
        newEventSource.add(expandedEventSource.getIData());
      }
      else {
        IData eventSourceLink;
        if(isForAllEventSources){
          eventSourceLink = AdminAPIUtils.makeLink(aliasName, "admin",
          "streaming", "eventSource", aliasName);}
        else {
          // For example, alias "a1" with reference "r7" gives a link titled "a1:r7" over
          // admin/streaming/eventSource/a1/r7.
          eventSourceLink = AdminAPIUtils.makeLink(aliasName+":"+referenceId, "admin",
          "streaming", "eventSource", aliasName, referenceId);
        }

        newEventSource.add(eventSourceLink);
      }
    }

    // Sizing the array to the list lets toArray fill it and return that same array.
    IData[] eventSourceArray = new IData[newEventSource.size()];
    return newEventSource.toArray(eventSourceArray);
  }
}
