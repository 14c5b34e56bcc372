package com.wm.util;

import com.wm.app.log.impl.sc.SCLogConsumer;
import com.wm.app.log.impl.sc.SCLogUtil;
import com.wm.data.IData;

import java.io.File;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;

/**
 * The server log. A message is named by a message number and a facility number; its level decides
 * whether it is written. Lines go to the server log stream (standard error until the server
 * points it at logs/server.log).
 */
public class JournalLogger {

    public static final int FATAL = 0;
    public static final int CRITICAL = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOSE = 10;

    private static final String[] LEVEL_NAMES = {"C", "E", "W", "I", "D"};

    /** The server's config directory, where loggers.cnf is kept. */
    public static File _configDir = new File("config");

    private static volatile int level = INFO;
    private static volatile PrintStream out = System.err;

    /** The level filters that FacilityInfo sets by logger name, and the config directory they were read from. */
    private static volatile SCLogConsumer consumer = new SCLogConsumer();
    private static volatile File levelsDir;
    private static final String[] LEVEL4J = {"FATAL", "ERROR", "WARN", "INFO", "DEBUG"};
    private static volatile boolean levelShown;

    public static void setOutput(PrintStream stream) {
        out = stream;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
        levelShown = false;
    }

    /**
     * A level by its name (Fatal, Error, Warn, Info, Debug, Trace) or number; INFO when unknown.
     */
    public static int getLogLevel(String name) {
        if (name == null) {
            return INFO;
        }
        switch (name.trim().toLowerCase()) {
            case "fatal": case "critical": return CRITICAL;
            case "off": return -1;
            case "error": return ERROR;
            case "warn": case "warning": return WARNING;
            case "info": return INFO;
            case "debug": return DEBUG;
            case "trace": case "verbose": return VERBOSE;
            default:
                try {
                    return Integer.parseInt(name.trim());
                } catch (NumberFormatException e) {
                    return INFO;
                }
        }
    }

    public static boolean isLogEnabled(int facility, int msgLevel) {
        if (levelsDir != _configDir)
            readLevels();
        if (consumer.isEmpty())
            return msgLevel <= level;
        Level l = facility < 0 ? null : consumer.getFilter("SERVER." + FacilityInfo.getComponentId(facility) + String.format(".%04d", facility));
        if (l == null)
            l = consumer.getFilter("SERVER");
        return msgLevel <= (l == null ? level : l == Level.OFF ? -1 : l.intLevel() >= Level.TRACE.intLevel() ? VERBOSE : l.intLevel() / 100 - 1);
    }

    /** Whether message msgId of the facility is logged at the level. */
    public static boolean isLogEnabled(int msgId, int facility, int msgLevel) {
        return isLogEnabled(facility, msgLevel);
    }

    public static boolean isLogEnabledDebugPlus(int debugLevel, int msgId, int facility) {
        return DEBUG + debugLevel <= level;
    }

    public static void log(int msgId, int facility, int msgLevel, Object... args) {
        if (isLogEnabled(facility, msgLevel)) {
            write(msgId, facility, msgLevel, args);
        }
    }

    /** An error with the throwable that caused it. */
    public static void log(int msgId, int facility, Throwable t) {
        log(msgId, facility, ERROR, t);
    }

    /** An error with the text that tells of it. */
    public static void log(int msgId, int facility, String text) {
        log(msgId, facility, ERROR, text);
    }

    public static void logCritical(int msgId, int facility, Object... args) {
        log(msgId, facility, CRITICAL, args);
    }

    public static void logError(int msgId, int facility, Object... args) {
        log(msgId, facility, ERROR, args);
    }

    public static void logWarning(int msgId, int facility, Object... args) {
        log(msgId, facility, WARNING, args);
    }

    public static void logInfo(int msgId, int facility, Object... args) {
        log(msgId, facility, INFO, args);
    }

    public static void logDebug(int msgId, int facility, Object... args) {
        log(msgId, facility, DEBUG, args);
    }

    public static void logDebugPlus(int debugLevel, int msgId, int facility, Object... args) {
        if (isLogEnabledDebugPlus(debugLevel, msgId, facility)) {
            write(msgId, facility, DEBUG + debugLevel, args);
        }
    }

    /**
     * Debug message at the base debug level, for callers that pass the message id first.
     */
    public static void logDebugPlus(int msgId, int facility, Object[] args) {
        logDebug(msgId, facility, args);
    }

    public static void logDebugPlus(int msgId, int facility, String arg) {
        logDebug(msgId, facility, arg);
    }

    public static void logDebugPlus(int msgId, int facility, Object arg) {
        logDebug(msgId, facility, arg);
    }

    public static void logDebugPlus(int msgId, int facility) {
        logDebug(msgId, facility);
    }

    /**
     * Fills out's "Components" with the server and its facilities, each with its "Threshold", and
     * "DebugLevel" (see FacilityInfo).
     */
    public static void getSettings(Values in, Values out, Locale locale) {
        if (!levelShown) {
            // The loggers show the level in force until levels are set for them.
            levelShown = true;
            SCLogUtil.updateLevel("IS", level >= VERBOSE ? "TRACE" : level < 0 ? "OFF" : LEVEL4J[Math.min(level, DEBUG)], true);
        }
        FacilityInfo.getSettings(out, locale);
    }

    /** Puts in force the levels that loggers.cnf of the config directory keeps, by logger name. */
    private static synchronized void readLevels() {
        File dir = _configDir;
        if (levelsDir == dir)
            return;
        SCLogConsumer levels = new SCLogConsumer();
        java.util.Properties p = new java.util.Properties();
        try (java.io.InputStream in = new java.io.FileInputStream(new File(dir, "loggers.cnf"))) {
            p.load(in);
        } catch (java.io.IOException e) {
            // no levels kept yet
        }
        for (String name : p.stringPropertyNames())
            levels.setFilter(name, Level.toLevel(p.getProperty(name), Level.INFO));
        consumer = levels;
        levelsDir = dir;
    }

    /** Applies watt.debug.level and, with logSettings, the levels of facilityList, kept in loggers.cnf. */
    public static void setSettings(Values in) {
        if (levelsDir != _configDir)
            readLevels();
        FacilityInfo.setSettings(in, consumer);
    }

    /** Other components that log through the server log, with their facilities and bundles: none here. */
    static Hashtable getComponents() {
        return new Hashtable();
    }

    static Hashtable getComponentFacilities() {
        return new Hashtable();
    }

    static Hashtable getComponentBundles() {
        return new Hashtable();
    }

    static Hashtable<String, IData> getLevelChangeListeners() {
        return new Hashtable<>();
    }

    private static void write(int msgId, int facility, int msgLevel, Object[] args) {
        String lvl = msgLevel < LEVEL_NAMES.length ? LEVEL_NAMES[msgLevel] : "T";
        StringBuilder sb = new StringBuilder();
        sb.append(new java.sql.Timestamp(System.currentTimeMillis())).append(" [ISS.")
          .append(String.format("%04d.%04d%s", facility, msgId, lvl)).append("]");
        if (args != null) {
            for (Object a : args) {
                if (a instanceof Object[]) {
                    sb.append(' ').append(Arrays.toString((Object[]) a));
                } else if (a instanceof Throwable) {
                    sb.append(' ').append(Strings.getErrorText((Throwable) a, false));
                } else {
                    sb.append(' ').append(a);
                }
            }
        }
        out.println(sb);
    }

    /**
     * The bundle's text for "facility.code", with the parameters filled in.
     */
    public static String getString(ResourceBundle bundle, int facility, int code, Object[] params) {
        return getString(bundle, facility + "." + code, params);
    }

    public static String getString(ResourceBundle bundle, String key, Object... params) {
        String text;
        try {
            text = bundle.getString(key);
        } catch (MissingResourceException | NullPointerException e) {
            text = key;
        }
        return params == null || params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
