/*
 * Appends bytes to a log file, creating its parent directories if needed, and can also write one
 * time-stamped UTF-8 line that is flushed at once. Rotation closes the stream, renames or moves
 * the file, and then reopens the path for appending, so writing goes on even when the rename fails
 * and the IOException reports it.
 */
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A log file written as bytes; it can be rotated. */
public class LogOutputStream extends OutputStream {

    public final String path;
    private OutputStream out;

    public LogOutputStream(String path) throws IOException {
        this.path = path;
        open();
    }

    private void open() throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        out = new FileOutputStream(f, true);
    }

    /** Writes a line, stamped with the time. */
    public synchronized void write(String line) {
        try {
            // The stamp comes from LogWriter.longToChars, so these lines look like LogWriter's. An
            // IOException drops the line rather than reaching the caller.
            out.write((new String(LogWriter.longToChars(System.currentTimeMillis())) + " " + line + System.lineSeparator())
                .getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // a log that cannot be written loses the line
        }
    }

    public synchronized void write(int b) throws IOException {
        out.write(b);
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public synchronized void flush() throws IOException {
        out.flush();
    }

    public synchronized void close() throws IOException {
        out.close();
    }

    public synchronized void rotate(File dir) throws IOException {
        out.close();
        File f = new File(path);
        boolean moved = f.renameTo(new File(dir, f.getName()));
        open();
        if (!moved)
            throw new IOException("Could not move " + path + " to " + dir);
    }

    public synchronized void rotate(String stamp) throws IOException {
        out.close();
        File f = new File(path);
        // With path logs/server.log and stamp old, the file becomes logs/server.log_old in the
        // same directory.
        boolean moved = f.renameTo(new File(f.getParentFile(), f.getName() + "_" + stamp));
        open();
        if (!moved)
            throw new IOException("Could not rename " + path + " to " + f.getName() + "_" + stamp);
    }
}
