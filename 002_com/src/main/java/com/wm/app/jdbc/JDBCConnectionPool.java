package com.wm.app.jdbc;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.jdbc.EmbeddedDBCreator;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCDriverConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The live pool of a JDBC pool alias, over the connection pool of com.wm.util.pool; its password is
 * the pool's own (pwd) or the one kept under its handle in the outbound password store. After a
 * failed connection attempt the pool is in fail-fast mode until a connection succeeds again.
 */
public class JDBCConnectionPool implements IJDBCConnPool {

    /** URL parts by vendor code: 0 is the embedded database. */
    private static final String[] VENDORS = { "jdbc:derby:", "oracle", "sqlserver", "db2", "mysql", "postgresql" };

    private final String alias;
    private final String url;
    private final com.wm.util.pool.JDBCConnectionPool pool;
    private volatile boolean failFast;

    public JDBCConnectionPool(JDBCConnPoolConfig cfg, IJDBCDriverConfig driver) throws SQLException {
        alias = cfg.getName();
        // the embedded pool names the database of the home it runs in, as EmbeddedDBCreator writes it
        url = EmbeddedDBCreator.DERBY_URL.equals(cfg.getURL()) ? JDBCConnectionManager.getEmbeddedURL() : cfg.getURL();
        String pwd = cfg.get("pwd");
        if (pwd == null && cfg.get("handle") != null) {
            try {
                Object stored = com.wm.app.b2b.server.OutboundPasswordManager.retrievePassword(cfg.get("handle"));
                pwd = stored == null ? null : stored.toString();
            } catch (com.wm.passman.PasswordManagerException e) {
                throw new SQLException("The password of pool alias " + alias + " cannot be read: " + e.getMessage(), e);
            }
        }
        pool = new com.wm.util.pool.JDBCConnectionPool(driver.getDriverClass(), url, cfg.get("uid"), pwd,
            cfg.getInt("mincon", 0), cfg.getInt("maxcon", 10), cfg.getInt("idle", 60000));
    }

    public String getAlias() {
        return alias;
    }

    public Connection getConnection() throws SQLException {
        try {
            Connection c = pool.getConnection();
            // a pooled connection the database has dropped is discarded for a fresh one
            if (!c.isValid(5)) {
                pool.releaseConnection(c, true);
                c = pool.getConnection();
            }
            failFast = false;
            return c;
        } catch (SQLException e) {
            failFast = true;
            throw e;
        }
    }

    public void releaseConnection(Connection conn) throws SQLException {
        pool.releaseConnection(conn, conn.isClosed());
    }

    public int getDBVendor() {
        String u = url == null ? "" : url.toLowerCase();
        for (int i = 0; i < VENDORS.length; i++)
            if (u.contains(VENDORS[i]))
                return i;
        return -1;
    }

    /** Throws while the pool is in fail-fast mode. */
    public void checkAndReportFailFastMode() throws SQLException {
        if (failFast)
            throw new SQLException("JDBC pool " + alias + " is in fail-fast mode: its last connection attempt failed.");
    }

    /** Closes the connections not in use. */
    public void close() throws SQLException {
        pool.close();
    }
}
