package com.wm.net;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP message from a socket: first its head, which {@link HttpHeader#read} takes byte by
 * byte, then its body, which ends where the head says (Content-Length, chunked transfer coding,
 * no body for HEAD, 1xx, 204 and 304, else the end of the stream). Reading past the body gives -1,
 * so the socket can carry the next exchange.
 */
public class HttpInputStream extends FilterInputStream {

    private static final int NONE = 0, LENGTH = 1, CHUNKED = 2, TO_EOF = 3;

    private HttpHeader header;
    private final HttpURLConnection conn;

    private boolean inHead;
    private boolean gotByte;
    private int lineLength;
    private boolean sawLine;

    private int mode = -1;
    private long remaining;
    private boolean bodyDone;
    private boolean closed;
    private InputStream replay;

    public HttpInputStream(InputStream in, HttpHeader header) {
        this(in, header, null);
    }

    public HttpInputStream(InputStream in, HttpHeader header, HttpURLConnection conn) {
        super(new BufferedInputStream(in));
        this.conn = conn;
        setHeader(header);
    }

    /** A stream over a body whose framing is already taken off: no head, read to its end. */
    public HttpInputStream(InputStream body) {
        this(body, null);
        inHead = false;
        mode = TO_EOF;
    }

    /**
     * Reads the rest of the body, at most limit bytes (all when limit is negative), and gives a
     * copy of them; this stream then reads the same bytes again before what follows them.
     */
    public InputStream getClonedStream(long limit) throws IOException {
        byte[] data = limit < 0 ? readAllBytes() : readNBytes((int) Math.min(limit, Integer.MAX_VALUE));
        replay = new java.io.ByteArrayInputStream(data);
        return new java.io.ByteArrayInputStream(data);
    }

    /** Starts a new message whose head is read into the header. */
    public void setHeader(HttpHeader header) {
        this.header = header;
        inHead = true;
        gotByte = false;
        lineLength = 0;
        sawLine = false;
        mode = -1;
        bodyDone = false;
    }

    /** True once the other end sent any byte of the current message. */
    public boolean isResponseValid() {
        return gotByte;
    }

    /** True when the body of the current message was read to its end. */
    public boolean isBodyComplete() {
        if (!inHead && mode < 0)
            startBody();
        return bodyDone;
    }

    public int read() throws IOException {
        if (inHead)
            return readHead();
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return n <= 0 ? -1 : b[0] & 0xff;
    }

    private int readHead() throws IOException {
        int c = in.read();
        if (c < 0)
            return c;
        gotByte = true;
        if (c == '\n') {
            if (lineLength == 0 && sawLine)
                inHead = false;
            else if (lineLength > 0)
                sawLine = true;
            lineLength = 0;
        } else if (c != '\r') {
            lineLength++;
        }
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (replay != null) {
            int n = replay.read(b, off, len);
            if (n > 0 || len == 0)
                return n;
            replay = null;
        }
        if (inHead) {
            if (len == 0)
                return 0;
            int c = readHead();
            if (c < 0)
                return -1;
            b[off] = (byte) c;
            return 1;
        }
        if (mode < 0)
            startBody();
        if (bodyDone || len == 0)
            return bodyDone ? -1 : 0;
        switch (mode) {
            case LENGTH: {
                int n = in.read(b, off, (int) Math.min(len, remaining));
                if (n < 0)
                    throw new NetEOFException("Connection closed before the end of the body");
                remaining -= n;
                if (remaining == 0)
                    bodyDone = true;
                return n;
            }
            case CHUNKED: {
                if (remaining == 0) {
                    remaining = readChunkSize();
                    if (remaining == 0) {
                        while (!readLine().isEmpty())
                            ;
                        bodyDone = true;
                        return -1;
                    }
                }
                int n = in.read(b, off, (int) Math.min(len, remaining));
                if (n < 0)
                    throw new NetEOFException("Connection closed inside a chunk");
                remaining -= n;
                if (remaining == 0)
                    readLine();
                return n;
            }
            default: {
                int n = in.read(b, off, len);
                if (n < 0)
                    bodyDone = true;
                return n;
            }
        }
    }

    private void startBody() {
        int code = header == null ? 200 : header.getResponseCode();
        String te = header == null ? null : header.getFieldValue("Transfer-Encoding");
        String cl = header == null ? null : header.getFieldValue("Content-Length");
        boolean head = conn != null && "HEAD".equalsIgnoreCase(conn.getRequestMethod());
        if (header != null && header.getType() == HttpHeader.REQUEST) {
            mode = te != null && te.toLowerCase().contains("chunked") ? CHUNKED : cl != null ? LENGTH : NONE;
        } else if (head || (code >= 100 && code < 200) || code == 204 || code == 304) {
            mode = NONE;
        } else if (te != null && te.toLowerCase().contains("chunked")) {
            mode = CHUNKED;
        } else if (cl != null) {
            mode = LENGTH;
        } else {
            mode = TO_EOF;
        }
        if (mode == LENGTH) {
            try {
                remaining = Long.parseLong(cl.trim());
            } catch (NumberFormatException e) {
                mode = TO_EOF;
            }
        }
        if (mode == CHUNKED)
            remaining = 0;
        bodyDone = mode == NONE || (mode == LENGTH && remaining == 0);
    }

    private long readChunkSize() throws IOException {
        String line = readLine();
        int semi = line.indexOf(';');
        try {
            long size = Long.parseLong((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
            if (size < 0)
                throw new NumberFormatException(line);
            return size;
        } catch (NumberFormatException e) {
            throw new HttpFormatException("Malformed chunk size: " + line, 502);
        }
    }

    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        if (c == -1 && sb.length() == 0)
            throw new NetEOFException("Connection closed inside a chunked body");
        return sb.toString();
    }

    public int available() throws IOException {
        if (inHead || bodyDone)
            return 0;
        int a = in.available();
        return mode == LENGTH ? (int) Math.min(a, remaining) : mode == NONE ? 0 : a;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * Ends the exchange. A connection's socket is kept for its next exchange when the body was
     * read to its end; a stream without a connection closes its socket stream.
     */
    public void close() throws IOException {
        if (closed)
            return;
        closed = true;
        if (conn != null)
            conn.responseClosed();
        else
            super.close();
    }
}
