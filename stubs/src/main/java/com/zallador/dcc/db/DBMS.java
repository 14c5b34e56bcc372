// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): a database reached by JDBC.
package com.zallador.dcc.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class DBMS {
    private final String url;
    private final Credentials credentials;

    protected DBMS(String url, Credentials credentials) {
        this.url = url;
        this.credentials = credentials;
    }

    /** The name of the database type, which names the scripts of a component (NAME.sql files under its type folder). */
    public abstract String getType();

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(url, credentials == null ? null : credentials.getUser(),
            credentials == null ? null : credentials.getPassword());
    }
}
