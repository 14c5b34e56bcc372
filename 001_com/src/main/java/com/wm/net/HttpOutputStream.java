package com.wm.net;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an HTTP message to a socket: the head that is set, then the body bytes written to this
 * stream. Bytes are passed on as they are; the head is written by {@link #writeHeader(boolean)}
 * or by {@link HttpHeader#write(OutputStream)}.
 */
public class HttpOutputStream extends FilterOutputStream {

    private HttpHeader header;
    private boolean headerWritten;

    public HttpOutputStream(OutputStream out, HttpHeader header) {
        super(new BufferedOutputStream(out, 8192));
        this.header = header;
    }

    /** Starts a new message with this head. */
    public void setHeader(HttpHeader header) {
        this.header = header;
        headerWritten = false;
    }

    public HttpHeader getHeader() {
        return header;
    }

    /**
     * Writes the head unless it was written already.
     * @param force write it even when it was written before
     */
    public void writeHeader(boolean force) throws IOException {
        if (header != null && (force || !headerWritten)) {
            header.write(out);
            headerWritten = true;
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /**
     * Sends what is buffered.
     * @param end true when the message is complete
     */
    public void flush(boolean end) throws IOException {
        out.flush();
    }

    /** Flushes; the socket stays open for the connection's next exchange. */
    public void close() throws IOException {
        out.flush();
    }
}
