package com.wm.app.b2b.server;

import com.wm.app.b2b.server.accountlocking.AccountLockedException;
import com.wm.app.b2b.server.accountlocking.AccountLockingManager;
import com.wm.data.IData;
import com.wm.net.HttpHeader;
import com.wm.resources.HttpMessageBundle;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The state of one HTTP connection and of the request on it: the request read from the socket,
 * the user it authenticated as (HTTP Basic, Digest on a digest port, or the session its "ssnid" cookie names), and the
 * response to be sent. {@link #clear()} readies it for the next request on the connection.
 */
public class HTTPState extends ProtocolState {

    private static final Pattern DIGEST_FIELD = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final String NONCE_KEY = UUID.randomUUID().toString();

    public Socket gSocket;
    /** Another request may follow on the connection. */
    public boolean gLoop = true;
    public boolean gDidReadHeader;
    public boolean gDidReadHeaderFail;

    private final String listenerKey;
    private final Values context;
    private final InputStream rawIn;
    private final com.wm.net.HttpOutputStream rawOut;
    private HTTPRequest request;
    private com.wm.net.HttpInputStream inStream;
    private String directive;
    private String userName;
    private boolean newSession;
    private boolean badSid;
    /** The request's Digest response was right, but for a nonce older than the session timeout. */
    private boolean staleNonce;
    private String listenerTruststore;
    private boolean skipClientAuth;
    private boolean rgInProgressCountDecreased;

    public HTTPState(Socket socket, String listenerKey, Values context) throws IOException {
        this.gSocket = socket;
        this.listenerKey = listenerKey;
        this.context = context == null ? new Values() : context;
        this.rawIn = new BufferedInputStream(socket.getInputStream());
        this.rawOut = new com.wm.net.HttpOutputStream(socket.getOutputStream(), null);
        clear();
    }

    /** Reads the head of the next request and readies its body and response. */
    public void readHeader() throws IOException {
        HttpHeader hdr = new HttpHeader(HttpHeader.REQUEST);
        gReqHdr = hdr;
        try {
            hdr.read(rawIn);
        } catch (com.wm.net.HttpFormatException e) {
            gDidReadHeaderFail = true;
            throw e;
        }
        gDidReadHeader = true;
        gRespHdr.setVersion("HTTP/1.0".equalsIgnoreCase(hdr.getVersion()) ? "HTTP/1.0" : "HTTP/1.1");
        setTarget(hdr.getRequestUrl());
        request = new HTTPRequest(rawIn, hdr);
        inStream = new com.wm.net.HttpInputStream(request.getInputStream());
        InvokeState is = getInvokeState();
        is.setProtocolInfoIf(this);
        is.setLocale(getLocale());
        is.setPrivateData("$lastService", null);
    }

    private void setTarget(String target) {
        String t = target == null ? "/" : target;
        int q = t.indexOf('?');
        urlQuery = q < 0 ? null : t.substring(q + 1);
        String path = q < 0 ? t : t.substring(0, q);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        while (path.startsWith("/"))
            path = path.substring(1);
        gReqUrl = decode(path);
        int slash = gReqUrl.indexOf('/');
        directive = gReqUrl.isEmpty() ? null : slash < 0 ? gReqUrl : gReqUrl.substring(0, slash);
    }

    /** Decodes %xx escapes (as UTF-8); a '+' stays a '+' in a path. */
    static String decode(String s) {
        if (s.indexOf('%') < 0)
            return s;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    bos.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as it is
                }
            }
            byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
            bos.write(b, 0, b.length);
        }
        return bos.toString(StandardCharsets.UTF_8);
    }

    /** Replaces the path by the target of the URL alias it starts with, if any. */
    public void resolveAlias() {
        String target = URLAliasAdmin.resolve(gReqUrl);
        if (target != null)
            setTarget("/" + target + (urlQuery == null ? "" : "?" + urlQuery));
    }

    /**
     * Authenticates the request: HTTP Basic (or, on a digest port, Digest) credentials must match a user, a bearer token or a
     * client certificate must stand for one (certmap.cnf), else the session its ssnid cookie names
     * is used, else a new session of the anonymous user. Records the request's
     * transport properties.
     * @throws AccessException when the credentials do not match, or the user is locked out
     */
    public void processHeader() throws AccessException, IOException {
        InvokeState is = getInvokeState();
        String sid = cookie("ssnid");
        Session sess = sid == null ? null : StateManager.getContext(sid);
        badSid = sid != null && sess == null;
        String auth = getRequestFieldValue("Authorization");
        User user = null;
        Map<String, String> digest = auth != null && isDigestPort() && auth.regionMatches(true, 0, "Digest ", 0, 7) ? digestFields(auth.substring(7)) : null;
        if (digest != null || auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pass = null;
            if (digest != null) {
                userName = digest.get("username");
            } else {
                String cred;
                try {
                    cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), Charset.forName(Config.getHttpAuthEncoding()));
                } catch (IllegalArgumentException e) {
                    throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.BAD_REQUEST, "");
                }
                int colon = cred.indexOf(':');
                userName = colon < 0 ? cred : cred.substring(0, colon);
                pass = colon < 0 ? "" : cred.substring(colon + 1);
            }
            User u = UserManager.getUser(userName);
            if (AccountLockingManager.getInstance().isAccountLocked(userName))
                throw new AccountLockedException(userName);
            if (u == null || !u.isEnabled() || !(digest != null ? digestMatches(u, digest) : u.checkPassword(pass))) {
                if (AuditLogManager.isSecurityLogEnabled())
                    AuditLogManager.securityLog("AUTHENTICATION", "150", "FAILURE", userName, getHostAddr());
                throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.ACCESS_DENIED, "");
            }
            AccountLockingManager.getInstance().processSuccessfulLogin(userName);
            if (u.isPasswordExpired())
                throw new PasswordExpiredException("The password of " + userName + " has expired");
            user = u;
            if (sess != null && sess.getUser() != u)
                sess = null;
        } else if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            user = bearerUser(auth.substring(7).trim());
            if (sess != null && sess.getUser() != user)
                sess = null;
        } else if (!skipClientAuth && getCertificateChain() != null) {
            user = CertificateManager.getUser(getCertificateChain()[0]);
            if (user == null)
                throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.ACCESS_DENIED, "");
            if (sess != null && sess.getUser() != user)
                sess = null;
        }
        newSession = sess == null;
        if (newSession)
            sess = new Session(StateManager.getDefaultTimeout(), getHostAddr(), user != null ? user : UserManager.getDefaultUser());
        else
            sess.touch();
        if (newSession && user != null)
            sess.setKeepSession();
        if (sess.getUser() != null && !UserManager.DEFAULT_USER.equals(sess.getUser().getName()))
            userName = sess.getUser().getName();
        sess.setSocket(gSocket);
        is.setSession(sess);
        is.setUser(sess.getUser());
        setProtocolProperty("transport", transport());
        setProtocolProperty("Req_Header", gReqHdr);
    }

    /**
     * The user a bearer token stands for: the subject of a JWT (three dot-separated parts) that
     * the JWT validator accepts, else the resource owner of an OAuth access token that is valid
     * for the requested resource (the path after the directive).
     * @throws AccessException answered with the token's OAuth error (401 invalid_token by default)
     */
    private User bearerUser(String token) throws AccessException {
        String owner = null;
        if (token.split("\\.", -1).length == 3) {
            owner = com.zallador.is.jwt.JWTTokenValidator.processJWT(token);
        } else {
            String resource = directive == null || gReqUrl.length() <= directive.length() ? "" : gReqUrl.substring(directive.length() + 1);
            try {
                owner = com.zallador.is.oauth.ResourceServer.handleToken(token, resource);
            } catch (javax.security.auth.login.LoginException e) {
                owner = null;
            }
        }
        User u = owner == null ? null : UserManager.getUser(owner);
        if (u == null || !u.isEnabled()) {
            if (getInvokeState().getOAuthError() == null)
                com.zallador.is.oauth.OAuthUtil.setOAuthErrorResponse("401", null, "invalid_token", "ISS.0010.8044", null);
            String code = com.wm.data.IDataUtil.getString(getInvokeState().getOAuthError().getCursor(), "code");
            setResponse(Integer.parseInt(code), HTTPServerUtil.getRecomendedReason(code));
            throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.ACCESS_DENIED, "");
        }
        return u;
    }

    /** The fields of a Digest Authorization header (RFC 7616), by lower-case name. */
    private static Map<String, String> digestFields(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher x = DIGEST_FIELD.matcher(s);
        while (x.find())
            m.put(x.group(1).toLowerCase(), x.group(2) != null ? x.group(2) : x.group(3));
        return m;
    }

    /**
     * True when the Digest response (MD5, qop auth or none) answers a nonce of this server, made no
     * longer ago than the session timeout, with the digest of the user's password, and the user is
     * allowed Digest login. A right response to an older nonce marks the nonce stale.
     */
    private boolean digestMatches(User u, Map<String, String> d) {
        String nonce = d.getOrDefault("nonce", "");
        int dot = nonce.indexOf('.');
        if (!u.isAllowDigestAuth() || u.getDigestHash() == null || dot < 0 || !nonce.equals(nonce(nonce.substring(0, dot))))
            return false;
        String ha2 = DigestUtils.md5Hex(getRequestTypeAsString() + ":" + d.get("uri"));
        String mid = d.get("qop") == null ? nonce : nonce + ":" + d.get("nc") + ":" + d.get("cnonce") + ":" + d.get("qop");
        boolean right = DigestUtils.md5Hex(u.getDigestHash() + ":" + mid + ":" + ha2).equals(d.get("response"));
        staleNonce = right && System.currentTimeMillis() - Long.parseLong(nonce.substring(0, dot)) > StateManager.getDefaultTimeout();
        return right && !staleNonce;
    }

    /** A nonce of this server: the time it was made and the MD5 of that time with a key of this run. */
    private static String nonce(String time) {
        return time + "." + DigestUtils.md5Hex(time + ":" + NONCE_KEY);
    }

    /** True on a port whose clientAuth is digest. */
    private boolean isDigestPort() {
        return "digest".equalsIgnoreCase(context.getString("clientAuth"));
    }

    private String cookie(String name) {
        for (int i = 0; i < gReqHdr.getNumFields(); i++) {
            if (!"Cookie".equalsIgnoreCase(gReqHdr.getFieldAttribute(i)))
                continue;
            for (String c : gReqHdr.getFieldValue(i).split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name))
                    return c.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private IData transport() {
        Values hdrs = new Values();
        for (int i = 0; i < gReqHdr.getNumFields(); i++)
            hdrs.put(gReqHdr.getFieldAttribute(i), gReqHdr.getFieldValue(i));
        Values ip = new Values();
        ip.put("localIp", getLocalHost());
        ip.put("localPort", String.valueOf(getLocalPort()));
        ip.put("remoteIp", getRemoteAddr());
        ip.put("remotePort", String.valueOf(getRemotePort()));
        Values http = new Values();
        http.put("requestUrl", getHttpRequestUrl());
        http.put("method", getRequestTypeAsString());
        if (urlQuery != null)
            http.put("query", urlQuery);
        http.put("requestHdrs", hdrs);
        http.put("ipInfo", ip);
        Values t = new Values();
        t.put("protocol", getProtocol());
        t.put("subprotocol", getSubProtocol());
        t.put("http", http);
        return t.getIData();
    }

    /** Adds the Basic challenge (Digest on a digest port, stale after a stale nonce) to a 401 response that has none. */
    public void checkAndAddWWWAuthHeader() {
        if (responseCode == 401 && gRespHdr.getFieldValue("WWW-Authenticate") == null)
            gRespHdr.setField("WWW-Authenticate", isDigestPort() ? "Digest realm=\"" + Config.getHttpSecurityRealm() + "\", qop=\"auth\", algorithm=MD5, nonce=\""
                + nonce(Long.toString(System.currentTimeMillis())) + "\"" + (staleNonce ? ", stale=true" : "") : "Basic realm=\"" + Config.getHttpSecurityRealm() + "\"");
    }

    /** Drops a session and makes the client forget it. */
    public void cleanUpSession(Session s) {
        if (s != null)
            SessionManager.create().killContext(s);
        clearCookieID();
        getInvokeState().setSession(null);
    }

    public void safeCleanupSession(Session s) {
        if (s != null)
            cleanUpSession(s);
    }

    /** Readies the state for the next request on the connection. */
    public void clear() {
        gDidReadHeader = false;
        gDidReadHeaderFail = false;
        gReqUrl = null;
        urlQuery = null;
        directive = null;
        userName = null;
        newSession = false;
        badSid = false;
        staleNonce = false;
        request = null;
        inStream = null;
        responseCode = 200;
        responseMessage = "OK";
        contentInfo = null;
        responseSetByService = false;
        protocolProps.clear();
        gRespHdr = new HttpHeader(HttpHeader.RESPONSE);
        gResponse = new HTTPResponse(this);
    }

    public String getDirective() {
        return directive;
    }

    /** The name of the user the request authenticated as (or tried to); null when anonymous. */
    public String getUserName() {
        return userName;
    }

    /** True when this request made its session. */
    public boolean isNewSession() {
        return newSession;
    }

    /** True when the request named a session that does not exist. */
    public boolean badSidPresented() {
        return badSid;
    }

    public HTTPRequest getRequest() {
        return request;
    }

    public HTTPResponse getResponse() {
        return gResponse;
    }

    public com.wm.net.HttpInputStream getInStream() {
        return inStream;
    }

    public com.wm.net.HttpOutputStream getOutStream() {
        return rawOut;
    }

    public OutputStream getResponseOutputStream() {
        return rawOut;
    }

    public Socket getSocket() {
        return gSocket;
    }

    public String getListenerKey() {
        return listenerKey;
    }

    public Values getContext() {
        return context;
    }

    public String getProtocol() {
        return context.getBoolean("ssl") ? "https" : "http";
    }

    public String getSubProtocol() {
        return context.getBoolean("ssl") ? "HTTPS" : "HTTP";
    }

    public String getHostAddr() {
        return getRemoteAddr();
    }

    public String getRemoteAddr() {
        return gSocket.getInetAddress() == null ? null : gSocket.getInetAddress().getHostAddress();
    }

    public String getRemoteHost() {
        return gSocket.getInetAddress() == null ? null : gSocket.getInetAddress().getHostName();
    }

    public int getRemotePort() {
        return gSocket.getPort();
    }

    public String getClientHost() {
        return getRemoteHost();
    }

    public String getClientPort() {
        return String.valueOf(getRemotePort());
    }

    public String getLocalHost() {
        return gSocket.getLocalAddress() == null ? null : gSocket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return gSocket.getLocalPort();
    }

    /** The protocol of a request that came through a reverse invoke connection, else null. */
    public String getRevInvProtocol() {
        return (String) getProtocolProperty("revInvProtocol");
    }

    public String getRevInvSubProtocol() {
        return (String) getProtocolProperty("revInvSubProtocol");
    }

    public String getRevInvPort() {
        return (String) getProtocolProperty("revInvPort");
    }

    /** The client's certificates on a TLS connection, or null. */
    public X509Certificate[] getCertificateChain() {
        if (!(gSocket instanceof SSLSocket))
            return null;
        try {
            Certificate[] certs = ((SSLSocket) gSocket).getSession().getPeerCertificates();
            X509Certificate[] x = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++)
                x[i] = (X509Certificate) certs[i];
            return x;
        } catch (SSLPeerUnverifiedException | ClassCastException e) {
            return null;
        }
    }

    public String getListenerTruststore() {
        return listenerTruststore;
    }

    public void setListenerTruststore(String alias) {
        listenerTruststore = alias;
    }

    public boolean isSkipClientAuth() {
        return skipClientAuth;
    }

    public void setSkipClientAuth(boolean skip) {
        skipClientAuth = skip;
    }

    public boolean isRGInProgressCountDecreased() {
        return rgInProgressCountDecreased;
    }

    public void setRGInProgressCountDecreased(boolean decreased) {
        rgInProgressCountDecreased = decreased;
    }
}
