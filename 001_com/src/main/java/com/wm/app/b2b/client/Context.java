package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpCookie;
import com.wm.net.HttpURLConnection;
import com.wm.net.NetException;
import com.wm.net.NetURLConnection;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.Streams;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * A client's session with one integration server: the server's address, the user it calls as,
 * and the session cookies the server sent. {@link #invoke(String, String, IData)} runs a service
 * of the server: it posts the input as an IData XML document to the server's invoke directive
 * ("/invoke/folder.sub/service") and reads the output from the XML answer. An answer that carries
 * an error, or a refused call, is thrown as a {@link ServiceException} ({@link AccessException}
 * when the server refused the user).
 */
public class Context {

    public static final String INVOKE_DIRECTIVE = "invoke";

    protected final int version;
    /** "host:port" of the server. */
    protected String server;
    protected String user;
    protected String pass;
    protected boolean secure;
    /** The client certificate this context's SSL connections present; null for none. */
    protected Object gSSLCredentials;
    /** The CSRF token the server handed out; sent back with each call. */
    protected String csrfToken;

    private Vector<HttpCookie> cookies;
    private boolean connected;
    private boolean needPing;

    public Context() {
        this(3);
    }

    /** @param version the version of the calling protocol the client speaks */
    public Context(int version) {
        this.version = version;
    }

    /**
     * Sets up the session with the server.
     * @param server "host:port", or a URL "http://host:port" or "https://host:port"
     */
    public void connect(String server, String user, String pass) throws ServiceException {
        if (server == null || server.trim().isEmpty())
            throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
        String s = server.trim();
        secure = s.toLowerCase().startsWith("https://");
        s = s.replaceFirst("(?i)^https?://", "");
        while (s.endsWith("/"))
            s = s.substring(0, s.length() - 1);
        this.server = s;
        this.user = user;
        this.pass = pass;
        cookies = null;
        csrfToken = null;
        connected = true;
        needPing = true;
    }

    /** Ends the session; the server forgets it when it times out. */
    public void disconnect() {
        connected = false;
        cookies = null;
        csrfToken = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getServer() {
        return server;
    }

    public String getUser() {
        return user;
    }

    public IData invoke(NSName name, IData input) throws ServiceException {
        return invoke(name.getInterfaceName() == null ? null : name.getInterfaceName().getFullName(),
            name.getNodeName().toString(), input);
    }

    /** Runs the service ifc:svc with the input and gives its output. */
    public IData invoke(String ifc, String svc, IData input) throws ServiceException {
        checkConnection();
        Object savedCredentials = TrustManager.getKeyAndChain();
        URLConnection uc = null;
        boolean releaseConn = true;
        try {
            TrustManager.setKeyAndChain(gSSLCredentials);
            uc = getURLConnection(ifc, svc);
            setCommonRequestHeaders(uc, "text/xml");
            IDataXMLCoder coder = new IDataXMLCoder();
            OutputStream os = uc.getOutputStream();
            coder.encode(os, input == null ? IDataFactory.create() : input);
            os.flush();
            InputStream in = uc.getInputStream();
            NetURLConnection nc = (NetURLConnection) uc;
            int code = nc.getResponseCode();
            byte[] body = Streams.readFully(in);
            saveResponseCookies(nc);
            IData out = null;
            if (body.length > 0) {
                try {
                    out = coder.decodeFromBytes(body);
                } catch (IOException e) {
                    if (code < 400)
                        throw e;
                }
            }
            if (out == null)
                out = IDataFactory.create();
            throwIfError(out);
            if (code >= 400) {
                releaseConn = false;
                if (code == 401 || code == 403)
                    throw new AccessException(code + " " + nc.getResponseMessage());
                throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_HTTP_ERROR, "",
                    code + " " + nc.getResponseMessage());
            }
            setNeedPing(false);
            return out;
        } catch (IOException e) {
            releaseConn = false;
            handleAccessErrors(e);
            throw new ServiceException(e);
        } finally {
            cleanupInvoke(uc, savedCredentials, releaseConn);
        }
    }

    /** Throws when the context has no session. */
    protected void checkConnection() throws ServiceException {
        if (!connected || server == null)
            throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_CONNECTED, "");
    }

    /** A connection that posts to the invoke directive for ifc:svc. */
    protected URLConnection getURLConnection(String ifc, String svc) throws IOException {
        String path = "/" + INVOKE_DIRECTIVE + "/" + (ifc == null || ifc.isEmpty() ? "" : ifc + "/") + svc;
        URL url = new URL((secure ? "https://" : "http://") + server + path);
        NetURLConnection uc = new NetURLConnection(url);
        uc.setRequestMethod("POST");
        uc.setDoOutput(true);
        if (cookies != null)
            uc.setCookies(new Vector<>(cookies));
        return uc;
    }

    /** Sets the body's type, the credentials and the session's other request fields. */
    protected void setCommonRequestHeaders(URLConnection uc, String contentType) {
        uc.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
        uc.setRequestProperty("Accept", contentType);
        if (user != null)
            uc.setRequestProperty("Authorization", "Basic " + Base64.encodeUTF8(user + ":" + (pass == null ? "" : pass), false));
        uc.setRequestProperty("Connection", "Keep-Alive");
    }

    /** True when the context talks to a cluster of servers; this client talks to one. */
    protected boolean isClusteredEnv() {
        return false;
    }

    /** True when the call failed because the server went away in a cluster. */
    protected boolean isPipeBroken(String ifc, String svc) {
        return false;
    }

    /** Keeps the session cookies of the answer for the next calls. */
    protected void saveResponseCookies(NetURLConnection uc) {
        Vector<HttpCookie> received = uc.getCookies();
        if (received != null && !received.isEmpty())
            cookies = new Vector<>(received);
    }

    /** Throws AccessException when the failure is the server refusing the user. */
    protected void handleAccessErrors(IOException e) throws AccessException {
        if (e instanceof NetException && NetExceptionBundle.AUTH_REQUIRED.equals(((NetException) e).getKey()))
            throw new AccessException(e.getMessage());
        if (e instanceof UnknownHostException)
            connected = false;
    }

    /** Gives the thread its credentials back and ends the exchange. */
    protected void cleanupInvoke(URLConnection uc, Object savedCredentials, boolean releaseConn) {
        TrustManager.setKeyAndChain(savedCredentials);
        if (uc instanceof HttpURLConnection)
            ((HttpURLConnection) uc).disconnect();
    }

    /** A failure with a message of the client's bundle, caused by t. */
    protected ServiceException newServiceException(String key, String sourceId, Throwable t) {
        ServiceException e = new ServiceException(ServiceExceptionBundle.class, key, sourceId);
        e.initCause(t);
        return e;
    }

    /** Marks whether the server must be checked before the next call. */
    protected void setNeedPing(boolean needPing) {
        this.needPing = needPing;
    }

    /**
     * Throws the error an answer carries: an "$errorInfo" record, or an "$error" text from the
     * server's invoke directive.
     */
    protected void throwIfError(IData data) throws ServiceException {
        if (data == null)
            return;
        IDataCursor c = data.getCursor();
        try {
            if (c.first("$errorInfo")) {
                Object info = c.getValue();
                Values v = new Values();
                v.put("$errorInfo", info instanceof IData ? Values.use((IData) info) : info);
                throw new ServiceException(v);
            }
            if (c.first("$error") && c.getValue() != null) {
                String msg = String.valueOf(c.getValue());
                String type = c.first("$errorType") ? String.valueOf(c.getValue()) : null;
                throw new ServiceException(msg, type);
            }
        } finally {
            c.destroy();
        }
    }
}
