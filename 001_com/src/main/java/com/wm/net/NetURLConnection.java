/*
 * Opens HTTP and HTTPS connections over pooled sockets and runs the request and response exchange
 * on top of them. connect chooses a route, either the proxy selector's prioritized list or a named
 * proxy alias, and getSocket obtains the socket from the socket pool; for HTTPS that request also
 * carries the client certificate identity from getCertKey. The public getInputStream retries the
 * private getInputStream on stale or failed sockets until a response header has been read. The
 * private one loops to send the request, skip a 100 response, answer 401 and 407 challenges and
 * follow redirects. Both share connected, outputOpen, responseHeaderRead, socketWrapper and the
 * request and response headers, and a lifecycle listener is registered for the socket during each
 * exchange and removed when it ends.
 */
package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.StaleSocketException;
import com.wm.security.TrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.lifecycle.LifecycleListener;
import com.wm.util.lifecycle.LifecycleManager;

import iaik.security.ssl.KeyAndCert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

/**
 * Caution: This registers a lifecycle listener which may
 * need explicit clean up of this object. It retains the references to
 * another objects to close the connections (wrappedOutputStream, socketWrapper)
 */

public class NetURLConnection
    extends HttpURLConnection
{
    /**
     * Numeric message identifiers; the ones used in this class are passed to JournalLogger
     * together with the URL, or the host and port, being logged.
     */
    public static final int NETSVC0012 = 12;

    public static final int NETSVC0013 = 13;

    public static final int NETSVC0014 = 14;

    public static final int NETSVC0015 = 15;

    public static final int NETSVC0016 = 16;

    public static final int NETSVC0017 = 17;

    public static final int NETSVC0018 = 18;

    public static final int NETSVC0020 = 20;

    public static final int NETSVC0021 = 21;

    public static final int NETSVC0029 = 29;
    
    /**
     * Logged by performSSRFcheck when a redirect target's protocol does not start with "http", for
     * example an ftp URL.
     */
    public static final int NETSVC0037 = 37;
    /**
     * Logged when a redirect target resolves to an any-local, site-local, unique-local, link-local,
     * loopback or multicast address.
     */
    public static final int NETSVC0038 = 38;

    /**
     * Compared ignoring case against the protocol of a named proxy alias to decide whether a SOCKS
     * proxy is built and whether socksVersion is read.
     */
    public static final String SOCKS = "socks";

    /**
     * Compared ignoring case with protocol to choose the default port, the useJSSE handling,
     * certificate-keyed pooling and the credential stripping on redirects.
     */
    public static final String HTTPS = "https";

    /** The KeyAndCert we use from system properties certs */
    private static Object sysKeyAndCert = null;

    /** The keystore used to get the KeyAndCert */
    private static String propKeystore = null;

    /** The keystore alias used to get the KeyAndCert */
    private static String propAlias = null;

    /**
     * Set to false after each new connect inside the private getInputStream and to true once a
     * valid response header arrives; the IOException branch of the public getInputStream only
     * retries while it is still false, so a failure after the header was read is never retried.
     */
    private boolean responseHeaderRead = false;
    
    /**
     * Both constructors finish with initialize, so defaultPort and the context's useJSSE entry are
     * set from the URL's protocol before any connect.
     */
    public NetURLConnection(URL u,Values context) {
        super(u,context);
        initialize();
    }

    public NetURLConnection(URL u) {
        super(u);
        initialize();
    }
   
    /**
     * Runs setPersonality; the same method runs again when a redirect changes the protocol.
     */
    private void initialize(){
        setPersonality();
    }
    
    /**
     * Initialize stuff here.
     * 
     */
    public static void init() {
        // do nothing. The call to init() only loads the class
    }

    /**
     * Derives the default port from protocol (443 for https, 80 otherwise) and, for https only,
     * writes a canonical useJSSE entry into context.
     */
    private void setPersonality() {
        if (protocol.equalsIgnoreCase(HTTPS))
            defaultPort = 443;
        else
            defaultPort = 80;

        if (HTTPS.equalsIgnoreCase(protocol)) {
            // Resolves useJSSE: an empty entry takes watt.net.ssl.client.useJSSE with default
            // true; "true" or "yes" in any case gives true; any other text, such as "no" or "1",
            // gives false.
            String useJSSEStr = context.getString("useJSSE");
            boolean useJSSE = false;

            if (Strings.isEmpty(useJSSEStr)) {
                useJSSE = Config.getBooleanProperty(true, "watt.net.ssl.client.useJSSE");
            } else {
                if ("true".equalsIgnoreCase(useJSSEStr) || "yes".equalsIgnoreCase(useJSSEStr))
                    useJSSE = true;
            }
            // Writing back "true" or "false" means a later call finds a non-empty entry and keeps
            // the earlier decision instead of reading the configuration again.
            context.put("useJSSE", Boolean.toString(useJSSE));
        }
    }

    /**
     * Returns the first WWW-Authenticate value at index i or later, or "" if none. The field name
     * match ignores case, as HTTP field names do.
     */
    private String findNextOccurence(HttpHeader responseHeader, int i) {
        // Example: with WWW-Authenticate: NTLM at field 0 and WWW-Authenticate: Basic realm="x" at
        // field 1, a call with i = 1 returns Basic realm="x"; with i = 2 the loop does not run and
        // "" is returned.
        String retValue = "";

        for (; i < responseHeader.getNumFields(); ++i)
            if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("WWW-Authenticate")) {
                return responseHeader.getFieldValue(i);
            }

        return retValue;
    }

    /**
     * Called from openProxyConnection for non-SOCKS proxies only, before the socket is requested,
     * so the header is in place for the first request through the proxy.
     */
    private void setProxyAuthorizationHeader()
        throws IOException
    {
        // Only a proxy with a non-empty username gets a header; its value is "Basic " plus Base64
        // of the UTF-8 bytes of username:password, so user u with password p gives "Basic dTpw". A
        // username with an empty password fails the connect with the PROXY_AUTH_PASSWORD_MISSING
        // message as an IOException.
        if (proxy != null && proxy.getUsername() != null && proxy.getUsername().length() > 0) {
            if (proxy.getPassword() == null || proxy.getPassword().length() == 0) {
                NetException ae = new NetException(NetExceptionBundle.class,
                        NetExceptionBundle.PROXY_AUTH_PASSWORD_MISSING, null);
                throw new java.io.IOException(ae.getMessage());
            }

            // we have a password set. Add it to the Authorization header
            requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ", Base64.encodeUTF8(Strings.cat(proxy.getUsername(), ":", proxy.getPassword()))));
        }
    }

    /**
     * Connects without marking the attempt as a retry.
     * 
     * @exception IOException
     */
    public synchronized void connect()
        throws IOException
    {
        // The plain connect counts as a first attempt; only the private getInputStream passes
        // true, when no retries remain.
        connect(false);
    }

    /**
     * Opens the connection, directly or through a proxy.
     * 
     * @param isRetry  If we previously attempted to connect to this
     *                 host and the remote end closed the connection
     *                 suddenly
     *
     * @exception IOException
     */
    public synchronized void connect(boolean isRetry) throws IOException {
		
        // A connected instance returns at once, so repeated calls do not open a second socket.
        if (!connected) {
            URI uri = null;
			
            // toURI rejects URLs that are not valid URIs, such as one with an unescaped space in
            // its path; the URISyntaxException message is rethrown as an IOException.
            try {
                uri = url.toURI();
            } catch (URISyntaxException e) {
                throw new IOException(e.getMessage());
            }
						
            // Without a proxy alias the route comes from the default ISProxySelector; with one,
            // the alias is used unless the target host is on the bypass list.
            if (proxyAlias == null || proxyAlias.length() == 0) {
                ISProxySelector proxyselector = ISProxySelector.getDefault();
                Iterator<Proxy> iter = proxyselector.select(uri).iterator();
                //First check if we need to look at other proxies. ISProxySelector.select will
                //return DIRECT (no proxy) as one of the proxies and we do not know where
                //in the prioritized list that will be set. 
                boolean fallbackToDirect = Config.getBooleanProperty(true, "watt.net.proxy.fallbackToDirectConnection");
                while(iter.hasNext()){
                    Proxy proxyObj = iter.next();
                    // Walks the list in order and stops at the first route that connects: NO_PROXY
                    // opens a direct socket, any other entry is tried as a proxy. Example: for
                    // [P1, P2, DIRECT] with P1 failing, P2 is tried next, and if P2 connects
                    // DIRECT is never reached.
                    if (Proxy.NO_PROXY.equals(proxyObj)) {
                        usingProxy = false;
                        proxy = null;
                        openDirectConnection(isRetry);
                        break;
                    }
                     else {
                        try{
                            usingProxy = true;
                            // The cast needs every non-direct entry from the selector to be an
                            // ISProxy.
                            proxy = (ISProxy) proxyObj;
                            openProxyConnection(protocol.equalsIgnoreCase("http"), isRetry);
                            break;
                        } catch (IOException ioe) {
                            // A failing proxy is reported to the selector; when more entries
                            // follow, the loop just moves on, and only a failure of the last entry
                            // falls back to a direct connection or rethrows, as
                            // watt.net.proxy.fallbackToDirectConnection decides.
                            proxyselector.connectFailed(uri, proxy.address(), ioe);
                            if (!iter.hasNext()) {
                                if(fallbackToDirect){
                                    usingProxy = false;
                                    proxy = null;
                                    openDirectConnection(isRetry);
                                }
                                else{
                                    throw ioe;
                                }
                            }
                        }
                    }
                }
            }
            else {            
                // With an alias, bypassProxy on the target host overrides the alias and connects
                // directly.
                if(ISProxySelector.bypassProxy(url.getHost())){
                    usingProxy = false;
                    proxy = null;
                    openDirectConnection(isRetry);
                } 
                else{
                    usingProxy = true;                    
                    // setupProxyAlias must run first because openProxyConnection reads the proxy
                    // it builds.
                    setupProxyAlias();
                    openProxyConnection(protocol.equalsIgnoreCase("http"), isRetry);
                }
            }
			
            // The streams wrap whatever socket the chosen route left in the socket field; the
            // input stream also gets this connection and the response header it will fill.
            inputStream = new HttpInputStream(socket.getInputStream(), responseHeader,this);
            outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);
            connected = true;

            if (SocketPoolManager.DEBUG)
                SocketPoolManager.log("<NetURLConn> connected=true (isRetry=" + isRetry + ")");
        }
    }

    /**
     * Gives up to maxRetries extra attempts for a stale pooled socket or a low-level socket
     * failure before any response header arrives. Example with maxRetries = 2: attempts 0 and 1
     * run with a retry available and attempt 2 with none; a socket failure there reaches
     * isMaxRetries with count 2 and is thrown, so at most three attempts are made.
     */
    public synchronized InputStream getInputStream()
        throws IOException
    {
        int countRetries = 0;

        while (true) {
            try {
                if (countRetries > 0) {
                    try {
                        // Retries pause 100 ms; wait releases this object's monitor, held by the
                        // synchronized method, during the pause.
                        wait(100);
                    } catch (InterruptedException x) {
                    }
                }

                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn> Send request, countRetries= " + countRetries);

                // retryAvailable is true while countRetries < maxRetries; with maxRetries = 0 it
                // is false from the first attempt.
                return getInputStream(countRetries < maxRetries);
            } catch (StaleSocketException sse) {
                // stale connection detected
                if (maxRetries == 0) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying because retry disabled - exception : we found this to be a stale socket while reading response header");

                    throw sse;
                }

                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn>.getInputStream() RETRY because we found this to be a stale socket while reading response header");

                // The pool is flushed before the retry is counted; isMaxRetries rethrows the same
                // exception once countRetries has reached maxRetries.
                flushPool();
                isMaxRetries(countRetries, sse);
                countRetries++;
            } catch (IOException ioe) {
                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn>.getInputStream() ioe:" + ioe.getMessage());

                // network connection has failed
                if (maxRetries == 0) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying because retry disabled - exception msg : " + ioe.getMessage());

                    throw ioe;
                }

                // Only failures before a response header was read are retried, and only when
                // SocketPoolManager.isSocketFailure classes them as socket failures; any other
                // IOException sets closeSocket and is rethrown.
                if (!responseHeaderRead) {
                    if (SocketPoolManager.isSocketFailure(ioe, true)) {
                        // LOW level socket failure. retry for socket failure.
                        if (SocketPoolManager.DEBUG)
                            SocketPoolManager.log("<NetURLConn>.getInputStream() <NetURLConn>." + "getInputStream() RETRY conn failure for msg("
                                    + ioe.getMessage() + ")");

                        flushPool();
                        isMaxRetries(countRetries, ioe);
                        countRetries++;
                    } else {
                        // We hit an exception after receiving *some* data.
                        if (SocketPoolManager.DEBUG) {
                            SocketPoolManager.log("<NetURLConn>.getInputStream() not Retrying because " + "it is not connection failure (case-1) - " + "exception msg : "
                                    + ioe.getMessage());

                            JournalLogger.logError(9998, 64, getStackTrace(ioe));
                        }

                        closeSocket = true;
                        throw ioe;
                    }
                } else {
                    // We hit an exception after receiving *some* data.
                    if (SocketPoolManager.DEBUG) {
                        SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying (case-2) - " + ioe.getClass().getName() + " exception msg : " + ioe.getMessage());

                        JournalLogger.logError(9998, 64, getStackTrace(ioe));
                    }

                    closeSocket = true;
                    throw ioe;
                }
            }
        }
    }

    /**
     * Throws ioe once countRetries has reached maxRetries and returns quietly otherwise; with
     * maxRetries = 1, count 0 returns and count 1 throws.
     */
    private void isMaxRetries(int countRetries,
                              IOException ioe)
        throws IOException
    {
        if (countRetries >= maxRetries) {
            throw ioe;
        }
    }


    /**
     * Renders the full stack trace into a string for JournalLogger.logError in debug mode.
     */
    private String getStackTrace(Throwable t) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Records the URL being requested after a redirect under "redirURL" in context, or removes the
     * entry for the original request; a null context is replaced first.
     */
    private void setRedirURL(URL redirURL) {
        if (context == null)
            context = new Values();

        if (redirURL == null)
            context.remove("redirURL");
        else
            context.put("redirURL", redirURL.toString());
    }

    /**
     * Sends the request and reads the response, looping on the same instance for 401 and 407
     * answers and for redirects, and returns the stream of the first final response.
     * retryAvailable says whether the caller may still retry; it decides which flag connect gets
     * and whether a reused pooled socket that gives no valid response raises StaleSocketException.
     */
    private InputStream getInputStream(boolean retryAvailable)
        throws IOException
    {
        // afterPost only feeds the elapsed-time figure in the debug log.
        long afterPost;

        // Counted per call; with maxRedirects = 5 the sixth redirect in one call throws
        // MAX_REDIRECTS.
        int redirectCount = 0;
        String redir = null;
        // True makes the resend after a redirect use method 0; a 307 or 308 sets it false so the
        // method and body are kept.
        boolean changeMethodOnRedir = true;
        // Only the first 401 or 407 round in a call runs disconnect; later rounds skip it.
        boolean handshakeInProgress = false;
        // The challenges answered since the request went to its current URL.
        Vector<String> answered = new Vector<String>();

        // Registered once, for the socket of the first connection made in this call, and
        // unregistered in the finally block on every exit.
        LifecycleListener listener = null;

        try {
            for (;;) {
                boolean requestWritten = false;

                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn> starting request; (retryAvailable=" + retryAvailable + ") (connected=" + connected + ") " + "(outputopen=" + outputOpen + ") " + "(postOutput=" + ((postOutput == null) ? "null)" : "not-null) (url=" + (url != null ? url.toString() : "null") + ")"));

                if (!connected) {
                    // Without retries left the connect is flagged as a retry; a fresh connection
                    // also resets responseHeaderRead so an early failure on it still counts as
                    // before the header.
                    connect(!retryAvailable);
                    responseHeaderRead = false;
                }

                if (connected && listener == null) {
                    listener = new NetURLConnectionLifecycleListener(socket);
                    LifecycleManager.registerLifecycleListener(listener);
                }

                // redir is non-null only on a pass that follows a redirect.
                if (redir != null)
                    setRedirURL(url);
                else
                    setRedirURL(null);

                // With output not yet opened, the request is built here: genQuery creates it, and
                // postOutput supplies the body only for method codes 2, 1 and 6; for any other
                // method only the header is written.
                if (outputOpen == false) {
                    int method = HttpHeader.getMethodValue(getRequestMethod());
                    // a redirect switches the request to method 0 unless it is a 307/308
                    if ((redir != null) && (changeMethodOnRedir))
                        method = 0;
                    genQuery(method);
                    // Reset after use so only the pass directly after a 307 or 308 keeps the
                    // method.
                    changeMethodOnRedir = true;
                    outputStream.setHeader(requestHeader);
                    if (postOutput != null && (method == 2 || method == 1 || method == 6)) {
                        postOutput.writeToStream(outputStream);
                        requestWritten = true;
                    } else {
                        requestHeader.write(outputStream);
                    }
                } else {
                    // When the caller already opened the output, only postOutput is written;
                    // genQuery reruns first only when a non-empty cookie list is present.
                    if (postOutput != null) {
                        int method = HttpHeader.getMethodValue(getRequestMethod());

                        Vector<HttpCookie> currentCookies = getCookies();
                        if (currentCookies != null && !currentCookies.isEmpty())
                            genQuery(method);

                        if (SocketPoolManager.DEBUG)
                            SocketPoolManager.log("<NetURLConn> postOutput is not null, writing to stream.");

                        outputStream.setHeader(requestHeader);
                        postOutput.writeToStream(outputStream);
                        requestWritten = true;
                    }
                }

                // Metadata query does not getQueryString
                // from postOutput. At this stage we have nothing to write to stream
                // hence we are calling postOutput.writeToStream(outputStream)
                // to calculate postOuput size and set header field
                if (!requestWritten && !outputOpen && !retryAvailable && postOutput != null) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> calling to writePostoutput-new " + "(outputOpen=" + outputOpen + ") " + "(retryAvailable=" + retryAvailable + ") " + "(postOutput!=null=" + (postOutput != null) + ")");

                    postOutput.writeToStream(outputStream);
                }

                // end request:
                outputStream.flush(true);

                afterPost = System.currentTimeMillis();

                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn> posted request; starting to read response; ISresponseValid=" + inputStream.isResponseValid());

                // read response
                responseHeader = new HttpHeader(HttpHeader.RESPONSE, url);
                // Each response gets a fresh HttpHeader bound to the current url, and the stream
                // is pointed at it before reading.
                inputStream.setHeader(responseHeader);
                responseHeader.read(inputStream);

                // The three validity checks run in this order: with retries disabled an invalid
                // response is CONNECTION_CLOSED at once; with a retry available on a reused pooled
                // socket it becomes StaleSocketException so the public getInputStream flushes the
                // pool and resends; any other invalid response is CONNECTION_CLOSED.
                if (maxRetries == 0 && !inputStream.isResponseValid()) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> Retry disabled; response invalid throwing Connection Closed exception");

                    throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
                }

                // A new socket never counts as stale, so a server that closes a brand-new
                // connection without a response fails the call instead of being retried here.
                if (retryAvailable && socketWrapper != null && !socketWrapper.isNew() && !inputStream.isResponseValid()) {
                    /* remote end closed connection while we were not looking
                     * fail the write to initiate a retry */
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> failing request; remote server closed connection without sending response");

                    throw new StaleSocketException();
                }

                if (!inputStream.isResponseValid()) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> response invalid throwing Connection Closed exception");

                    throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
                }

                // From here on the public getInputStream no longer retries an IOException.
                responseHeaderRead = true;

                int code = getResponseCode();

                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn> response code is : " + code + "; elapsed time=" + (System.currentTimeMillis() - afterPost) + " milliseconds");

                // Only one 100 response is skipped; the header read after it is treated as the
                // real response.
                if (code == 100) {
                    // read next response header
                    responseHeader = new HttpHeader(HttpHeader.RESPONSE, url);
                    inputStream.setHeader(responseHeader);
                    responseHeader.read(inputStream);
                    code = getResponseCode();
                }

                // For a 401 without an auth listener, the challenge is chosen and answered here
                // and the loop resends with continue; with a listener, the answer is set and the
                // redirect block below handles the resend.
                if (code == 401) {
                    // reading http header. FOR 401 just read till end of the header.
                    // While we do not save it, try to read the content.

                    String newAuth;

                    if (getAuthListener() == null) {
                        String responseChallenge = null;
                        String s = null;
                        String nextPrefScheme = null;

                        // Scans WWW-Authenticate fields until one can be handled by the current
                        // authHandler or a registered handler; s ends as the last value examined,
                        // which is the chosen one when any matched. An exact NTLM or Negotiate
                        // value makes the following challenge the fallback scheme, so Negotiate
                        // followed by NTLM gives nextPrefScheme NTLM.
                        for (int i = 0; (responseChallenge == null) && (i < responseHeader.getNumFields()); i++) {
                            if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("WWW-Authenticate")) {
                                s = responseHeader.getFieldValue(i);
                                if (s.equalsIgnoreCase("NTLM") || s.equalsIgnoreCase("Negotiate"))
                                    nextPrefScheme = findNextOccurence(responseHeader, i + 1);
                                if ((authHandler != null && authHandler.canProcess(s)) || HttpAuthManager.hasAuthHandler(s))
                                    responseChallenge = s;
                            }
                        }
                        if (SocketPoolManager.DEBUG)
                            SocketPoolManager.log("<NetURLConn> responseChallenge= " + responseChallenge + ", nextPrefScheme= " + nextPrefScheme);
                        // A challenge that was answered already means the server refused the answer
                        // and began again, so it ends the call.
                        if (responseChallenge != null && answered.contains(responseChallenge))
                            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream);
                        // Remembering the challenge lets a later 401 carrying the same one end the
                        // call.
                        if (responseChallenge != null)
                            answered.add(responseChallenge);
                        // An existing handler is reused across rounds; a new one is looked up from
                        // the chosen challenge only when none is set.
                        if (authHandler == null)
                            authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
                        if (SocketPoolManager.DEBUG)
                            SocketPoolManager.log("<NetURLConn> authHandler= " + ((authHandler != null) ? authHandler.toString() : "null"));

                        newAuth = null;
                        // A handler of any type other than these two leaves newAuth null on this
                        // path.
                        if (authHandler != null) {
                            if (authHandler instanceof TransparentAuthHandler) {
                                newAuth = ((TransparentAuthHandler) authHandler).getHttpAuth(responseChallenge, nextPrefScheme);
                            } else if (authHandler instanceof NTLMAuthHandler) {
                                // The NTLM handler also takes the response's cookies into the
                                // cookie list; a null answer drops the Cookie header and the
                                // stored cookie for this URL.
                                newAuth = ((NTLMAuthHandler) authHandler).getHttpAuth(responseChallenge, ntlmCredentials);
                                if (cookies == null)
                                    setCookies(new Vector<HttpCookie>());
                                updateCookieList(cookies, responseHeader.getCookies(), getURL().getHost());
                                if (newAuth == null) {
                                    requestHeader.clearField("Cookie");
                                    removeCookie(getURL());
                                    if (SocketPoolManager.DEBUG)
                                        SocketPoolManager.log("<NetURLConn> cookie removed after 401 response");
                                }
                            }
                        }
                        /* If this challenge requires Digest, then get the digest authorization header,
                         * once: a Digest challenge after it means the credentials were refused. */
                        if (s != null && s.toUpperCase().startsWith("DIGEST") && isDigestAuthentication && !answered.contains("Digest")) {
                            answered.add("Digest");
                            digestScheme = new DigestAuthScheme(digestUser, digestPassword, getURL(), getRequestMethod(), getContentType(), this.entity);
                            newAuth = digestScheme.getAuthHeader(s);
                        }
                        if (SocketPoolManager.DEBUG)
                            SocketPoolManager.log("<NetURLConn> newAuth= " + (newAuth != null ? "<set>" : "null") + ", Cookie= " + (requestHeader.getFieldValue("Cookie") != null ? "<set>" : "null"));
                        // Bounded retry. For each URL, Digest is answered once and a handler's
                        // challenge at most once, so refused credentials end the call. A 401 that
                        // yields no auth header but still carries a Cookie gets one more pass with
                        // the cookie removed. The next 401 then finds Cookie null and throws
                        // AUTH_REQUIRED, so the loop cannot spin forever.
                        if (requestHeader.getFieldValue("Cookie") == null && newAuth == null) {
                            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream);
                        }
                        if (newAuth != null)
                            requestHeader.setField("Authorization", newAuth);
                        else {
                            requestHeader.clearField("Cookie");
                            removeCookie(getURL());
                            if (SocketPoolManager.DEBUG)
                                SocketPoolManager.log("<NetURLConn> cookie removed after 401 response");
                        }
                        // Keep-Alive is requested only when the handler reports needKeepAlive.
                        if (authHandler != null && authHandler.needKeepAlive())
                            requestHeader.setField("Connection", "Keep-Alive");
                        // Drains the 401 body until read returns 0 or less, unless
                        // getRequestType() is 3, so the body is consumed before the resend.
                        while (requestHeader.getRequestType() != 3 && inputStream.read() > 0)
                            ;

                        if (!handshakeInProgress) {
                            handshakeInProgress = true;
                            disconnect();
                        }
                        // continue skips the cookie and redirect handling below and starts the
                        // next pass, which reconnects only if connected is false.
                        continue;
                    }
                    // Unlike the branch above, this path does not continue. The 401 (and likewise
                    // the 407 below) falls through to the redirect block, where the code == 401 or
                    // 407 case clears redir, drains the body, disconnects and loops to resend with
                    // the new Authorization (or Proxy-Authorization) header.
                    newAuth = getAuthListener().getHttpAuth(responseHeader.getFieldValue("WWW-Authenticate"));
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> auth listener is not null, newAuth= " + (newAuth != null ? "<set>" : "null"));
                    if (newAuth == null) {
                        throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream);
                    }

                    requestHeader.setField("Authorization", newAuth);
                } else if (code == 407) {
                    String newAuth;
                    if (getAuthListener() == null) {
                        String responseChallenge = null, s = null;

                        for (int i = 0; (responseChallenge == null) && (i < responseHeader.getNumFields()); i++) {
                            if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("Proxy-Authenticate")) {
                                s = responseHeader.getFieldValue(i);
                                // Here a value counts when HttpAuthManager.getAuthHandler returns
                                // a handler for it, where the 401 scan asks hasAuthHandler.
                                if ((authHandler != null && authHandler.canProcess(s)) || HttpAuthManager.getAuthHandler(s) != null)
                                    responseChallenge = s;
                            }
                        }
                        if (authHandler == null)
                            authHandler = HttpAuthManager.getAuthHandler(responseChallenge);

                        newAuth = null;
                        if (authHandler != null)
                            newAuth = authHandler.getHttpAuth(responseChallenge);

                        if (newAuth == null) {
                            IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());
                            JournalLogger.log(9998, 64, ioe);
                            throw ioe;
                        }

                        // authHandler is non-null here, since newAuth can only be set when a
                        // handler exists.
                        if (authHandler.needKeepAlive())
                            requestHeader.setField("Proxy-Connection", "Keep-Alive");

                        requestHeader.setField("Proxy-Authorization", newAuth);
                        while (requestHeader.getRequestType() != 3 && inputStream.read() > 0)
                            ;

                        if (!handshakeInProgress) {
                            handshakeInProgress = true;
                            disconnect();
                        }
                        continue;
                    }
                    // Listener path for 407: the answer is set, and the redirect block below
                    // clears redir, drains, disconnects and resends.
                    newAuth = getAuthListener().getHttpAuth(responseHeader.getFieldValue("Proxy-Authenticate"));

                    if (newAuth == null) {
                        IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());
                        JournalLogger.logCritical(9998, 64, ioe);
                        throw ioe;
                    }

                    requestHeader.setField("Proxy-Authorization", newAuth);
                } else if (code >= 501 && code < 600) {
                    boolean throwEx = "true".equalsIgnoreCase(System.getProperty("watt.net.http501-599.throwException", "true"));
                    if(throwEx){
	                    if ( code == 504 ) {
	    					throw new Net504Exception(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", getResponseMessage());
	    				} else {
	     					throw new NetException(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", code + " " + getResponseMessage(), inputStream);
	                    }
    				}
                }

                // Cookies from every response that gets this far, including redirects and
                // listener-answered 401 and 407, are merged into the cookie list under the current
                // host.
                if (cookies == null)
                    setCookies(new Vector<HttpCookie>());

                updateCookieList(cookies, responseHeader.getCookies(), getURL().getHost());
                baseUrl = responseHeader.getBaseURL();
                // A 204 disconnects and hands back an empty stream, so no body is read from the
                // socket.
                if (code == 204) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> 204 response code!!!!!!!!!!!!!!!");

                    disconnect();
                    return new ByteArrayInputStream(new byte[0]);
                }

                // A 3xx without a Location field, such as a 304, or any 3xx while followRedirect
                // is false, leaves redir null and returns the stream below.
                if (code >= 300 && code < 400) {
                    if (followRedirect)
                        redir = responseHeader.getFieldValue("location");
                    else {
                        JournalLogger.logDebugPlus(9999, 64, "Follow redirects is disabled. Not following redirect for URL=" + url);
                        redir = null;
                    }
                } else
                    redir = null;

                if (null != redir) {
                    JournalLogger.logDebugPlus(1, NETSVC0013, 64, redir);

                    redirectCount++;
                    if (redirectCount > maxRedirects)
                        throw new NetException(NetExceptionBundle.class, NetExceptionBundle.MAX_REDIRECTS, "", String.valueOf(maxRedirects));
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> Redirecting redir=" + redir);
                    URL from = url;
                    url = new URL(url, redir);
                    // Credentials stay with the host they were given for and are never sent over
                    // plain http after https.
                    if (!url.getHost().equalsIgnoreCase(from.getHost()) || (HTTPS.equalsIgnoreCase(from.getProtocol()) && !HTTPS.equalsIgnoreCase(url.getProtocol()))) {
                        requestHeader.clearField("Authorization");
                        requestHeader.clearField("Proxy-Authorization");
                    }
                    
					// When performSSRFcheck is set, the new target's protocol and resolved
					// addresses are checked; a rejection throws and ends the call.
					if (performSSRFcheck) {
						performSSRFcheck(url);
					}
                    // The new target's challenges are answered afresh.
                    answered.clear();
                    // close connection unless we're supposed to keep alive
                    responseHeader.setField("Connection", "close");

                    // A protocol change, such as http to https, drops the proxy alias so the next
                    // connect uses the proxy selector, and reruns setPersonality for the new
                    // default port and useJSSE entry.
                    String redirProtocol = url.getProtocol();
                    if (!protocol.equalsIgnoreCase(redirProtocol)) {
                        protocol = redirProtocol;
                        proxyAlias = null; 
                        setPersonality();
                    }

                    if(code == 307 || code == 308){
                        changeMethodOnRedir = false;
                    }
                    else{
                        changeMethodOnRedir = true;
                    }
                } else if (code == 401 || code == 407) {
                    redir = null;
                } else
                    return inputStream;

                /* intentionally not setting connected = false. we need to analyze
                 * response header before closing connection */
                outputOpen = false;
                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn> - setting outputOpen to false; redirect?");

                requestHeader.setRequestUrl(url);
                String h = url.getHost();
                int p = url.getPort();
                if (p > 0) {
                    h = IPAddressUtil.concatHostAndPortString(h, p);
                }
                requestHeader.setField("Host", h);

                requestHeader.clearField("Cookie");
                requestHeader.clearField("Content-Length");

                // The body is drained before disconnect, as in the auth rounds.
                while (requestHeader.getRequestType() != 3 && inputStream.read() > 0)
                    ;

                // The loop then starts again with the new target, a new connection and a rebuilt
                // request.
                disconnect();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs on return and on any exception: the auth handler is torn down and the listener
            // unregistered.
            if (authHandler != null)
                authHandler.tearDown();

            if (listener != null)
                LifecycleManager.unregisterLifecycleListener(listener);
        }
    }

		/**
		 * Rejects a redirect target whose protocol does not start with "http" in any case, then
		 * resolves its host and rejects it if any resolved address is in a private, local or
		 * multicast range; each rejection is logged and thrown as REDIRECTION_IS_NOT_PERMITTED.
		 */
		private void performSSRFcheck(URL url) throws NetException, UnknownHostException {
		if (!url.getProtocol().toLowerCase().startsWith("http")) {
			JournalLogger.logError(NETSVC0037, 64, url.toString());
			throw new NetException(NetExceptionBundle.class, NetExceptionBundle.REDIRECTION_IS_NOT_PERMITTED, "",
					url.toString());
		}
		// Resolves the host through DNS and checks every address it has. An unknown host
		// propagates as UnknownHostException and aborts the redirect.
		for (InetAddress ip : InetAddress.getAllByName(url.getHost())) {
			if (isPrivateIP(ip)) {
				JournalLogger.logError(NETSVC0038, 64, url.toString());
				throw new NetException(NetExceptionBundle.class, NetExceptionBundle.REDIRECTION_IS_NOT_PERMITTED, "",
						url.toString());
			}
		}

	}
	/**
	 * Combines the InetAddress checks for wildcard, site-local (10/8, 172.16/12, 192.168/16),
	 * link-local, loopback and multicast, plus IPv6 addresses whose first byte masked with 0xfe is
	 * 0xfc: first byte 0xfd gives 0xfc and is private, while 0xfe gives 0xfe and fails this test.
	 */
	private boolean isPrivateIP(InetAddress ip) throws UnknownHostException {
		// IPv6 unique-local addresses (fc00::/7) are private like the IPv4 site-local ranges.
		return ip.isAnyLocalAddress() || ip.isSiteLocalAddress() || ip.isLinkLocalAddress() || ip.isLoopbackAddress()
				|| ip.isMulticastAddress() || (ip instanceof Inet6Address && (ip.getAddress()[0] & 0xfe) == 0xfc);
	}

    /**
     * Normalizes a port string through Integer.valueOf: "8080" stays "8080" and "0080" becomes
     * "80", while null, "" or " 8080" fall back to defaultPort, such as "443" for https.
     */
    private String getValidPort(String port) {
        String validPort;
        if (port != null) {
            try {
                validPort = Integer.valueOf(port).toString();
            } catch (NumberFormatException e) {
                validPort = Integer.toString(defaultPort);
            }
        } else {
            validPort = Integer.toString(defaultPort);
        }
        return validPort;
    }

    /**
     * Builds proxy from the stored details of proxyAlias. The alias must exist, its protocol must
     * equal the request protocol or be socks, and its status must be "Enabled"; a missing alias or
     * protocol mismatch gives PROXY_INVALID and a disabled one PROXY_DISABLED, each as an
     * IOException with the localized message. An https request with an alias of protocol http is
     * PROXY_INVALID.
     */
    private void setupProxyAlias()
            throws IOException {
        Values proxyDetails = ISProxyManager.getProxyDetails(proxyAlias);
        Object[] errArgs = new Object[] { proxyAlias };
        if (proxyDetails != null) {
            String proxyProtocol = proxyDetails.getString("protocol");
            String proxyStatus = proxyDetails.getString("status");
            if (protocol.equalsIgnoreCase(proxyProtocol) || SOCKS.equalsIgnoreCase(proxyProtocol)) {
                if ("Enabled".equalsIgnoreCase(proxyStatus)) {
                    String proxyHost = proxyDetails.getString("host");
                    String proxyPort = getValidPort(proxyDetails.getString("port"));
                    String proxyUser = proxyDetails.getString("username");
                    // The password is read through a handle from ISProxyManager, not from
                    // proxyDetails.
                    String handle = ISProxyManager.getPasswordHandle(proxyAlias);
                    String proxyPass = ISProxyManager.getProxyPassword(handle);
                    String ftpType = null;
                    String socksVersion = null;
                    if (SOCKS.equalsIgnoreCase(proxyProtocol)) {
                        socksVersion = proxyDetails.getString("socksVersion");
                    }
                    // createUnresolved does no DNS lookup here; parseInt cannot fail because
                    // getValidPort returned a parsed number.
                    InetSocketAddress isa = InetSocketAddress.createUnresolved(proxyHost, Integer.parseInt(proxyPort));
                    // socksVersion is read only for socks aliases, and ftpType is always null on
                    // this path.
                    if (proxyProtocol.equalsIgnoreCase(SOCKS)) {
                        proxy = new ISProxy(Proxy.Type.SOCKS, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
                    } else {
                        proxy = new ISProxy(Proxy.Type.HTTP, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
                    }
                } else {
                    throw new IOException(new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_DISABLED, "",
                            errArgs).getLocalizedMessage());
                }
            } else {
                throw new IOException(new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs).getLocalizedMessage());
            }
        } else {
            throw new IOException(new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "",
                                                                                                    errArgs).getLocalizedMessage());
        }
    }

    /**
     * Gets a socket for a proxy route, with the proxy parameters added to context for the call and
     * cleared in finally on success or failure. For SOCKS, and for https through an HTTP proxy,
     * the socket is requested for the target host and port, the https case with handshake false;
     * for plain http it is requested for the proxy host and port. Failures are logged with the
     * proxy address and rethrown.
     */
    private void openProxyConnection(boolean isHTTP, boolean isRetry)
        throws IOException
    {
        Object[] args = new Object[2];

        if (SocketPoolManager.DEBUG) {
            String proxyHostPort = IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
            SocketPoolManager.log("<NetURLConn> Opening Proxy Connection to " + proxyHostPort);
        }

        try {
            // isRetry is put in context before the socket is requested, next to the proxy
            // parameters.
            context.put("isRetry", Boolean.valueOf(isRetry));
            addProxyParams();
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0014, 64)) {
                args[0] = url.toString();
                args[1] = IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
                JournalLogger.logDebugPlus(5, NETSVC0014, 64, args);
            }
            // Connection kept alive
            if (Proxy.Type.SOCKS == proxy.type()) {
                getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, true);
            }
            else {
                // Only non-SOCKS proxies get the Proxy-Authorization header.
                setProxyAuthorizationHeader();
                if (isHTTP) {
                    getSocket(proxy.getHostName(), proxy.getPort(), context, true);
                } else {
                    getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, false);
                }
            }

            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, 64)) {
                args[0] = proxy.getHostName();
                args[1] = Integer.toString(proxy.getPort());
                JournalLogger.logDebugPlus(5, NETSVC0021, 64, args);
            }
        } catch (IOException ioe) {
            Object[] args1 = new Object[2];
            args1[0] = IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
            args1[1] = ioe;
            JournalLogger.logError(NETSVC0029, 64, args1);
            throw ioe;
        } finally {
            clearProxyParams();
        }
    }

    /**
     * Requests a socket for the target host, using defaultPort when the URL names no port (getPort
     * is -1), with isRetry in context.
     */
    private void openDirectConnection(boolean isRetry)
        throws IOException
    {
        if (SocketPoolManager.DEBUG) {
            String hostPort = IPAddressUtil.concatHostAndPortString(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort());
            SocketPoolManager.log("<NetURLConn> Opening Direct Connection to " + hostPort);
        }
        // Direct Connection
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0015, 64)) {
            Object[] args = new Object[1];
            args[0] = url.toString();
            JournalLogger.logDebugPlus(5, NETSVC0015, 64, args); // outbound.connect.normal
        }

        context.put("isRetry", Boolean.valueOf(isRetry));
        getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, true);

        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, 64)) {
            Object[] args = new Object[2];
            // host and port here are the fields getSocket just set, not the URL's values.
            args[0] = host;
            args[1] = Integer.toString(port);
            JournalLogger.logDebugPlus(5, NETSVC0021, 64, args); // outbound.connect.normal.success
        }
    }

    /**
     * Records host and port, adds the keep-alive limits to context and asks the socket pool for a
     * wrapper, keyed for https also by certKey so sockets with different client certificates are
     * kept apart. A null context is replaced by a local Values that is not stored anywhere.
     */
    private void getSocket(String host,
           int port,
           Values context,
           boolean handshake)
        throws IOException
    {
        this.host = host;
        this.port = port;

        if (context == null)
            context = new Values();

        context.put("maxKeepAliveConns", maxKeepAliveConns);
        context.put("clientKeepAliveTimeout", clientKeepAliveTimeout);

        /* We need to obtain unique identity of our SSL settings for
           benefit of socket pool where we might reuse sockets for same
           hosts */
        if (HTTPS.equalsIgnoreCase(protocol))
            certKey = getCertKey();

        // A pooled socket that fails setSoTimeout is closed and another is requested; a new socket
        // that fails throws, so the loop ends when a socket accepts gTimeout or a new one fails.
        for (;;) {
            if (HTTPS.equalsIgnoreCase(protocol))
                socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, certKey, context);
            else
                socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, context);

            try {
                if (SocketPoolManager.DEBUG)
                    SocketPoolManager.log("<NetURLConn> Setting setSoTimeout().. " + gTimeout);
                socketWrapper.setSoTimeout(gTimeout);
            } catch (SocketException se) {
                if (!socketWrapper.isNew()) {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> SocketException (PooledSocket).Try again" + se.getMessage());
                    socketWrapper.close();
                    continue;
                } else {
                    if (SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> SocketException (New Socket).." + se.getMessage());
                    throw se;
                }
            }
            break;
        }

        // This socket field is what connect wraps in the input and output streams.
        socket = socketWrapper.getSocket();
        if (SocketPoolManager.DEBUG)
            SocketPoolManager.log("<NetURLConn> received socket " + socket.hashCode());
    }

    /**
     * Get a unique identifier of the certificate (or, more precisely, of
     * the KeyAndChain) that we are using, or of the absence of one.
     *
     * This key is used as part of the socket key, so that sockets using
     * different certificates are not mixed.
     *
     * Format of certKey is: dn#sn
     *
     * Returns null signifying no certificate (or null KeyAndCert).
     *
     * @return                      String containing certKey or null.
     */
    private String getCertKey()
    {
        // Prefers the key and chain from TrustManager and falls back to the system-property
        // keystore. Subject "CN=client" with serial 42 gives "CN=client#42"; a missing subject
        // uses the issuer, and missing both uses *NULL_DN*. Anything that is not a KeyAndCert, or
        // has an empty chain, yields null.
        StringBuilder certKey = null;
        Object kac = com.wm.security.TrustManager.getKeyAndChain();  //get certificate from Integration Server
        if (kac == null)
            kac = getKeyAndCertFromSysProps(); //get certificate from system properties

        if (kac instanceof KeyAndCert) {
            X509Certificate[] chain = ((KeyAndCert)kac).getCertificateChain();
            if (chain != null && chain.length > 0) {
                X509Certificate cert = chain[0];
                certKey = new StringBuilder();
                // try to build a unique key from the certificate
                if (cert.getSubjectDN() != null) {
                    certKey.append(cert.getSubjectDN().toString());
                } else if (cert.getIssuerDN() != null) {
                    certKey.append(cert.getIssuerDN().toString());
                } else {
                    certKey.append("*NULL_DN*");
                }
                certKey.append("#").append(cert.getSerialNumber()).toString();
            }
        }
        
        return (certKey == null) ? null  : certKey.toString();
    }

    /**
     * Loads the KeyAndCert named by the keystore and key alias
     * system properties.
     * @return                      the KeyAndCert, or null if none is
     *                              configured or it cannot be loaded.
     */
    private synchronized Object getKeyAndCertFromSysProps()
    {
        // Both watt.security.ssl.keyStoreAlias and watt.security.ssl.keyAlias must be non-blank;
        // otherwise the shared sysKeyAndCert is cleared and null is returned.
        String keystore = Config.getProperty("watt.security.ssl.keyStoreAlias");
        String alias = Config.getProperty("watt.security.ssl.keyAlias");

        if ((keystore == null) || (alias == null) || keystore.trim().isEmpty() || alias.trim().isEmpty()) {
            sysKeyAndCert = null;
        } 
        else {
            // If they did not change, just return the cached certificate
            if (keystore.equals(propKeystore) && alias.equals(propAlias)) {
                return sysKeyAndCert;  // VALUE MAY BE NULL
            }
            // Cleared before the load so that any Throwable from the keystore lookup or conversion
            // leaves null as the result.
            sysKeyAndCert = null; // if exception is thrown
            try {
                KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);
                sysKeyAndCert = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()), keyEntry.getPrivateKey());
            } catch (Throwable t) {
                // do nothing
            }
        }

        return sysKeyAndCert;  // VALUE MAY BE NULL
    }



    /**
     * Reports the route chosen by the last connect: true through a proxy, false for a direct
     * connection.
     */
    public boolean usingProxy() {
        return usingProxy;
    }
}
