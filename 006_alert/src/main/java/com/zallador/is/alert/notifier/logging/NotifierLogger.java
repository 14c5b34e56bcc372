/*
 * Thin wrappers that log notifier messages to the server journal under the NotifierMsgBundle
 * facility, so callers pass only a message id and optional parameters.
 */
package com.zallador.is.alert.notifier.logging;

import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.wm.util.JournalLogger;

public final class NotifierLogger {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private NotifierLogger() {
    }

    public static void logDebug(int messageId) {
        JournalLogger.logDebugPlus(messageId, NotifierMsgBundle.FAC);
    }

    /**
     * params fill the {0} and {1} placeholders of the message text in NotifierMsgBundle; for
     * example, ERROR_OCCURRED with one param renders as "Error: " followed by that value.
     */
    public static void logDebug(int messageId, Object[] params) {
        JournalLogger.logDebugPlus(messageId, NotifierMsgBundle.FAC, params);
    }

    public static void logInfo(int messageId) {
        JournalLogger.logInfo(messageId, NotifierMsgBundle.FAC);
    }

    public static void logInfo(int messageId, Object[] params) {
        JournalLogger.logInfo(messageId, NotifierMsgBundle.FAC, params);
    }

    public static void logError(int messageId) {
        JournalLogger.logError(messageId, NotifierMsgBundle.FAC);
    }

    public static void logError(int messageId, Exception e) {
        // the exception itself is not logged
        logError(messageId);
    }

    public static void logError(int messageId, Object[] params) {
        JournalLogger.logError(messageId, NotifierMsgBundle.FAC, params);
    }

    public static void logError(int messageId, Object[] params, Exception e) {
        // the exception itself is not logged
        logError(messageId, params);
    }
}
