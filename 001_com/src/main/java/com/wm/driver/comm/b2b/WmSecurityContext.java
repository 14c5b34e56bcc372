package com.wm.driver.comm.b2b;

/**
 * Who a link to a server acts as: a user with a password, and the client's SSL key and chain
 * (as com.wm.security.TrustManager keeps them), each of them may be null.
 */
public class WmSecurityContext {

    private final String user;
    private final String password;
    private final Object sslCredentials;

    public WmSecurityContext(String user, String password, Object sslCredentials) {
        this.user = user;
        this.password = password;
        this.sslCredentials = sslCredentials;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Object getSSLCredentials() {
        return sslCredentials;
    }
}
