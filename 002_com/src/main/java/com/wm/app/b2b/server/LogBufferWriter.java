package com.wm.app.b2b.server;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * A log writer that also keeps its last lines in memory (watt.server.log.bufferLines, default
 * 100), for showing the log without reading the file.
 */
public class LogBufferWriter extends LogWriter {

    private final Deque<String> buffer = new ArrayDeque<>();
    private final int max = Integer.getInteger("watt.server.log.bufferLines", 100);

    public LogBufferWriter(String path) throws IOException {
        super(path);
    }

    public LogBufferWriter(String path, String encoding) throws IOException {
        super(path, encoding);
    }

    public synchronized void write(String line) {
        super.write(line);
        buffer.addLast(line);
        while (buffer.size() > max)
            buffer.removeFirst();
    }

    /** The lines kept, oldest first, or newest first when reverse. */
    public synchronized String[] getBuffer(boolean reverse) {
        List<String> l = new ArrayList<>(buffer);
        if (reverse)
            Collections.reverse(l);
        return l.toArray(new String[0]);
    }
}
