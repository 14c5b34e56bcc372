package com.zallador.is.oauth.grant;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.AuthenticationManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.SessionManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.auth.ISCredentials;
import com.wm.util.text.UUID;

/**
 * Represents the grant decision for a "Resource Owner Password Credentials" authorization request.
 */
public class ResourceOwnerPasswordGrant extends OAuthGrant
{

	public ResourceOwnerPasswordGrant() 
	{
	}	
	
	
    /**
     * The password grant has no resource-owner approval step, so this does nothing.
     */
    public void approve(@SuppressWarnings("unused") IDataMap pipe) throws ServiceException {
        //
        // Not used for the Resource Owner Password grant type.
        //
    }
	

	public void getAccessToken(IDataMap pipe) 
		throws ServiceException, OAuthClientException
	{
	    // The client and its scopes are validated before the user credentials are read, so client
	    // errors take precedence.
	    ClientRegistration client = GrantUtil.getValidatedClient(8, pipe);
	    GrantUtil.validateTheScopes(pipe, client);
	    
	    // gather inputs and check for OAuth Error Condition
	    String username = pipe.getAsNonEmptyString("username");
	    String password = pipe.getAsNonEmptyString("password");
	    String scope = pipe.getAsNonEmptyString("scope");
	    
	    // for ROPC, we need a user credential
	    if (username == null)
            throw new OAuthClientException("Invalid request", "400", "invalid_request",
                                           "ISS.0010.8001", new Object[] {"username"});

        if (password == null)
            throw new OAuthClientException("Invalid request", "400", "invalid_request",
                                           "ISS.0010.8001", new Object[] {"password"});
	    
	    // validate the username/password credentials
        User user = null;
        // In iLive mode the credentials are not checked, and owner_id becomes the supplied
        // username.
        if(!Server.inILive()) {
            user = validateResourceOwnerCreds(username, password);
        }
	    	    	    
	        
        // ok to generate an access token corresponding to the given
        //  resource owner id and return to the client
        // specify a refresh token only if the client is allowed to be issued one
        String tokenId = UUID.generate();
        String accessTokenId = UUID.generate();
        String refreshTokenId = null;
        // A limit of 0 issues no refresh token. Any other value, negative included, issues one.
        if (client.getTokenRefreshLimit() != 0) {
            refreshTokenId = UUID.generate();
        }
        
        // get a reference to the config store instance
        ConfigStore configStore = ConfigStore.getInstance();

        //
        //Create the IData objects which will be used as a model for the AccessToken and RefreshToken
        //
        try {
            long now = System.currentTimeMillis();
            
            // set the standard attributes that both the tokens would use
            IDataMap tokenData = new IDataMap(pipe);
            tokenData.put("token_id", tokenId);
            tokenData.put("client_id", client.getClientId());
            
            // Without a requested scope, the token carries all scopes registered for the client.
            if (scope == null) {
                scope = GrantUtil.getScopesAsString(client.getScopes());        
            }
            tokenData.put("scope", scope);
            
            // When a user was authenticated, the owner is that user's name rather than the
            // username as typed.
            if(!Server.inILive() && user != null) {
                tokenData.put("owner_id", user.getName());
            } else {
                tokenData.put("owner_id", username); 
            }
            
            tokenData.put("grant_type", OWNER_PASSWORD_GRANT);
            
            // assign an access token for self
            tokenData.put("access_token_id", accessTokenId);
            
            //
            // assign an refresh token for self
            //
            if (refreshTokenId != null) {
                tokenData.put("refresh_token_id", refreshTokenId);
            }
                
            tokenData.put("created_time", now);            
            long expireTime = 0L;
            
            // Same rule as for refreshes: the lifetime is in seconds, and -1 is stored when it is
            // not positive.
            if (client.getEffectiveTokenLifetime() > 0) {
                expireTime = (System.currentTimeMillis() + client.getEffectiveTokenLifetime() * 1000L);
            } else {
                expireTime = -1L;
            }
            tokenData.put("expire_time", expireTime);
            
            // set the refresh limit (which is allowed to be 0, indicating no refresh available)
            tokenData.put("remaining_refreshes", client.getTokenRefreshLimit());
            
            // store the token with a new access token id and a refresh token id
           
            Token tokenInfo = new Token(tokenData);
            configStore.storeToken(tokenId, tokenInfo);
            
            /*
             *  save the new access token in the config store
             */
            AccessToken accessTokenInfo = new AccessToken(tokenData);
            accessTokenInfo.setBaseToken(tokenInfo);
            configStore.storeAccessToken(accessTokenId, accessTokenInfo);

            /*
             * save the new refresh token in the config store
             */
            if (refreshTokenId != null) {
                RefreshToken refreshTokenInfo = new RefreshToken(tokenData);
                configStore.storeRefreshToken(refreshTokenId, refreshTokenInfo);
            }

	    } catch(Throwable t) {
            // Any failure while building or storing the tokens is reported as a 500 naming the
            // client and version, then rethrown.
            OAuthUtil.setOAuthErrorResponse("500", "Service Error", "service_error",
                                            "ISS.0010.8049", new String[] {
                                            client.getName(), client.getVersion(), t.getLocalizedMessage()});                           
            OAuthUtil.throwServiceException(t);
        }
	    
	    //
        // Turn on pretty print. This will have affect after currently executing service exits.
        //
        InvokeState.getCurrentState().setJsonPrettyPrint("true");

        //
        // Set response headers specified by OAuth spec
        //
        OAuthUtil.setStandardOAuthResponseHeaders();

        //put the access token, etc. into the pipeline (simulating the %output% for the
        // access token endpoint service, using the actual JSON elements and types)
        pipe.clear();
        // The pipeline was cleared just before, so only these token response fields are returned
        // and the submitted password is no longer present.
        pipe.put("access_token", accessTokenId);

		// refresh_token appears only when one was issued, i.e. when the refresh limit is nonzero.
		if (refreshTokenId != null) {
			pipe.put("refresh_token", refreshTokenId);
		}		
        pipe.put("token_type", "Bearer");
        pipe.put("expires_in", client.getEffectiveTokenLifetime()); 

		return;
	}
	
	/**
	 * Validates the resource owner's username and password.
	 * 
	 * @param username
	 * @param password
	 * @throws ServiceException
	 * @throws OAuthClientException
	 */
	private User validateResourceOwnerCreds(String username, String password) 
	    throws ServiceException, OAuthClientException {
	    // First validate the username and password credentials
        Session tmpSession = new Session("OAuth ROPC valdating client");

        ISCredentials cred = ISCredentials.create(username, password.toCharArray());
        User user = null;
        boolean authSuccess = false;
        
        try {
            // A null user or an AccessException counts as a failed login, and any other throwable
            // propagates.
            user = AuthenticationManager.authenticate(cred, tmpSession, null);
            if (user != null) {
                authSuccess = true;
            }
        } catch (AccessException ae) {
            authSuccess = false;
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                // The temporary session is deleted whether or not authentication succeeded. A
                // deletion error is ignored so it cannot replace the login outcome.
                SessionManager.create().deleteContext(tmpSession.getSessionID());
            } catch (Exception intentionallyIgnored) {}
        }

        if (authSuccess == false) {
            // Bad credentials give a 400 invalid_request, and no token is created.
            throw new OAuthClientException("Invalid request", "400", "invalid_request",
                                           "ISS.0010.8066", null);
        }
        
        return user;
	}
	
	
}
