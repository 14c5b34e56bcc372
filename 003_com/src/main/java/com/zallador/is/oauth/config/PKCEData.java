package com.zallador.is.oauth.config;

import java.io.Serializable;

/** The PKCE challenge a client sent with its authorization request. */
public class PKCEData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String codeChallenge;
    private final String codeChallengeMethod;

    public PKCEData(String codeChallenge, String codeChallengeMethod) {
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
    }

    /** The cache key of a client's challenge. */
    public static String makePKCEKey(String clientId) {
        return "PKCE_" + clientId;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }
}
