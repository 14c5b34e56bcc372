/*
 * Runs a configured custom gateway filter against one request. The response is first set to 403
 * with the rule's error message. The request headers and a cloned payload stream are then passed
 * to a named service, which runs as a chosen user. The internal request headers are rewritten from
 * the requestHeaders the service returns. A false forwardRequest in the output routes the filter
 * to its error handling. Callers share the one instance from getInstance.
 */
package com.zallador.is.enterprisegateway.processors;

import com.zallador.is.enterprisegateway.EnterpriseGatewayUtil;
import com.zallador.is.enterprisegateway.alert.EnterpriseGatewayAlert;
import com.zallador.is.enterprisegateway.filters.CustomFilter;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayException;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayFilter;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayFilterProcessor;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.net.HttpHeader;
import com.wm.util.JournalLogger;
import com.wm.util.i18n.MessageFormatter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CustomFilterProcessor
  implements EnterpriseGatewayFilterProcessor
{
  private static CustomFilterProcessor instance = new CustomFilterProcessor();

  private static final String FORWARD_REQUEST = "forwardRequest";
  private static final String CUSTOM_HEADERS = "CustomHeaders";
  private static final String CUSTOM_HEADER_KEY = "name";
  private static final String CUSTOM_HEADER_VALUE = "value";
  private static final String REQUEST_HEADERS = "requestHeaders";
  private static final String CUSTOM_FILTER_SPEC = "pub.security.enterpriseGateway:customFilterSpec";
  private static final String PAYLOAD = "payload";

  public static CustomFilterProcessor getInstance()
  {
    return instance;
  }

  public void processFilter(HTTPState httpState, EnterpriseGatewayFilter filter, EnterpriseGatewayAlert alertConfig, HttpHeader internalRequestHeader)
    throws EnterpriseGatewayException
  {
    if (JournalLogger.isLogEnabled(149, 5)) {
      JournalLogger.logDebugPlus(4, 149, new Object[] { filter.getName() });
    }

    // Set before anything else, so any exception thrown below leaves the response as 403 with the
    // rule's message.
    httpState.setResponse(403, filter.getParentRule().getErrorMessage());
    

    CustomFilter customFilter = (CustomFilter)filter;
    String svcName = customFilter.getCustomServiceName();
    String runAsUser = customFilter.getRunAsUser();
    IData svcOutput = null;

    // Captured before the service runs; updateRequestHeader removes each name the service writes
    // back and clears every name still left in it.
    Set<String> keyset = internalRequestHeader.getFieldsMap().keySet();
    try {
      EnterpriseGatewayUtil.validateCustomService(svcName);
      IDataMap map = new IDataMap();
      map.put("requestHeaders", getRequestHeaders(internalRequestHeader));
      map.put("payload", httpState.getInStream().getClonedStream(-1L));
      svcOutput = invokeService(svcName, map.getIData(), runAsUser, httpState);
    } catch (Exception e) {
      JournalLogger.logError(41, 149, new Object[] { filter.getParentRule().getName(), svcName, runAsUser, 
        e.getMessage() });
      Server.logError(e);
      throw new EnterpriseGatewayException(e);
    }
    updateRequestHeader(internalRequestHeader, svcOutput, keyset);

    IDataCursor cursor = svcOutput.getCursor();
    boolean forwardRequest = IDataUtil.getBoolean(cursor, "forwardRequest");

    // Only a false flag reaches processError; otherwise the method returns and the request
    // continues with the rewritten headers.
    if (!forwardRequest)
    {
      String failureMessage =  MessageFormatter.format(BundleUtil.getString(bundle, "149.38"));
      EnterpriseGatewayUtil.processError(customFilter, failureMessage, alertConfig);
    }
  }

  private IData invokeService(String service, IData input, String runAsUser, HTTPState httpState)
    throws Exception
  {
    EnterpriseGatewayUtil.validateRunAsUser(runAsUser, service);

    // A fresh InvokeState that carries over only the protocol info means the run-as user is set on
    // that state, not the caller's; the finally block restores the original even when the invoke
    // throws.
    InvokeState originalState = InvokeState.getCurrentState();
    InvokeState state = InvokeState.create();
    state.setProtocolInfoIf(InvokeState.getCurrentState().getProtocolInfoIf());

    InvokeState.setCurrentState(state);

    try {
      InvokeState.setCurrentUser(getUser(runAsUser));

      return Service.doInvoke(NSName.create(service), input);
    } finally {
      InvokeState.setCurrentState(originalState);
    }
  }

  /**
   * A null run-as user falls back to "Administrator".
   */
  User getUser(String userName) {
    if (userName == null) {
      userName = "Administrator";
    }
    return UserManager.getUser(userName);
  }

  /**
   * Input fields of the customFilterSpec service's first record decide the shape: a header whose
   * name matches a field (other than CustomHeaders) becomes a top-level string and is removed from
   * the map, and every header left becomes a name/value entry. Example: headers Host and X-Id with
   * a spec field Host give {Host, CustomHeaders:[{name:X-Id, value}]}.
   */
  private IData getRequestHeaders(HttpHeader internalRequestHeader)
  {
    Map<String,String> headerMap = internalRequestHeader.getFieldsMap();
    IDataMap outputMap = new IDataMap();
    NSNode node = Namespace.current().getNode("pub.security.enterpriseGateway:customFilterSpec");
    NSField nsfield = ((NSService)node).getSignature().getInput().getField(0);
    NSField[] fields = ((NSRecord)nsfield).getFields();
    for (NSField field : fields) {
      String name = field.getDisplayName();
      if ((!name.equals("CustomHeaders")) && 
        (headerMap.get(name) != null)) {
        outputMap.put(name, headerMap.get(name));
        headerMap.remove(name);
      }

    }

    Set<String> keyset = headerMap.keySet();
    // Sized to the headers left after the named fields were taken out, so the loop fills each slot
    // exactly once.
    IData[] cHeaders = new IData[keyset.size()];
    Iterator iterator =keyset.iterator();

    int index = 0;
    IDataMap map = null;
    while (iterator.hasNext()) {
      map = new IDataMap();
      String key = (String)iterator.next();
      map.put("name", key);
      map.put("value", headerMap.get(key));
      cHeaders[(index++)] = map.getIData();
    }

    outputMap.put("CustomHeaders", cHeaders);

    return outputMap.getIData();
  }

  /**
   * Each spec field with a non-null string value replaces that header by clearing and re-adding
   * it. A null display name or the CustomHeaders field instead reads the name/value array,
   * skipping entries that lack either part. Every name written is removed from keyset.
   */
  private void updateRequestHeader(HttpHeader internalRequestHeader, IData svcOutput, Set<String> keyset)
  {
    IDataCursor baseCursor = svcOutput.getCursor();

    IData requestHeaders = (IData)IDataUtil.get(baseCursor, "requestHeaders");

    if (requestHeaders != null) {
      IDataCursor cursor = requestHeaders.getCursor();

      NSNode node = Namespace.current().getNode("pub.security.enterpriseGateway:customFilterSpec");
      NSField nsfield = ((NSService)node).getSignature().getInput().getField(0);
      NSField[] fields = ((NSRecord)nsfield).getFields();
      for (NSField field : fields) {
        String name = field.getDisplayName();
        if ((name != null) && (!name.equals("CustomHeaders"))) {
          String value = (String)IDataUtil.get(cursor, name);
          if (value != null) {
            internalRequestHeader.clearField(name);
            keyset.remove(name);
            internalRequestHeader.addField(name, value);
          }
        } else {
          IData[] customHeaders = IDataUtil.getIDataArray(cursor, "CustomHeaders");

          if (customHeaders != null) {
            for (IData customHeader : customHeaders) {
              String cName = (String)IDataUtil.get(customHeader.getCursor(), "name");
              String cValue = (String)IDataUtil.get(customHeader.getCursor(), "value");

              if ((cName != null) && (cValue != null)) {
                internalRequestHeader.clearField(cName);
                keyset.remove(cName);
                internalRequestHeader.addField(cName, cValue);
              }
            }
          }
        }
      }

    }

    // Headers from the captured set that the service did not write back are cleared; when the
    // output has no requestHeaders, every captured header is cleared.
    for (String key : keyset) {
      internalRequestHeader.clearField(key);
    }
  }
}
