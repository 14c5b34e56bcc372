package com.zallador.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends lines to a log file, each optionally led by a timestamp and the thread name, and echoes
 * them to a stream when one is set.
 */
public class DebugLogger {

    private final PrintWriter out;
    private boolean useThread = true;
    private boolean useTimestamp = true;
    private PrintStream echo;

    public DebugLogger(File logFile) throws IOException {
        out = new PrintWriter(new FileWriter(logFile, true), true);
    }

    public void setUseThread(boolean useThread) {
        this.useThread = useThread;
    }

    public void setUseTimestamp(boolean useTimestamp) {
        this.useTimestamp = useTimestamp;
    }

    public void setEcho(PrintStream echo) {
        this.echo = echo;
    }

    public synchronized void log(String message) {
        StringBuilder line = new StringBuilder();
        if (useTimestamp) {
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ');
        }
        if (useThread) {
            line.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        line.append(message);
        out.println(line);
        if (echo != null) {
            echo.println(line);
        }
    }
}
