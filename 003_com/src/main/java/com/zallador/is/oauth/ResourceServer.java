/*
 * Checks OAuth bearer access tokens against a requested resource and returns the resource owner
 * id. Each token goes one of three ways: the local config store, an external authorization
 * server's introspection endpoint, or another server reached by remote invoke. Success stores
 * OAuth runtime data on the current invoke state. Failure records an OAuth error map on the invoke
 * state and throws LoginException. setOAuthError later turns such a map into the HTTP status,
 * headers and HTML body.
 */
package com.zallador.is.oauth;

import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.ExternalAuthServer;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.HTTPResponse;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSService;
import com.wm.net.HttpHeader;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;

public class ResourceServer
{
  /**
   * When validateToken runs inside the service with this name, the audit-log entry for a denial is
   * skipped.
   */
  private static final String VALIDATION_SVC = "wm.server.oauth:validateAccessToken";
  
  private static final String secEventType = "AUTHENTICATION";
  private static final String FAILURE = "FAILURE";
  
  
  /**
   * Created lazily by getInstance. The class has no instance fields, so any instance behaves the
   * same.
   */
  private static ResourceServer _instance;
  
  private ResourceServer()
  {
    
  }
  
  public static ResourceServer getInstance()
  {
    if (_instance == null)
      _instance = new ResourceServer();
    return _instance;
  }
  
  private static ResourceBundle getBundle()
  {
    // The bundle is looked up on each call with the current invoke locale, so the journal message
    // built in introspectExternalToken follows the caller's locale.
    return BundleUtil.getBundle("com.zallador.is.resources.OAuthErrorBundle", InvokeState.getCurrentLocale());
  }
  
  /**
   * Check that the access token is known and allows access for the
   * specified resource or scope
   *
   * @param   accessTokenId the access token to validate
   * @param   requestedResource the resource to which the access token should have access
   *
   * @return  token
   */
  public Token validateToken(String accessTokenId, String requestedResource)
    throws LoginException
  {
    // This key also serves as the failure flag. If it is non-null after the checks below, access
    // is denied.
    String errMsgKey = null;

    // load up the required info
    AccessToken accessToken = ConfigStore.getInstance().getAccessToken(accessTokenId);
    // A cache miss may only mean the token is persisted but not yet cached, so the loader is asked
    // to load it and the store is read again.
    if (accessToken == null)
    {
      // load the caches in the event the access token has only been persisted
      try
      {
        ConfigStore.getInstance().getCacheLoader().loadAccessToken(accessTokenId);
      }
      catch (Exception e)
      {
        // A loader failure is thrown straight away with the loader's message. No OAuth error is
        // recorded on the invoke state and no audit entry is written.
        throw new LoginException(e.getLocalizedMessage());
      }

      // load the access token
      accessToken = ConfigStore.getInstance().getAccessToken(accessTokenId);
    }

    // check we have a token and authorization to it
    Token tokenInfo = null;
    // If the access token is still missing after the reload, the result is 401 invalid_token, the
    // same result as a missing Token record below.
    if (accessToken == null)
    {
      setError("401", null, "invalid_token", "ISS.0010.8044", null);
      errMsgKey = "ISS.0010.8044";
    }
    else
    {
      tokenInfo = ConfigStore.getInstance().getToken(accessToken.getTokenId());
      if (tokenInfo == null)
      {
        setError("401", null, "invalid_token", "ISS.0010.8044", null);
        errMsgKey = "ISS.0010.8044";
      }
      else
      {
        // check if we need to check client enabled or not, allow users to change behaviour if required
        // test to ensure client has not been disabled
        // default is to disable tokens for disabled clients
        // if the property value is not true, the default behaviour applies.
        String checkClientEnabledValue = System.getProperty("watt.server.oauth.disableClient.disableTokens","true");
        // Only the value "true", in any case, keeps the client check. For example, "false" or "no"
        // turns it off, and an unset property defaults to "true".
        boolean checkClientEnabled = "true".equalsIgnoreCase(checkClientEnabledValue);
        if (checkClientEnabled) {
          // in this case, the client will be enabled for the token to be valid
          ClientRegistration client = ConfigStore.getInstance().getClientRegistration(tokenInfo.getClientId());
          // A disabled client yields 400 invalid_request even when the scope would match, because
          // the scope test runs only in the else branch.
          if (!client.isEnabled())
          {
            setError("400", null, "invalid_request", "ISS.0010.8045", null);
            errMsgKey = "ISS.0010.8045";
          }
          else
          {
            // test if in scope
            if (!isRequestInScope(tokenInfo.getScopes(),requestedResource))
            {
              setError("403", null, "insufficient_scope", "ISS.0010.8046", null);
              errMsgKey = "ISS.0010.8046";
            }
          }
        } else {
          // in this case, just check if in scope, whether the client is enabled or not
          if (!isRequestInScope(tokenInfo.getScopes(),requestedResource))
          {
            setError("403", null, "insufficient_scope", "ISS.0010.8046", null);
            errMsgKey = "ISS.0010.8046";
          }
        }
      }
    }

    
    // setError has already recorded the OAuth error on the invoke state. This block only audits
    // the denial and throws the formatted message.
    if (errMsgKey != null)
    {
      // log that access has been denied
      if (AuditLogManager.isSecurityLogEnabled()) {
        // A null current service, for example a call made outside any service, still gets
        // audit-logged.
        NSService svc = InvokeState.getCurrentService();
        // skipped when invoked from the validateAccessToken service
        if (svc == null || !svc.toString().equals(VALIDATION_SVC)) {
          String msg = OAuthUtil.formatMessage(errMsgKey, null);
          AuditLogManager.securityLog(secEventType, msg, FAILURE);
        }
      }
      throw new LoginException(OAuthUtil.formatMessage(errMsgKey, null, true));
    }
    else
      return tokenInfo;
  }

  /**
   * Posts the token to the server's introspection endpoint and requires a 2xx status, then returns
   * the parsed JSON body. Any exception other than LoginException is rewrapped as LoginException
   * and keeps the original stack trace.
   */
  private static IData introspectExternalToken(ExternalAuthServer authServer, String accessToken, String requestUri) throws LoginException {
    try {
      IData response = sendIntrospectionRequest(accessToken, authServer);

      IData introspectionData = null;
      IDataMap data = new IDataMap(response);

      String status = (String) data.getNested(new Object[]{ "header", "status" });
      // A missing or non-numeric status makes parseInt throw. That exception is caught below and
      // turned into a LoginException.
      int statusCode = Integer.parseInt(status);

      //if there is an HTTP related error response from the introspection endpoint
      if (statusCode <= 199 || statusCode >= 300) {
        String statusMsg = (String) data.getNested(new Object[]{ "header", "statusMessage" });

        OAuthUtil.getResponseContent(response);

        String msg = BundleUtil.getString(getBundle(), "ISS.0010.8071", new Object[]{ status, statusMsg });
        JournalLogger.log(999, 10, JournalLogger.DEBUG, msg);
        throw new LoginException(msg);
      }

      introspectionData = OAuthUtil.getJSONResponseContent(response);
      return introspectionData;
    } catch (LoginException le) {
      throw le;
    } catch (Exception e) {
      LoginException le = new LoginException(e.getLocalizedMessage());
      le.setStackTrace(e.getStackTrace());
      throw le;
    }
  }

  /**
   * Temporarily switches identity, credentials and access checking to call pub.client:http, then
   * restores all three in the finally block. If the caller has no user or the "Default" user, the
   * call runs as Administrator.
   */
  private static IData sendIntrospectionRequest(String accessToken, ExternalAuthServer extAuthSrvr) throws Exception {
    User originalUser = InvokeState.getCurrentUser();
    if (originalUser == null || "Default".equals(originalUser.getName()))
    {
      User admin = UserManager.getUser("Administrator");
      InvokeState.setCurrentUser(admin);
    }

    InvokeState invokeState = InvokeState.getCurrentState();
    ClientSecurityCredentials originalCreds = invokeState.getClientSecurityCredentials();
    IData authData = null;
    ClientSecurityCredentials creds = null;

    // With a keystore alias, client key credentials are placed on the invoke state and no auth map
    // is passed. Without one, HTTP Basic auth carries the client id and decrypted secret.
    if (extAuthSrvr.getKeystoreAlias() != null) {
      creds = new ClientSecurityCredentials(extAuthSrvr.getKeystoreAlias(), extAuthSrvr.getKeyAlias());
      InvokeState.setKACtoInvokeState(creds, null);
    } else {
      authData = IDataFactory.create(new Object[][] { 
        { "type", "Basic" }, 
        { "user", extAuthSrvr.getClientId() },
        { "pass", extAuthSrvr.getUnencryptedClientSecret() } });
    }
    StringBuffer reqEntity = new StringBuffer();
    // The body is form-urlencoded, so the token is URL-encoded as UTF-8. For example, "a+b" is
    // sent as "a%2Bb".
    reqEntity.append("token=").append(URLEncoder.encode(accessToken, "UTF-8"));
    reqEntity.append("&token_type_hint=access_token");

    // The current access-check flag is saved so the finally block can restore it. Checking is
    // switched off only around the HTTP invoke.
    boolean originalAccessCheckSetting = invokeState.needAccessCheck();

    IData response = null;
    try {
      IData introspectionReq = IDataFactory.create(new Object[][] { 
        { "url", extAuthSrvr.getIntrospectionEndpoint() }, 
        { "method", "post" }, 
        {"loadAs", "bytes"}, 
        { "auth", authData }, 
        { "headers", IDataFactory.create(new Object[][] { { "Accept", "application/json" }, { "Content-type", "application/x-www-form-urlencoded" } }) }, 
        { "trustStore", extAuthSrvr.getTruststoreAlias() }, 
        { "data", IDataFactory.create(new Object[][] { {"bytes", reqEntity.toString().getBytes()}}) } });
      invokeState.setCheckAccess(false);
      response = Service.doInvoke("pub.client", "http", introspectionReq);
      
      introspectionReq = null;
    } finally {
      invokeState.setCheckAccess(originalAccessCheckSetting);
      // The user is restored when there was none before, which sets it back to null, or when the
      // name changed. Credentials are restored only if this method replaced them.
      if ((originalUser == null) || 
        (!InvokeState.getCurrentUser().getName().equals(originalUser.getName()))) {
        InvokeState.setCurrentUser(originalUser);
      }
      if (creds != null) {
        InvokeState.setKACtoInvokeState(originalCreds, null);
      }
    }
    return response;
  }

  /**
   * Uses the introspection "scope" claim. If that claim is absent, it falls back to the server's
   * default scope. With neither, the request is out of scope. Denials are journaled with code 17
   * when there was no claim, or with code 16 and the claim when there was one.
   */
  private static boolean isRequestInScopeForExternalToken(IDataMap introspectionMap, String requestedResource, ExternalAuthServer extAuthServer) throws LoginException {
    String asName;
    boolean inScope = false;
    String scopeStr = introspectionMap.getAsString("scope");
    
    if (scopeStr != null) {
      inScope = inActualOrDefaultScope(requestedResource, scopeStr);
    } else {
      String defaultScope = extAuthServer.getDefaultScope();
      if (defaultScope != null) {
        inScope = inActualOrDefaultScope(requestedResource, defaultScope);
      }
    }
    if (!inScope) {
      asName = extAuthServer.getAuthServerName();
      if (scopeStr == null) {
        JournalLogger.log(17, 10, JournalLogger.DEBUG, new String[] { asName });
      } else {
        JournalLogger.log(16, 10, JournalLogger.DEBUG, new String[] { asName, scopeStr });
      }
    }
    return inScope;
  }

  /**
   * Splits the scope string on single spaces. For example, "read write" yields two names. Each
   * name with a scope mapping is tried, values first and then URL templates. Unmapped names are
   * skipped, and the first match ends the loop.
   */
  private static boolean inActualOrDefaultScope(String requestedResource, String scopeStr) {
    boolean inScope = false;

    String[] scopes = scopeStr.split(" ");
    for (String scopeName : scopes) {
      Scope scope = ConfigStore.getInstance().getScopeMapping(scopeName);
      if (scope != null) {
        inScope = scopeMatcher(scope.getValues(), requestedResource);
        if (!inScope) {
          inScope = scopeMatcher(scope.getUrlTemplates(), requestedResource);
        }
        if (inScope) {
          break;
        }
      }
    }
    return inScope;
  }
  
  /**
   * Returns true when any value is a normalized prefix of the requested resource. Unlike
   * isRequestInScope, templates and values containing colons are also matched by prefix here.
   */
  private static boolean scopeMatcher(String[] values, String requestedResource)
  {
	boolean inScope = false;
    for (String scopeValue : values) {
      if (scopeMatchesStartOfRequest(requestedResource, scopeValue, true)) {
        inScope = true;
        break;
      }
    }
    
    return inScope;
  }
  
  /**
   * Check the token is allowed access to the requested resource
   *
   * @param   scopes the valid scopes for the Access Token
   * @param   requestURI the URI of the requested resource
   *
   * @return  true if in scopre, false if not in scope
   */
  private boolean isRequestInScope(String[] scopes, String requestURI)
    throws LoginException
  {

    // determine if the scopes allow this resource
    for (String scopeName : scopes)
    {
      // A scope name with no mapping in the config store grants nothing and is skipped.
      Scope scope = ConfigStore.getInstance().getScopeMapping(scopeName);
      if (scope == null)
        continue;

      // test against the templaterUrls first
      if (null!=scope.getUrlTemplates() && scope.getUrlTemplates().length > 0)
      {
        // test against templated uRI
        for (String scopeValue : scope.getUrlTemplates())
        {
          // For tokens from the local config store, a URL template must equal the request URI
          // exactly. Prefixes are not accepted.
          if (scopeValue.equals(requestURI))
            return true;
        }
      }
      if ((null!=scope.getValues()) && (scope.getValues().length > 0)) {
        for (String scopeValue : scope.getValues()) {
          // either we have a full URI, or we are service based
          if (scopeValue.indexOf(':') > 0) {
            // just be specific
            if (scopeValue.equals(requestURI))
              return true;
          } else {
            // the scope need match the start of the nominated scope
            if (scopeMatchesStartOfRequest(requestURI, scopeValue, true))
              return true;
          }
        }
      }
    }

    // False is returned when no scope matches and also when the scope array is empty.
    return false;
  }
  

  /**
   * Each caller in this class passes replace=true. That maps both '/' and ':' to '.' on both
   * sides. For example, scope "pub/flow" against "pub.flow:debugLog" compares "pub.flow" with
   * "pub.flow.debugLog", which is a match.
   */
  private static boolean scopeMatchesStartOfRequest(String requestURI,
          String scope, boolean replace) {
    String toMatch = scope;
    String request = requestURI;

    if( replace ) {
        toMatch = scope.replace('/', '.').replace(':', '.');
        request = requestURI.replace('/', '.').replace(':', '.');
    }
    
    return request.startsWith(toMatch);
  }
  
  /**
   * Sets the appropriate HTTP status code and headers for OAuth errors
   */
  public void setOAuthError(HttpHeader respHdr, HTTPResponse response, IData oauthError, boolean sagNoAuth)
  {
    // The map is read with the keys setError writes: code, reason, error, msgKey and msgArgs. The
    // same keys arrive from a remote server's oauth_error map.
    IDataMap pipe = new IDataMap(oauthError);
    int code = pipe.getAsInteger("code");
    String reason = pipe.getAsString("reason");
    String error = pipe.getAsString("error");
    Object args = pipe.get("msgArgs");
    String msg = OAuthUtil.formatMessage(pipe.getAsString("msgKey"), args==null ? null : (Object[]) args, true);
    
    // The status line is set before the other headers, whatever the code.
    respHdr.setResponse(code, reason);
    
    // For Bad Request and Server Error status codes, do not set the WWW-Authenticate header.
    if (code != 400 && code != 500) {
      // The header takes the form Bearer realm="…" encoding="…", error="…", error_description="…".
      // The description is the same formatted message as the body.
      StringBuilder sb = new StringBuilder("Bearer");
      sb.append(" realm=\"").append(Config.getHttpSecurityRealm());
      sb.append("\" encoding=\"").append(Config.getHttpAuthEncoding()).append("\"");
      sb.append(", error=\"").append(error);
      sb.append("\", error_description=\"").append(msg).append("\"");
      
      // sagNoAuth suppresses only WWW-Authenticate. The cookie is still cleared and the body is
      // still written.
      if(!sagNoAuth)
        respHdr.setField("WWW-Authenticate", sb.toString());

     // remove the cookie if it is about to be set
      if (InvokeState.getCurrentState().getProtocolInfoIf() instanceof ProtocolState ) {
          ((ProtocolState)InvokeState.getCurrentState().getProtocolInfoIf()).clearCookieID();
      }
    }
    // unless explicitly configured, default is to not send the error msg
    String customRespHeader = System.getProperty("watt.server.oauth.custom.responseHeader");
    // The message is exposed in the X-OAuth-Error header only when the property is exactly "true",
    // ignoring case.
    if ("true".equalsIgnoreCase(customRespHeader))
      respHdr.setField("X-OAuth-Error", msg);
      
    // The charset declared here is the IANA name for UTF-8. That name is passed to
    // EncodingNames.getIANAName for the Content-Type header.
    respHdr.addField("Content-Type", "text/html; charset=" + EncodingNames.getIANAName("UTF-8"));

    StringBuffer body = new StringBuffer();
    body.append("<!DOCTYPE HTML PUBLIC>\n");
    body.append("<html><body>");
    body.append("<h3>").append(code).append(" ").append(reason).append("</h3>");
    body.append("<br>error=");
    body.append(error);
    // Without a message key, the body shows only the status and the error code.
    if (msg != null)
    {
      body.append("<br><br>error_description=");
      body.append(msg);
    }
    body.append("</body></html>");
      
    try
    {
      // A write failure is swallowed, so the caller gets no sign of it.
      response.write(EncUtil.getNetBytes(body.toString()));
    }
    catch (IOException _ex) { }
  }
  
  /**
   * Records an OAuth error on the current invoke state without throwing. If reason is null, the
   * recommended reason phrase for the code is used. The code is stored as a string such as "401".
   */
  private static void setError(String code, String reason, String error, String msgKey, String[] args)
  {
    if (reason == null)
      reason = HTTPServerUtil.getRecomendedReason(code);
    InvokeState.getCurrentState().setOAuthError(IDataFactory.create(new Object[][] { 
      { "code", code }, 
      { "reason", reason }, 
      { "error", error },
      { "msgKey", msgKey },
      { "msgArgs", args }}));
  }

  public static String handleToken(String accessToken, String requestedResource) throws LoginException {
    // Reads the configured auth server alias and defaults to "local".
    String authServerAlias = Config.getProperty("local", "watt.server.oauth.authServer.alias");

    return handleToken(accessToken, requestedResource, authServerAlias);
  }

  /**
   * Dispatches on the alias. "local" uses validateToken. An alias with an ExternalAuthServer entry
   * uses introspection. Any other alias is treated as a remote server and called through
   * pub.remote:invoke. Every LoginException is logged when the system property
   * watt.server.oauth.log.authErrors is true, then rethrown.
   */
  public static String handleToken(String accessToken, String requestedResource, String authServerAlias)
    throws LoginException
  {
    try {
      if ("local".equals(authServerAlias)) {
        Token token = getInstance().validateToken(accessToken, requestedResource);

        if (token != null) {
          IDataMap map = new IDataMap();
          token.getAsMap(map);
          // Runtime data is built from the token's own map, so the local owner and client end up
          // on the invoke state.
          updateOAuthRuntimeData(token.getOwnerId(), OAuthRuntimeData.AuthServerType.THIS_IS, map);
          return token.getOwnerId();
        }

        return null;
      }
      ExternalAuthServer extAuthServer = ExternalAuthServer.getAuthorizationServer(authServerAlias);
      if (extAuthServer != null) {
        IData introspectionData = introspectExternalToken(extAuthServer, accessToken, requestedResource);

        // An inactive or out-of-scope external token returns null instead of throwing.
        return checkExternalTokenActiveAndInScope(accessToken, requestedResource, introspectionData, extAuthServer);
      }

      IData input = IDataFactory.create(new Object[][] { 
        { "token", accessToken }, 
        { "request_uri", requestedResource } });
      IDataMap pipe = new IDataMap(input);

      // Both the session user and the invoke-state user are raised to Administrator for the remote
      // call. The finally block puts back the saved values, including null.
      User stateUser = null;
      User sessionUser = null;
      Session session = InvokeState.getCurrentSession();
      if (session != null) {
        sessionUser = session.getUser();
        if ((sessionUser == null) || (!sessionUser.isAdministrator())) {
          session.setUser(UserManager.getUser("Administrator"));
        }
      }
      stateUser = InvokeState.getCurrentUser();
      if ((stateUser == null) || (!stateUser.isAdministrator())) {
        InvokeState.setCurrentUser(UserManager.getUser("Administrator"));
      }

      // The $-prefixed keys tell pub.remote:invoke which alias and target service to use, and that
      // the connection is closed afterwards.
      pipe.put("$close", "true");
      pipe.put("$alias", authServerAlias);
      pipe.put("$service", "wm.server.oauth:validateAccessToken");
      pipe.put("$scope", "SESSION");

      IData output = null;
      try {
        // Any Throwable from the remote call is recorded as a 500 OAuth error. The error carries
        // the alias and the cause's message, is logged to the server error log, and becomes an
        // OAuthLoginException.
        output = Service.doInvoke("pub.remote", "invoke", pipe.getIData());
      } catch (Throwable t) {
        setError("500", null, "28", "ISS.0010.8050", new String[] { authServerAlias, t.getLocalizedMessage() });
        String message = OAuthUtil.formatMessage("ISS.0010.8050", new String[] { authServerAlias, t.getLocalizedMessage() }, true);

        Server.logError(Server.getErrorText(t), message);
        throw new OAuthLoginException(message);
      }
      finally
      {
        if (session != null) {
          session.setUser(sessionUser);
        }
        InvokeState.setCurrentUser(stateUser);
      }

      // A null output yields a null owner without recording any error.
      if (output == null) {
        return null;
      }

      IDataMap outpipe = new IDataMap(output);
      IData oauthError = outpipe.getAsIData("oauth_error");
      // The remote server's error map is copied to the local invoke state, so setOAuthError sends
      // the caller the same status. The message is always audit-logged as an authentication
      // failure.
      if (oauthError != null) {
        InvokeState.getCurrentState().setOAuthError(oauthError);

        IDataMap err = new IDataMap(oauthError);
        Object args = err.get("msgArgs");
        String msg = OAuthUtil.formatMessage(err.getAsString("msgKey"), args == null ? null : (Object[])args, true);

        AuditLogManager.securityLog("AUTHENTICATION", msg, "FAILURE");
        throw new OAuthLoginException(msg);
      }

      // The owner comes from "resource_owner", and the whole output map is stored as the
      // introspection response.
      String ownerId = outpipe.getAsString("resource_owner");
      outpipe.getAsString("client_id");
      outpipe.getAsString("scopes");
      updateOAuthRuntimeData(ownerId, OAuthRuntimeData.AuthServerType.ANOTHER_IS, outpipe);
      return ownerId;
    } catch (LoginException e) {
      if (Boolean.getBoolean("watt.server.oauth.log.authErrors")) {
        Server.logError(e);
      }
      throw e;
    }
  }

  /**
   * Returns the external server's configured user name, not a claim from the response, as the
   * owner of an active in-scope token. It returns null when the token is inactive or out of scope.
   */
  private static String checkExternalTokenActiveAndInScope(String accessToken, String requestUri, IData introspectionData, ExternalAuthServer extAuthServer)
    throws LoginException
  {
    String asName;
    String ownerId = null;
    IDataMap introspectionMap = new IDataMap(introspectionData);

    String active = introspectionMap.getAsString("active");

    // Only the exact string "true" counts. For example, "TRUE" or a missing claim marks the token
    // inactive.
    if ("true".equals(active)) {
      if (isRequestInScopeForExternalToken(introspectionMap, requestUri, extAuthServer))
      {
        ownerId = extAuthServer.getUserName();
        updateOAuthRuntimeData(ownerId, OAuthRuntimeData.AuthServerType.EXTERNAL, introspectionMap);
      }
    } else {
      asName = extAuthServer.getAuthServerName();
      // the token itself is not written to the log
      JournalLogger.log(15, 10, JournalLogger.DEBUG, new String[] { asName, "********" });
    }

    return ownerId;
  }

  /**
   * Reuses the runtime data already on the invoke state, or creates it. The stored object is
   * overwritten with the latest owner, client, scope and response.
   */
  private static void updateOAuthRuntimeData(String ownerId, OAuthRuntimeData.AuthServerType asType, IDataMap introspectionResponse) {
    InvokeState state = InvokeState.getCurrentState();
    OAuthRuntimeData oauthData = state.getOAuthRuntimeData();
    if (oauthData == null) {
      oauthData = new OAuthRuntimeData();
    }
    // External introspection responses carry the claim "scope". Local token maps and remote output
    // use "scopes".
    String scopeKey = asType == OAuthRuntimeData.AuthServerType.EXTERNAL ? "scope" : "scopes";
    oauthData.setScope(introspectionResponse.getAsString(scopeKey));
    oauthData.setResourceOwnerId(ownerId);
    oauthData.setClientId(introspectionResponse.getAsString("client_id"));
    oauthData.setAuthServerType(asType);
    oauthData.setIntrospectionResponse(introspectionResponse);
    
    // nullify the session; invocation may be from the Auth Header, or via a Service call.
    // no point in forcing the IS itself to start a session.
    if (state.getProtocolInfoIf() instanceof ProtocolState)
      ((ProtocolState)state.getProtocolInfoIf()).clearCookieID();
    // The data is stored after the cookie id is cleared, so the request authenticated by the token
    // does not start a session.
    state.setOAuthRuntimeData(oauthData);
  }
}
