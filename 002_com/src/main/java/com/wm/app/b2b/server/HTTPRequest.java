/*
 * Wraps the connection's raw stream so that handlers see only the body of one request. The
 * constructor chooses the stream: a chunked decoder when Transfer-Encoding mentions chunked,
 * otherwise a stream limited to Content-Length bytes, otherwise an empty body. The caller reads
 * the body through getInputStream, then calls drainInput so that the next request's head starts
 * exactly where this body ends. Closing either wrapper leaves the socket open.
 */
package com.wm.app.b2b.server;

import com.wm.net.HttpFormatException;
import com.wm.net.HttpHeader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a request: as many bytes as Content-Length says, or the chunks of a chunked body, so
 * that reading it never runs into the next request on the connection.
 */
public class HTTPRequest {

    private final InputStream body;

    public HTTPRequest(InputStream raw, HttpHeader hdr) throws IOException {
        String te = hdr.getFieldValue("Transfer-Encoding");
        String cl = hdr.getFieldValue("Content-Length");
        // Chunked takes precedence over Content-Length when both are sent; contains() also matches
        // a list such as "gzip, chunked".
        if (te != null && te.toLowerCase().contains("chunked")) {
            body = new Chunked(raw);
        } else if (cl != null) {
            long len;
            try {
                len = Long.parseLong(cl.trim());
            } catch (NumberFormatException e) {
                throw new HttpFormatException("Bad Content-Length", 400);
            }
            // A negative length such as "-5" parses but is answered with 400, like unparsable
            // text.
            if (len < 0)
                throw new HttpFormatException("Bad Content-Length", 400);
            body = new Bounded(raw, len);
        } else {
            // With neither field the body is empty, so the first read returns -1.
            body = new Bounded(raw, 0);
        }
    }

    public InputStream getInputStream() {
        return body;
    }

    /** Reads and drops what the handler left of the body. */
    public void drainInput() throws IOException {
        byte[] buf = new byte[8192];
        // Stops at the end of this body, or throws if the peer closes before the declared bytes
        // arrive.
        while (body.read(buf) != -1) {
            // skip
        }
    }

    private static final class Bounded extends FilterInputStream {
        private long left;

        Bounded(InputStream in, long len) {
            super(in);
            left = len;
        }

        public int read() throws IOException {
            if (left <= 0)
                return -1;
            int c = in.read();
            if (c < 0)
                throw new HttpFormatException("Request body ended early", 400);
            left--;
            return c;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0)
                return -1;
            // Caps each read at what is left of the body: with left 10 and len 8192, at most 10
            // bytes are taken, and the next request stays unread in the raw stream.
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0)
                throw new HttpFormatException("Request body ended early", 400);
            left -= n;
            return n;
        }

        public int available() throws IOException {
            return (int) Math.min(in.available(), left);
        }

        public void close() {
            // the connection stays open
        }
    }

    private static final class Chunked extends FilterInputStream {
        private long left;
        private boolean done;

        Chunked(InputStream in) {
            super(in);
        }

        private boolean nextChunk() throws IOException {
            if (done)
                return false;
            // After the first chunk, the CRLF that ends the previous chunk's data comes before the
            // size, and readLine returns it as an empty line, so one more line is read.
            if (left == 0) {
                String line = readLine();
                if (line.isEmpty())
                    line = readLine();
                int semi = line.indexOf(';');
                try {
                    // The size is hex, and extensions after ';' are ignored: "1a;name=x" gives 26.
                    left = Long.parseLong((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
                } catch (NumberFormatException e) {
                    throw new HttpFormatException("Bad chunk size", 400);
                }
                if (left < 0)
                    throw new HttpFormatException("Bad chunk size", 400);
                // A zero size ends the body: trailer lines are read up to the blank line and
                // discarded, and done makes later reads return -1.
                if (left == 0) {
                    while (!readLine().isEmpty()) {
                        // trailer fields are dropped
                    }
                    done = true;
                    return false;
                }
            }
            return true;
        }

        private String readLine() throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            // Lines end at LF, and CR is dropped; end of stream inside a line is a 400.
            while ((c = in.read()) != '\n') {
                if (c < 0)
                    throw new HttpFormatException("Request body ended early", 400);
                if (c != '\r')
                    sb.append((char) c);
            }
            return sb.toString();
        }

        public int read() throws IOException {
            byte[] b = new byte[1];
            // Delegates to the array read and masks the byte into the 0 to 255 range.
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (!nextChunk())
                return -1;
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0)
                throw new HttpFormatException("Request body ended early", 400);
            left -= n;
            return n;
        }

        /**
         * Reports nothing available, because bytes after the current chunk may be framing rather
         * than body.
         */
        public int available() {
            return 0;
        }

        public void close() {
            // the connection stays open
        }
    }
}
