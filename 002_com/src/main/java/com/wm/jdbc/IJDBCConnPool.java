package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/** A live pool of connections to one database, known by its pool alias. */
public interface IJDBCConnPool {

    String getAlias();

    Connection getConnection() throws SQLException;

    void releaseConnection(Connection conn) throws SQLException;

    /** The kind of database: 0 for the embedded database, -1 when it is not known. */
    int getDBVendor();
}
