package com.wm.app.b2b.server.auth;

/** The user name and password a client gave to log in. */
public class ISCredentials {

    private final String userName;
    private final char[] password;

    private ISCredentials(String userName, char[] password) {
        this.userName = userName;
        this.password = password;
    }

    public static ISCredentials create(String userName, char[] password) {
        return new ISCredentials(userName, password);
    }

    public String getUserName() {
        return userName;
    }

    public char[] getPassword() {
        return password;
    }
}
