package com.zallador.is.graphql.logging;

import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.wm.util.JournalLogger;

/**
 * Writes GraphQL messages to the server log under the GraphQL facility.
 */
public final class WmGraphQLLogger {

	private WmGraphQLLogger() {
	}

	public static void logError(int messageId, Object... params) {
		JournalLogger.logError(messageId, WmGraphQLMsgBundle.FAC, params);
	}

	public static void logDebug(int messageId, Object[] params) {
		JournalLogger.logDebugPlus(messageId, WmGraphQLMsgBundle.FAC, params);
	}
}
