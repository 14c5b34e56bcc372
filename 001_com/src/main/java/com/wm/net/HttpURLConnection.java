package com.wm.net;

import com.wm.net.socket.HTTPEntity;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * The state of an outbound HTTP exchange over the server's own socket pool: the request head
 * that is being built, the response head once read, the connection's socket and streams, its
 * cookies and its retry, redirect and proxy settings. {@link NetURLConnection} runs the exchange.
 * A request body is kept in memory until the response is asked for, so that a request can be sent
 * again after a stale pooled socket, a redirect or an authentication challenge.
 */
public abstract class HttpURLConnection extends java.net.HttpURLConnection {

    /** The settings of this connection; also handed to the socket factories. */
    protected Values context;
    protected String protocol;
    protected int defaultPort;

    protected ISProxy proxy;
    protected String proxyAlias;
    protected boolean usingProxy;

    protected HttpHeader requestHeader;
    protected HttpHeader responseHeader;
    protected HttpInputStream inputStream;
    protected HttpOutputStream outputStream;

    protected Socket socket;
    protected SocketWrapper socketWrapper;
    protected SocketPoolManager socketPoolMgr = SocketPoolManager.getInstance();
    protected String host;
    protected int port;
    protected String certKey;
    protected int gTimeout;
    protected int maxKeepAliveConns;
    protected int clientKeepAliveTimeout;
    /** True when the socket must be closed, not pooled, after this exchange. */
    protected boolean closeSocket;

    protected int maxRetries;
    protected int maxRedirects;
    protected boolean followRedirect = true;
    protected boolean performSSRFcheck;

    /** The body the caller wrote; null when there is none. */
    protected PostOutput postOutput;
    /** True once the caller opened the output stream (and the request head was built). */
    protected boolean outputOpen;

    protected Vector<HttpCookie> cookies;
    protected URL baseUrl;

    protected HttpAuthHandler authHandler;
    private HttpAuthListener authListener;
    protected Object ntlmCredentials;
    protected boolean isDigestAuthentication;
    protected String digestUser;
    protected String digestPassword;
    protected DigestAuthScheme digestScheme;
    protected HTTPEntity entity;

    protected HttpURLConnection(URL u) {
        this(u, null);
    }

    protected HttpURLConnection(URL u, Values context) {
        super(u);
        this.context = context == null ? new Values() : context;
        protocol = u.getProtocol();
        requestHeader = new HttpHeader(HttpHeader.REQUEST, u);
        maxRetries = Config.getIntProperty(Config.retries(), "watt.net.retries");
        maxRedirects = Config.getIntProperty(5, "watt.net.maxRedirects");
        gTimeout = Config.getIntProperty(Config.timeout(), "watt.net.timeout") * 1000;
        maxKeepAliveConns = Config.getIntProperty(50, "watt.net.maxClientKeepaliveConns");
        clientKeepAliveTimeout = Config.getIntProperty(60000, "watt.net.clientKeepaliveTimeout");
        performSSRFcheck = Config.getBooleanProperty(false, "watt.net.redirect.ssrfCheck");
        proxyAlias = this.context.getString("proxyAlias");
    }

    /** A connection for the URL through the server's HTTP client. */
    public static java.net.URLConnection getHttpURLConnection(URL url) {
        return new NetURLConnection(url);
    }

    public Values getContext() {
        return context;
    }

    // ----------------------------------------------------------------- request

    public void setRequestProperty(String key, String value) {
        requestHeader.setField(key, value);
    }

    public void addRequestProperty(String key, String value) {
        requestHeader.addField(key, value);
    }

    public String getRequestProperty(String key) {
        return requestHeader.getFieldValue(key);
    }

    /**
     * Builds the request head for the method number (see {@link HttpHeader#METHODS}) and the
     * current URL; fields already set, such as Authorization, stay.
     */
    protected void genQuery(int method) {
        requestHeader.setRequestType(method < 0 ? 0 : method);
        requestHeader.setRequestUrl(url);
        requestHeader.setUsingProxy(usingProxy && "http".equalsIgnoreCase(protocol));
        int p = url.getPort();
        requestHeader.setField("Host", p > 0 ? url.getHost() + ":" + p : url.getHost());
        if (requestHeader.getFieldValue("User-Agent") == null)
            requestHeader.setField("User-Agent", Config.getProperty("Mozilla/4.0 [en] (WinNT; I)", "watt.net.userAgent"));
        if (requestHeader.getFieldValue("Accept") == null)
            requestHeader.setField("Accept", "*/*");
        requestHeader.setField("Connection", "Keep-Alive");
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (HttpCookie c : cookies) {
                if (sb.length() > 0)
                    sb.append("; ");
                sb.append(c);
            }
            requestHeader.setField("Cookie", sb.toString());
        }
        if (postOutput == null && (method == 1 || method == 2 || method == 6))
            requestHeader.setField("Content-Length", "0");
    }

    /** Opens the connection and gives the stream the request body is written to. */
    public synchronized OutputStream getOutputStream() throws IOException {
        if (!getDoOutput())
            setDoOutput(true);
        if ("GET".equals(getRequestMethod()))
            setRequestMethod("POST");
        connect();
        if (postOutput == null)
            postOutput = new PostOutput();
        genQuery(HttpHeader.getMethodValue(getRequestMethod()));
        outputOpen = true;
        return postOutput;
    }

    // ---------------------------------------------------------------- response

    public int getResponseCode() throws IOException {
        if (responseHeader == null)
            getInputStream();
        return responseHeader.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        if (responseHeader == null)
            getInputStream();
        return responseHeader.getResponseMessage();
    }

    public String getHeaderField(String name) {
        return responseHeader == null ? null : responseHeader.getFieldValue(name);
    }

    public String getHeaderField(int n) {
        return responseHeader == null ? null : responseHeader.getFieldValue(n);
    }

    public String getHeaderFieldKey(int n) {
        return responseHeader == null ? null : responseHeader.getFieldAttribute(n);
    }

    /** The content type of the response once read, else that of the request. */
    public String getContentType() {
        return responseHeader != null ? responseHeader.getFieldValue("Content-Type") : requestHeader.getFieldValue("Content-Type");
    }

    /** The base of relative links of the response. */
    public URL getBaseURL() {
        return baseUrl;
    }

    // ----------------------------------------------------------------- cookies

    public Vector<HttpCookie> getCookies() {
        return cookies;
    }

    public void setCookies(Vector<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    /** Adds the cookies a response set, each replacing an older one of its name. */
    protected void updateCookieList(Vector<HttpCookie> list, List<HttpCookie> received, String host) {
        if (list == null || received == null || !Config.getBooleanProperty(true, "watt.net.useCookies"))
            return;
        for (HttpCookie c : received) {
            if (c.getDomain() != null && host != null && !host.toLowerCase().endsWith(c.getDomain().toLowerCase().replaceFirst("^\\.", "")))
                continue;
            list.removeIf(old -> old.getName().equals(c.getName()));
            list.add(c);
        }
    }

    /** Forgets the cookies sent to the URL's host. */
    protected void removeCookie(URL u) {
        if (cookies != null)
            cookies.clear();
    }

    // ------------------------------------------------------------------- auth

    public HttpAuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(HttpAuthListener listener) {
        authListener = listener;
    }

    /** Answers a Digest challenge with these credentials. */
    public void setDigestAuthentication(String user, String password) {
        isDigestAuthentication = true;
        digestUser = user;
        digestPassword = password;
    }

    // ------------------------------------------------------------------ sockets

    /** Hands the proxy to the socket factories through the context. */
    protected void addProxyParams() {
        if (proxy != null)
            context.put("proxy", proxy);
    }

    protected void clearProxyParams() {
        context.remove("proxy");
    }

    /** True when the failure is one of the socket that a new connection may mend. */
    public boolean shouldRetry(IOException e) {
        return SocketPoolManager.isSocketFailure(e, true);
    }

    /** Closes this connection's socket and drops the pooled sockets to the same host. */
    public synchronized void flushPool() {
        if (socketWrapper != null) {
            socketWrapper.close();
            socketPoolMgr.flush(socketWrapper.getKey());
        }
        socketWrapper = null;
        socket = null;
        connected = false;
    }

    /**
     * Ends the exchange: the socket goes back to the pool when the response was read to its end
     * and the server keeps the connection open, else it is closed.
     */
    public synchronized void disconnect() {
        if (socketWrapper != null) {
            boolean reusable = !closeSocket && inputStream != null && inputStream.isBodyComplete()
                && responseHeader != null && isKeepAlive(responseHeader);
            if (reusable)
                socketPoolMgr.put(socketWrapper);
            else
                socketWrapper.close();
        }
        socketWrapper = null;
        socket = null;
        connected = false;
    }

    /** Same as {@link #disconnect()}. */
    public void close() {
        disconnect();
    }

    private static boolean isKeepAlive(HttpHeader h) {
        String c = h.getFieldValue("Connection");
        if ("HTTP/1.0".equalsIgnoreCase(h.getVersion()))
            return "Keep-Alive".equalsIgnoreCase(c);
        return !"close".equalsIgnoreCase(c);
    }

    /** Called by the response stream when it is closed. */
    void responseClosed() {
        disconnect();
    }

    public boolean usingProxy() {
        return usingProxy;
    }

    /**
     * The body of the request, kept until it is sent; it may be sent more than once.
     */
    public static class PostOutput extends ByteArrayOutputStream {

        /** Writes the request head, with the body's length, and then the body. */
        public void writeToStream(HttpOutputStream out) throws IOException {
            HttpHeader h = out.getHeader();
            if (h != null) {
                h.clearField("Transfer-Encoding");
                h.setField("Content-Length", String.valueOf(size()));
            }
            out.writeHeader(true);
            writeTo(out);
        }

        public void close() {
        }
    }
}
