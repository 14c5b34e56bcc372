package com.wm.net;

import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * A client's HTTP context: the credentials and the extra header fields of its requests, and the
 * response head of its last request. Each request is one exchange over the JDK's HTTP client
 * (JSSE for https); a response body is read in full, so the context holds no open connection
 * once a call returns. Responses of every status come back: the caller reads the code from
 * getResponseHeader.
 */
public class HttpContext {

    private String user;
    private String password;
    private Values tempHdr;
    private HttpHeader responseHeader;

    /** Basic credentials for the requests that follow; none when user is null. */
    public void setAuth(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Header fields sent with each request that follows. */
    public void setTempHdr(Values hdr) {
        this.tempHdr = hdr;
    }

    /** Settings of the connection (useJSSE ...), ignored: this client always uses JSSE. */
    public void setConnectionContext(Values context) {
    }

    public InputStream get(String url) throws IOException {
        return send("GET", url, null, null);
    }

    /** A POST of the body, with the header fields of headers (may be null) besides those of setTempHdr. */
    public InputStream post(String url, InputStream body, Values headers) throws IOException {
        return send("POST", url, body, headers);
    }

    public InputStream post(String url, String body) throws IOException {
        return send("POST", url, body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), null);
    }

    public InputStream put(String url, InputStream body, Values headers) throws IOException {
        return send("PUT", url, body, headers);
    }

    /** The head of the last response: its code, message and fields. */
    public HttpHeader getResponseHeader() {
        return responseHeader;
    }

    public void disconnect() {
        responseHeader = null;
    }

    public void close() {
        tempHdr = null;
        user = null;
        password = null;
    }

    private InputStream send(String method, String url, InputStream body, Values headers) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setInstanceFollowRedirects(false);
            if (user != null) {
                String pair = user + ":" + (password == null ? "" : password);
                c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
            }
            for (Values hdr : new Values[] { tempHdr, headers }) {
                if (hdr == null)
                    continue;
                for (String key : hdr.getKeys()) {
                    if (hdr.get(key) != null)
                        c.setRequestProperty(key, hdr.get(key).toString());
                }
            }
            if (body != null || "POST".equals(method) || "PUT".equals(method)) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    if (body != null)
                        body.transferTo(out);
                }
            }
            int code = c.getResponseCode();
            HttpHeader head = new HttpHeader(HttpHeader.RESPONSE, c.getURL());
            head.setResponse(code, c.getResponseMessage());
            for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue())
                        head.addField(e.getKey(), v);
                }
            }
            responseHeader = head;
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null)
                return new ByteArrayInputStream(new byte[0]);
            try (InputStream r = in) {
                return new ByteArrayInputStream(r.readAllBytes());
            }
        } finally {
            c.disconnect();
        }
    }
}
