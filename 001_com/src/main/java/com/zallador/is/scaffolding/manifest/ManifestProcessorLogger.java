package com.zallador.is.scaffolding.manifest;

import com.zallador.is.scaffolding.resources.ManifestProcessingMsgBundle;
import com.zallador.util.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

/**
 * Class responsible for handling safe logging for the Manifest Processor.
 *
 */
public class ManifestProcessorLogger {

    /**
     * Facility prefix of every log line. Together with the four-digit code and level letter, a
     * line reads e.g. ISS.0178.0007C.
     */
    private static final String MANIFEST_PROCESSING_FAC = "ISS.0178";

    private static final String LOG_FILENAME = "scaffolding.log";

    private static final ResourceBundle bundle = new ManifestProcessingMsgBundle();

    /**
     * Codes are left-padded to four digits, and longer codes keep only their last four, e.g. 12345
     * becomes 2345.
     */
    private static final int CODE_LENGTH = 4;

    /**
     * Indexed directly by severity; log() only reaches indexes 0 to 3.
     */
    private static final String[] LEVEL_SUFFIX = {
            "C", "E", "W", "I", "D", "V"
    };

    private enum LoggingDestination {
        FILE_ONLY,
        CONSOLE_ONLY,
        FILE_AND_CONSOLE
    }

    /**
     * Stays null until init, and in that state log() neither prints nor writes.
     */
    private static LoggingDestination logDestination;

    private static DebugLogger fileLogger;

    /**
     * Method responsible for initializing the scaffolding.log file or the console based on operating environment
     *
     * @param logDir Logs folder from Integration Server in case a log file is required
     * @throws IOException in case any error is found while opening file
     * @throws SecurityException in case any error is found while opening file
     */
    public static void init(File logDir) throws IOException, SecurityException {
        // Starts as file and console, and drops to console only when the folder or file cannot be
        // prepared.
        logDestination = LoggingDestination.FILE_AND_CONSOLE;
        if (!logDir.exists() && !logDir.mkdirs()) {
            fileLogger = null;
            logDestination = LoggingDestination.CONSOLE_ONLY;
            String msg = getMessage(1, null);
            System.out.println(msg);
            return;
        }
        File logFile = new File(logDir, LOG_FILENAME);
        try {
            if (!logFile.exists()) {
                // If the file cannot be created, output switches to the console without printing
                // any message.
                if (!logFile.createNewFile()) {
                    fileLogger = null;
                    logDestination = LoggingDestination.CONSOLE_ONLY;
                    return;
                }
            }
            fileLogger = new DebugLogger(logFile);
            // log() already puts a timestamp and the facility code in front of each line.
            fileLogger.setUseThread(false);
            fileLogger.setUseTimestamp(false);
            if (logDestination == LoggingDestination.FILE_AND_CONSOLE) {
                // Echo copies each file entry to System.out, so console output matches the file.
                fileLogger.setEcho(System.out);
            }
        } catch (IOException|SecurityException e) {
            fileLogger = null;
            logDestination = LoggingDestination.CONSOLE_ONLY;
            String msg = getMessage(1, null);
            System.out.println(msg);
            throw e;
        }
    }

    /**
     * Method responsible for formatting a message from the resource bundle with the provided arguments.
     *
     * @param code the number of the message in property file
     * @param args var args object with the arguments wrapped
     * @return formatted message in String object
     */
    public static String getMessage(int code, Object[] args) {
        // Now Get the Message from ResourceBundle
        String message = bundle.getString(Integer.toString(code));
        // The text is formatted only when args are given, so without args apostrophes stay literal
        // here, whereas log() always parses them as MessageFormat quotes.
        if (args != null) {
            final MessageFormat mf = new MessageFormat(message);
            message = mf.format(args);
        }
        return message;
    }

    /**
     * The destination is kept, so with file output selected every later message is dropped.
     */
    public static void stop() {
        fileLogger = null;
    }

    /**
     * Method responsible for logging messages with severity 0 - Fatal.
     *
     * @param code the code of the message found in properties file
     */
    public static void logCritical(int code) {
        log(code, 0, null);
    }

    /**
     * Method responsible for logging messages with severity 0 - Fatal.
     *
     * @param code the code of the message found in properties file
     * @param args the arguments to be inserted in the message
     */
    public static void logCritical(int code, Object[] args) {
        log(code, 0, args);
    }

    /**
     * Method responsible for logging messages with severity 0 - Fatal.
     *
     * @param code the code of the message found in properties file
     * @param arg1 the argument to be inserted in the message
     */
    public static void logCritical(int code, Object arg1) {
        log(code, 0, new Object[] {arg1});
    }

    /**
     * Method responsible for logging messages with severity 1 - Error.
     *
     * @param code the code of the message found in properties file
     */
    public static void logError(int code) {
        log(code, 1, null);
    }

    /**
     * Method responsible for logging messages with severity 1 - Error.
     *
     * @param code the code of the message found in properties file
     * @param args the arguments to be inserted in the message
     */
    public static void logError(int code, Object[] args) {
        log(code, 1, args);
    }

    /**
     * Method responsible for logging messages with severity 1 - Error.
     *
     * @param code the code of the message found in properties file
     * @param arg1 the argument to be inserted in the message
     */
    public static void logError(int code, Object arg1) {
        log(code, 1, new Object[] {arg1});
    }

    /**
     * Method responsible for logging messages with severity 2 - Warning.
     *
     * @param code the code of the message found in properties file
     */
    public static void logWarning(int code) {
        log(code, 2, null);
    }

    /**
     * Method responsible for logging messages with severity 2 - Warning.
     *
     * @param code the code of the message found in properties file
     * @param args the arguments to be inserted in the message
     */
    public static void logWarning(int code, Object[] args) {
        log(code, 2, args);
    }

    /**
     * Method responsible for logging messages with severity 2 - Warning.
     *
     * @param code the code of the message found in properties file
     * @param arg1 the argument to be inserted in the message
     */
    public static void logWarning(int code, Object arg1) {
        log(code, 2, new Object[] {arg1});
    }

    /**
     * Method responsible for logging messages with severity 3 - Information.
     *
     * @param code the code of the message found in properties file
     */
    public static void logInfo(int code) {
        log(code, 3, null);
    }

    /**
     * Method responsible for logging messages with severity 3 - Information.
     *
     * @param code the code of the message found in properties file
     * @param args the arguments to be inserted in the message
     */
    public static void logInfo(int code, Object[] args) {
        log(code, 3, args);
    }

    /**
     * Method responsible for logging messages with severity 3 - Information.
     *
     * @param code the code of the message found in properties file
     * @param arg1 the argument to be inserted in the message
     */
    public static void logInfo(int code, Object arg1) {
        log(code, 3, new Object[] {arg1});
    }

    /**
     * Method responsible for logging messages with severity 4 - Debug, which are currently discarded.
     *
     * @param code the code of the message found in properties file
     * @param arg1 the arguments to be inserted in the message
     */
    public static void logDebug(int code, Object arg1) {
        log(code, 4, new Object[] {arg1});
    }

    /**
     * Method responsible for logging messages with severity 4 - Debug, which are currently discarded.
     *
     * @param code the code of the message found in properties file
     * @param arg1 the arguments to be inserted in the message
     */
    public static void logDebug(int code, Object[] arg1) {
        log(code, 4, arg1);
    }

    /**
     * Method responsible for logging messages in console or scaffolding.log file with the given severity.
     *
     * @param code the code of the message found in properties file
     * @param severity the severity of the log: critical, error, warning, information... Messages above 3 are not logged
     * @param args the arguments to be inserted in the message
     */
    public static void log(int code, int severity, Object[] args) {
        // Debug and lower levels are dropped before any formatting work.
        if (severity > 3) {
            return;
        }
        StringBuilder str = new StringBuilder();
        str.append(LocalDateTime.now());
        str.append(" [").append(MANIFEST_PROCESSING_FAC).append('.');
        // Code 7 gives "00007", whose last four characters are "0007".
        String msgNum = "0000" + code;
        str.append(msgNum.substring(msgNum.length() - CODE_LENGTH))
                .append(getSeverity(severity))
                .append("] ");
        String message = bundle.getString(Integer.toString(code));
        // With null args, MessageFormat leaves placeholders such as {0} in the text as they are.
        message = MessageFormat.format(message, args);
        str.append(message);
        // Console-only prints directly; otherwise the file logger writes the line and echoes it to
        // the console.
        if (logDestination == LoggingDestination.CONSOLE_ONLY) {
            System.out.println(str);
        } else if (fileLogger != null) {
            fileLogger.log(str.toString());
        }
    }

    private static String getSeverity(int severity) {
        return LEVEL_SUFFIX[severity];
    }

}
