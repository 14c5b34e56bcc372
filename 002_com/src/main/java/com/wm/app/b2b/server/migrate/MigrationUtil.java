package com.wm.app.b2b.server.migrate;

import com.wm.util.JournalLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The migration tool's console: messages of the bundle MigrationMessages by key (a text that is no
 * key is written as it is), the answers the user types, and file moves.
 */
public final class MigrationUtil {

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.wm.app.b2b.server.migrate.MigrationMessages");
    private static BufferedReader reader;

    private MigrationUtil() {
    }

    public static String formatMessage(String key, Object... args) {
        String text;
        try {
            text = MESSAGES.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    public static void recordMessage(String key, Object... args) {
        System.out.println(formatMessage(key, args));
    }

    public static void recordWarning(String key, Object[] args) {
        System.out.println("WARNING: " + formatMessage(key, args));
    }

    public static void recordDebugMessage(String key, Object[] args) {
        JournalLogger.logDebugPlus(4, 9999, 25, formatMessage(key, args));
    }

    public static void recordError(String key, Object[] args) {
        System.err.println("ERROR: " + formatMessage(key, args));
    }

    /** @param args one argument, or an Object[] of them */
    public static void recordError(String key, Object args, Throwable error) {
        recordError(key, args instanceof Object[] ? (Object[]) args : new Object[] { args });
        if (error != null)
            JournalLogger.logDebugPlus(4, 9999, 25, String.valueOf(error));
    }

    /** What the user types on the console. */
    public static synchronized BufferedReader getBufferedReader() {
        if (reader == null)
            reader = new BufferedReader(new InputStreamReader(System.in));
        return reader;
    }

    /** Asks whether to go on after an error; a silent run (watt.migrate.silent) and a closed console go on. */
    public static boolean continueOnError(String message) {
        if (System.getProperty("watt.migrate.silent") != null)
            return true;
        System.out.println(message + " Continue? [Y/n]");
        try {
            String answer = getBufferedReader().readLine();
            return answer == null || !answer.trim().toLowerCase().startsWith("n");
        } catch (IOException e) {
            return true;
        }
    }

    /** The path of file below dir, as dir's installations share it. */
    public static String getRelativeFileName(File dir, File file) {
        return dir.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString();
    }

    /** Copies src over dest; a dest that exists is kept first as dest.bak. */
    public static void backup(File src, File dest) throws IOException {
        if (dest.getParentFile() != null)
            dest.getParentFile().mkdirs();
        if (dest.exists())
            Files.copy(dest.toPath(), new File(dest.getPath() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
