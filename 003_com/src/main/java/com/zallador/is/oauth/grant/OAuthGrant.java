package com.zallador.is.oauth.grant;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.PKCEData;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Token;
import com.zallador.is.resources.OAuthErrorBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.util.text.UUID;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * Abstract superclass of the classes which implement access token grants.
 */
public abstract class OAuthGrant 
{
    /**
     * The constants are compared with equals, so matching is exact and case-sensitive. "code"
     * arrives as a response_type value and "authorization_code" as a grant_type value, and both
     * select the code flow.
     */
    public static final String AUTHORIZATION_CODE_GRANT = 
    	"code";
    public static final String AUTHORIZATION_CODE2_GRANT = 
    	"authorization_code";
    public static final String IMPLICIT_GRANT = 
    	"token";
    public static final String CLIENT_CREDENTIALS_GRANT =
    	"client_credentials";
    public static final String OWNER_PASSWORD_GRANT =
    	"password";
    /**
     * Besides naming this grant type, this value is dispatched to AuthorizationCodeGrant below, so
     * refresh requests reach the code-flow subclass.
     */
    public static final String REFRESH_TOKEN = 
    	"refresh_token";
    
    static final ResourceBundle bundle = new OAuthErrorBundle();
    
    /**
     * Delegates with doNotRedirect false, so an unknown grant type may redirect the client and
     * return null instead of throwing.
     */
    public static OAuthGrant getOAuthGrant(String grantType, String gtNotation, IDataMap pipe)
	throws OAuthClientException, ServiceException {
		return getOAuthGrant(grantType, gtNotation, pipe, false);
	}
    
    /**
     * Gets the appropriate OAuthGrant subclass for the specified grant type.
     * @param grantType the grant type that has been requested
     * @param gtNotation the name of the grant type field, 
     *  i.e. response_type or grant_type 
     * @param pipe the pipeline which is the context for the grant request
     * @param doNotRedirect true means "Do NOT redirect for invalid grant type
	 *  extension even though authorization flow is used.  Throw an exception instead."
     * @return the appropriate OAuthGrant subclass, or null if the client was redirected
     * @throws OAuthClientException if the grant type is unrecognized and the client is not redirected
     */
	public static OAuthGrant getOAuthGrant(String grantType, String gtNotation, IDataMap pipe, boolean doNotRedirect)
	                                                 throws OAuthClientException, ServiceException {
	    
	    /*
         * If grant type maps to code flow,
         *   create an AuthorizationCodeGrant.
        */
	    if (AUTHORIZATION_CODE_GRANT.equals(grantType) ||
	        AUTHORIZATION_CODE2_GRANT.equals(grantType) ||
	        REFRESH_TOKEN.equals(grantType))
	        return new AuthorizationCodeGrant();

	    /*
	     * If grant type maps to implicit flow,
         *   create an ImplicitGrant.
         */
	    else if (IMPLICIT_GRANT.equals(grantType))
	        return new ImplicitGrant();

	    /*
         * If grant type maps to client credentials,
         *   create a ClientCredentialsGrant.
         */
        else if (CLIENT_CREDENTIALS_GRANT.equals(grantType))
            return new ClientCredentialsGrant();

        /*
         * If grant type maps to resource owner password,
         *   create a ResourceOwnerPasswordGrant.
         */
        else if (OWNER_PASSWORD_GRANT.equals(grantType))
            return new ResourceOwnerPasswordGrant();

        /*
	     * If redirect is allowed,
	     * Send redirect to client indicating this grant type is invalid
	     *   with an error response as required by OAuth
	     */
        else {
		    // With doNotRedirect set, the exception is thrown before the pipeline is read, so no
		    // redirect is attempted even when a redirect URI exists.
		    if (doNotRedirect)
		        throw new OAuthClientException("Invalid request", "400", 
		                                       "unsupported_" + gtNotation, "ISS.0010.8070",
		                                       new Object[] {grantType, gtNotation});
	        
	        // First, get the redirect URI, falling back to the registered one
	        String redirectUri = pipe.getAsNonEmptyString("redirect_uri");
	        
	        // A request-supplied value is kept only when it equals the URI registered for the
	        // client; an absent, empty or different value falls back to the registered URI.
	        if (redirectUri == null || !redirectUri.equals(GrantUtil.getRegisteredRedirectionUri(pipe)))
	            redirectUri = GrantUtil.getRegisteredRedirectionUri(pipe);

	        // If there is an actual redirect URI, we can redirect the invalid request
	        if (redirectUri != null) {
	            
                /*
	             * Construct a URI for redirecting to the
	             *   client application with appropriate
	             *   query parameters
	             */
	            String[][] paramDetails = {{"error", "unsupported_" + gtNotation},
	                                       {"error_description", gtNotation + " is invalid: " + grantType}};
	            // For gtNotation "response_type" and grantType "foo", the parameters are
	            // error=unsupported_response_type and error_description "response_type is invalid:
	            // foo".
	            String location = 
	                GrantUtil.appendQueryParams(redirectUri, paramDetails);
	            //
	            // redirect the client.
	            //
	            GrantUtil.redirectClient(location, pipe);
	            // no grant instance is returned but no exception either
	            return null;
	        }
	        // Reached only when the registration supplies no redirect URI,
	        // so the error is thrown exactly as in the doNotRedirect case.
	        throw new OAuthClientException("Invalid request", "400", 
	                                       "unsupported_" + gtNotation, "ISS.0010.8070",
	                                       new Object[] {grantType, gtNotation});
	    }
    }

    /**
     * Handles an authorization request: validates the client, redirect URI and
     *   requested scopes, then prepares the pipeline for the approval page.
     * @param pipe the service pipeline containing the values
     *   specified in the authorization request from the client.
     */
    public void authorize(IDataMap pipe) throws ServiceException {
        String clientId = pipe.getAsNonEmptyString("client_id");
        String scope = pipe.getAsNonEmptyString("scope");
        // Only "code" puts error parameters in the query. Any other value, including "token", puts
        // them in the fragment.
        String responseType = pipe.getAsNonEmptyString("response_type");
        // errors go in the query for the code flow, in the fragment otherwise
        int appendType = responseType.equals("code") ? GrantUtil.TYPE_QUERY : GrantUtil.TYPE_FRAGMENT;

        // Without a client id, or with an unknown one at 156, no redirect URI can be checked, so
        // the error is set in the pipeline and the request ends without a redirect.
        if (clientId == null) {
            GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8001", "client_id");
            return;
        }
        ClientRegistration client = ConfigStore.getInstance().getClientRegistration(clientId);
        if (client == null) {
            GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8002", "client_id");
            return;
        }

        // A resolved URI is copied into the pipeline only when the request has no redirect_uri
        // key. The approval page setup at 225 overwrites that entry with the resolved value.
        String redirectUri = GrantUtil.getRedirectionUriOrSetErrorResponse(pipe, client);
        if (redirectUri == null) {
            return;
        }
        if (!pipe.containsKey("redirect_uri") && redirectUri != null) {
            pipe.put("redirect_uri", redirectUri);
        }

        // use the requested scopes if given, otherwise the client's registered scopes
        String[] scopeTokens = client.getScopes();
        // Only scopes taken from the request are checked against the store and the client; the
        // registered scopes are used as they are.
        boolean usingClientScopes = true;
        if (scope != null) {
            // Splitting is on single spaces, e.g. "read write" gives ["read", "write"].
            // Consecutive spaces yield an empty token that is validated like any other.
            scopeTokens = scope.split(" ");
            usingClientScopes = false;
        }

        // A null or empty token array, from the request or the registration, skips to the "no
        // scope" error at the end of the method.
        if (scopeTokens != null && scopeTokens.length != 0) {
            if (!usingClientScopes) {
                for (String scopeToken : scopeTokens) {
                    // the scope must be known
                    if (ConfigStore.getInstance().getScopeMapping(scopeToken) == null) {
                        // The first failing token ends the request, and later tokens are not
                        // examined.
                        String location = GrantUtil.appendToURI(redirectUri,
                                new String[][] {{"error", "invalid_scope"},
                                {"error_description", "A supplied scope token is not recognized: " + scopeToken}},
                                appendType);
                        // In iLive mode the error location is handed back in the pipeline instead
                        // of redirecting the client.
                        if (Server.inILive()) {
                            pipe.put("location", location);
                        } else {
                            GrantUtil.redirectClient(location, pipe);
                        }
                        return;
                    }

                    // the scope must be associated with the client
                    boolean validScope = false;
                    // A client with no registered scopes rejects every requested token here.
                    if (client.getScopes() != null) {
                        for (String clientScope : client.getScopes()) {
                            if (scopeToken.equals(clientScope)) {
                                validScope = true;
                                break;
                            }
                        }
                    }
                    if (!validScope) {
                        String location = GrantUtil.appendToURI(redirectUri,
                                new String[][] {{"error", "invalid_scope"},
                                {"error_description",
                                "A supplied scope token (" + scopeToken + ") is not associated with the client."}},
                                appendType);
                        if (Server.inILive()) {
                            pipe.put("location", location);
                        } else {
                            GrantUtil.redirectClient(location, pipe);
                        }
                        return;
                    }
                }
            }

            // The PKCE challenge is stored only after every requested scope has passed, and only
            // when the request carries code_challenge.
            if (pipe.containsKey("code_challenge")) {
                savePKCECodeChallenge(clientId, pipe);
            }

            // set up the approval page
            pipe.put("$template", "OAuth_Approval.html");
            pipe.put("client_name", client.getName());
            pipe.put("version", client.getVersion());
            pipe.put("redirect_uri", redirectUri);
            // scope is the raw requested string, or null when the registered scopes were used.
            // scopes carries the token array shown on the page.
            pipe.put("scope", OAuthUtil.encodeUrlUTF8(scope));
            pipe.put("scopes", scopeTokens);
            OAuthUtil.getApprovalPageSettings(pipe);
            return;
        }

        // no scope at all is associated with the client
        String location = GrantUtil.appendToURI(redirectUri,
                new String[][] {{"error", "invalid_scope"},
                {"error_description",
                "No scope is associated with the client. At least one scope should be associated with a client."}},
                appendType);
        // Reached when neither the request nor the client registration supplies any scope.
        if (Server.inILive()) {
            pipe.put("location", location);
        } else {
            GrantUtil.redirectClient(location, pipe);
        }
    }

    /**
     * Stores the PKCE code challenge of the request for the given client.
     * @param clientId the client id
     * @param pipe the pipeline containing code_challenge and code_challenge_method
     */
    protected void savePKCECodeChallenge(String clientId, IDataMap pipe) {
        // The challenge method may be absent; whatever value is read, null included, is stored as
        // given.
        String codeChallenge = pipe.getAsNonEmptyString("code_challenge");
        String codeChallengeMethod = pipe.getAsNonEmptyString("code_challenge_method");
        PKCEData pkceData = new PKCEData(codeChallenge, codeChallengeMethod);
        ConfigStore.getInstance().storePKCEData(clientId, pkceData);
    }

    /*
     * Methods required of each OAuthGrant subclass
     */

    /**
     * Responsible for the attempt to obtain an access token.
     * @param pipe the service pipeline containing the values
     *   specified in the attempt request from the client.
     */
    public abstract void getAccessToken(IDataMap pipe) throws ServiceException, OAuthClientException;

    /**
     * Responsible for checking client and, for some grant types.
     *   for getting resource owner approval for a proposed grant.
     * @param pipe the service pipeline containing the values
     *   specified in the authorization request from the client.
     */
    public abstract void approve(IDataMap pipe) throws ServiceException, OAuthClientException;

	/**
	 * Responsible for the attempt to obtain an access token via
	 *   a refresh token.
	 * @param pipe the service pipeline containing the values
	 *   specified in the attempt request from the client.
	 */
	public void refreshAccessToken(IDataMap pipe) throws ServiceException, OAuthClientException {
	    
	    // gather inputs; there is no originating redirect_uri value to check,
	    // since the request is coming directly from the client.
	    String grantType = pipe.getAsNonEmptyString("grant_type");
	    String refreshTokenId = pipe.getAsNonEmptyString("refresh_token");
	    String scope = pipe.getAsNonEmptyString("scope");
	    
	    
	    // check for OAuth Error Condition #1: required grant_type field is missing
	    if (grantType == null) {
	        GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8001", "grant_type");
	        return;
	    }
        // check for OAuth Error Condition #1a: required grant_type value is not correct
	    if (REFRESH_TOKEN.equals(grantType) == false) {
            // A wrong grant_type is reported through the access-token error path, while a missing
            // one at 293 uses the pipeline error path.
            GrantUtil.setAccessTokenErrorResponse("400", "Invalid request", "invalid_request", 
                                                  "ISS.0010.8043", new Object[] {"grant_type", REFRESH_TOKEN});
            return;
        }
    
        // validate the grant-specific obligatory fields
        // check for OAuth Error Condition #1b: required refresh_token field is missing
        if (refreshTokenId == null) {
            GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8001", "refresh_token");
            return;
        }

        // check for OAuth Error Condition #2: refresh token is not valid
        // If necessary, load the refresh_token info in to the cache
        RefreshToken refreshTokenInfo = ConfigStore.getInstance().getRefreshToken(refreshTokenId);
        // On a cache miss the token is loaded from storage and looked up again. A loader failure
        // is raised as a ServiceException, not reported as an invalid token.
        if(refreshTokenInfo == null) {
            try {
                //Attempt to load the refresh token, as it may be stored but not cached
                ConfigStore.getInstance().getCacheLoader().loadRefreshToken(refreshTokenId);
            } catch (Exception e) {
                //Throw a ServiceException for any exceptions
                throw new ServiceException(e);
            }
            //Check whether the refresh token is present after loading it
            refreshTokenInfo = ConfigStore.getInstance().getRefreshToken(refreshTokenId);
        }
        if (refreshTokenInfo == null) {
            // Unknown even after loading, so the refresh token is rejected as invalid.
            GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8005", (String)null);
            return;
        }

        // we have a valid refresh token
        Token tokenInfo = ConfigStore.getInstance().getToken(refreshTokenInfo.getTokenId());
        
        // check the client and scopes
        String clientId = tokenInfo.getClientId();
        // The client comes from the stored token, not the request. The confidential check below
        // compares it with the authenticated caller, and the scope check may put the effective
        // scope into the pipeline.
        ClientRegistration client = ConfigStore.getInstance().getClientRegistration(clientId);
        
        //Check client,scope validities for the refresh token request
        if(!clientOkayForRefresh(client)){
        	return;
        }     
        if(!scopeOkayForRefresh(tokenInfo , scope, pipe)){
        	return;
        }        
        
        // ok to generate a new access token corresponding to the given
        //  refresh token
        AccessToken accessTokenInfo = ConfigStore.getInstance().getAccessToken(tokenInfo.getAccessTokenId());
        // Captured before 384 replaces the id on the token record; it is needed to retire the old
        // access token at 416.
        String previousAccessTokenId = tokenInfo.getAccessTokenId();
        String newAccessTokenId = UUID.generate();
        
        AccessToken newAccessTokenInfo = new AccessToken();
        newAccessTokenInfo.setAccessTokenId(newAccessTokenId);
        newAccessTokenInfo.setTokenId(tokenInfo.getTokenId());
        long timeNow = System.currentTimeMillis();
        newAccessTokenInfo.setCreatedTime(timeNow);
        //
        // set the expiry time for the access token
        //
        long expireTime = 0L;
        // The lifetime is in seconds, e.g. 3600 gives now + 3,600,000 ms. A zero or negative
        // lifetime stores -1. expires_in at 408 still reports the raw lifetime.
        if (client.getEffectiveTokenLifetime() > 0) {
            expireTime = (System.currentTimeMillis() + client.getEffectiveTokenLifetime() * 1000L);
        } else {
            expireTime = -1L;
        }
        newAccessTokenInfo.setExpireTime(expireTime);
        newAccessTokenInfo.setUpdate(false);
        tokenInfo.setUpdate(true);
        
        //
        // apply the refresh remaining limit to see if we need to remove the refresh token
        //
        int remainingRefreshes = refreshTokenInfo.getRemainingRefreshes();
        boolean deleteRefreshToken = false;
        // Only a positive count is decremented, e.g. 2 becomes 1 and the token is kept, while 1
        // becomes 0 and the token is deleted. A negative count never changes and never reaches
        // zero, so refreshes are unlimited.
        if (refreshTokenInfo.getRemainingRefreshes() > 0) {
            remainingRefreshes--;
            refreshTokenInfo.setRemainingRefreshes(remainingRefreshes);
        }
        // A stored count of 0 also lands here on its first refresh, so such a token is removed
        // after one use.
        if (remainingRefreshes == 0) {
            deleteRefreshToken = true;
            // no refreshes remaining, so detach the refresh token from the token
            tokenInfo.setRefreshTokenId(null);
        }
        
        // save the token with the new access token id
        tokenInfo.setAccessTokenId(newAccessTokenId);
        // The token record is stored with the new access token id before the access token that
        // references it is stored at 391.
        tokenInfo.setDbUpdatePending(true);
        ConfigStore.getInstance().storeToken(tokenInfo.getTokenId(), tokenInfo);
        // Set after storeToken; it is persisted only through storeRefreshToken at 400, so a
        // deleted refresh token keeps no refresh time.
        refreshTokenInfo.setLastRefreshedTime(timeNow);
        
        //store the new access token
        newAccessTokenInfo.setBaseToken(tokenInfo);
        ConfigStore.getInstance().storeAccessToken(newAccessTokenId, newAccessTokenInfo);
        
        if (deleteRefreshToken) {
            // the refresh limit has been reached so forget the refresh token 
        	ConfigStore.getInstance().removeRefreshToken(refreshTokenId);
        }
        else {
            // make the update to the remaining refresh token count stick 
        	refreshTokenInfo.setUpdate(true);
        	ConfigStore.getInstance().storeRefreshToken(refreshTokenId, refreshTokenInfo);
        }
        
        // tell the client the results
        
        // put the access token, etc. into the pipeline
        pipe.put("access_token", newAccessTokenId);
        pipe.put("token_type", "Bearer");
        pipe.put("expires_in", client.getEffectiveTokenLifetime());
        // Pretty printing applies to the JSON output produced after this service returns.
        InvokeState.getCurrentState().setJsonPrettyPrint("true");
        OAuthUtil.setStandardOAuthResponseHeaders();
        
        // Mark the previous access token as replaced and remove it
        if(accessTokenInfo != null) {
        	// Runs only when the previous access token was still found at 346. By then the new
        	// token is already stored and in the pipeline.
        	accessTokenInfo.setReplaced(true);
        	ConfigStore.getInstance().putAccessTokenToCache(previousAccessTokenId, accessTokenInfo);
        	ConfigStore.getInstance().removeAccessToken(previousAccessTokenId);
        }
	}


	/**
	 * This method validates the client's eligibility to refresh its access token
	 * 
	 * @param client
	 * @return true if client is allowed to refresh the access token
	 * @throws ServiceException
	 * @throws OAuthClientException
	 */
	private boolean clientOkayForRefresh(ClientRegistration client) throws ServiceException, OAuthClientException {
		// we only need to check this for confidential clients
	    boolean ok = true;
	    // Only the exact type "confidential" is authenticated. Any other type, null included, is
	    // allowed to refresh.
	    if ("confidential".equals(client.getType())) {
	        // check for authentication
	        try {
                // A false result means a WWW-Authenticate challenge has been set, so the client
                // must retry with credentials.
                if (clientAuthenticated(client) == false) {
                    // request for client credentials has been made
                    // the client should authenticate and then try
                    //   again for a new access token.
                    ok = false;
                }
                else {
                    // check that the authenticated client is the
                    //  one associated with this refresh token
                    String clientId = client.getClientId();
                    // The authenticated user name must equal the client id tied to the refresh
                    // token. Another authenticated client gets invalid_grant and a security log
                    // entry.
                    String currentClientId = InvokeState.getCurrentUser().getName();
                    if (clientId.equals(currentClientId) == false) {
                        // error out invalid request for new access token
                        OAuthUtil.securityLog(clientId, "349", null);
                        GrantUtil.setAccessTokenErrorResponse("400", "Invalid request", "invalid_grant",
                                                              "ISS.0010.8038", (String)null);
                        ok = false;
                    }
                }
            } catch(OAuthClientException oce) {
                // Caught first so that OAuthClientException passes through unchanged instead of
                // being wrapped by the generic handler below.
                throw oce; //throw OAuthClientException
            } catch (Exception e) {
                if(e instanceof ServiceException) {
                    throw (ServiceException)e;
                }
                throw new ServiceException(e);
            }
	    }
	    return ok;
	}


	/**
	 * This method validates the client's access token scope
	 * 
	 * @param tokenInfo
	 * @param scope
	 * @param pipe
	 * @return true if the scopes is valid else return error for Invalid Scope
	 * @throws ServiceException
	 */
	private boolean scopeOkayForRefresh(Token tokenInfo , String scope, IDataMap pipe) throws ServiceException {
		 // check if they intend to use same scope as original or reduce scope
	    boolean ok = true;
	    // The original scopes are joined with a trailing space, e.g. ["read", "write"] gives "read
	    // write ". split drops the trailing empty entry, so the comparison is unaffected.
	    String[]  origScopeArray = tokenInfo.getScopes(); 
	    StringBuffer origScopeBuf= new StringBuffer();
	    
	    for (int i = 0; i<origScopeArray.length; i++) 
	    	origScopeBuf.append(origScopeArray[i]).append(' ');
		  //     
		  // Get the scopes from Token  and compareto requested scope
		  // 
	    if (scope == null) {
	        // With no requested scope, the original scopes, trailing space included, become the
	        // scope in the pipeline.
	        scope = origScopeBuf.toString();
	        pipe.put("scope", scope);
	    }
	    else if (origScopeBuf.length() > 0)    {
	    	// When the token has no original scopes, a requested scope is passed on without
	    	// comparison.
	    	if (scopeHasExpanded(origScopeBuf.toString(), scope)) {
	    			Object[] args = new Object[] {
                            origScopeBuf.toString(), scope
                        };
                    OAuthUtil.securityLog(tokenInfo.getClientId(),"349",args);
                    GrantUtil.setAccessTokenErrorResponse("400", "Invalid request", "invalid_scope",
                                                          "ISS.0010.8028", args);
                    ok = false;
	    	}
	    }

		return ok;
	}
	
	
    /**
     * Compares two space-delimited scopes to see if the second scope has any scope entries
     * not in the first scope. The purpose of this is to verify that a refresh_token grant
     * has not expanded the access token's scope.
     * @param originalScope
     * @param scope
     * @return true when the latter scope has a scope entry not in the former
     */
    protected static boolean scopeHasExpanded(String originalScope, String scope) {
        boolean expanded = false;
        
        // A null on either side counts as not expanded.
        if (originalScope == null || scope == null)
        	return expanded;
        
        String[] oldScopes = originalScope.split(" ");
        String[] newScopes = scope.split(" ");
       
        // more requested entries than original ones counts as expanded
        if (newScopes.length > oldScopes.length)
        	return true;
                      
    	// set of the original scope entries for lookup
	   HashSet<String> sourceSet = new HashSet<String>(oldScopes.length);

	   for (String oldScope : oldScopes)
		   sourceSet.add(oldScope);
    	
        for (String newScope : newScopes) {
            if (sourceSet.contains(newScope) == false) {
                expanded = true;
                break;
            }
        }

       return expanded;        
    }		
    
    
	/**
	 * Checks if the client is authenticated.
	 * @param client Client information as read from configuration.
	 * @return true if this client is already authenticated, false if not
	 *         authenticated.
	 */
    protected boolean clientAuthenticated(@SuppressWarnings("unused") ClientRegistration client) 
                                              throws Exception
    {
        GrantUtil.getClientIdBasedOnTokenEndpointAuth();

        //
    	//  IS verifies the credentials; get the user from the invoke
    	//  state and see if it is not the default user.
    	//  For basic authorization, 'Default' is the user
    	//  when no credentials were supplied.
        //
        User user = InvokeState.getCurrentUser();
        // Integration Server verifies the credentials itself; "Default" is the user when basic
        // authentication supplied none.
        if (user != null && !"Default".equals(user.getName()))
            return true;
                        
        //
        // Client has not authenticated with IS specifically.
        // Credentials weren't provided, so indicate why we are telling
        //  them 401 by asking for basic authentication.
        //
        String realm = System.getProperty("watt.server.http.securityRealm");
        // A blank property is treated as unset, giving the defaults "Integration Server" and
        // "UTF-8".
        realm = (realm != null && realm.trim().length() != 0) ? realm : "Integration Server";
        String authEnc = System.getProperty("watt.server.http.authorizationEncoding");
        authEnc = (authEnc != null && authEnc.trim().length() != 0) ? authEnc : "UTF-8";
        
        // With the defaults this is: Basic realm="Integration Server" encoding="UTF-8".
        String basicAuthField = "Basic realm=\"" + realm + "\" encoding=\"" + authEnc + "\"";

        setResponseHeader("WWW-Authenticate", basicAuthField);
        
        return false;
    }
	
	
    protected static boolean urlsMatch(String url1, String url2) throws URISyntaxException {
        URI u1 = new URI(url1).normalize();
        URI u2 = new URI(url2).normalize();
        return u1.equals(u2);
    }
    
    /**
     * Sets a response header with the given value.
     * No action occurs if this is not an HTTP request.
     * @param name header name
     * @param value header value
     */
    protected void setResponseHeader(String name, String value) {
        // get the Invoke State, which will contain the protocol info object
        //  associated with this request, which we can test to see if it's
        //  an HTTP service
        InvokeState state = InvokeState.getCurrentState();
        // Without an invoke state there is nothing to attach the header to, so the call does
        // nothing.
        if (state == null)
            return;

        ProtocolInfoIf protocolInfo = state.getProtocolInfoIf();
        // Only HTTP protocol state accepts response headers; other protocols ignore the call.
        if (protocolInfo instanceof ProtocolState) {
            ((ProtocolState)protocolInfo).setResponseFieldValue(name, value);
        }		
    }
	

}
