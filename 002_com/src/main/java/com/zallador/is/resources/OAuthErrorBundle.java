/*
 * Supplies the OAuth message patterns as a list resource bundle: getContents hands the key and
 * pattern pairs to the B2BListResourceBundle base, and getFacility reports facility 10.
 */
package com.zallador.is.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the OAuth support, keyed "ISS.0010.nnnn"; the patterns take {n} arguments in the
 * java.text.MessageFormat style.
 */
public class OAuthErrorBundle extends B2BListResourceBundle {

    /**
     * Matches the 0010 part that every key in contents carries.
     */
    public int getFacility() {
        return 10;
    }

    protected Object[][] getContents() {
        return contents;
    }

    /**
     * The {n} placeholders are filled in argument order, so ISS.0010.8043 with "grant_type" and
     * "authorization_code" reads "The parameter grant_type must be authorization_code". Under
     * MessageFormat a single quote in a pattern would have to be doubled, and none of these
     * patterns has one.
     */
    static final Object[][] contents = {
        { "ISS.0010.0013", "Could not remove the expired access token {0}: {1}" },
        { "ISS.0010.8001", "The request lacks the parameter {0}" },
        { "ISS.0010.8002", "The parameter {0} names no registered client" },
        { "ISS.0010.8005", "The refresh token is invalid" },
        { "ISS.0010.8008", "The parameter {0} names a client that is not registered or not enabled" },
        { "ISS.0010.8009", "The parameter {0} does not match the code challenge" },
        { "ISS.0010.8027", "The redirect URI does not match the one of the authorization request" },
        { "ISS.0010.8028", "The scope {0} is not allowed for the client" },
        { "ISS.0010.8038", "The grant is invalid" },
        { "ISS.0010.8039", "The authorization code was issued to another client" },
        { "ISS.0010.8043", "The parameter {0} must be {1}" },
        { "ISS.0010.8044", "The access token is invalid or has expired" },
        { "ISS.0010.8045", "The client of the access token is disabled" },
        { "ISS.0010.8046", "The access token does not grant access to the requested resource" },
        { "ISS.0010.8047", "The authorization code {0} is invalid or has expired" },
        { "ISS.0010.8049", "Creating a token for client {0} version {1} failed: {2}" },
        { "ISS.0010.8050", "Validating the access token with authorization server {0} failed: {1}" },
        { "ISS.0010.8066", "The resource owner credentials are invalid" },
        { "ISS.0010.8070", "The grant type is not supported" },
        { "ISS.0010.8071", "The introspection endpoint answered {0} {1}" },
        { "ISS.0010.8072", "The authorization code was issued to another client than the authenticated one" },
        { "ISS.0010.8073", "The client is not allowed to use this grant type" },
        { "ISS.0010.8077", "The request names no client" },
        { "ISS.0010.8094", "Keep the client secret: it is shown only once" },
        { "ISS.0010.9016", "The Core cache manager, which holds the OAuth caches, is not available" },
    };
}
