package com.zallador.is.metadata.util;

import com.zallador.is.log.Message;
import com.wm.util.JournalLogger;

/** The server log of the API publishing: a message of APMessageBundle filled with its arguments, under facility 138. */
public final class APLog {

    private static final int FACILITY = 138;

    private APLog() {
    }

    public static void info(Message message, Object... args) {
        JournalLogger.logInfo(message.getNumber(), FACILITY, message.format(args));
    }

    public static void error(Message message, Object... args) {
        JournalLogger.logError(message.getNumber(), FACILITY, message.format(args));
    }

    public static void debugPlus(Message message, Object... args) {
        JournalLogger.logDebugPlus(message.getNumber(), FACILITY, message.format(args));
    }
}
