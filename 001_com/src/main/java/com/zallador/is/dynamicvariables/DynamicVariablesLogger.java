package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.zallador.util.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Writes lines "timestamp [ISS.0028.NNNNS] text" to the console, to configurationvariables.log, or
 * to both; all state is static.
 */
public class DynamicVariablesLogger {

	private static final String DYNAMIC_VARIABLES_FAC = "ISS.0028";
	private static final String LOG_FILENAME = "configurationvariables.log";
	private static final String LOG_DEBUG_VAR = "SAG_IS_CONFIG_VARIABLES_DEBUG";

	private static final ResourceBundle bundle = new DynamicVariablesMsgBundle();
	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss z";
	/**
	 * severity suffixes for message ids
	 */
	private static final String[] LEVELSUFFIX = { "C", "E", "W", "I", "D", "V" };

	/**
	 * -1 means not yet read, 0 means off, 1 means on; the environment variable is read only once.
	 */
	private static int logDebug = -1;

	private static LoggingDestination logDestination;
	private static DebugLogger fileLogger;

	private enum LoggingDestination {
		FILE_ONLY, CONSOLE_ONLY, FILE_AND_CONSOLE
	}

	/**
	 * Must run before log. If the file cannot be created or opened, logging falls back to the
	 * console and message 14 is printed.
	 */
	public static void init(File logDir, String[] args) {
		logDestination = getLoggingDestination(args);
		if ((logDestination == LoggingDestination.FILE_ONLY) || (logDestination == LoggingDestination.FILE_AND_CONSOLE)) {

			File logFile = new File(logDir, LOG_FILENAME);
			try {
				// Does nothing if the file exists, so an existing log file is reused.
				logFile.createNewFile();
				fileLogger = new DebugLogger(logFile);
				fileLogger.setUseThread(false);
				fileLogger.setUseTimestamp(false);
				if (logDestination == LoggingDestination.FILE_AND_CONSOLE)
					fileLogger.setEcho(System.out);
			} catch (IOException | SecurityException e) {
				fileLogger = null;

				logDestination = LoggingDestination.CONSOLE_ONLY;
				String msg = DynamicVariablesHelper.getMessage(14, null);
				System.out.println(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the file logger but leaves the destination unchanged.
	 */
	public static void stop() {
		fileLogger = null;
	}

	/**
	 * Function to set option for logging location (file or console)
	 * 
	 * @param args
	 *            application arguments
	 * @return option log location
	 */
	private static LoggingDestination getLoggingDestination(String[] args) {
		// Only the first "-log" counts. "none" or "-" means console, "both" means file and
		// console, and anything else, or no value, keeps file only.
		LoggingDestination option = LoggingDestination.FILE_ONLY;
		for (int i = 0, max = args.length; i < max; i++) {
			if (args[i].equals("-log")) {
				int j = i + 1;
				if (j < max) {
					if ((args[j].equals("none")) || (args[j].equals("-"))) {
						option = LoggingDestination.CONSOLE_ONLY;
					} else if (args[j].equals("both")) {
						option = LoggingDestination.FILE_AND_CONSOLE;
					}
				}
				break;
			}
		}
		return option;
	}

	/**
	 * Function to log critical messages.
	 * 
	 * @param code
	 *            message code
	 */
	public static void logCritical(int code) {
		log(code, 0, null);
	}

	/**
	 * Function to log critical messages with arguments
	 * 
	 * @param code
	 *            message code
	 * @param args
	 *            message parameter(s)
	 */
	public static void logCritical(int code, Object[] args) {
		log(code, 0, args);
	}

	/**
	 * Function to log critical messages with an argument
	 * 
	 * @param code
	 *            message code
	 * @param arg1
	 *            message parameter
	 */
	public static void logCritical(int code, Object arg1) {
		log(code, 0, new Object[] { arg1 });
	}

	/**
	 * Function to log Error messages.
	 * 
	 * @param code
	 *            message code
	 */
	public static void logError(int code) {
		log(code, 1, null);
	}

	/**
	 * Function to log Error messages with arguments.
	 * 
	 * @param code
	 *            message code
	 * @param args
	 *            message parameter(s)
	 */
	public static void logError(int code, Object[] args) {
		log(code, 1, args);
	}

	/**
	 * Function to log Error messages with an argument.
	 * 
	 * @param code
	 *            message code
	 * @param arg1
	 *            message parameter
	 */
	public static void logError(int code, Object arg1) {
		log(code, 1, new Object[] { arg1 });
	}

	/**
	 * Function to log Warn messages.
	 * 
	 * @param code
	 *            message code
	 */
	public static void logWarning(int code) {
		log(code, 2, null);
	}

	/**
	 * Function to log Warn messages with arguments.
	 * 
	 * @param code
	 *            message code
	 * @param args
	 *            message parameter(s)
	 */
	public static void logWarning(int code, Object[] args) {
		log(code, 2, args);
	}

	/**
	 * Function to log Warn messages with an argument.
	 * 
	 * @param code
	 *            message code
	 * @param arg1
	 *            message parameter
	 */
	public static void logWarning(int code, Object arg1) {
		log(code, 2, new Object[] { arg1 });
	}

	/**
	 * Function to log Info messages.
	 * 
	 * @param code
	 *            message code
	 */
	public static void logInfo(int code) {
		log(code, 3, null);
	}

	/**
	 * Function to log Info messages with arguments.
	 * 
	 * @param code
	 *            message code
	 * @param args
	 *            message parameter(s)
	 */
	public static void logInfo(int code, Object[] args) {
		log(code, 3, args);
	}

	/**
	 * Function to log Info messages with an argument.
	 * 
	 * @param code
	 *            message code
	 * @param arg1
	 *            message parameter
	 */
	public static void logInfo(int code, Object arg1) {
		log(code, 3, new Object[] { arg1 });
	}

	/**
	 * Function to log Debug messages with an argument. Debug messages are only
	 * logged when the debug environment variable is enabled.
	 * 
	 * @param code
	 *            message code
	 * @param arg1
	 *            message parameter
	 */
	public static void logDebug(int code, Object arg1) {
		log(code, 4, new Object[] { arg1 });
	}

	public static void logDebug(int code, Object[] arg1) {
		log(code, 4, arg1);
	}

	/**
	 * Function for logging. If logging has to be written to file, file
	 * configurationvariables.log in the log directory given to init is used.
	 * 
	 * @param code
	 *            message code
	 * @param severity
	 *            message severity
	 * @param args
	 *            message arguments , parameters
	 * 
	 */
	public static void log(int code, int severity, Object[] args) {

		// do not log debug messages unless variable is enabled
		if (severity > 3) {
			if (!logDebugMessages())
				return;
		}

		StringBuilder str = new StringBuilder();

		// include timestamp
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
		str.append(dateFormat.format(new Date()));

		str.append(" [").append(DYNAMIC_VARIABLES_FAC).append('.');

		// message number as a 4-character field
		String msgNum = "0000" + Integer.toString(code);
		str.append(msgNum.substring(msgNum.length() - 4)).append(getSeverity(severity)).append("] ");

		String message = bundle.getString(Integer.toString(code));
		// Unlike getMessage, formatting always runs, so quotes in the bundle text are processed
		// even when args is null.
		message = MessageFormat.format(message, args);

		str.append(message);

		// Both FILE_ONLY and FILE_AND_CONSOLE go through fileLogger, which echoes to stdout for
		// the latter.
		if (logDestination == LoggingDestination.CONSOLE_ONLY) {

			System.out.println(str.toString());
		} else {

			fileLogger.log(str.toString());
		}

	}

	/**
	 * Function to check environment variable to enable logging for debug
	 * messages
	 * 
	 * @returns true if logging is necessary or false in opposite
	 */
	private static boolean logDebugMessages() {
		if (logDebug == -1) {
			if ("true".equalsIgnoreCase(System.getenv(LOG_DEBUG_VAR))) {
				logDebug = 1;
			} else {
				logDebug = 0;
			}
		}
		return (logDebug == 1);
	}

	/**
	 * Function to return message severity character
	 * 
	 * @param severity
	 *            severity
	 * @return message severity
	 */
	private static String getSeverity(int severity) {
		// Severity must be 0 to 5 to index LEVELSUFFIX.
		return LEVELSUFFIX[severity];
	}


	public static ResourceBundle getBundle() {
		return bundle;
	}

}
