package com.wm.driver.data.fs.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows that a query of the blob table gives, read through the JDBC result set.
 */
class JDBCResultSet {

    private final ResultSet rs;

    JDBCResultSet(ResultSet rs) {
        this.rs = rs;
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public int getInt(String column) throws SQLException {
        return rs.getInt(column);
    }

    public void close() throws SQLException {
        rs.close();
    }
}
