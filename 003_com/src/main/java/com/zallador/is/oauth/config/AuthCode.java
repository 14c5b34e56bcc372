/*
 * Holds what an authorization code was issued for, so a later request can be checked against it.
 * The constructor fixes client_id, redirect_uri and scope from the pipeline. The code itself, the
 * resource owner and the PKCE challenge and method are filled in afterwards through setters, and
 * each stays null until its setter is called.
 */
package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.io.Serializable;

/**
 * An authorization code and what it was issued for: client_id, redirect_uri, scope, the resource
 * owner and the PKCE challenge the client sent.
 */
public class AuthCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String authCode;
    private final String clientId;
    private final String redirectUri;
    private final String scope;
    private String resourceOwner;
    private String codeChallenge;
    private String codeChallengeMethod;

    /**
     * Reads only the three final fields. Any other pipeline keys, including a code or a PKCE
     * challenge, are ignored here.
     */
    public AuthCode(IDataMap pipe) {
        clientId = pipe.getAsString("client_id");
        redirectUri = pipe.getAsString("redirect_uri");
        scope = pipe.getAsString("scope");
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String code) {
        authCode = code;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getScope() {
        return scope;
    }

    public String getResourceOwner() {
        return resourceOwner;
    }

    public void setResourceOwner(String owner) {
        resourceOwner = owner;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public void setCodeChallenge(String challenge) {
        codeChallenge = challenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    public void setCodeChallengeMethod(String method) {
        codeChallengeMethod = method;
    }
}
