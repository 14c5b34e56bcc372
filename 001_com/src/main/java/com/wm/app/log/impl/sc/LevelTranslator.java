/*
 * Turns server log levels into the log4j2 levels that the log manager checks loggers against.
 */
package com.wm.app.log.impl.sc;

import com.wm.util.JournalLogger;

import org.apache.logging.log4j.Level;

/**
 * The log4j2 level of a server log level (JournalLogger.CRITICAL ... DEBUG, above DEBUG trace).
 */
public final class LevelTranslator {

    private LevelTranslator() {
    }

    public static Level findLog4jLevel(int level) {
        // Any value below CRITICAL maps to OFF before the switch runs.
        if (level < JournalLogger.CRITICAL) {
            return Level.OFF;
        }
        switch (level) {
            case JournalLogger.CRITICAL: return Level.FATAL;
            case JournalLogger.ERROR: return Level.ERROR;
            case JournalLogger.WARNING: return Level.WARN;
            case JournalLogger.INFO: return Level.INFO;
            case JournalLogger.DEBUG: return Level.DEBUG;
            // Any value at or above CRITICAL that matches none of the five constants ends here as
            // TRACE.
            default: return Level.TRACE;
        }
    }
}
