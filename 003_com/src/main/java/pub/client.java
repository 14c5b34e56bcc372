/*
 * Sends one HTTP request on behalf of a pipeline and writes the response back into that same
 * pipeline. The request is built in a fixed order: proxy, method and timeouts, then caller
 * headers, then auth. The body is encoded by body, and an outbound interceptor, when one is
 * registered, may rewrite the headers before anything is sent. Reading the response code triggers
 * the actual send. The body is then either loaded into bytes through readAll or handed back as an
 * open stream.
 */
package pub;

import com.zallador.is.interceptor.HttpOutboundInterceptorManagerProxy;
import com.zallador.is.interceptor.IHttpOutboundInterceptorManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's built-in services of the folder pub.client: calls to other servers.
 */
public final class client {

    private client() {
    }

    /**
     * Sends an HTTP request: url, method (get when none is given), headers, auth (type Basic with
     * user and pass, or Bearer with token), data (bytes, string, or args sent as a form), timeout
     * (ms), proxyAlias (the proxy server alias to go through, authenticating as its user). Answers header (status, statusMessage, lines) and body (bytes, or stream when loadAs
     * is stream). A status that is not 2xx is answered, not thrown.
     */
    public static void http(IData pipeline) throws ServiceException {
        IDataMap in = new IDataMap(pipeline);
        String url = in.getAsNonEmptyString("url");
        if (url == null)
            throw new ServiceException("url is required");
        // A missing method becomes GET; the uppercasing lets callers pass "post" or "Post".
        String method = in.getAsNonEmptyString("method", "get").toUpperCase();
        try {
            String proxyAlias = in.getAsNonEmptyString("proxyAlias");
            com.wm.util.Values proxy = com.wm.util.ISProxyManager.getProxyDetails(proxyAlias);
            // A named alias that is unknown or whose status is not Enabled stops the call before
            // any connection is opened.
            if (proxyAlias != null && (proxy == null || !"Enabled".equalsIgnoreCase(proxy.getString("status"))))
                throw new ServiceException("No enabled proxy server alias " + proxyAlias);
            HttpURLConnection con = (HttpURLConnection) (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(new java.net.Proxy(
                java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(proxy.getString("host"), Integer.parseInt(proxy.getString("port"))))));
            // Proxy credentials are sent as Basic username:password, with the password looked up
            // by the alias's handle.
            if (proxy != null && proxy.getString("username") != null)
                con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString((proxy.getString("username") + ":"
                    + com.wm.util.ISProxyManager.getProxyPassword(proxy.getString("handle"))).getBytes(StandardCharsets.UTF_8)));
            con.setRequestMethod(method);
            // Zero, the default, means the connect and read waits have no limit.
            int timeout = in.getAsInteger("timeout", 0);
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            IData headers = in.getAsIData("headers");
            if (headers != null) {
                IDataCursor c = headers.getCursor();
                while (c.next())
                    con.setRequestProperty(c.getKey(), String.valueOf(c.getValue()));
                c.destroy();
            }
            // Auth is applied after the caller's headers, so its Authorization value replaces any
            // Authorization given in headers. With user "a" and no pass, the header is Basic of
            // "a:".
            IDataMap auth = in.getAsIDataMap("auth");
            if (auth != null) {
                if ("bearer".equalsIgnoreCase(auth.getAsString("type")))
                    con.setRequestProperty("Authorization", "Bearer " + auth.getAsString("token"));
                else if (auth.getAsString("user") != null)
                    con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                        (auth.getAsString("user") + ":" + (auth.getAsString("pass") == null ? "" : auth.getAsString("pass"))).getBytes(StandardCharsets.UTF_8)));
            }
            // The body is built before the interceptor runs so that preProcess receives the exact
            // bytes to be sent.
            byte[] body = body(in.getAsIDataMap("data"));
            IHttpOutboundInterceptorManager icp = HttpOutboundInterceptorManagerProxy.getInstance().getOutBoundInterceptorManager();
            // The same id is passed to preProcess and postProcess so the interceptor can pair a
            // request with its response.
            String correlationID = icp == null ? null : UUID.randomUUID().toString();
            if (icp != null) {
                Map<String, String> sent = new LinkedHashMap<>();
                // Multi-valued headers are joined with ", ". After preProcess, the entries in the
                // map are set back on the connection.
                con.getRequestProperties().forEach((k, v) -> sent.put(k, String.join(", ", v)));
                icp.preProcess(url, method, "HTTP/1.1", sent, body, correlationID);
                sent.forEach(con::setRequestProperty);
            }
            if (body != null) {
                con.setDoOutput(true);
                try (OutputStream os = con.getOutputStream()) {
                    os.write(body);
                }
            }
            // This call sends the request; any status, including 4xx or 5xx, is returned here
            // rather than thrown.
            int status = con.getResponseCode();
            IDataMap lines = new IDataMap();
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                // The null key is the status line, which is reported separately as status and
                // statusMessage.
                if (h.getKey() != null)
                    lines.put(h.getKey(), String.join(", ", h.getValue()));
            }
            // For status 400 and above the error stream is read, and it can be null when the
            // server sent no body.
            InputStream stream = status >= 400 ? con.getErrorStream() : con.getInputStream();
            IDataMap out = new IDataMap(pipeline);
            out.put("header", IDataMap.of("status", String.valueOf(status), "statusMessage", con.getResponseMessage(), "lines", lines.getIData()).getIData());
            // In stream mode the stream stays open for the caller to read and close, and
            // postProcess is not called.
            if ("stream".equalsIgnoreCase(in.getAsString("loadAs")))
                out.put("body", IDataMap.of("stream", stream).getIData());
            else {
                byte[] bytes = stream == null ? new byte[0] : readAll(stream);
                out.put("body", IDataMap.of("bytes", bytes).getIData());
                if (icp != null) {
                    Map<String, String> got = new LinkedHashMap<>();
                    lines.entrySet().forEach(e -> got.put(e.getKey(), String.valueOf(e.getValue())));
                    icp.postProcess(status, con.getResponseMessage(), got, bytes, correlationID);
                }
            }
        } catch (IOException e) {
            // Connection, write and read failures all reach the caller as a ServiceException.
            throw new ServiceException(e);
        }
    }

    /**
     * Bytes take precedence, then string, then args. Args are encoded as a form: {a:"x y",
     * b:["1","2"]} becomes "a=x+y&b=1&b=2".
     */
    private static byte[] body(IDataMap data) {
        if (data == null)
            return null;
        if (data.get("bytes") instanceof byte[])
            return (byte[]) data.get("bytes");
        if (data.get("string") != null)
            return data.getAsString("string").getBytes(StandardCharsets.UTF_8);
        IDataMap args = data.getAsIDataMap("args");
        // Null means no body is written and doOutput stays unset.
        if (args == null)
            return null;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> a : args.entrySet()) {
            // A String[] value repeats its key once per element; any other value is sent once as
            // String.valueOf.
            for (Object v : a.getValue() instanceof String[] ? (String[]) a.getValue() : new Object[] { a.getValue() }) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(a.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8));
            }
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Closes the response stream after reading it fully.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
