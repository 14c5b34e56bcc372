package com.wm.app.b2b.server;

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
 * .user and .password); without one, it is the server's embedded database db/embedded/data.
 * Released connections are kept for reuse.
 */
public final class JDBCConnectionManager {

    public static final String IS_INTERNAL = "ISInternal";

    private static final Map<String, Deque<Connection>> idle = new ConcurrentHashMap<>();

    private JDBCConnectionManager() {
    }

    /** The JDBC URL of a function's database. */
    public static String getURL(String functionAlias) {
        String url = Config.getProperty("watt.server.jdbc.function." + functionAlias + ".url");
        if (url != null && !url.trim().isEmpty())
            return url.trim();
        // Derby keeps its log with the server's logs, not in the working directory
        if (System.getProperty("derby.stream.error.file") == null)
            System.setProperty("derby.stream.error.file", new java.io.File(Server.getLogDir(), "derby.log").getPath());
        // Derby makes the database's own directory, so it is one inside db/embedded, which exists
        return "jdbc:derby:" + new java.io.File(Server.getResources().getCommonDbDir(), "data").getAbsolutePath() + ";create=true";
    }

    public static Connection getConnection(String functionAlias) throws SQLException {
        Deque<Connection> pool = idle.computeIfAbsent(functionAlias, k -> new ArrayDeque<>());
        synchronized (pool) {
            while (!pool.isEmpty()) {
                Connection c = pool.pop();
                if (!c.isClosed() && c.isValid(2))
                    return c;
            }
        }
        String p = "watt.server.jdbc.function." + functionAlias + ".";
        return DriverManager.getConnection(getURL(functionAlias), Config.getProperty(p + "user"), Config.getProperty(p + "password"));
    }

    /** Hands a connection back for reuse; an open transaction is rolled back first. */
    public static void releaseConnection(String functionAlias, Connection conn) throws SQLException {
        if (conn == null || conn.isClosed())
            return;
        if (!conn.getAutoCommit()) {
            conn.rollback();
            conn.setAutoCommit(true);
        }
        Deque<Connection> pool = idle.computeIfAbsent(functionAlias, k -> new ArrayDeque<>());
        synchronized (pool) {
            pool.push(conn);
        }
    }

    /** Closes the kept connections. */
    public static void closeAll() {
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
    }
}
