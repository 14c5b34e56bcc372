package com.zallador.is.alert;

import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.jdbc.JDBCConnectionPool;
import com.wm.jdbc.IJDBCConnPool;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;

public abstract class BaseDAO {
	
	/* alias name of jdbc pool */
    public static final String DB_ALIAS = "ISInternal";
	
	/**
	 * Grouping is turned off so that, for example, 12345 formats as "12345" rather than "12,345"
	 * in locales that group digits.
	 */
	public static final NumberFormat numFormat = NumberFormat.getInstance();
	
	static {
        numFormat.setGroupingUsed(false);
    }

    /**
     * Return a database connection.
     *
     * @return database connection
     * @throws Exception If there is an error getting the connection
     */
    protected static Connection getConnection() throws Exception {
        // A null connection becomes an SQLException with message SQL_NO_CONNECTION, so callers only
        // ever receive a usable connection.
        Connection conn = JDBCConnectionManager.getConnection(DB_ALIAS);
        if (conn == null) {
            throw new SQLException(AlertLogger.getString(AlertMsgBundle.SQL_NO_CONNECTION));
        }
        // Auto-commit is enabled, so each statement commits on its own. Callers that need a
        // transaction must turn it off.
        try {
            conn.setAutoCommit(true);
            createTables(conn);
        } catch (Exception e) {
            releaseConnection(conn);
            throw e;
        }
        return conn;
    }

    private static final java.util.Set<String> checkedDatabases = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Creates the alert tables (alert.sql) in a database that lacks them. */
    private static synchronized void createTables(Connection conn) throws Exception {
        if (checkedDatabases.contains(conn.getMetaData().getURL())) {
            return;
        }
        try (ResultSet rs = conn.getMetaData().getTables(null, null, "IS_ALERT", null)) {
            if (!rs.next()) {
                String ddl;
                try (InputStream in = BaseDAO.class.getResourceAsStream("alert.sql")) {
                    ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                try (Statement stmt = conn.createStatement()) {
                    for (String sql : ddl.split(";")) {
                        if (!sql.trim().isEmpty()) {
                            stmt.execute(sql.trim());
                        }
                    }
                }
            }
        }
        checkedDatabases.add(conn.getMetaData().getURL());
    }

    protected static int getDBVendor() throws Exception {
        IJDBCConnPool pool = JDBCConnectionManager.getConnPool(DB_ALIAS);
        if (pool == null) {
            throw new SQLException(AlertLogger.getString(AlertMsgBundle.SQL_NO_CONNECTION));
        }
        return Objects.requireNonNull(JDBCConnectionManager.getConnPool(DB_ALIAS)).getDBVendor();
    }

    /**
     * Checks whether the fail-fast mode is active; if it is, it throws an exception.
     *
     * @throws ServiceException When the fail-fast mode is active.
     */
    public static void checkAndReportFailFastMode() throws ServiceException {
        try {
            IJDBCConnPool pool = JDBCConnectionManager.getConnPool(DB_ALIAS);
            if (pool == null) {
                throw new SQLException(AlertLogger.getString(AlertMsgBundle.SQL_NO_CONNECTION));
            }
            ((JDBCConnectionPool) pool).checkAndReportFailFastMode(); // throws
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Release a database connection.
     *
     * @param conn the connection being released
     */
    protected static void releaseConnection(Connection conn) {
        // Null is accepted so that finally blocks can call this even when getConnection threw.
        if (conn != null) {
            try {
                JDBCConnectionManager.releaseConnection(DB_ALIAS, conn);
            } catch (Exception e) {
                Server.logError(e);
            }
        }
    }

    /**
     * Closes an open database statement.
     *
     * @param stmt database statement to close
     */
    protected static void cleanup(Statement stmt) {
        // Close failures are only logged, so cleanup never masks an exception already in flight.
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
                Server.logError(e);
            }
        }
    }
	
	/**
     * Returns the current date and time in the UTC time zone.
     *
     * @return the current time in UTC.
     */
    protected static ZonedDateTime getCurrentTimeInUTC() {
        return ZonedDateTime.now(ZoneId.of("UTC"));
    }

}
