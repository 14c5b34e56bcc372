/*
 * Bridges outbound HTTP calls to a pluggable interceptor chosen by server configuration. init
 * registers the shared manager with the proxy, reads the enabled flag and the implementation class
 * name, and creates that class by reflection. preProcess and postProcess then forward to the
 * loaded instance only while the static flag is true. All state is static, so every manager
 * instance sees the same flag and interceptor, and setEnabled can only turn interception on after
 * init has loaded an interceptor.
 */
package com.zallador.is.interceptor.outbound;

import com.zallador.is.interceptor.HttpInterceptorException;
import com.zallador.is.interceptor.HttpInterceptorOutboundIFC;
import com.zallador.is.interceptor.HttpOutboundInterceptorManagerProxy;
import com.zallador.is.interceptor.IHttpOutboundInterceptorManager;
import com.wm.app.b2b.server.Server;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Implementation class for
 * {@link com.zallador.is.interceptor.IHttpOutboundInterceptorManager}.
 *
 */
public class HttpOutboundInterceptorManager implements IHttpOutboundInterceptorManager {

  public static final String WATT_SERVER_OUT_INTERCEPT_ENABLED = "watt.server.http.interceptor.outbound.enabled";
  public static final String WATT_SERVER_OUT_INTERCEPT_IMPL = "watt.server.http.interceptor.outbound.impl";
  /**
   * Shared by all instances and set back to false whenever configuration or class loading fails,
   * so callers check it before using interceptorInstance.
   */
  static boolean isEnabled = false;
  static HttpInterceptorOutboundIFC interceptorInstance = null;
  Map<String, String> reqHeaders = null;

  /**
   * The single manager handed to the proxy in init; setEnabled also requires it to be non-null.
   */
  static IHttpOutboundInterceptorManager interceptorManagerInstance =
      new HttpOutboundInterceptorManager();

  /**
   * Server init.
   *
   */
  public static synchronized void init() {
    HttpOutboundInterceptorManagerProxy.getInstance().setOutBoundInterceptorManager(interceptorManagerInstance);
    // A missing property counts as false.
    isEnabled = Config.getBooleanProperty(false, WATT_SERVER_OUT_INTERCEPT_ENABLED);
    String interceptorIMPLName = Config.getProperty(WATT_SERVER_OUT_INTERCEPT_IMPL);
    // With no implementation name, interception is forced off and the method returns before any
    // class loading; the log entry is written only if the flag had been on.
    if (interceptorIMPLName == null || interceptorIMPLName.equals("")) {
      if (isEnabled) {
        JournalLogger.logDebug(5, 167);
        isEnabled = false;
      }
      return;
    }
    try {
      // The class is loaded only when the flag is on; with a name set but the flag off, nothing is
      // created, yet the success log below is still written.
      if (isEnabled) {
        // The class needs a public no-argument constructor; if it has none, NoSuchMethodException
        // or IllegalAccessException turns interception off below.
        interceptorInstance = (HttpInterceptorOutboundIFC) Class.forName(interceptorIMPLName)
            .getConstructor().newInstance();
      }
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
        | NoSuchMethodException | InvocationTargetException e) {
      isEnabled = false;
      JournalLogger.logDebug(1, 167, e);
      Server.logError(e);
      return;
    }
    JournalLogger.logDebug(2, 167);
  }

  @Override
  public boolean isEnabled() {
    return isEnabled;
  }
  
  /**
   * Enables or disables the outbound interceptor.
   * @param enable true/false  
   */
  public static synchronized void setEnabled(boolean enable) {
    // Enabling is refused while no manager or interceptor instance exists.
    if (null == interceptorManagerInstance || null == interceptorInstance) {
	  // For example, setEnabled(true) before a successful init finds interceptorInstance null, so
	  // the flag ends up false.
	  isEnabled = false;
	  return; }
    isEnabled = enable; }

  @Override
  public void preProcess(String requestURL, String method, String httpVersion,
      Map<String, String> headers, byte[] data, String correlationID)
      throws HttpInterceptorException {
    if (!isEnabled) { 
      return; }
    preProcessIFC(requestURL, method, httpVersion, headers, data, correlationID);
  }

  // package level method
  static void preProcessIFC(String requestURL, String requestType, String httpVersion,
      Map<String, String> headers, byte[] streamBytes, String correlationID)
      throws HttpInterceptorException {
    try {
      // Interceptor failures are logged and then rethrown unchanged, so the outbound call receives
      // the original exception.
      interceptorInstance.preProcess(requestURL, requestType, httpVersion, headers, streamBytes,
          correlationID);
    } catch (HttpInterceptorException e) {
      JournalLogger.logDebug(3, 167, e);
      Server.logError(e);
      throw e;
    }
  }

  @Override
  public void postProcess(int responseCode, String responseMessage, Map<String, String> headers, byte[] data, String correlationID)
      throws IOException {
    // A null correlation ID skips response processing even when interception is on.
    if (!isEnabled || correlationID == null) {
      return;
    }
    postProcessIFC(responseCode, responseMessage, headers, data, correlationID);
  }

  // package level method
  static void postProcessIFC(int responseCode, String responseMessage, Map<String, String> headers, byte[] bytes, String correlationId)
      throws IOException {
    try {
      interceptorInstance.postProcess(responseCode, responseMessage, headers, bytes, correlationId);
    } catch (IOException t) {
      JournalLogger.logDebug(4, 167, t);
      Server.logError(t);
      throw t;
    }
  }

}
