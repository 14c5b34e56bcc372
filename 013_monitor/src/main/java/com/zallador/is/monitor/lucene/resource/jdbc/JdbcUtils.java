package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.lucene.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers shared by the JDBC indexers and loaders: the count of connections they hold, closing a
 * connection, and row count queries.
 */
public class JdbcUtils {

	private static final AtomicInteger connectionCount = new AtomicInteger();

	private JdbcUtils() {
	}

	public static int incrementConnectionCount() {
		return connectionCount.incrementAndGet();
	}

	public static int decrementConnectionCount() {
		return connectionCount.decrementAndGet();
	}

	/**
	 * Closes the connection, which hands a pooled connection back to its pool. Returns true only
	 * when this call closed it; null or already closed connections give false, and a failure is
	 * logged and gives false.
	 */
	public static boolean closeISConnectionHelper(Connection conn) {
		if (conn == null) {
			return false;
		}
		try {
			if (conn.isClosed()) {
				return false;
			}
			conn.close();
			return true;
		} catch (SQLException e) {
			Utils.logInternalEvent(EventType.WARN, null, e);
			return false;
		}
	}

	/**
	 * Runs a count query and returns its single value.
	 */
	public static long getRowCount(Resource<?> resource, Connection conn, String countSql) throws SQLException {
		return getRowCount(resource, conn, countSql, null);
	}

	/**
	 * Runs a count query whose one parameter is the category; a null category binds none.
	 */
	public static long getRowCount(Resource<?> resource, Connection conn, String countSql, String cat) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(countSql)) {
			if (cat != null) {
				ps.setString(1, cat);
			}
			try (ResultSet rs = ps.executeQuery()) {
				long count = rs.next() ? rs.getLong(1) : 0L;
				if (Utils.isLogLevel(EventType.TRACE)) {
					Utils.logInternalEvent(EventType.TRACE, resource, "45.9999",
							new Object[] { String.format("%s rows for (%s) %s", count, cat, countSql) });
				}
				return count;
			}
		}
	}
}
