// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): a database user and password.
package com.zallador.dcc.db;

public final class Credentials {
    private final String user;
    private final String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
