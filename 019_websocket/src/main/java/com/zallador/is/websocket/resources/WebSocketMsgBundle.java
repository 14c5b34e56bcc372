/*
 * Holds the text of each WebSocket log message and the integer id used to select it. Each id comes
 * from a counter that goes up once per constant, in declaration order. Each message sits in a
 * two-column table under the key made of the facility number, a dot and that id. WebSocketLogger
 * takes one of these ids and passes it on with facility 161, and getContents hands the table to
 * the bundle base class. Adding a message takes both a new constant and a table row under the same
 * constant.
 */
package com.zallador.is.websocket.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Class that contains messages for logging.
 *
 */
public class WebSocketMsgBundle extends B2BListResourceBundle {

	/**
	 * Prefix of every key in the table below, such as "161.0". It equals the facility number
	 * WebSocketLogger sends with each id, so the keys here carry the facility the logger reports
	 * under.
	 */
	public static final int FAC = 161;
	/**
	 * Each constant below reads this value and then increments it. Static initializers run in text
	 * order, so the first constant gets 0 and the counter ends at 49. It has to stay declared
	 * above the constants, because an initializer that uses a field declared later in the class
	 * does not compile.
	 */
	private static int COUNTER = 0;

	/*************** Start Fields for general tasks ***************/
	public static final int WEBSOCKET_SERVER_INITIALIZED = COUNTER++;
	/**
	 * Gets 1 because the constant above took 0, so its row is keyed "161.1". In its text, {0} is
	 * the host and {1} the port.
	 */
	public static final int WEBSOCKET_ADD_CONNECTOR = COUNTER++;
	public static final int WEBSOCKET_ADD_CONNECTOR_DEBUG = COUNTER++;
	public static final int WEBSOCKET_ADD_CONNECTOR_STARTED = COUNTER++;
	/**
	 * The ids depend only on position. Inserting a constant between existing ones shifts every
	 * later id by one. The table rows still match because they use the constants, but an id number
	 * that was already recorded would then name a different message.
	 */
	public static final int WEBSOCKET_REMOVE_CONNECTOR = COUNTER++;
	public static final int WEBSOCKET_REMOVE_CONNECTOR_DEBUG = COUNTER++;
	public static final int WEBSOCKET_REMOVE_CONNECTOR_STOPPED = COUNTER++; 
	public static final int WEBSOCKET_ENDPOINT_MANAGER_INITIALIZED = COUNTER++;
	public static final int WEBSOCKET_REGISTER_SERVER_ENDPOINT = COUNTER++;
	public static final int WEBSOCKET_REGISTER_CLIENT_ENDPOINT = COUNTER++;
	public static final int WEBSOCKET_UNREGISTER_SERVER_ENDPOINT = COUNTER++;
	public static final int WEBSOCKET_UNREGISTER_CLIENT_ENDPOINT = COUNTER++;
	public static final int WEBSOCKET_UNKNOWN_SERVER_ENDPOINT = COUNTER++;
	public static final int WEBSOCKET_UNKNOWN_CLIENT_ENDPOINT = COUNTER++;
	/**
	 * This text and the one for the next constant both take the URI as {0}. The next one adds the
	 * reason that no endpoint is registered.
	 */
	public static final int WEBSOCKET_CLIENT_CONNECT_ERROR = COUNTER++;
	public static final int WEBSOCKET_CLIENT_NO_ENDPOINT = COUNTER++;
	public static final int WEBSOCKET_CALLBACK_HANDLER = COUNTER++;
	public static final int WEBSOCKET_NODE_NOTFOUND = COUNTER++;
	/**
	 * Takes two parameters, the service name first and the exception second. It is an info-style
	 * text that receives the exception only as a parameter.
	 */
	public static final int WEBSOCKET_SERVICE_INVOKE = COUNTER++;
	/**
	 * {0} names the cache and {1} gives its size. For example, parameters ("session", 3) fill in
	 * as "session cache size: 3".
	 */
	public static final int WEBSOCKET_CACHE_INFO = COUNTER++;
	/**
	 * Its text has no placeholder, so it suits the overloads that take only an id.
	 */
	public static final int WEBSOCKET_INVALID_PACKAGE = COUNTER++; 
	public static final int WEBSOCKET_OPERATIONAL_MESSAGE = COUNTER++; 
	/**
	 * The per-session texts, here and for disconnect and resume, take the session as {0} and the
	 * error as {1}.
	 */
	public static final int WEBSOCKET_SESSION_CLOSE_ERROR = COUNTER++;
	/**
	 * The STATUS_SUCCESS and STATUS_ERROR pairs through the resume pair have no placeholders. They
	 * describe the outcome for all of the selected sessions together.
	 */
	public static final int WEBSOCKET_SESSION_CLOSE_STATUS_SUCCESS = COUNTER++;
	public static final int WEBSOCKET_SESSION_CLOSE_STATUS_ERROR = COUNTER++;
	public static final int WEBSOCKET_SESSION_DISCONNECT_ERROR = COUNTER++;
	public static final int WEBSOCKET_SESSION_DISCONNECT_STATUS_SUCCESS = COUNTER++;
	public static final int WEBSOCKET_SESSION_DISCONNECT_STATUS_ERROR = COUNTER++; 
	public static final int WEBSOCKET_SESSION_SUSPEND_STATUS_SUCCESS = COUNTER++;
	public static final int WEBSOCKET_SESSION_SUSPEND_STATUS_ERROR = COUNTER++;  
	public static final int WEBSOCKET_SESSION_RESUME_STATUS_SUCCESS = COUNTER++;
	public static final int WEBSOCKET_SESSION_RESUME_STATUS_ERROR = COUNTER++;
	/**
	 * Takes the session as its only parameter, as the invalid and already-suspended texts below
	 * also do.
	 */
	public static final int WEBSOCKET_SESSION_RESUME_NOT_SUSPENDED = COUNTER++;
	public static final int WEBSOCKET_SESSION_INVALID = COUNTER++;
	public static final int WEBSOCKET_SESSION_ALREADY_SUSPENDED = COUNTER++;
	/**
	 * The last general id, 35. The inbound constants continue the same counter rather than
	 * starting again at 0.
	 */
	public static final int WEBSOCKET_SESSION_RESUME_ERROR = COUNTER++;
	/*************** End Fields for general tasks ***************/
	
	/*************** Start Inbound Fields ***************/
	public static final int WEBSOCKET_HANDSHAKE_ERROR = COUNTER++;
	/**
	 * Id 37. The handshake-error constant just above is 36, so general and inbound ids share one
	 * number space with no gap.
	 */
	public static final int WEBSOCKET_AUTHENTICATION_ERROR = COUNTER++;
	public static final int WEBSOCKET_REGISTRATION_EXISTS = COUNTER++;
	/**
	 * Its single parameter is inserted after a fixed label. Any value can be passed, and its
	 * string form ends up in the text.
	 */
	public static final int WEBSOCKET_PATHSPEC_INFO = COUNTER++;
	public static final int WEBSOCKET_INVALID_URI = COUNTER++;
	public static final int WEBSOCKET_INVALID_CALLBACK = COUNTER++;
	public static final int WEBSOCKET_FORBIDDEN = COUNTER++;
	public static final int WEBSOCKET_REQUEST_PATH_EMPTY = COUNTER++;
	/**
	 * This text and the next two begin with the same words as the handshake-error text. The two
	 * string pieces are joined when the class is compiled.
	 */
	public static final int WEBSOCKET_REQUEST_PATH_DENIED = COUNTER++;
	/**
	 * {0} is the listener and {1} the remote host, in that order.
	 */
	public static final int WEBSOCKET_IP_ACCESS_DENIED = COUNTER++;
	public static final int WEBSOCKET_NO_ENDPOINT = COUNTER++;
	/**
	 * Takes the endpoint as {0} and the user as {1}.
	 */
	public static final int WEBSOCKET_AUTHORIZATION_ERROR = COUNTER++;
	/**
	 * The highest id, 48, keyed "161.48". The counter has to stay below 9998, because keys
	 * "161.9998" and "161.9999" belong to the two fixed rows at the end of the table.
	 */
	public static final int WEBSOCKET_CLOSE_REASON = COUNTER++; 
	/*************** End Inbound Fields ***************/
	
	private static final Object[][] contents = { 

			/*************** Start Fields for general tasks ***************/
			{ FAC + "." + WEBSOCKET_SERVER_INITIALIZED, 
				"WebSocket server initialized." },
			
			{ FAC + "." + WEBSOCKET_ADD_CONNECTOR, 
					"New WebSocket connector for host : {0} and port : {1} has been added successfully" },
			
			{ FAC + "." + WEBSOCKET_ADD_CONNECTOR_DEBUG, 
				"New WebSocket connector for host : {0} and port : {1} is being processed" },
			
			{ FAC + "." + WEBSOCKET_ADD_CONNECTOR_STARTED, 
					"WebSocket connector for host : {0} and port : {1} started" },
			
			{ FAC + "." + WEBSOCKET_REMOVE_CONNECTOR, 
				"WebSocket connector for host : {0} and port : {1} has been removed successfully" },

			{ FAC + "." + WEBSOCKET_REMOVE_CONNECTOR_DEBUG, 
				"WebSocket connector removal for host : {0} and port : {1} is being processed" },
			
			{ FAC + "." + WEBSOCKET_REMOVE_CONNECTOR_STOPPED, 
					"WebSocket connector stopped for host : {0} and port : {1}" },
			
			{ FAC + "." + WEBSOCKET_ENDPOINT_MANAGER_INITIALIZED, 
				"WebSocket endpoint manager initialized" },
			
			{ FAC + "." + WEBSOCKET_REGISTER_SERVER_ENDPOINT, 
				"Server endpoint registered for URI : {0}" },
			
			{ FAC + "." + WEBSOCKET_REGISTER_CLIENT_ENDPOINT, 
				"Client endpoint registered for URI : {0}" },
			
			{ FAC + "." + WEBSOCKET_UNREGISTER_SERVER_ENDPOINT, 
				"Server endpoint unregistered for URI : {0}" },
			
			{ FAC + "." + WEBSOCKET_UNREGISTER_CLIENT_ENDPOINT, 
				"Client endpoint unregistered for URI : {0}" },

			{ FAC + "." + WEBSOCKET_UNKNOWN_SERVER_ENDPOINT, 
				"Server endpoint not found for URI : {0}" },
			
			{ FAC + "." + WEBSOCKET_UNKNOWN_CLIENT_ENDPOINT, 
				"Client endpoint not found for URI : {0}" },
			
			{ FAC + "." + WEBSOCKET_CLIENT_CONNECT_ERROR, 
				"Unable to make WebSocket connection to URI : {0}" },
			
			{ FAC + "." + WEBSOCKET_CLIENT_NO_ENDPOINT, 
				"Unable to make WebSocket connection to URI : {0} because no endpoint is registered" },
			
			{ FAC + "." + WEBSOCKET_CALLBACK_HANDLER, 
				"WebSocket {0} callback handler is invoked" },
			
			{ FAC + "." + WEBSOCKET_NODE_NOTFOUND, 
				"Provided node {0} not exist in namespace" },
			
			{ FAC + "." + WEBSOCKET_SERVICE_INVOKE, 
				"Invocation of the service {0} failed with the exception {1}" },
			
			{ FAC + "." + WEBSOCKET_CACHE_INFO, 
				"{0} cache size: {1}" },
			
			{ FAC + "." + WEBSOCKET_INVALID_PACKAGE,
				"Invalid package name" },

			{ FAC + "." + WEBSOCKET_OPERATIONAL_MESSAGE, 
				"{0} called for {1}" },
			
			{ FAC + "." + WEBSOCKET_SESSION_CLOSE_ERROR, 
				"WebSocket Session {0} close encountered an error: {1}" },
			
			{ FAC + "." + WEBSOCKET_SESSION_CLOSE_STATUS_SUCCESS, 
				"Closing the selected WebSocket Session(s). It takes few seconds to close the Session(s)." },
			
			{ FAC + "." + WEBSOCKET_SESSION_CLOSE_STATUS_ERROR, 
				"Selected WebSocket Session(s) are closed with errors. Review Integration Server logs for more information." },
			
			{ FAC + "." + WEBSOCKET_SESSION_DISCONNECT_ERROR, 
				"WebSocket Session {0} disconnect encountered an error: {1}" },
			
			{ FAC + "." + WEBSOCKET_SESSION_DISCONNECT_STATUS_SUCCESS, 
				"Selected WebSocket Session(s) are disconnected successfully." },
			
			{ FAC + "." + WEBSOCKET_SESSION_DISCONNECT_STATUS_ERROR, 
				"Selected WebSocket Session(s) are disconnected with errors. Review Integration Server logs for more information." },
			
			{ FAC + "." + WEBSOCKET_SESSION_SUSPEND_STATUS_SUCCESS, 
				"Selected WebSocket Session(s) are suspended successfully." },
			
			{ FAC + "." + WEBSOCKET_SESSION_SUSPEND_STATUS_ERROR, 
				"Selected WebSocket Session(s) are suspended with errors. Review Integration Server logs for more information." },
			
			{ FAC + "." + WEBSOCKET_SESSION_RESUME_STATUS_SUCCESS, 
				"Selected WebSocket Session(s) are resumed successfully." },
			
			{ FAC + "." + WEBSOCKET_SESSION_RESUME_STATUS_ERROR, 
				"Some WebSocket Session(s) could not be resumed. Review Integration Server logs for more information." },
			
			{ FAC + "." + WEBSOCKET_SESSION_RESUME_NOT_SUSPENDED, 
				"WebSocket Session {0} could not be resumed since it was never suspended." },
			
			{ FAC + "." + WEBSOCKET_SESSION_INVALID, 
				"WebSocket Session {0} is invalid." },
			
			{ FAC + "." + WEBSOCKET_SESSION_ALREADY_SUSPENDED, 
				"WebSocket Session {0} could not be suspended since it was already suspended." },
			
			{ FAC + "." + WEBSOCKET_SESSION_RESUME_ERROR, 
				"WebSocket Session {0} resume encountered an error: {1}" },
			/*************** End Fields for general tasks ***************/

			
			/*************** Start Inbound Fields ***************/
			{ FAC + "." + WEBSOCKET_HANDSHAKE_ERROR, 
				"WebSocket handshake failed with error: {0}" },
			
			{ FAC + "." + WEBSOCKET_AUTHENTICATION_ERROR,
				"WebSocket authentication failed with error: {0}" },
			
			{ FAC + "." + WEBSOCKET_REGISTRATION_EXISTS,
				"WebSocket registration already exists for path: {0}" },
			
			{ FAC + "." + WEBSOCKET_PATHSPEC_INFO,
				"WebSocket path specification info: {0}" },
			
			{ FAC + "." + WEBSOCKET_INVALID_URI,
				"Invalid URI: {0}" },

			{ FAC + "." + WEBSOCKET_INVALID_CALLBACK,
				"Invalid flow service reference to callback service {0}, error: {1}" },
			
			{ FAC + "." + WEBSOCKET_FORBIDDEN,
				"Unspecified request path." },
			
			{ FAC + "." + WEBSOCKET_REQUEST_PATH_EMPTY,
				"Request path is empty." },
			
			{ FAC + "." + WEBSOCKET_REQUEST_PATH_DENIED,
				"WebSocket handshake failed with error: " +
					"Access to WebSocket endpoint {0} is denied." },
			
			{ FAC + "." + WEBSOCKET_IP_ACCESS_DENIED,
				"WebSocket handshake failed with error: " +
					"Access to WebSocket listener {0} from host {1} is denied." },
			
			{ FAC + "." + WEBSOCKET_NO_ENDPOINT,
				"WebSocket handshake failed with error: " +
					"No WebSocket endpoint registered for path {0}." },
			
			{ FAC + "." + WEBSOCKET_AUTHORIZATION_ERROR,
				"WebSocket authorization failed. " +
					"WebSocket endpoint {0} does not have Execute ACL permission for the user {1}." },
			
			{ FAC + "." + WEBSOCKET_CLOSE_REASON, 
				"WebSocket Session close requested by user." },
			/*************** End Inbound Fields ***************/
			
			

			// 9998 and 9999 are reserved for exception and other
			// additional messages.
			{ FAC + ".9998", "Exception -> {0}" },
			{ FAC + ".9999", "{0}" } };

	/**
	 * Returns the same static array on every call, not a copy. A change a caller made to it would
	 * therefore be seen by every later user of the bundle.
	 */
	protected Object[][] getContents() {
		// Every row is a String key paired with a String text. The key is built as 161 + "." + id,
		// for example "161.36" for the handshake error.
		return contents;
	}
}
