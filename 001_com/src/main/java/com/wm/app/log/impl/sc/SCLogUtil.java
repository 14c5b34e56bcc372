/*
 * Changes log4j2 logger levels at runtime and writes timestamped lines to a stream. updateLevel
 * maps a null or empty logger name to "", the root logger, and a null or empty level to null, then
 * hands both to setLoggerLevel, which edits the active configuration: a null level removes the
 * named config, and a level either adds a new config or is set on the matched one.
 */
package com.wm.app.log.impl.sc;

import java.io.PrintStream;
import java.sql.Timestamp;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class SCLogUtil {
    public static String updateLevel(String inLoggerName, String inLevel, boolean additive) {
        String loggerName = eitherNullOrEmpty(inLoggerName) ? "" : inLoggerName;
        // Read before the change so the caller gets the level that was in effect.
        Level oldLevel = LogManager.getLogger(loggerName).getLevel();
        // Level.valueOf throws for a name log4j2 does not know, so a bad level fails before the
        // configuration is touched.
        Level newLevel = eitherNullOrEmpty(inLevel) ? null : Level.valueOf(inLevel);
        setLoggerLevel(loggerName, newLevel, additive);
        return oldLevel.name();
    }

    private static void setLoggerLevel(String inLoggerName, Level inLevel, boolean additive) {
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        LoggerConfig logCfg = config.getLoggerConfig(inLoggerName);
        // getLoggerConfig falls back to the nearest ancestor when no config has this exact name. A
        // name mismatch with a level given means a new config with no appenders of its own is added, so output
        // reaches parent appenders only when additive.
        if (inLevel != null && !logCfg.getName().equals(inLoggerName)) {
            AppenderRef[] refs = new AppenderRef[0];
            logCfg = LoggerConfig.createLogger(additive, inLevel, inLoggerName, "true", refs, null, config, null);
            config.addLogger(inLoggerName, logCfg);
            logCfg.start();
            logCfg.setAdditive(additive);
        } else {
            if (inLevel == null) {
                // With its own config removed, the logger takes its level from the nearest
                // ancestor config.
                config.removeLogger(inLoggerName);
            } else {
                if (!logCfg.isStarted() || !logCfg.isStarting()) {
                    logCfg.start();
                }
                logCfg.setLevel(inLevel);
            }
        }
        // Existing Logger objects only see the edited configuration after this refresh.
        log4jCtx.updateLoggers();
    }

    private static boolean eitherNullOrEmpty(String inStr) {
        return inStr == null || inStr.length() == 0;
    }

    public static void logToSys(String message) {
        logToSys(System.out, message);
    }

    public static void logToSys(PrintStream out, String message) {
        StringBuilder sb = new StringBuilder();
        // Timestamp.toString gives the JDBC form with fractional seconds.
        sb.append(new Timestamp(System.currentTimeMillis()).toString());
        sb.append(" : ");
        sb.append(message);
        out.println(sb.toString());
    }
}
