/*
 * Reads pages and counts of the stored alerts, either all of them or those listed by the unread
 * queries for one notifier, and records which alerts a notifier has read as rows of
 * IS_CONSUMED_ALERTS. Every statement runs on a connection from the BaseDAO helpers, and that
 * connection is released in a finally block. The list and count SQL comes from AlertSQL. When a
 * notifier name is given it is bound as the first parameter, followed by the filter criteria, so
 * the SQL text and this binding order must agree.
 */
package com.zallador.is.alert.notifier;

import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.AlertFilter;
import com.zallador.is.alert.BaseDAO;
import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.resources.AlertMsgBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists and counts of the stored alerts (AlertSQL), and what each notifier has read: a row of
 * IS_CONSUMED_ALERTS (alert id, notifier name) marks an alert read for that notifier.
 */
public final class NotifierDAO extends BaseDAO {

    /**
     * Copies into IS_CONSUMED_ALERTS each alert id that has no row yet for the notifier, so a
     * repeated run inserts no pair twice. Both placeholders take the notifier name: the first
     * fills the inserted column and the second the subquery, and the CAST gives the selected
     * parameter a column type. Callers narrow which alerts are copied by appending "and"
     * conditions to the outer where clause.
     */
    private static final String MARK_READ_SQL = "insert into IS_CONSUMED_ALERTS (ALERT_ID, NOTIFIER_NAME) select ID, CAST(? AS VARCHAR(255)) from IS_ALERT "
        + "where ID not in (select ALERT_ID from IS_CONSUMED_ALERTS where NOTIFIER_NAME = ?)";

    private static final String MARK_UNREAD_SQL = "delete from IS_CONSUMED_ALERTS where NOTIFIER_NAME = ? and ALERT_ID = ?";

    private NotifierDAO() {
    }

    public static Collection<AlertEvent> fetchAll(AlertFilter filter, int pageSize, int pageNumber) throws Exception {
        // The vendor is read once and passed both to AlertSQL, which picks the paging form of the
        // query, and to fetch, which binds the paging values to match that form.
        int dbType = getDBVendor();
        return fetch(AlertSQL.getFetchAll(dbType, filter), dbType, null, filter, pageSize, pageNumber);
    }

    public static Collection<AlertEvent> fetchUnread(String notifierName, AlertFilter filter, int pageSize, int pageNumber) throws Exception {
        int dbType = getDBVendor();
        return fetch(AlertSQL.getFetchUnread(dbType, filter), dbType, notifierName, filter, pageSize, pageNumber);
    }

    public static long countAll(AlertFilter filter) throws Exception {
        // Counts have no paging, so no vendor is needed; a null name means no notifier parameter
        // is bound.
        return count(AlertSQL.getAllCount(filter), null, filter);
    }

    public static long countUnread(String notifierName, AlertFilter filter) throws Exception {
        return count(AlertSQL.getUnreadCount(filter), notifierName, filter);
    }

    /** Marks the alerts read for the notifier; returns how many were unread. */
    public static long markAsRead(String notifierName, Collection<Long> alertIds) throws Exception {
        long count = 0;
        // Runs one insert per id, so each adds 0 or 1 row: for ids {5, 7} where 7 is already read,
        // the result is 1. An empty collection returns 0 without opening a connection.
        for (Long id : alertIds) {
            // The name fills both MARK_READ_SQL placeholders, and the id fills the appended third
            // one.
            count += update(MARK_READ_SQL + " and ID = ?", notifierName, notifierName, id);
        }
        return count;
    }

    /** Marks the alerts unread for the notifier; returns how many were read. */
    public static long markAsUnread(String notifierName, Collection<Long> alertIds) throws Exception {
        long count = 0;
        for (Long id : alertIds) {
            count += update(MARK_UNREAD_SQL, notifierName, id);
        }
        return count;
    }

    /** Marks read for the notifier every alert of those channels (of all with none given). */
    public static Long markAllAsRead(String notifierName, int[] channels) throws Exception {
        // The two names fill the placeholders of MARK_READ_SQL, and the channel ids follow in the
        // order of the appended IN list.
        List<Object> params = new ArrayList<>();
        params.add(notifierName);
        params.add(notifierName);
        StringBuilder sql = new StringBuilder(MARK_READ_SQL);
        if (channels != null && channels.length > 0) {
            // Channels {2, 5, 9} append " and CHANNEL_ID in (?,?,?)". A null or empty array adds
            // no condition, so every alert the notifier has not read is marked.
            sql.append(" and CHANNEL_ID in (").append(String.join(",", Collections.nCopies(channels.length, "?"))).append(")");
            for (int c : channels) {
                params.add(c);
            }
        }
        return (long) update(sql.toString(), params.toArray());
    }

    /**
     * Binds the parameters by position from index 1, so they must be given in the order of the
     * placeholders. The statement and the connection are freed even when the update throws.
     */
    private static int update(String sql, Object... params) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[] { sql });
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            return stmt.executeUpdate();
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    private static long count(String sql, String notifierName, AlertFilter filter) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[] { sql });
            stmt = conn.prepareStatement(sql);
            int i = 1;
            if (notifierName != null) {
                stmt.setString(i++, notifierName);
            }
            AlertSQL.setCriteria(stmt, i, filter);
            try (ResultSet rs = stmt.executeQuery()) {
                // Gives 0 when the query returns no row.
                return rs.next() ? rs.getLong(1) : 0L;
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
    }

    /** One page of the query; zero-based pageNumber, as in AlertDAO.list. */
    private static Collection<AlertEvent> fetch(String sql, int dbType, String notifierName, AlertFilter filter, int pageSize, int pageNumber) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        Collection<AlertEvent> events = new ArrayList<>();
        try {
            conn = getConnection();
            AlertLogger.logDebug(AlertMsgBundle.RUNNING_SQL, new Object[] { sql });
            stmt = conn.prepareStatement(sql);
            int i = 1;
            if (notifierName != null) {
                stmt.setString(i++, notifierName);
            }
            // setCriteria returns the next free index, so the paging values land right after the
            // filter's parameters.
            i = AlertSQL.setCriteria(stmt, i, filter);
            // Widened before multiplying so a large page number cannot overflow int: 20 per page
            // on page 3 gives offset 60.
            long offset = (long) pageSize * pageNumber;
            // With offset 60 and 20 per page, vendors 3 and 8 get 80 as the second value and the
            // others get 20.
            stmt.setLong(i++, offset);
            // the ROWNUM forms take the last row number, the others the row count
            stmt.setLong(i, dbType == 3 || dbType == 8 ? offset + pageSize : pageSize);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Columns are read by position, so AlertSQL's select lists must give id,
                    // timestamp, server id, member name, channel id, user, severity id, subject,
                    // content type and content, in that order.
                    events.add(new AlertEvent().setId(rs.getLong(1)).setTs(rs.getLong(2)).setServerId(rs.getString(3))
                        .setMemberName(rs.getString(4)).setChannelId(rs.getInt(5)).setUser(rs.getString(6))
                        .setSeverity(AlertEvent.fromSeverityId(rs.getInt(7))).setSubject(rs.getString(8))
                        .setContentType(rs.getString(9)).setContent(rs.getString(10)));
                }
            }
        } finally {
            cleanup(stmt);
            releaseConnection(conn);
        }
        return events;
    }
}
