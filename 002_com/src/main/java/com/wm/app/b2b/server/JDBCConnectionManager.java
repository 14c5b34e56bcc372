package com.wm.app.b2b.server;

import com.wm.app.b2b.server.jdbc.EmbeddedDBCreator;
import com.wm.app.jdbc.JDBCConnPoolAdmin;
import com.wm.app.jdbc.JDBCConnPoolMgr;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connections to the databases the server's functions use, by function alias (such as
 * "ISInternal"). A function's database is given by watt.server.jdbc.function.ALIAS.url (with
 * .user and .password); without one, it is the server's embedded database db/embedded/embedded.
 * Released connections are kept for reuse.
 */
public final class JDBCConnectionManager {

    public static final String IS_INTERNAL = "ISInternal";

    private static volatile boolean closed;

    private static final Map<String, Deque<Connection>> idle = new ConcurrentHashMap<>();

    private static JDBCConnPoolAdmin admin;
    private static JDBCConnPoolMgr poolMgr;

    private JDBCConnectionManager() {
    }

    /** The JDBC URL of a function's database. */
    public static String getURL(String functionAlias) {
        String url = Config.getProperty("watt.server.jdbc.function." + functionAlias + ".url");
        if (url != null && !url.trim().isEmpty())
            return url.trim();
        IJDBCConnPoolConfig pool = getConnPoolAdmin().getConnPoolConfig(poolAlias(functionAlias));
        return pool != null && !EmbeddedDBCreator.DERBY_URL.equals(pool.getURL()) ? pool.getURL() : getEmbeddedURL();
    }

    /** The JDBC URL of the server's embedded database. */
    public static String getEmbeddedURL() {
        // Derby keeps its log with the server's logs, not in the working directory
        if (System.getProperty("derby.stream.error.file") == null)
            System.setProperty("derby.stream.error.file", new java.io.File(Server.getLogDir(), "derby.log").getPath());
        // Derby makes the database's own directory, so it is one inside db/embedded, which exists:
        // db/embedded/embedded, which EmbeddedDBCreator names relative to derby.system.home (Main)
        return "jdbc:derby:" + new java.io.File(Server.getResources().getCommonDbDir(), "embedded").getAbsolutePath() + ";create=true";
    }

    public static Connection getConnection(String functionAlias) throws SQLException {
        // after the server's stop no writer may start the embedded database again
        if (closed)
            throw new SQLException("The server has stopped: no connection for " + functionAlias);
        IJDBCConnPool pooled = pooled(functionAlias);
        if (pooled != null)
            return pooled.getConnection();
        Deque<Connection> pool = idle.computeIfAbsent(functionAlias, k -> new ArrayDeque<>());
        synchronized (pool) {
            while (!pool.isEmpty()) {
                Connection c = pool.pop();
                if (!c.isClosed() && c.isValid(2))
                    return c;
                try {
                    c.close();
                } catch (SQLException e) {
                    // discarding anyway
                }
            }
        }
        String p = "watt.server.jdbc.function." + functionAlias + ".";
        return DriverManager.getConnection(getURL(functionAlias), Config.getProperty(p + "user"), Config.getProperty(p + "password"));
    }

    /** Hands a connection back for reuse; an open transaction is rolled back first. */
    public static void releaseConnection(String functionAlias, Connection conn) throws SQLException {
        IJDBCConnPool pooled = conn == null ? null : pooled(functionAlias);
        if (conn == null || conn.isClosed()) {
            if (pooled != null)
                pooled.releaseConnection(conn);
            return;
        }
        if (!conn.getAutoCommit()) {
            conn.rollback();
            conn.setAutoCommit(true);
        }
        if (pooled != null) {
            pooled.releaseConnection(conn);
            return;
        }
        Deque<Connection> pool = idle.computeIfAbsent(functionAlias, k -> new ArrayDeque<>());
        synchronized (pool) {
            pool.push(conn);
        }
    }

    /** The stored JDBC driver, pool and function aliases of the server home (config/jdbc). */
    public static synchronized IJDBCConnPoolAdmin getConnPoolAdmin() {
        if (admin == null) {
            try {
                if (closed)
                    throw new IllegalStateException("The server has stopped: its JDBC aliases are closed");
                admin = new JDBCConnPoolAdmin(new java.io.File(Server.getConfDir(), "jdbc"), EmbeddedDBCreator.DERBY_URL);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("The JDBC aliases in config/jdbc cannot be read: " + e.getMessage(), e);
            }
            poolMgr = new JDBCConnPoolMgr(admin);
        }
        return admin;
    }

    /** The live pools by pool alias. */
    public static synchronized JDBCConnPoolMgr getConnPoolMgr() {
        getConnPoolAdmin();
        return poolMgr;
    }

    /** The pool that a function alias points at; null when it points at none. */
    public static IJDBCConnPool getConnPool(String functionAlias) throws SQLException {
        return getConnPoolMgr().getConnPool(poolAlias(functionAlias));
    }

    /** Starts the pool of a function alias. */
    public static void createConnPool(IJDBCDriverConfig driver, IJDBCConnPoolConfig pool, IJDBCFunctionConfig function) throws SQLException {
        getConnPoolMgr().getConnPool(pool.getName());
    }

    public static IJDBCFunctionConfig[] getAllJDBCFunctionConfigFromFile() {
        return getConnPoolAdmin().getAllFunctionConfig();
    }

    private static String poolAlias(String functionAlias) {
        IJDBCFunctionConfig f = getConnPoolAdmin().getFunctionConfig(functionAlias);
        return f == null ? null : f.getConnPoolAlias();
    }

    /** The pool of a function alias unless a server setting names the function's database. */
    private static IJDBCConnPool pooled(String functionAlias) throws SQLException {
        String url = Config.getProperty("watt.server.jdbc.function." + functionAlias + ".url");
        return url != null && !url.trim().isEmpty() ? null : getConnPool(functionAlias);
    }

    /** Gives connections again, at the server's start. */
    public static void open() {
        closed = false;
    }

    /** Closes the kept connections and the pools; until open(), no connection is given and no alias read. */
    public static void closeAll() {
        closed = true;
        synchronized (JDBCConnectionManager.class) {
            if (poolMgr != null)
                poolMgr.closeAll();
            admin = null;
            poolMgr = null;
        }
        for (Deque<Connection> pool : idle.values()) {
            synchronized (pool) {
                for (Connection c : pool) {
                    try {
                        c.close();
                    } catch (SQLException e) {
                        // closing anyway
                    }
                }
                pool.clear();
            }
        }
        // the embedded database stops with the server, which leaves its files alone
        try {
            java.sql.DriverManager.getConnection(getEmbeddedURL().replace(";create=true", ";shutdown=true")).close();
        } catch (SQLException e) {
            // Derby answers a shutdown, or a database that never started, with an exception
        }
    }
}
