package com.zallador.is.websocket.logging;

import com.wm.util.JournalLogger;

/**
 * A logger class for WebSocket package.
 * 
 * The message ids logged here are defined in
 * {@link com.zallador.is.websocket.resources.WebSocketMsgBundle}.
 * 
 *
 */
public final class WebSocketLogger {
	
	/** The Integration Server logger facility. */
	private static final int FAC_WEBSOCKET = 161;
	
	/**
	 * This is a static-only utility, and the private constructor prevents instances.
	 */
	private WebSocketLogger() { }
	
	/* Start Debug logging */
	
	public static void logDebug(int messageId) {
		// The facility must match WebSocketMsgBundle.FAC so that the message id resolves to the
		// key "161.<messageId>" in that bundle.
		JournalLogger.logDebugPlus(messageId, FAC_WEBSOCKET);
	}
	
	/**
	 * Params fill the message placeholders by position, so params[0] replaces {0} and params[1]
	 * replaces {1}.
	 */
	public static void logDebug(int messageId, Object... params) {
		JournalLogger.logDebugPlus(messageId, FAC_WEBSOCKET, params);
	}
		
	/* End Debug logging */
	
	/* Start Info logging */
	
	public static void logInfo(int messageId) {
		JournalLogger.logInfo(messageId, FAC_WEBSOCKET);
	}
	
	public static void logInfo(int messageId, Object... params) {
		JournalLogger.logInfo(messageId, FAC_WEBSOCKET, params);
	}
	
	/* End Info logging */
	
	/* Start Error logging */
	
	public static void logError(int messageId) {
		JournalLogger.logError(messageId, FAC_WEBSOCKET);
	}
	
	public static void logError(int messageId, Exception e) {
		JournalLogger.logError(messageId, FAC_WEBSOCKET, e);
	}
	
	public static void logError(int messageId, Object... params) {
		JournalLogger.logError(messageId, FAC_WEBSOCKET, params);
	}
	
	public static void logError(int messageId, Object[] params, Exception e) {
		JournalLogger.logError(messageId, FAC_WEBSOCKET, params, e);
	}
	
	/* End Error logging */
}
