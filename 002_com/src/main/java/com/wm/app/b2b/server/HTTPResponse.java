package com.wm.app.b2b.server;

import com.wm.net.HttpHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The response to one request: its body is gathered here and sent with the status and fields of
 * the state, with a Content-Length, when the request is done.
 */
public class HTTPResponse {

    private final HTTPState state;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private boolean useContent = true;
    private long outputSize;

    public HTTPResponse(HTTPState state) {
        this.state = state;
    }

    /** False sends the fields of the body without the body, as for HEAD. */
    public void setUseContent(boolean use) {
        useContent = use;
    }

    public void write(byte[] bytes) throws IOException {
        body.write(bytes);
    }

    public void write(byte[] bytes, int off, int len) {
        body.write(bytes, off, len);
    }

    public void write(InputStream in) throws IOException {
        in.transferTo(body);
    }

    /** The body being gathered. */
    public OutputStream getOutputStream() {
        return body;
    }

    public int getBodySize() {
        return body.size();
    }

    /** Bytes sent by {@link #send()}. */
    public long getOutputSize() {
        return outputSize;
    }

    /** Drops the body gathered so far. */
    public void reset() {
        body.reset();
    }

    /** Writes the status line, the fields and the body to the connection. */
    public void send() throws IOException {
        HttpHeader hdr = state.getRespHdr();
        String msg = state.getResponseMessage();
        msg = msg == null ? "" : msg.replaceAll("[\\r\\n]+", " ");
        hdr.setResponse(state.getResponseCode(), msg);
        if (hdr.getFieldValue("Date") == null)
            hdr.setField("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        if (body.size() > 0 && hdr.getFieldValue("Content-Type") == null)
            hdr.setField("Content-Type", "text/plain; charset=UTF-8");
        boolean noBody = state.getResponseCode() == 204 || state.getResponseCode() == 304
            || (state.getResponseCode() >= 100 && state.getResponseCode() < 200);
        if (!noBody)
            hdr.setField("Content-Length", String.valueOf(body.size()));
        // a new session is kept (Dispatch) when a stateful service ran in it on a port that keeps sessions
        InvokeState is = state.getInvokeState();
        Session s = is.getSession();
        boolean kept = is.getService() != null && !is.getService().isStateless() && !is.isStatelessPort();
        if (s != null && state.isNewSession() && s.isKeepSession() && kept && hdr.getFieldValue("Set-Cookie") == null)
            hdr.setField("Set-Cookie", "ssnid=" + s.getSessionID() + "; Path=/; HttpOnly");
        OutputStream out = state.getOutStream();
        CountingStream counter = new CountingStream(out);
        hdr.write(counter);
        if (useContent && !noBody)
            body.writeTo(counter);
        counter.flush();
        outputSize = counter.count;
    }

    private static final class CountingStream extends OutputStream {
        private final OutputStream out;
        long count;

        CountingStream(OutputStream out) {
            this.out = out;
        }

        public void write(int b) throws IOException {
            out.write(b);
            count++;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
        }

        public void flush() throws IOException {
            out.flush();
        }
    }
}
