/*
 * Wraps a Jetty WebSocket Session so callers can send text or binary messages, close, disconnect
 * or suspend the connection, and read the handshake details as IData documents. The send, close
 * and address methods use the session directly, so setSession must come first; the request-derived
 * *AsData methods instead return an empty IData while it is null. A ConcurrentHashMap holds caller
 * data, including the user under "$$$USER$$$" and an optional WebSocketClient under
 * "$$$WEBSOCKET_CLIENT$$$", which each close and disconnect variant passes to stopClient. Each
 * instance gets a generated id at construction, and that id alone decides equality and hash code.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.http.pathmap.UriTemplatePathSpec;
import org.eclipse.jetty.websocket.api.CloseStatus;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.SuspendToken;
import org.eclipse.jetty.websocket.api.UpgradeRequest;
import org.eclipse.jetty.websocket.api.WriteCallback;
import org.eclipse.jetty.websocket.api.extensions.ExtensionConfig;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class WmWebSocketSessionImpl implements WmWebSocketSession {

	/**
	 * Null until setSession is called; isOpen treats null as closed, and the handshake readers
	 * below return empty documents.
	 */
	private Session session;
	/**
	 * Shared attribute store: getUser and getRequestAsData read "$$$USER$$$" from it, and
	 * stopClient reads "$$$WEBSOCKET_CLIENT$$$". ConcurrentHashMap rejects null keys and values,
	 * which is why put filters them out.
	 */
	private Map<String,Object> map = new ConcurrentHashMap<String,Object>();
	/**
	 * Generated once per instance and final, so equals and hashCode stay stable while the session
	 * sits in a hash-based collection.
	 */
	private final String sessionId = UUID.generate();
	/**
	 * Non-null only between suspend and resume; isSuspend relies on exactly that.
	 */
	private SuspendToken suspendToken;
	/**
	 * URI template, for example "/ws/{id}", that the path-parameter methods parse on each call;
	 * while it is null they add nothing.
	 */
	private String rawPathSpec;
	
	public void setSession(Session session) {
		this.session = session;
	}

	public String getRawPathSpec() {
		return this.rawPathSpec;
	}
	
	public void setRawPathSpec(String rawPathSpec) {
		this.rawPathSpec = rawPathSpec;
	}	
	
	@Override
	// Used to retrieve things like userPrincipal
	public Object get(String key) {
		return map.get(key);
	}

	@Override
	// Can be used to set your own data, but the Websocket platform
	// has reserved '$$$USER$$$', so use something else :)
	// If either of the parameters is null, the method does nothing.
	public void put(String key, Object value) {
		// Putting an existing key replaces its value, so writing "$$$USER$$$" here would change
		// what getUser returns.
		if (key != null && value != null)
			map.put(key, value);
	}
	
	@Override
	public void sendString(String textMsg) throws IOException {
		// Blocking send through Jetty's RemoteEndpoint; an IOException from the transport reaches
		// the caller.
		this.session.getRemote().sendString(textMsg);	
	}

	@Override
	public void sendBytes(ByteBuffer binaryMsg) throws IOException {
		this.session.getRemote().sendBytes(binaryMsg);
	}
	
	@Override
	public void sendByFuture(Object msg) {
		// Anonymous WriteCallback used to log successful/failed writes.
		WriteCallback writeCallback = new WriteCallback() {

			@Override
			public void writeFailed(Throwable t) {
				WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, 
									new Object[]{"writeFailed: " + t.getMessage(), "sendByFuture for session: " + sessionId});			
			}

			@Override
			public void writeSuccess() {
				WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, 
										new Object[]{"writeSuccess",	"sendByFuture for session: " + sessionId});
			}
		};
		
		// Only String and ByteBuffer are dispatched; a message of any other type is neither sent
		// nor logged.
		if (msg instanceof java.lang.String) {
			String textMsg = (String)msg;
			this.session.getRemote().sendString(textMsg, writeCallback);
		} 
		else if (msg instanceof java.nio.ByteBuffer) {
			ByteBuffer binaryMsg = (ByteBuffer)msg;
			this.session.getRemote().sendBytes(binaryMsg, writeCallback);
		}

	}

	@Override
	public void close() throws IOException {
		// The session is closed before stopClient runs, because stopClient polls session.isOpen to
		// wait for the close handshake to finish.
		session.close();
		stopClient();
	}

	@Override
	public void close(CloseStatus closeStatus) throws IOException {
		session.close(closeStatus);
		stopClient();
	}

	@Override
	public void close(int statusCode, String reason) throws IOException {
		session.close(statusCode, reason);
		stopClient();		
	}

	@Override
	public void disconnect() throws IOException {
		// Jetty's disconnect drops the connection without a close frame; the client held in the
		// map is still stopped afterwards.
		session.disconnect();
		stopClient();
	}

	@Override
	public String getSessionId() {
		return this.sessionId;
	}
	
	@Override
	public InetSocketAddress getLocalAddress() {
		return this.session.getLocalAddress();
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return this.session.getRemoteAddress();
	}
		
	@Override
	public String getProtocolVersion() {
		return this.session.getProtocolVersion();
	}

	@Override
	public long getIdleTimeout() {
		return this.session.getIdleTimeout();
	}

	@Override
	public boolean isSecure() {
		return this.session.isSecure();
	}

	@Override
	public void suspend() {
		// Jetty stops reading incoming frames while suspended; the returned token is the only way
		// to resume them.
		this.suspendToken = this.session.suspend();
	}

	@Override
	public boolean isSuspend(){		
		return this.suspendToken != null;
	}
	
	@Override
	public void resume() {
		// The token is cleared even when nothing was suspended, so calling resume twice is
		// harmless.
		if (isSuspend()){
			this.suspendToken.resume();
		}
		suspendToken = null;
	}
	
	@Override
	public IData getAsData()
	{
		// Every value is stored as a String, for example an idle timeout of 300000 becomes
		// "300000" and isSecure true becomes "Yes". Unlike the request readers, this method has no
		// null check on session.
		IData sessionAsData = IDataFactory.create();
		IDataMap map = new IDataMap(sessionAsData);
		
		map.put("sessionId", this.sessionId);
		map.put("localAddress", getLocalAddress().toString());
		map.put("remoteAddress", getRemoteAddress().toString());
		map.put("protocolVersion", getProtocolVersion());
		map.put("idleTimeOut",  String.valueOf(getIdleTimeout()));
		map.put("isSecure", (isSecure() ? "Yes" : "No"));
		map.put("isSuspended", (isSuspend() ? "Yes" : "No"));
		
		return sessionAsData;
	}
	
	@Override
	public IData getRequestAsData()
	{
	    IData requestAsData = IDataFactory.create();
	    IDataMap requestDataMap = new IDataMap(requestAsData);
	  
	    // Each missing layer (session or upgrade request) leaves the document empty; userPrincipal
	    // is added only when a user is stored in the map.
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		requestDataMap.put("requestURI", upgradeReq.getRequestURI().toString());
	    		requestDataMap.put("queryString", upgradeReq.getQueryString());
	    		requestDataMap.put("host", upgradeReq.getHost());
	    		requestDataMap.put("httpVersion", upgradeReq.getHttpVersion());
	    		requestDataMap.put("method", upgradeReq.getMethod());
	    		requestDataMap.put("origin", upgradeReq.getOrigin());
	    		if (null != this.map) {
	    			Object user = this.map.get("$$$USER$$$");
	    			if (null != user){
	    				requestDataMap.put("userPrincipal", user.toString());
	    			}
	    		}
	    	}
	    }
	 
		return requestAsData;
	}
	
	@Override
	public IData getCookiesAsData()
	{
	    IData cookiesAsData = IDataFactory.create();
	    IDataMap cookiesDataMap = new IDataMap(cookiesAsData);
	  
	    List<IData> cookiesList = new ArrayList<IData>();
	    
	    // Numeric and boolean cookie fields are turned into strings, for example a maxAge of -1
	    // becomes "-1" and secure false becomes "false".
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		List<HttpCookie> cookies = upgradeReq.getCookies();
	    		if (null != cookies) {
	    			for (HttpCookie httpCookie : cookies){
	    				IData cookieAsData = IDataFactory.create();
	    				IDataMap cookieDataMap = new IDataMap(cookieAsData);
	    				cookieDataMap.put("name", httpCookie.getName());
	    				cookieDataMap.put("comment", httpCookie.getComment());
	    				cookieDataMap.put("commentURL", httpCookie.getCommentURL());
	    				cookieDataMap.put("discard", String.valueOf(httpCookie.getDiscard()));
	    				cookieDataMap.put("domain", httpCookie.getDomain());
	    				cookieDataMap.put("maxAge", String.valueOf(httpCookie.getMaxAge()));
	    				cookieDataMap.put("path", httpCookie.getPath());
	    				cookieDataMap.put("portlist", httpCookie.getPortlist());
	    				cookieDataMap.put("secure", String.valueOf(httpCookie.getSecure()));
	    				cookieDataMap.put("value", httpCookie.getValue());
	    				cookieDataMap.put("version", String.valueOf(httpCookie.getVersion()));
	    				cookiesList.add(cookieAsData);
	    			}
	    		}

	    		// The "cookies" key is written whenever an upgrade request exists, holding an
	    		// empty array when there are none, but is absent when the session or request is
	    		// null.
	    		IData cookiesData[] = new IData[cookiesList.size()];
	    		cookiesDataMap.put("cookies", cookiesList.toArray(cookiesData));
	    	}
	    }
	    
		return cookiesAsData;
	}
	
	@Override
	public IData getHeadersAsData()
	{
	    IData headersAsData = IDataFactory.create();
	    IDataMap headersDataMap = new IDataMap(headersAsData);
	  
	    List<IData> headersList = new ArrayList<IData>();
	    
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		Map<String, List<String>> headers = upgradeReq.getHeaders();
	    		if (null != headers) {
	    			// Each header becomes a document holding its name and a String array of all
	    			// its values, so a header sent twice yields an array of two.
	    			for (String header: headers.keySet()){
	    				IData headerAsData = IDataFactory.create();
	    				IDataMap headerDataMap = new IDataMap(headerAsData);
	    				headerDataMap.put("name", header);
	    				List<String> headerValue = headers.get(header);
	    				String headerData[] = new String[headerValue.size()];
	    				headerDataMap.put("value", headerValue.toArray(headerData));
	    				headersList.add(headerAsData);
	    			}
	    		}

	    		IData headerData[] = new IData[headersList.size()];
	    		headersDataMap.put("headers", headersList.toArray(headerData));
	    	}
	    }
	    
		return headersAsData;
	}
	
	@Override
	public IData getQueryParametersAsData()
	{
	    IData queryParametersAsData = IDataFactory.create();
	    IDataMap queryParametersDataMap = new IDataMap(queryParametersAsData);
	    List<IData> queryParametersList = new ArrayList<IData>();
	    
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		// Same layout as the headers: one name plus a String array of values for each
	    		// parameter, for example "?tag=a&tag=b" gives tag with ["a", "b"].
	    		Map<String, List<String>>  queryParameters = upgradeReq.getParameterMap();
	    		if (null != queryParameters) {
	    			for (String queryParameter: queryParameters.keySet()){
	    				IData queryParameterAsData = IDataFactory.create();
	    				IDataMap queryParameterDataMap = new IDataMap(queryParameterAsData);
	    				queryParameterDataMap.put("name", queryParameter);
	    				List<String> queryParameterValues = queryParameters.get(queryParameter);
	    				String queryParameterData[] = new String[queryParameterValues.size()];
	    				queryParameterDataMap.put("value", queryParameterValues.toArray(queryParameterData));
	    				queryParametersList.add(queryParameterAsData);
	    			}
	    		}

	    		IData queryParameterData[] = new IData[queryParametersList.size()];
	    		queryParametersDataMap.put("queryParameters", queryParametersList.toArray(queryParameterData));
	    	}
	    }
	    
		return queryParametersAsData;		
	}
	
	@Override
	public IData getQueryParameterAsData(String queryParameterName)
	{
	    IData queryParameterAsData = IDataFactory.create();
	    IDataMap queryParameterDataMap = new IDataMap(queryParameterAsData);
	  
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		Map<String, List<String>>  queryParameters = upgradeReq.getParameterMap();
	    		if (null != queryParameters) {
	    			for (String queryParameter: queryParameters.keySet()){
	    				// Case-sensitive exact match that stops at the first hit; an unknown or
	    				// null name leaves the document without "queryParameterValue".
	    				if (queryParameter.equals(queryParameterName)) {
	    					List<String> queryParameterValues = queryParameters.get(queryParameter);
	    					String queryParameterData[] = new String[queryParameterValues.size()];
	    					queryParameterDataMap.put("queryParameterValue", queryParameterValues.toArray(queryParameterData));
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }
	    
		return queryParameterAsData;		
	}

	@Override
	public IData getPathParametersAsData()
	{
	    IData pathParametersAsData = IDataFactory.create();
	    IDataMap pathParametersDataMap = new IDataMap(pathParametersAsData);
	    List<IData> pathParametersList = new ArrayList<IData>();
	    
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq && null != this.rawPathSpec) {
	    		// The template is parsed again on each call and matched against the path only,
	    		// without the query string; for example spec "/ws/{id}" and path "/ws/42" give one
	    		// entry, id = "42".
	    		UriTemplatePathSpec pathSpec = new UriTemplatePathSpec(getRawPathSpec());
	    		Map<String, String> pathParams = pathSpec.getPathParams(upgradeReq.getRequestURI().getPath());
	    		// When getPathParams returns null, the list stays empty and "pathParameters" is
	    		// written as an empty array.
	    		if (null != pathParams) {
	    			for (String pathParam : pathParams.keySet()){
	    				IData pathParameterAsData = IDataFactory.create();
	    				IDataMap pathParameterDataMap = new IDataMap(pathParameterAsData);
	    				pathParameterDataMap.put("name", pathParam);
	    				pathParameterDataMap.put("value", pathParams.get(pathParam));
	    				pathParametersList.add(pathParameterAsData);
	    			}
	    		}

	    		IData pathParameterData[] = new IData[pathParametersList.size()];
	    		pathParametersDataMap.put("pathParameters", pathParametersList.toArray(pathParameterData));
	    	}
	    }		 
		return pathParametersAsData;		
	}

	@Override
	public IData getPathParameterAsData(String paramName)
	{
	    IData pathParameterAsData = IDataFactory.create();
	    IDataMap pathParametersDataMap = new IDataMap(pathParameterAsData);
	  
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq && null != this.rawPathSpec) {
	    		// Same matching as getPathParametersAsData; only the single value for paramName is
	    		// stored, as a plain String under "pathParameterValue".
	    		UriTemplatePathSpec pathSpec = new UriTemplatePathSpec(getRawPathSpec());
	    		Map<String, String> pathParams = pathSpec.getPathParams(upgradeReq.getRequestURI().getPath());
	    		if (null != pathParams) {
	    			for (String pathParam : pathParams.keySet()){
	    				if (pathParam.equals(paramName)) {
	    					String value = pathParams.get(pathParam);
	    					pathParametersDataMap.put("pathParameterValue", value);
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }
	    
		return pathParameterAsData;		
	}
	
	
	@Override
	public IData getSubProtocolsAsData()
	{
	    IData subProtocolsAsData = IDataFactory.create();
	    IDataMap subProtocolsDataMap = new IDataMap(subProtocolsAsData);
	    
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		List<String> subProtocols = upgradeReq.getSubProtocols();
	    		if (null != subProtocols) {
	    			// Stored as a plain String array rather than as name-value documents, in the
	    			// order the client listed them.
	    			String subProtocolsData[] = new String[subProtocols.size()];
	    			subProtocolsDataMap.put("subProtocols", subProtocols.toArray(subProtocolsData));
	    		}
	    	}
	    }
	    
		return subProtocolsAsData;		
	}

	@Override
	public IData getExtensionsAsData()
	{
	    IData extensionsAsData = IDataFactory.create();
	    IDataMap extensionsDataMap = new IDataMap(extensionsAsData);
	    List<IData> extensionsList = new ArrayList<IData>();
	    
	    if (null != this.session) {
	    	UpgradeRequest upgradeReq = this.session.getUpgradeRequest();
	    	if (null != upgradeReq) {
	    		List<ExtensionConfig> extensions = upgradeReq.getExtensions();
	    		if (null != extensions) {
	    			// Each extension becomes a document with its name, its parameterized name, its
	    			// parameter keys as a String array, and a nested array of name-value documents
	    			// for its parameters; for example permessage-deflate with
	    			// client_max_window_bits=10 gives one nested pair.
	    			for (ExtensionConfig extCfg : extensions) {
	    				IData extensionAsData = IDataFactory.create();
	    				IDataMap extensionDataMap = new IDataMap(extensionAsData);
	    				extensionDataMap.put("name", extCfg.getName());
	    				extensionDataMap.put("parameterizedName", extCfg.getParameterizedName());
	    				Set<String> parameterKeys = extCfg.getParameterKeys();
	    				String parameterKeysData[] = new String[parameterKeys.size()];
	    				extensionDataMap.put("parameterKeys", parameterKeys.toArray(parameterKeysData));
	    				// Parameters will need a nested array of name-value pairs
	    				List<IData> extensionParamsList = new ArrayList<IData>();
	    				Map<String, String> params = extCfg.getParameters();
	    				for (String paramKey : params.keySet()) {
	    					IData paramsData = IDataFactory.create();
	    					IDataMap paramsMap = new IDataMap(paramsData);
	    					paramsMap.put("name", paramKey);
	    					paramsMap.put("value", params.get(paramKey));
	    					extensionParamsList.add(paramsData);
	    				}
	    				IData extensionParamsData[] = new IData[extensionParamsList.size()];
	    				extensionDataMap.put("parameters", extensionParamsList.toArray(extensionParamsData));
	    				extensionsList.add(extensionAsData);
	    			}
	    		}
	    		IData extensionData[] = new IData[extensionsList.size()];
	    		extensionsDataMap.put("extensions", extensionsList.toArray(extensionData));	    	}
	    }
	    
		return extensionsAsData;		
	}
	
	@Override
	public boolean isOpen() {
		
		// False before setSession has been called, so callers can test this without guarding
		// against a null session.
		return (this.session != null ? this.session.isOpen() : false);
	}
	
	public String getUser() {
		// The stored value must be a String for this cast to succeed; an empty string is reported
		// as no user, the same as a missing one.
		String user = (String)this.map.get("$$$USER$$$");
		
		if (null != user && !user.equals(""))
			return user;
		else
			return null;
	}

	public Session getSession(){
		return this.session;
	}
	
	@Override
	// 2 sessions are the same if the sessionIds match
	public boolean equals(Object obj) {
		
		if (this == obj)
		      return true;
		if (obj == null)
		      return false;
		if (getClass() != obj.getClass())
		      return false;
		// The getClass check above guarantees obj is also this class, so the cast cannot fail.
		String objSessionId = ((WmWebSocketSession)obj).getSessionId();
		if (this.sessionId == null && objSessionId == null)
		      return true;
		return this.sessionId.equals(objSessionId);	
	}

	@Override
	public int hashCode() {	

		// Uses the same sessionId as equals, so equal sessions always hash alike.
		return (getSessionId() == null) ? 0 : getSessionId().hashCode();
	}

	
	/**
	 * Runs after every close and disconnect, so a client stored under "$$$WEBSOCKET_CLIENT$$$" is
	 * shut down with its session once the close handshake ends. A client that is already
	 * stopped or stopping is left alone. A failed stop is only logged.
	 */
	private void stopClient(){
		WebSocketClient client = (WebSocketClient)map.get("$$$WEBSOCKET_CLIENT$$$");
		
		if (client != null && client.isStopped() == false && client.isStopping() == false) {
			try {
				// the peer's close frame ends the handshake; waits at most 5 seconds for it
				for (int i = 0; i < 50 && session.isOpen(); i++)
					Thread.sleep(100);
				// Reached also when the session is still open after the last poll, so the client
				// is stopped in either case.
				client.stop();
			} catch (Exception e) {
				WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, 
						new Object[]{"stop failed: " + e.getMessage(), "stopClient for session: " + this.sessionId});
			}
		}
		
	}

}
