/*
 * Static front for the journal log: each method passes its message ID, with optional parameters,
 * together with the same code 158. The exception overloads also hand the exception to
 * Server.logError after the journal entry.
 */
package com.zallador.is.odata.logging;

import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

public final class ODataLogger {
	
    /**
     * Equal to FAC in ODataMsgBundle, whose message keys are built from that same number.
     */
    private static final int FAC_CODE = 158;

    private ODataLogger() {}

    public static void logDebug(int messageId) {
        JournalLogger.logDebugPlus(messageId, FAC_CODE);
    }

    public static void logDebug(int messageId, Object[] params) {
        JournalLogger.logDebugPlus(messageId, FAC_CODE, params);
    }

    public static void logDebug(int messageId, String param) {
        JournalLogger.logDebugPlus(messageId, FAC_CODE, param);
    }

    public static void logInfo(int messageId) {
        JournalLogger.logInfo(messageId, FAC_CODE);
    }

    public static void logInfo(int messageId, Object[] params) {
        JournalLogger.logInfo(messageId, FAC_CODE, params);
    }

    public static void logError(int messageId) {
        JournalLogger.logError(messageId, FAC_CODE);
    }

    /**
     * Two entries result: the journal message without parameters, then the exception through
     * Server.logError.
     */
    public static void logError(int messageId, Exception e) {
        ODataLogger.logError(messageId);
        Server.logError(e);
    }

    public static void logError(int messageId, String param) {
        JournalLogger.logError(messageId, FAC_CODE, param);
    }

    public static void logError(int messageId, Object[] params) {
        JournalLogger.logError(messageId, FAC_CODE, params);
    }

    public static void logError(int messageId, Object[] params, Exception e) {
        ODataLogger.logError(messageId, params);
        Server.logError(e);
    }

}
