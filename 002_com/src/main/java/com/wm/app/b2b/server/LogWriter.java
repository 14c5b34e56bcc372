package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A log file written a line at a time, each line stamped with the time; it can be rotated. */
public class LogWriter extends Writer {

    private final String path;
    private final Charset charset;
    private Writer out;

    public LogWriter(String path) throws IOException {
        this(path, null);
    }

    public LogWriter(String path, String encoding) throws IOException {
        this.path = path;
        this.charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        open();
    }

    private void open() throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        out = new OutputStreamWriter(new FileOutputStream(f, true), charset);
    }

    /** A time as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static char[] longToChars(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time)).toCharArray();
    }

    public String getPath() {
        return path;
    }

    /** Writes a line, stamped with the time. */
    public synchronized void write(String line) {
        try {
            out.write(longToChars(System.currentTimeMillis()));
            out.write(' ');
            out.write(line);
            out.write(System.lineSeparator());
            out.flush();
        } catch (IOException e) {
            // a log that cannot be written loses the line
        }
    }

    /** Writes a line of fields stamped with the time, the time as the first field. */
    public synchronized void write(String line, char separator) {
        try {
            out.write(longToChars(System.currentTimeMillis()));
            out.write(separator);
            out.write(line);
            out.write(System.lineSeparator());
            out.flush();
        } catch (IOException e) {
            // a log that cannot be written loses the line
        }
    }

    public synchronized void write(char[] cbuf, int off, int len) throws IOException {
        out.write(cbuf, off, len);
    }

    public synchronized void flush() throws IOException {
        out.flush();
    }

    public synchronized void close() throws IOException {
        out.close();
    }

    /** Moves the file into the directory and starts a new one. */
    public synchronized void rotate(File dir) throws IOException {
        out.close();
        File f = new File(path);
        boolean moved = f.renameTo(new File(dir, f.getName()));
        open();
        if (!moved)
            throw new IOException("Could not move " + path + " into " + dir);
    }

    /** Renames the file with the stamp added to its name and starts a new one. */
    public synchronized void rotate(String stamp) throws IOException {
        out.close();
        File f = new File(path);
        boolean moved = f.renameTo(new File(f.getParentFile(), f.getName() + "_" + stamp));
        open();
        if (!moved)
            throw new IOException("Could not rename " + path + " to " + f.getName() + "_" + stamp);
    }
}
