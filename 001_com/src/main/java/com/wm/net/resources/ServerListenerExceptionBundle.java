/*
 * Maps the message keys of the server's listener settings to their English texts: OAuth client
 * settings, keystore, truststore and certificate checks, and port options such as threading and
 * services. Every key is "70." plus a number, matching the facility 70 that getFacility reports,
 * and the numbers run from 1 to 38 in the alphabetical order of the constant names.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the server's listeners (ports) and their settings. */
public class ServerListenerExceptionBundle extends B2BListResourceBundle {

    /**
     * ACCESS_TOKEN_REQUIRED, AUTH_URL_REQUIRED, CLIENT_ID_REQUIRED, CLIENT_SECRET_REQUIRED,
     * REDIRECT_URL_REQUIRED and SCOPE_REQUIRED name OAuth client fields whose texts say they must
     * be given.
     */
    public static final String ACCESS_TOKEN_REQUIRED = "70.1";
    public static final String AUTH_URL_REQUIRED = "70.2";
    public static final String CIHPERS_FILE_NOTFOUND = "70.3";
    public static final String CLIENT_ID_REQUIRED = "70.4";
    public static final String CLIENT_SECRET_REQUIRED = "70.5";
    /**
     * One of two keys whose text takes two arguments: {0} the name the certificate is for, {1} the
     * host that was expected.
     */
    public static final String HOSTNAME_VERIFICATION_FAILED = "70.6";
    public static final String HOST_NAME_REQUIRED = "70.7";
    public static final String ILLEGAL_CHAR_SPECIFIED = "70.8";
    public static final String INVALID_ACCESS_TOKEN_URL = "70.9";
    public static final String INVALID_ACTION_VALUE = "70.10";
    public static final String INVALID_AUTH_URL = "70.11";
    /**
     * Keys 70.12 to 70.14 name settings that cannot be combined on one port, rather than a single
     * bad value.
     */
    public static final String INVALID_CONFIGURATION_AUTHORIZE = "70.12";
    public static final String INVALID_CONFIGURATION_MULTITHREADED_NUMTHREAD = "70.13";
    public static final String INVALID_CONFIGURATION_MULTITHREADING = "70.14";
    public static final String INVALID_DEFAULT_SERVICE = "70.15";
    public static final String INVALID_GLOBAL_SERVICE = "70.16";
    public static final String INVALID_INTERVAL_RANGE = "70.17";
    public static final String INVALID_KEYPAIR = "70.18";
    /**
     * {0} is the keystore alias and {1} the key alias, in that order.
     */
    public static final String INVALID_KEYSTORE_OR_ALIAS_SPECIFIED = "70.19";
    public static final String INVALID_KEY_TYPE = "70.20";
    public static final String INVALID_PACKAGE_SPECIFIED = "70.21";
    public static final String INVALID_REDIRECT_URL = "70.22";
    public static final String INVALID_REQUEST = "70.23";
    public static final String INVALID_SERVER_PORT_NUMBER = "70.24";
    /**
     * INVALID_THREAD_NUMBER takes the rejected count as {0}, as INVALID_INTERVAL_RANGE takes the
     * rejected interval.
     */
    public static final String INVALID_THREAD_NUMBER = "70.25";
    public static final String INVALID_TRUSTSTORE_SPECIFIED = "70.26";
    public static final String INVALID_USER_SPECIFIED = "70.27";
    public static final String KEY_ALIAS_EMPTY = "70.28";
    public static final String KEY_STORE_EMPTY = "70.29";
    /**
     * NO_PEER_CERT_CHAIN and PEER_CERT_CHAIN_NOT_TRUSTED concern the certificates a peer sends,
     * PURPOSE_VERIFICATION_FAILED what a certificate may be used for.
     */
    public static final String NO_PEER_CERT_CHAIN = "70.30";
    public static final String OAUTH_WITH_POP3 = "70.31";
    public static final String PASSWORD_REQUIRED = "70.32";
    public static final String PEER_CERT_CHAIN_NOT_TRUSTED = "70.33";
    public static final String PURPOSE_VERIFICATION_FAILED = "70.34";
    public static final String REDIRECT_URL_REQUIRED = "70.35";
    public static final String SCOPE_REQUIRED = "70.36";
    /**
     * Keys 70.37 and 70.38 carry the same text, so only the key, not the message shown, tells them
     * apart.
     */
    public static final String USERNAME_REQUIRED = "70.37";
    public static final String USER_NAME_REQUIRED = "70.38";

    /**
     * Each row pairs a key with its text; {0} and {1} are where the texts take their arguments.
     * ServerListenerExceptionBundle_en adds no rows, so English lookups get these same texts.
     */
    static final Object[][] contents = {
        { ACCESS_TOKEN_REQUIRED, "The access token is required" },
        { AUTH_URL_REQUIRED, "The authorization URL is required" },
        { CIHPERS_FILE_NOTFOUND, "The cipher suites file {0} was not found" },
        { CLIENT_ID_REQUIRED, "The client ID is required" },
        { CLIENT_SECRET_REQUIRED, "The client secret is required" },
        { HOSTNAME_VERIFICATION_FAILED, "Host name verification failed: the certificate is for {0}, not {1}" },
        { HOST_NAME_REQUIRED, "The host name is required" },
        { ILLEGAL_CHAR_SPECIFIED, "{0} holds a character that is not allowed" },
        { INVALID_ACCESS_TOKEN_URL, "The access token URL {0} is not valid" },
        { INVALID_ACTION_VALUE, "The action {0} is not valid; use enable or disable" },
        { INVALID_AUTH_URL, "The authorization URL {0} is not valid" },
        { INVALID_CONFIGURATION_AUTHORIZE, "A run-as user cannot be given when the port authorizes with the message" },
        { INVALID_CONFIGURATION_MULTITHREADED_NUMTHREAD, "The number of threads can only be given for a multithreaded port" },
        { INVALID_CONFIGURATION_MULTITHREADING, "Only an IMAP port can be multithreaded" },
        { INVALID_DEFAULT_SERVICE, "The default service {0} does not exist" },
        { INVALID_GLOBAL_SERVICE, "The global service {0} does not exist" },
        { INVALID_INTERVAL_RANGE, "The interval {0} is out of range" },
        { INVALID_KEYPAIR, "The key pair of alias {0} is not valid" },
        { INVALID_KEYSTORE_OR_ALIAS_SPECIFIED, "The keystore alias {0} or key alias {1} is not valid" },
        { INVALID_KEY_TYPE, "The key type {0} is not supported" },
        { INVALID_PACKAGE_SPECIFIED, "The package {0} does not exist" },
        { INVALID_REDIRECT_URL, "The redirect URL {0} is not valid" },
        { INVALID_REQUEST, "The request is not valid" },
        { INVALID_SERVER_PORT_NUMBER, "The server port number {0} is not valid" },
        { INVALID_THREAD_NUMBER, "The number of threads {0} is not valid" },
        { INVALID_TRUSTSTORE_SPECIFIED, "The truststore alias {0} does not exist" },
        { INVALID_USER_SPECIFIED, "The user {0} does not exist" },
        { KEY_ALIAS_EMPTY, "No key alias is given" },
        { KEY_STORE_EMPTY, "No keystore is given" },
        { NO_PEER_CERT_CHAIN, "The peer sent no certificate chain" },
        { OAUTH_WITH_POP3, "OAuth authentication cannot be used with POP3" },
        { PASSWORD_REQUIRED, "The password is required" },
        { PEER_CERT_CHAIN_NOT_TRUSTED, "The certificate chain of the peer is not trusted" },
        { PURPOSE_VERIFICATION_FAILED, "The certificate is not meant for this purpose" },
        { REDIRECT_URL_REQUIRED, "The redirect URL is required" },
        { SCOPE_REQUIRED, "The scope is required" },
        { USERNAME_REQUIRED, "The user name is required" },
        { USER_NAME_REQUIRED, "The user name is required" },
    };

    /**
     * Returns the table itself, not a copy.
     */
    protected Object[][] getContents() {
        return contents;
    }

    /**
     * Equals the "70." prefix that every key above carries.
     */
    public int getFacility() {
        return 70;
    }
}
