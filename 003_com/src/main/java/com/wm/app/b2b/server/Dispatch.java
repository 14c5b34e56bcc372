/*
 * Runs one HTTP connection as a loop of request and response cycles, as an abstract base whose
 * subclasses supply the protocol state, the handshake, request handling and the login-failure
 * counters. Each pass of run() reads a request header, checks IP access for reverse invoke
 * listeners, applies CORS and the per-port directive rules, and hands the request to
 * handleRequest. Any failure becomes a status code and message on the shared HTTPState. A finally
 * block then sends the response, decides whether the session is saved or killed, and clears the
 * state. The loop repeats while gState.gLoop stays true; forceConnectionClose clears it and adds a
 * Connection: close header, and the socket is closed after the last pass.
 */
package com.wm.app.b2b.server;

import com.zallador.is.cors.CORSConfig;
import com.zallador.is.cors.CORSException;
import com.zallador.is.cors.CORSHandler;
import com.zallador.is.enterprisegateway.EnterpriseGatewayUtil;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayCustomFilterException;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayException;
import com.zallador.is.interceptor.HttpInterceptorException;
import com.zallador.is.interceptor.HttpInterceptorManager;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.ResourceServer;
import com.zallador.is.oidc.ThirdPartyAuthRequiredException;
import com.webmethods.lang.StringExt;
import com.wm.app.b2b.server.accountlocking.AccountDetails;
import com.wm.app.b2b.server.accountlocking.AccountLockedException;
import com.wm.app.b2b.server.accountlocking.AccountLockingManager;
import com.wm.app.b2b.server.auth.UserNotFoundException;
import com.wm.app.b2b.server.csrfguard.CSRFGuardException;
import com.wm.app.b2b.server.event.AlarmEvent;
import com.wm.app.b2b.server.event.EventManager;
import com.wm.app.b2b.server.resources.EmailMessageBundle;
import com.wm.app.b2b.server.ssllog.SSLSessionLogger;
import com.wm.app.b2b.server.util.MediatorHelper;
import com.wm.lang.ns.NSService;
import com.wm.net.HttpFormatException;
import com.wm.net.HttpHeader;
import com.wm.resources.HttpMessageBundle;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.i18n.MessageFormatter;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.net.ssl.SSLSocket;

/**
 *	Superclass for handling HTTP dispatch.
 */

public abstract class Dispatch implements Runnable
{
    static final boolean DEBUG = false;
    private static final String secEventType = "AUTHENTICATION";
    private static final String SUCCESS = "SUCCESS";
    private static final String FAILURE = "FAILURE";
    
    private static final String ADMIN_DIRECTIVE = "admin";

    public static final int HTTPDSPTCH0001 = 1;
    public static final int HTTPDSPTCH0002 = 2;
    public static final int HTTPDSPTCH0003 = 3;
    public static final int HTTPDSPTCH0004 = 4;
    public static final int HTTPDSPTCH0005 = 5;
    public static final int HTTPDSPTCH0006 = 6;
    public static final int HTTPDSPTCH0012 = 12;
    	
    /**
     * Must create gState: run() calls it only while gState is null and dereferences gState right
     * after it returns.
     */
    protected abstract void getState() throws IOException;
    protected abstract HTTPHandler getHandler();
    protected abstract HTTPHandler getDefaultHandler();
    /**
     * The last-deny time and the login failure count back the throttling in the authentication
     * failure path of run(), which compares the time since the previous deny with one second.
     */
    protected abstract long getLastDeny();
    protected abstract void setLastDeny(long lastDenyTime);
    protected abstract long getLoginFailures();
    protected abstract void setLoginFailures(int failures);
    protected abstract void incLoginFailures();
    /**
     * Called once per request, after the header is read and IP access is checked, and before the
     * request type is examined.
     */
    protected abstract void handleHandshake() throws IOException;
    /**
     * A true result ends the request normally. A false result falls through to the 501 Not
     * Implemented branch and closes the connection.
     */
    protected abstract boolean handleRequest(boolean defallow) throws IOException,AccessException;

    /**
     * Set by logSSLProps from the logger's result, so SSL session details are logged at most once
     * per connection once logging succeeds.
     */
    private boolean sslLogged = false;

    /** @internal */
    HTTPState gState;
    /** @internal */
    Socket conn;
    /** @internal */
    String gListenerKey;

    /** @internal */
    Values gContext;
    /** @internal */
    boolean firsttime = true;
    /** @internal */
    boolean needsConnectionCloseHeader = false;
    /** @internal */
    boolean isRGConnection = false;
    
    /**
     * True while run() blocks in readHeader, and reset to false once the header is read and IP
     * access has passed.
     */
    boolean isWaitingForRequest = true; 
    /** @internal */
    static int gLoginFailureLimit;

    /** Which directives are allowed on which ports. We use strings made up of 'dir port'.
	Used by all dispatch services: @see {@link #allowed(String,int)} @see {@link #allowDefault(int)} */
    static HashSet gDirectivesAllowed = null;
    /**
     * Filled from watt.server.http.allowOptions in the static initializer. When false, request
     * type 5 gets 405 unless the URL is a mediator request.
     */
    static boolean optionsAllowed = true;

    /** @internal */
    static LogWriter logFile;

    /** @internal */
    boolean resetAuditRuntime = Boolean.getBoolean("watt.server.http.auditReset");

    /**
     * Created lazily by getSessionMgr and shared by every Dispatch.
     */
    private static SessionManager sessMgr;

    static {
	// The http.log access log is opened only when this system property is true; otherwise logFile
	// stays null and run() writes no access lines.
	if (Boolean.getBoolean("watt.server.httplog")) {
	    String filename = Server.getLogDir().getAbsolutePath() +
		File.separatorChar + "http.log";
	    logFile = LogManager.openLogWriter(filename);
	}
	// The limit defaults to 5. A non-numeric value gives 0, which turns off the login failure
	// mail, because run() counts only when the limit is above 0.
	String lf = System.getProperty("watt.server.loginFailureLimit", "5");
	try {
	    gLoginFailureLimit = Integer.parseInt(lf);
	} catch (NumberFormatException e) {
	    gLoginFailureLimit = 0;
	}
	String allowed = System.getProperty("watt.server.http.allowOptions", "true");
	// Boolean.valueOf is true only for "true" in any letter case, so any other value disables
	// OPTIONS handling.
	optionsAllowed = Boolean.valueOf(allowed).booleanValue();
	initAllowDirective();
    }

    /** @internal */
    public Dispatch(Socket conn, String listenerKey, Values context) throws IOException {
	// Only stores the inputs; gState is created later, on the first pass of run().
	this.conn = conn;
	gListenerKey = listenerKey;
	gContext = context;
    }

    /** @internal See the allowDirective property.
	@param directive The directive.
	@param port The port the directive was received on.
	@returns Whether the directive is allowed to be called on the port. */
    protected boolean
    allowed(String directive, int port)
    {
	// A directive named alone in the property is limited to the ports listed after it; an unlisted
	// directive is allowed on every port. With "invoke,5555": allowed("invoke",5555) finds
	// "invoke5555" and is true; allowed("invoke",80) finds "invoke" and is false;
	// allowed("web",80) is true.
	if (gDirectivesAllowed.contains(directive + port))
	    return true;
	if (gDirectivesAllowed.contains(directive))
	    return false;
	return true; // it's not specified, assume allowed
    }

    /** @internal
     ** @param port The port requested.
     ** @return true if default is allowed/specified. */
    protected boolean
    allowDefault(int port) {
	// Uses the same rule for the "default" entry. With "default,80", port 80 gives true, port 8080
	// gives false, and with no default entry every port gives true.
	if (gDirectivesAllowed.contains("default" + port))
	    return true;
	if (gDirectivesAllowed.contains("default"))
	    return false;
	return true;
    }

    /**
     * Read the watt.server.allowDirective property and update gDirectivesAllowed.
     * Entries are directive names, each followed by the ports it is allowed on.
     * Beware, case is significant.
     */
    synchronized static protected void
    initAllowDirective() 
    {
	// The set is built once, on the first call. Later changes to the property are not read, and
	// the method is synchronized so two first calls cannot both build it.
	if (gDirectivesAllowed != null)
	    return;
	String allowDirective = Config.getProperty("watt.server.allowDirective");
	String[] list = Strings.getCSL(allowDirective);
	gDirectivesAllowed = new HashSet();
	if (list != null) {
	    String curdir = null;
	    for (int i = 0; i < list.length; i++) {
		// An entry that starts with a digit is a port for the most recent directive name.
		// "invoke,5555,5556,web" adds "invoke", "invoke5555", "invoke5556" and "web". Keys are
		// joined with no separator and matched by exact case.
		if (Character.isDigit(list[i].charAt(0)))
		    gDirectivesAllowed.add(curdir + list[i]);
		else {
		    curdir = list[i];
		    gDirectivesAllowed.add(curdir);
		}
	    }
	}
    }
    
	/** @internal */
	protected void handleConnectionClose(Socket socket){
		// The port is parsed from the listener key. Every HTTP listener bound to that port is told
		// that this dispatcher's connection has ended.
		int port = Integer.parseInt(InvokeState.getPortFromListenerKey(gListenerKey));
		ServerListenerIf[] listeners = ListenerAdmin.listListeners();
		for(ServerListenerIf listener : listeners){
			if(listener instanceof HTTPServerListenerIf){
				if(listener.getPort() == port){
					((HTTPServerListenerIf)listener).handleConnectionClose(this);
				}
			}
		}
	}
	
	/**
	 * An IOException from close is swallowed, so teardown goes on even if the socket is already
	 * broken.
	 */
	protected void closeSocket(Socket socket){
		if(socket!=null){
			try{
				socket.close();
			}catch(IOException ie){
				
			}
		}
	}
	
    /**
     * Protected, so a subclass can change how the remaining header fields are read. Here it
     * delegates to gState after the request type and OPTIONS checks.
     */
    protected void
    processHeader() throws AccessException, IOException 
    {
		gState.processHeader();
    }

    /** @internal */
    public void
    run()
    {
    	//HTTP HANDLER
	InvokeState.setStatelessPort(gListenerKey);
	// One pass per request on the connection. The thread's invoke-state values are set again at
	// the start of every pass so that each request sees this socket, listener key and
	// reverse-gateway flag.
	do {  // again, again, again
		InvokeState.setCurrentSocket(conn);
		InvokeState.setCurrentListenerKey(gListenerKey);
		InvokeState.setRGConnection(isRGConnection);
		InvokeState.setStatelessPort(gListenerKey);
		//Enforce the config value for auditResets
        if(resetAuditRuntime) {
            InvokeState.resetAuditRuntime();
        }
        isWaitingForRequest = true;
        long time = 0;
	    try {
			if (gState == null) {
			    // On the first pass the subclass builds gState. For SSL listeners the context's
			    // trust store is then attached to it.
			    getState();
			    if (gContext.getBoolean("ssl")) {
			    	String trustStore = gContext.getString("trustStore");
			        if (trustStore != null)
							gState.setListenerTruststore(trustStore);
			    }
			}
			
			/*
			 * if connection is makeing through RevInvoke. And 
			 * watt.server.revInvoke.proxyMapUserCerts prop is not set to "true" then RevInvoke.skipClientAuthentication.
			 */
			if(this instanceof HTTPRevInvokeDispatch){
				// On a reverse invoke connection, client authentication is skipped unless this
				// property is exactly "true".
				String proxyMapUserCerts = Config.getProperty("watt.server.revInvoke.proxyMapUserCerts");
				if (proxyMapUserCerts == null || !proxyMapUserCerts.equals("true"))
					gState.setSkipClientAuth(true);
			}
			    
			Thread.currentThread().setName(Strings.cat("HTTP Handler ", gState.getHostAddr()));
                isWaitingForRequest = true;
			// readHeader blocks until the next request arrives on a persistent connection, which
			// is why isWaitingForRequest is true around it.
			gState.readHeader();
			// Can throw IPAccessException, which is caught below and becomes 403 with the
			// connection closed.
			checkIPAccsess();
			isWaitingForRequest = false;
			handleHandshake();
			// The start time for the elapsed value written to http.log in the finally block.
			time = System.currentTimeMillis();
			if(CORSConfig.getInstance().isCorsEnabled())		//send CORS preflight Call in response
				CORSHandler.getInstance().processRequest(gState);
			switch (gState.getRequestType()) {
			 // Request type 3 turns off response content, then deliberately falls into the shared
			 // handling of the other listed types.
			 case 3:
			     HTTPResponse response = gState.getResponse();
			     response.setUseContent(false);
			 case 0:
			 case 1:
			 case 2:
			 case 5:	
			 case 6:
		     case 8:	
		     case 9:
				gState.resolveAlias();
				String directive = gState.getDirective();
				// Each break in this block skips processHeader and handleRequest. The response
				// then carries only the Allow header or the 405, and the connection is closed.
				if (gState.getRequestType() == 5 &&
						!MediatorHelper.isMediatorRequest(gState.getRequestUrl())
						) {
					
					if (!optionsAllowed) {
						gState.setResponse(
								HttpURLConnection.HTTP_BAD_METHOD,
								HTTPMessages.getClientMessage("27"));
							requestConnectionClose();
						break;
	                } else if (directive != null && (directive.equals("graphql"))) {
	                	gState.setResponseFieldValue("Allow", "GET, POST");
						requestConnectionClose();
						break;
	                }  else if (directive != null && !directive.equals("rest")
								&& !directive.equals(URLAliasAdmin.CUSTOM_REST_DIRECTIVE)
								&& !directive.equals("restv2")
								&& !directive.equals(URLAliasAdmin.CUSTOM_RESTV2_DIRECTIVE)
								&& !directive.equals("rad")
								&& !directive.equals(ADMIN_DIRECTIVE)) {
						// Directives other than the REST, rad and admin directives are answered
						// here with a fixed Allow list. The exempt directives, a null directive
						// and mediator URLs go on to full processing.
						gState.setResponseFieldValue("Allow", "DELETE, GET, HEAD, OPTIONS, POST, PUT");
						requestConnectionClose();
						break;
					}
				}				
				// We should be positioned at the 'content' so process the rest of HTTP header fields
				processHeader();
				
				logSSLProps();
				if(HttpInterceptorManager.isEnabled()){
					HttpInterceptorManager.preProcess(gState);
				}
				// Directive permissions are checked against the socket's local port, the port the
				// request arrived on.
				int port = gState.gSocket.getLocalPort();
				boolean allow = allowed(directive, port);
				boolean defallow = allowDefault(port);
				if (!allow) {
				    if(AuditLogManager.isSecurityLogEnabled())
				        AuditLogManager.securityLog(secEventType, "230",
						FAILURE,
						new Object [] { directive, new Integer(port) });
				    // The 403 is raised as an HttpFormatException so that its catch block below
				    // sets the status and closes the connection.
				    throw new HttpFormatException(HttpMessageBundle.class,
								  "25",
								  "",
								  HttpURLConnection.HTTP_FORBIDDEN);
				}
				if (handleRequest(defallow)) {
				    // Anonymous success is logged only when the property and the security log are
				    // both on, the invoke state's protocol info is an HTTPState, no user name is
				    // set, and the URL contains "ws/".
				    if(Config.getBooleanProperty(false, "watt.server.securityLog.logAnonymousRequests")){
				        if(AuditLogManager.isSecurityLogEnabled()){
        				    Object protocolInfo = InvokeState.getCurrentState().getProtocolInfoIf();
        				    if ((protocolInfo == null) || (!(protocolInfo instanceof HTTPState))){
        				    }else {
        					HTTPState httpState = (HTTPState)protocolInfo;
        					if(httpState != null && gState.getUserName() == null && httpState.getHttpRequestUrl().contains("ws/")){
        					        Object[] logValue = new Object[] {
        					        				UserManager.getUser(gState.getUserName()),
        					        				httpState.getLocalPort() + " -> '" + httpState.getHttpRequestUrl() + "'",
        					        				httpState.getRemoteAddr()
        					        				};
        					        AuditLogManager.securityLog("AUTHENTICATION", "406", "SUCCESS", logValue);
        					    }
        					}
				            }
				         }
				     break;
				}
				// fall through
			default:
			        // Reached by request types not listed above, and by fall-through when
			        // handleRequest returns false.
			        gState.setResponse(HttpURLConnection.HTTP_NOT_IMPLEMENTED,
					       HTTPMessages.getClientMessage("8"));
				requestConnectionClose();
			}
			// Only an HTTP/1.0 request that asked for Keep-Alive gets the Keep-Alive response
			// header.
			if (needsConnKeepAlive(gState.getRequestHeader()))
			    gState.getResponseHeader().addField("Connection", "Keep-Alive");
		} catch (IPAccessException ipe) {
			requestConnectionClose();
			gState.setResponse(HttpURLConnection.HTTP_FORBIDDEN, HTTPMessages.getClientMessage("12"));
		} catch (HttpFormatException e) {
		    requestConnectionClose();
		    // Marks that the header could not be parsed, so the finally block still sends this
		    // error response even though gDidReadHeader is false.
		    gState.gDidReadHeaderFail = true;
		    gState.setResponse(e.getCode(), e.getMessage());
		} catch (HttpInterceptorException e) {
			requestConnectionClose();
			gState.setResponse(e.getCode(), e.getMessage());
		} catch (AccessException e) {
		    // Looks like we should bail out of the loop...
		    requestConnectionClose();
		    // These flags record the cases that already wrote their own response, so the
		    // WWW-Authenticate challenge further down is skipped for them.
		    boolean oauthError = false;
		    boolean passwordExpired = false;
		    boolean accountLocked = false;

        	InvokeState invokeState = InvokeState.getCurrentState();

        	// OAuth related errors with WWW-Authenticated authroization
		    if ((invokeState != null) && (invokeState.getOAuthError() != null)) {
		    	oauthError=true;
		    	boolean sagNoAuth=false;
			    // If this request header is present, ResourceServer is told that authentication is
			    // not required.
			    if(gState.getReqHdr().getFieldValue("SAG-Authentication-Not-Required")!=null)
			    	sagNoAuth=true;
        		ResourceServer.getInstance().setOAuthError(gState.gRespHdr, gState.gResponse, 
        				invokeState.getOAuthError(), sagNoAuth);
        		// The OAuth error is cleared once written, so it cannot reach a later request
        		// handled by this invoke state.
        		invokeState.setOAuthError(null);
		    }

		    // The client auth mode decides below whether a WWW-Authenticate header is added.
		    String clientAuth = gContext.getString("clientAuth");

		    // We are checking to see if a security event would result from this
			 // condition at the end of this processing.
			 if (gState.badSidPresented()) {
			    // Clean up the session
			    Session session = InvokeState.getCurrentSession();
			    if (session != null)
				gState.cleanUpSession(session);
			    // With clientAuth set to idProvider the current response is left as it is;
			    // otherwise the bad session id gives 401.
			    if (!"idProvider".equals(clientAuth))
			        gState.setResponse(
					       HttpURLConnection.HTTP_UNAUTHORIZED,
					       HTTPMessages.getClientMessage("2") );//Unauthorized
			} else if (e instanceof CSRFGuardException) {
			    gState.setResponse(HttpURLConnection.HTTP_FORBIDDEN, HTTPMessages.getClientMessage("13"));
			} else if (e instanceof EnterpriseGatewayCustomFilterException) {
			    // The message already set on the state is written out as the response body, after
			    // getResponseContentHandler prepares the response.
			    String respMsg = gState.getResponseMessage();
			    HTTPInvokeHandler.getResponseContentHandler(null, gState);
			    try {
				    gState.gResponse.write(EncUtil.getNetBytes(respMsg));
			    } catch (IOException ioe) {
				    Server.logError(ioe);
			    }
			} else if (e instanceof EnterpriseGatewayException) {
			    gState.setResponse(HttpURLConnection.HTTP_FORBIDDEN, e.getLocalizedMessage(gState.getLocale()));
			    gState.gRespHdr.setField("Content-Type", "text/html");
			    try {
				    gState.gResponse.write(EncUtil.getNetBytes(e.getLocalizedMessage()));
			    } catch (IOException ioe) {
				    Server.logError(ioe);
			    }
			} else if (e instanceof PortAccessException) {
			    gState.setResponse(HttpURLConnection.HTTP_FORBIDDEN, e.getLocalizedMessage(gState.getLocale()));
			    gState.safeCleanupSession(InvokeState.getCurrentSession());
			} else if (e instanceof UserNotFoundException) {
			    gState.setResponse(HttpURLConnection.HTTP_UNAUTHORIZED, e.getLocalizedMessage(gState.getLocale()));
			    gState.safeCleanupSession(InvokeState.getCurrentSession());
			} else if (e instanceof NotFoundException) {
			    gState.setResponse(HttpURLConnection.HTTP_NOT_FOUND, e.getLocalizedMessage(gState.getLocale()));
			} else if (e instanceof MethodNotAllowedException) {
			    gState.setResponse(HttpURLConnection.HTTP_BAD_METHOD, e.getLocalizedMessage(gState.getLocale()));
			} else if (e instanceof CORSException) {	//CORS exception
			    gState.setResponse(HttpURLConnection.HTTP_FORBIDDEN, e.getLocalizedMessage(gState.getLocale()));
			} else if (e instanceof ThirdPartyAuthRequiredException) {	//OIDC Redirection
				//the response is left as it is
			} else if (e instanceof OAuthClientException) {
				gState.setResponse(HttpURLConnection.HTTP_BAD_REQUEST, e.getLocalizedMessage(gState.getLocale()));
			} else if (e instanceof PasswordExpiredException) {
				String msg = HTTPMessages.getClientMessage("32");
				gState.setResponse( HttpURLConnection.HTTP_FORBIDDEN, msg);

				HTTPInvokeHandler.getResponseContentHandler(null, gState);
			    try {
				    gState.gResponse.write(EncUtil.getNetBytes(msg));
			    } catch (IOException ioe) {
				    Server.logError(ioe);
			    }

				gState.safeCleanupSession(InvokeState.getCurrentSession());
				passwordExpired = true;
			} else if (e instanceof AccountLockedException) {
				
				populateAccountLockingResponse();

				gState.safeCleanupSession(InvokeState.getCurrentSession());

				accountLocked = true;
			} else {
			    // this is typically a user/password failure
				//Before setting response code, login related policy of account locking is checked.

				AccountDetails accountDetails = AccountLockingManager.getInstance().processFailedLogin(
						gState.getUserName());
				
				if (AccountLockingManager.getInstance().isAccountLocked(accountDetails)) {
					
					populateAccountLockingResponse();
					
					gState.safeCleanupSession(InvokeState.getCurrentSession());

					accountLocked = true;
				} else if (gState.getResponseCode() < 400) { // setting the default
																// response code
				    gState.setResponse(
					       HttpURLConnection.HTTP_UNAUTHORIZED,
					       e.getLocalizedMessage(gState.getLocale()));
				     gState.safeCleanupSession(InvokeState.getCurrentSession());

				    setNoAccessResponseMessage(gState);
				} else if (gState.getResponseMessage() == null || 
					   gState.getResponseMessage().equals("OK")) {

				    // make sure it's set to a message and not "OK"
				    gState.setResponseMessage(e.getLocalizedMessage(gState.getLocale()));
				}
			}
			
			// The WWW-Authenticate challenge is skipped for require and idProvider client auth,
			// and for OAuth, expired password and locked account responses.
			if (!"require".equals(clientAuth) && !"idProvider".equals(clientAuth) && !oauthError && !passwordExpired && !accountLocked) {			    
				gState.checkAndAddWWWAuthHeader();
			}
			
			if (gState.getUserName() != null) {
			    long now = System.currentTimeMillis();
			    // The stored value is the time of the latest deny. The interval is the time elapsed
			    // since the previous deny, and 0 on the first deny.
			    long lastDeny = getLastDeny()>0? (now - getLastDeny()) : 0;
			    // Example: a first deny gives an interval of 0. Each later deny less than 1000 ms
			    // after the previous one adds to the count. With the default limit of 5, the sixth
			    // quick deny raises the count to 6, mails the administrator and resets the count
			    // to 0.
			    setLastDeny(now);
			    long sleepTime = (long)1000;
			    
	            Session session = InvokeState.getCurrentSession();
	            if(session != null){
	                 // Flags the session so that later code can tell the last authentication
	                 // attempt failed.
	                 session.setLastAuthFailed(true);   
	             }			    
			    if (gLoginFailureLimit > 0) {
			    	if (lastDeny < sleepTime)
			    		incLoginFailures();
				if (getLoginFailures() > gLoginFailureLimit) {
				    setLoginFailures(0);
				    ResourceBundle bundle = ResourceBundle.getBundle("com.wm.app.b2b.server.resources.EmailMessageBundle");
				    String subject = bundle.getString(EmailMessageBundle.LOGIN_FAILURE_SUBJECT);
				    String body = bundle.getString(EmailMessageBundle.LOGIN_FAILURE_BODY);
				    Integer iPort = gState.getLocalPort(); 
				    String localPort = iPort.toString(); 
				    Object[] subs = new String[] { gState.getUserName(),  localPort };
				    body = MessageFormat.format(body, subs);
				    Server.sendMail(subject, body);
				}
			    }
			    
				// A non-null reverse gateway client adds a field to the log values and selects
				// security event 301 and journal code 12 instead of 150 and 2.
				String rgClient = getRGClient();
			    Object[] logVals;
			    
			    if(rgClient == null) //standard http
					logVals = new String[] { gState.getUserName(), gState.getLocalPort() + " -> '" +
								gState.getHttpRequestUrl() + "'",
								gState.getHostAddr().toString() };
			    else
			        logVals = new String[] { gState.getUserName(), gState.getLocalPort() + " -> '" +
                                gState.getHttpRequestUrl() + "'", 
                                 rgClient,
				                 gState.getHostAddr().toString() };
			     
			    if(AuditLogManager.isSecurityLogEnabled())
                    AuditLogManager.securityLog("AUTHENTICATION", rgClient == null ? "150" : "301",
                            FAILURE,
                            logVals);    
    
				JournalLogger.logCritical(rgClient == null ? 2 : 12, 53, logVals);
			}
			
			Session context = InvokeState.getCurrentSession();
			String ssnid = context != null ? context.getSessionID() : "system";

			// An alarm event goes out for every access failure except a bad session id. The
			// session id is "system" when there is no current session.
			if (gState.badSidPresented() == false) {
			    AlarmEvent event = new AlarmEvent (new Date(), gState.getHttpRequestUrl(), 
							       ssnid, "type:"+e.getClass().getName()+" user:"+gState.getUserName()+" port:"+
							       gState.getLocalPort() + "' from:" + gState.getHostAddr().toString() +
							       " msg:"+e.getMessage());
			    EventManager.sendEvent(event);
			}
	    } catch (IOException e) {
	    	forceConnectionClose();
		if ((e instanceof SocketException) || (e instanceof SocketTimeoutException)) {
		    // A response code of -1 tells the finally block to send nothing, since the socket
		    // itself has failed or timed out.
		    gState.setResponse(-1,    // no output at all
						 e.getMessage());
		} else {
		    gState.setResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
						  e.getMessage());
		}
	    } catch (Throwable e) {
	    	forceConnectionClose();
		gState.setResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
					      e.getMessage());
		//A somewhat more verbose output, but searchable in the log to debug HTTP problems.
		JournalLogger.logDebugPlus(3, 3, 53, e.getLocalizedMessage());
		// Runtime exceptions and errors also go to the server error log. Other throwables are
		// logged only at debug level.
		if (e instanceof RuntimeException || e instanceof java.lang.Error) {
		    Server.logError(e);
		}
	    } finally {
		// Turns the start time into the elapsed milliseconds written to http.log.
		time = System.currentTimeMillis() - time;
        boolean saveSession = true;
		InvokeState state = gState.getInvokeState();

		Session sess = null;
		NSService srvc = null;
		if (state != null){
		    sess = state.getSession();
		    srvc = state.getService();
		}
		try {
				// A newly created session on a stateless document handler is dropped when the
				// service is missing or stateless, except under the "web" directive, whose
				// sessions are kept.
				if (sess != null && gState.isNewSession() &&
					     state.isDocHandlerStateless()) {
						if ("web".equals(gState.getDirective())) {
							// sessions of the WEB directive are kept
							saveSession = true;
						} else if (srvc == null) {
							saveSession = false;
						} else if (state.isSOAPServiceStateless()) {
							saveSession = false;
						} else if (srvc instanceof BaseService && 
								   ((BaseService)state.getService()).isStateless()) {
							saveSession = false;
						} else if (state.isStatelessSession()) {
						    saveSession = false;
						}
					}
				
                // The invoke state or a dropped session can ask for the connection to end, which
                // stops the loop after this response.
                if (state.closeSocket()) {
                    requestConnectionClose();
                } else if ((sess != null) && (saveSession == false) && sess.shouldSocketConnectionBeClosed()) {
                    // the discarded session asks for the connection to be closed
                    requestConnectionClose();
                }
				
		if (gState.gDidReadHeader) {
				    /* If this is a persistent connection...
				     * 	    If Connection: close present, close connection after request
				     */
				    if (connectionShouldClose(gState.getRequestHeader())) {
					// A header that asks to close the connection ends the loop after this
					// response.
					requestConnectionClose();
				    }
				    // Drain input, if necessary
				    HTTPRequest request = gState.getRequest();
				    if (request != null) {
					try {
					    // Reads any unread request body. Only an HttpFormatException changes the
					    // response and closes the connection; other read errors are ignored here.
					    request.drainInput();
					} catch (IOException ioe) {
					    if (ioe instanceof HttpFormatException) {
						gState.setResponse(((HttpFormatException) ioe).getCode(),
								   ((HttpFormatException) ioe).getMessage());
						requestConnectionClose();
					    }
					}
				    }
				    // A disconnect request always drops the session, whatever was decided above.
				    if(handleLogOutAndShutdownSecurity()){
				        saveSession = false;
				    }
				    HTTPResponse response = gState.getResponse();
				    // The response is sent only when the header was read or its parse failed, and
				    // never when the code is -1.
				    if (response != null && gState.getResponseCode() != -1) {
					response.send();
				    }
				} else if (gState.gDidReadHeaderFail) {
				    HTTPResponse response = gState.getResponse();
				    if (response != null && gState.getResponseCode() != -1) {
					response.send();
				    }
				}
				
			if (gState.getResponseOutputStream() != null)
			    gState.getResponseOutputStream().flush();
			
			// Once the loop is over the socket is closed, or else the raw streams when there is no
			// socket.
			if (!gState.gLoop) {
				if (gState.getSocket() != null) {
					closeSocket(gState.getSocket());
				       
				} else {
				    if (gState.getInStream() != null)
					gState.getInStream().close();
				    if (gState.getOutStream() != null)
					gState.getOutStream().close();
				}
			}
		} catch (java.io.IOException ex) {
		    forceConnectionClose();
		} catch (Exception ex) {
			forceConnectionClose();
			Server.logError(ex);
			JournalLogger.logDebugPlus(3, 5, 53, ex.getLocalizedMessage());
		} finally {
		    // Very important.  When the session is killed, make sure that
		    // it can't hold on to the socket
		    if (sess != null) {
		    	// Detaches the socket from the session even after a failure, so a session that
		    	// outlives this request holds no socket.
		    	sess.setSocket(null);

				/*
				 * clear the JAAS subject unless it is to be retained
				 */
				if(!Boolean.getBoolean("watt.server.auth.session.retainJaasSubject")) {
					// The JAAS subject is cleared unless the retainJaasSubject system property is
					// true.
					sess.setJaasSubject(null);
				}
			} 
		}
		
		// Each access log line holds the response size, elapsed milliseconds, host, user and URL,
		// written only when a header was read.
		if (logFile != null && 
				gState.gDidReadHeader) // don't bother if there's no interesting info
		    logFile.write(gState.getResponse().getOutputSize()
				  + " "
				  + time
				  + " "
				  + gState.getHostAddr()
				  + " "
				  + gState.getInvokeState().getUser()
				  + " "
				  + gState.getHttpRequestUrl());
		
		// A session is saved only if it is still wanted, the port is not stateless and the session
		// asks to be kept. Otherwise it is killed and any Set-Cookie header is removed from the
		// response.
		if (saveSession && (state.isStatelessPort() == false)) {
		    // save the session if it is to be kept
		    if ((sess != null) && (sess.isKeepSession())) {
				StateManager.saveContext(sess);
		    }			
		} else {
		    // Get rid of the session
			getSessionMgr().killContext(sess);
			state.setSOAPServiceStatelessStatus(false);
			gState.getRespHdr().clearField("Set-Cookie");
		}
		
		if (state.closeSocket()) {
		    requestConnectionClose();
		}
		
	    // Resets per-request data on the shared state before the next pass on the same connection.
	    gState.clear();
	    }
	    
	    if (gState.gLoop) {
	    	// Clears envelope data left by this request before the next request on the connection.
	    	InvokeState state = InvokeState.getCurrentState();
	    	if(state != null)
	    		state.setEnvelopeData(null);
	    }
	} while (gState.gLoop);

	 // Runs once, after the last pass: the socket is closed and then the listeners on this port
	 // are told the connection has ended.
	 closeSocket(gState.getSocket());
	 handleConnectionClose(gState.getSocket());
    }
    
    private void checkIPAccsess() throws IPAccessException{
    	// Checks only reverse invoke listeners. By default X-Forwarded-For is ignored when finding
    	// the client address.
    	Object listener = ListenerAdmin.getListener(gListenerKey);
		if(listener instanceof HTTPServerListenerIf && ((HTTPServerListenerIf)listener).isReverseInvokeListener()){
			boolean ignoreXForwardedForHeader = Config.getBooleanProperty(true, "watt.server.ports.ipaccess.ignoreXForwardedForHeader");
			String hostAddr = EnterpriseGatewayUtil.getHostAddr(gState, ignoreXForwardedForHeader);
			try {
				InetAddress addr = InetAddress.getByName(hostAddr);
				if (listener instanceof ServerListenerIf) {
					boolean isAllowed = ((ServerListenerIf)listener).isAccessAllowed(addr);
					if (!isAllowed) {
						JournalLogger.logWarning(7,
								46, ((ServerListenerIf)listener).getProtocol(), hostAddr);
						// A denied address is logged as a warning, and the exception leads run()
						// to send 403 and close the connection.
						throw new IPAccessException();
					}	
				}
			} catch (UnknownHostException e) {
				// An address that cannot be resolved is logged, and the request goes on with no
				// access check.
				Server.logError(e);
			}
		}
    }
    
    private void logSSLProps() throws IOException {
    	if(!sslLogged){
    		// Only SSL sockets, either JSSE or iaik, are logged.
    		if(conn instanceof SSLSocket || conn instanceof iaik.security.ssl.SSLSocket){
    			sslLogged = SSLSessionLogger.log(conn, gListenerKey, gState);
    		}
    	}
    }
    
    /**
     * Builds the locked-account 403 from message 33 with the user name filled in, and writes it as
     * the response body as well as the status message.
     */
    private void populateAccountLockingResponse() {
    	String msg = HTTPMessages.getClientMessage("33");
    	
    	msg = MessageFormatter.format(msg, new Object[] { gState.getUserName() });

		gState.setResponse(HttpURLConnection.HTTP_FORBIDDEN, msg);
		
		HTTPInvokeHandler.getResponseContentHandler(null, gState);
	    
	    try {
		    gState.gResponse.write(EncUtil.getNetBytes(msg));
	    } catch (IOException ioe) {
		    Server.logError(ioe);
	    }
	}


    /** @internal */
    protected boolean
    connectionShouldClose(HttpHeader header) {
        // Example: HTTP/1.1 with "Connection: close" gives true and marks that a close header is
        // needed; HTTP/1.0 without Keep-Alive gives true; HTTP/1.1 without close gives false; any
        // other version gives true.
        boolean retval = false;
	String conn = header.getFieldValue("Connection");
	String version = header.getVersion();
	if ("HTTP/1.1".equalsIgnoreCase(version)) {
	    // HTTP 1.1
	    // If 'Connection: close' is present, then we
	    // should close the connection (return true).
	    if ("close".equalsIgnoreCase(conn)) {
		retval = true;
		needsConnectionCloseHeader = true;
	    }
	} else if ("HTTP/1.0".equalsIgnoreCase(version)) {
	    // HTTP 1.0
	    // If Keep-Alive is not present, then we should
	    // close the connection (return true).
	    if (!"Keep-Alive".equalsIgnoreCase(conn))
		retval = true;
	} else {
	    // Unknown version, just close the connection
	    retval = true;
	} 

	return retval;	
    }


    private void setNoAccessResponseMessage(ProtocolState state) {
	try {
	    // When watt.server.noAccessURL is set and not blank, a script that sends the browser to
	    // that URL is written into the 401 body.
	    String noAccessUrl = Config.getProperty("watt.server.noAccessURL");
	    if (!StringExt.isEmpty(noAccessUrl, true)) {
		state.gResponse.write(EncUtil.getNetBytes("<script language=\"JavaScript\">window.location.href=\"" + noAccessUrl + "\";</script>"));
	    }
	} catch (java.io.IOException ioe) {
	    // A failed write ends the loop; unlike forceConnectionClose, this adds no Connection
	    // header.
	    gState.gLoop = false;
	}
    }


    /** @internal */
    protected boolean
    needsConnClose(HttpHeader header) {
	// Applied to the response header, it is true for HTTP/1.1 and for HTTP/1.0 with Keep-Alive,
	// the cases where a close must be stated explicitly. A null header gives false.
	boolean retval = false;
	if (header != null) {
	    String version = header.getVersion();
	    String conn = header.getFieldValue("Connection");
	    if ("HTTP/1.1".equalsIgnoreCase(version)) {
		retval = true;
	    } else if ("HTTP/1.0".equalsIgnoreCase(version)
		       && "Keep-Alive".equalsIgnoreCase(conn)) {
		retval = true;
	    }
	}
	return retval;
    }

    /** @internal */
    protected boolean
    needsConnKeepAlive(HttpHeader header) {
	// True only for HTTP/1.0 with "Connection: Keep-Alive", matched in any letter case; a null
	// header gives false.
	boolean retval = false;
	if (header != null) {
	    String version = header.getVersion();
	    if ("HTTP/1.0".equalsIgnoreCase(version)) {
		String conn = header.getFieldValue("Connection");
		if ("Keep-Alive".equalsIgnoreCase(conn)) {
		    retval = true;
		}
	    }
	}
	return retval;
    }

    /** @internal */
    protected void addConnectionCloseHeader() {
	// The close header is added when the request asked for close, or when the response header's
	// version calls for it.
	if (needsConnectionCloseHeader
	    || needsConnClose(gState.getRespHdr())) {
	    HttpHeader respHdr = gState.getRespHdr();
	    if (respHdr != null) {
		respHdr.setField("Connection", "close");
	    }
	}
    }

    /** Requests that the connection is to be closed after this call has finshed. @internal */
    protected void
    requestConnectionClose() 
    {
	// Protected, so a subclass can override it; here it forces the close at once.
	forceConnectionClose();
    }

    /** Closes a persistant connection after the current processing concludes. */
    public final void
    forceConnectionClose()
    {
	// Clearing gLoop stops run() after the current response, and the close header tells the client
	// the connection will end.
	gState.gLoop = false;
	addConnectionCloseHeader();
    }

	/**
	 * Flag for whether or not we are currently waiting read data from a persistent connection
	 * @return true if waiting for data, false otherwise
	 */
	public boolean isWaitingForRequest() {
		return isWaitingForRequest;
	}

    /**
     * Lets a caller outside the class keep or end the loop directly, with no Connection header
     * change.
     */
    public void setgLoop(boolean gLoop) {
    	gState.gLoop = gLoop;
    }
    
    /**
     * <p>
     * This method returns the REVINVOKE client.  It returns
     * null for standard HTTP/HTTPS request.
     *
     */
    protected String getRGClient() {
    	// Returns null here, which selects the standard HTTP log values and event codes in run().
    	return null;
    }

	private boolean handleLogOutAndShutdownSecurity(){
	    
	    InvokeState state = gState.getInvokeState();
	    NSService srvc = null;
	    if (state != null){
	     srvc = state.getService();
	     if (srvc != null) {
		 String serviceName = srvc.getNSName().getFullName();
		 // Only the wm.server:disconnect service counts. Its response is marked not cacheable and
		 // the session cookie id is cleared; the true result makes run() kill the session.
		 if(serviceName != null && serviceName.equals("wm.server:disconnect")){
		     gState.setResponseFieldValue("Cache-Control",  " no-cache, no-store, must-revalidate");
		     gState.setResponseFieldValue("Expires",  " 0");
		     gState.clearCookieID();
		     return true;
		 }
	     }
	    }	    
	    return false;
	}
	
	private static final SessionManager getSessionMgr(){
	    // Created on first use. If creation fails the error is logged and null is returned, and
	    // creation is tried again on the next call.
	    if (sessMgr == null) {
	        try {
			sessMgr = SessionManager.create();
		} catch (Exception e) {
			JournalLogger.logError(9998, 98, e);
		}
	    }
	    return sessMgr;    
	}
	
	void debugLog(String msg){

		// Each line starts with the thread's hash code, so output from different connections can
		// be told apart on standard output.
		int t_hash = Thread.currentThread().hashCode();
		StringBuffer sb = new StringBuffer();
		sb.append(" ").append(t_hash).append(" ").append(msg);
		System.out.println(sb.toString());

	}
}
