/*
 * Stores and reads alert events in the IS_ALERT table through JDBC as static methods. Every method
 * takes a connection from the inherited getConnection and prepares one statement, and most log
 * that SQL at debug level. In a finally block the statement is closed before the connection is
 * released. insert binds an AlertEvent's fields and recovers the generated ID, falling back to a
 * lookup by the timestamp it wrote. get, list and count read rows back into AlertEvent objects or
 * a total. delete, deleteForChannelId, purge and purgeAll remove rows and return the affected
 * count.
 */
package com.zallador.is.alert;

import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.resources.AlertMsgBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;

public class AlertDAO extends BaseDAO {

    public static final String DB_ALIAS = "ISInternal";

    /**
     * Column order here fixes parameter indexes 1 to 9 bound in insert. ID is absent, so the
     * database supplies it. TS holds epoch milliseconds.
     */
    public static final String INSERT_SQL = "insert into IS_ALERT (TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, " +
        "SUBJECT, CONTENT, CONTENT_TYPE) values( ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Used only by getFromTs. It matches the exact millisecond value that insert wrote, so rows
     * inserted in the same millisecond all match.
     */
    public static final String PK_SQL = "select ID from IS_ALERT where TS = ?";

    public static final String SELECT_SQL = "select TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, " +
        "USR, SEVERITY, SUBJECT, CONTENT, CONTENT_TYPE from IS_ALERT where ID=?";

    /**
     * Rows are paged in ascending ID order. The first placeholder is the number of rows skipped
     * and the second is the page size.
     */
    public static final String LIST_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, " +
        "USR, SEVERITY, SUBJECT, CONTENT, CONTENT_TYPE from IS_ALERT order by ID offset ? rows fetch first ? rows only";

    public static final String COUNT_SQL = "select COUNT(1) from IS_ALERT";

    /**
     * Needs a parenthesised ID list appended. delete builds the whole statement text, so no
     * parameters are bound.
     */
    public static final String DELETE_SQL = "delete from IS_ALERT where ID in ";

    public static final String DELETE_CHANNEL_SQL = "delete from IS_ALERT where CHANNEL_ID = ?";

    /**
     * Deletes rows whose epoch-millisecond TS is strictly below the bound cutoff.
     */
    public static final String PURGE_SQL = "delete from IS_ALERT where TS < ?";

    public static final String PURGE_ALL_SQL = "delete from IS_ALERT";

    /**
     * Returns the new row's ID, or null when the driver reports no generated key. The event passed
     * in is not changed, so its id and ts stay as they were.
     */
    public static Long insert(AlertEvent event) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{INSERT_SQL});
            stmt = conn.prepareStatement(INSERT_SQL, Statement.RETURN_GENERATED_KEYS);
            // The same millisecond value is written to TS and kept for the fallback lookup, so
            // both uses must read this one variable.
            long ts = getCurrentTimeInUTC().toInstant().toEpochMilli();
            stmt.setLong(1, ts);
            stmt.setString(2, event.getServerId());
            stmt.setString(3, event.getMemberName());
            stmt.setInt(4, event.getChannelId());
            stmt.setString(5, event.getUser());
            stmt.setInt(6, event.getSeverity().getId());
            stmt.setString(7, event.getSubject());
            stmt.setString(8, event.getContent());
            stmt.setString(9, event.getContentType());

            stmt.execute();

            // If reading the generated keys throws, the catch returns the ID found by getFromTs
            // instead. That lookup opens its own connection while this method's connection is
            // still held, because the finally block runs only after the return value is computed.
            try (ResultSet rs = stmt.getGeneratedKeys()) {
               if (rs.next()) {
                   // The key passes through the inherited numFormat and is parsed back into a
                   // Long. Any exception here, including a NumberFormatException from
                   // Long.valueOf, is caught below and becomes the timestamp fallback.
                   return Long.valueOf(numFormat.format(rs.getLong(1)));
               }
            } catch (Exception ignore) {
                // Fall back to looking up the generated id by its timestamp
                return getFromTs(ts);
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
        // Reached when the generated-key result set is empty.
        return null;
    }

    /**
     * id must be non-null because it is unboxed for setLong. A missing row raises
     * IllegalArgumentException rather than returning null. The returned event's id is the
     * argument, not a value read from the row.
     */
    public static AlertEvent get(Long id) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{SELECT_SQL});
            stmt = conn.prepareStatement(SELECT_SQL);
            stmt.setLong(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    AlertEvent alert = new AlertEvent();
                    alert.setId(id);
                    alert.setTs(rs.getLong(1));
                    alert.setServerId(rs.getString(2));
                    alert.setMemberName(rs.getString(3));
                    alert.setChannelId(rs.getInt(4));
                    alert.setUser(rs.getString(5));
                    // fromSeverityId returns null for a stored id that matches no Severity, so the
                    // event may carry a null severity.
                    alert.setSeverity(AlertEvent.fromSeverityId(rs.getInt(6)));
                    alert.setSubject(rs.getString(7));
                    alert.setContent(rs.getString(8));
                    alert.setContentType(rs.getString(9));
                    return alert;
                } else {
                    String message = String.format("Alert event with id: %d does not exist", id);
                    throw new IllegalArgumentException(message);
                }
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * pageNumber is zero-based: with pageSize 20 and pageNumber 2 the offset is 40, so rows 41 to
     * 60 in ID order come back. An offset past the end gives an empty collection, never null.
     */
    public static Collection<AlertEvent> list(int pageSize, int pageNumber) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        Collection<AlertEvent> events = new ArrayList<>();
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{LIST_SQL});
            stmt = conn.prepareStatement(LIST_SQL);
            stmt.setLong(1, pageSize * pageNumber);
            stmt.setLong(2, pageSize);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    AlertEvent event = new AlertEvent();
                    event.setId(rs.getLong(1));
                    event.setTs(rs.getLong(2));
                    event.setServerId(rs.getString(3));
                    event.setMemberName(rs.getString(4));
                    event.setChannelId(rs.getInt(5));
                    event.setUser(rs.getString(6));
                    event.setSeverity(AlertEvent.fromSeverityId(rs.getInt(7)));
                    event.setSubject(rs.getString(8));
                    event.setContent(rs.getString(9));
                    event.setContentType(rs.getString(10));
                    events.add(event);
                }
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
        return events;
    }

    /**
     * A COUNT query yields one row, so the null return below is reached only if the driver returns
     * none.
     */
    public static Long count() throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{COUNT_SQL});
            stmt = conn.prepareStatement(COUNT_SQL);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong(1);
                }
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
        return null;
    }

    /**
     * The ID list text comes from ConvertUtils.toCSVs and is appended after "in ". The result is
     * the number of rows the database reports deleted.
     */
    public static Integer delete(Collection<Long> ids) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            String sql = DELETE_SQL + ConvertUtils.toCSVs(ids);
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{sql});
            stmt = conn.prepareStatement(sql);
            return stmt.executeUpdate();
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * channelId is unboxed for setInt, so it must be non-null. The deleted count is logged at
     * debug level before being returned.
     */
    public static Integer deleteForChannelId(Integer channelId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{DELETE_CHANNEL_SQL});
            AlertLogger.logDebug(AlertMsgBundle.INFO, new Object[]{"Deleting all alerts for channelId: " + channelId});
            stmt = conn.prepareStatement(DELETE_CHANNEL_SQL);
            stmt.setInt(1, channelId);
            int count = stmt.executeUpdate();
            AlertLogger.logDebug(AlertMsgBundle.DELETED_ROW_COUNT, new Object[]{count});
            return count;
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Removes every row regardless of channel or age and returns the deleted count.
     */
    public static Integer purgeAll() throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{PURGE_ALL_SQL});
            stmt = conn.prepareStatement(PURGE_ALL_SQL);
            return stmt.executeUpdate();
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * With daysBefore 7 the bound is the current time minus seven days in epoch milliseconds, and
     * every row stamped before it is deleted. With daysBefore 0, all rows stamped before this
     * moment go.
     */
    public static Integer purge(int daysBefore) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[]{PURGE_SQL});
            stmt = conn.prepareStatement(PURGE_SQL);
            ZonedDateTime purgeMark = getCurrentTimeInUTC().minusDays(daysBefore);
            stmt.setLong(1, purgeMark.toInstant().toEpochMilli());
            return stmt.executeUpdate();
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Returns the ID of the first row whose TS equals ts, or null if there is none. When several
     * rows share that millisecond, PK_SQL gives no ordering, so the database decides which row is
     * first.
     */
    private static Long getFromTs(Long ts) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(PK_SQL);
            stmt.setLong(1, ts);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return Long.valueOf(numFormat.format(rs.getLong(1)));
                }
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
        return null;
    }
}
