/*
 * Abstract base indexer that reads IS_MONITOR rows belonging to one category. executeQuery opens a
 * result set over the category into the shared rs field, optionally limited to an ID range.
 * parseEvent turns the row the cursor is on into a ResourceLine and keeps the raw CONTENT as
 * contents. Row counts use the same category filter.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;

import java.sql.SQLException;

/**
 * Indexes monitor events read from the IS_MONITOR table.
 */
public abstract class MonitorIndexer extends JdbcIndexer {
    public static final String MONITOR_ROW_COUNT_SQL = "select count(*) from IS_MONITOR where CATEGORY=?";
    public static final String MONITOR_DETAILS_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where CATEGORY = ? order by TS";
    /**
     * Half-open ID range (start, end], ordered by TS.
     */
    public static final String MONITOR_DETAILS_RANGE_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where ( CATEGORY = ? and ID > ? and ID <= ? ) order by TS";

    /**
     * Construct an indexer associated with a particular category folder.
     */
    public MonitorIndexer(Resource resource) {
        super(resource);
        // Any other resource type fails construction with IllegalArgumentException, after the
        // superclass constructor has already run.
        if (!(resource instanceof JdbcResource)) {
            throw new IllegalArgumentException("Resource must be of type 'JdbcResource' to use the JdbcIndexer.");
        }
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.JDBC;
    }

    /**
     * Replaces psQuery and rs, using the Lucene page size as the fetch size. The timing sample
     * covers prepare and execute only.
     */
    @Override
    protected void executeQuery() throws SQLException {
        long start = System.currentTimeMillis();
        psQuery = getConnection().prepareStatement(MONITOR_DETAILS_SQL);
        int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        psQuery.setString(1, getResourceCategory().getCat());
        rs = psQuery.executeQuery();
        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("monitorIndexer", Utils.getMessage("45.20", "monitorIndexer", MONITOR_DETAILS_SQL, Long.valueOf(delta)), 1, -1L, delta);
    }

    @Override
    protected void executeQuery(long startingPk, long endingPk) throws SQLException {
        long start = System.currentTimeMillis();
        psQuery = getConnection().prepareStatement(MONITOR_DETAILS_RANGE_SQL);
        int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        psQuery.setString(1, getResourceCategory().getCat());
        psQuery.setLong(2, startingPk);
        psQuery.setLong(3, endingPk);
        rs = psQuery.executeQuery();
        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("monitorIndexer", Utils.getMessage("45.20", "monitorIndexer", MONITOR_DETAILS_RANGE_SQL, Long.valueOf(delta)), 1, -1L, delta);
    }

    @Override
    protected long onRowCount() throws SQLException {
        return JdbcUtils.getRowCount(getResource(), getConnection(), MonitorIndexer.MONITOR_ROW_COUNT_SQL, getResourceCategory().getCat());
    }

    /**
     * Unlike JvmStatisticsIndexer.parseEvent, this reads the row rs currently points at and never
     * calls next(), so the cursor must already be on a row. It returns null only when rs is unset.
     */
    @Override
    public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {
        ResourceLine resourceLine = null;

        if (rs != null) {
            try {
                // read from JDBC ResultSet:
                // ID,TS,SERVER_ID,MEMBER_NAME,CATEGORY,PATH,CONTENT
                long pk = rs.getLong(1);
                long ts = rs.getLong(2);
                // An out-of-order timestamp is only traced; the row is still returned.
                if (ts < lastTS) {
                    Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999", new Object[] { String.format("Unexpected JDBC event. An older timestamp (%s) received after earlier timestamp (%s). Delta (%s). Resource: {%s} ", ts, lastTS, (lastTS - ts), getResource()) });
                }
                boolean valid = true;
                String value = null;

                // TS is the event timestamp
                resourceLine = new ResourceLine(ts);
                // //////////////////// OFFSET ////////////////////////////////////////
                value = String.valueOf(pk);
                // offset holds the row ID as text.
                resourceLine.setValue("offset", value);

                // //////////////////// SERVER_ID /////////////////////////////////////
                value = rs.getString(3);
                resourceLine.setValue("serverId", value);

                // //////////////////// MEMBER_NAME ///////////////////////////////////
                value = rs.getString(4);
                // memberName is left unset for a null column, while serverId and contents are set
                // even when their columns are null.
                if (value != null) {
                    resourceLine.setValue("memberName", value);
                }

                // ////////////////////////// CATEGORY ///////////////////////////////
                value = String.valueOf(rs.getString(5));
                // String.valueOf turns a null CATEGORY into the text "null"; PATH below is handled
                // the same way.
                resourceLine.setValue("cat", value);
                if (valid) {
                    valid = (value != null);
                }

                // ////////////////////////// PATH ///////////////////////////////
                value = String.valueOf(rs.getString(6));
                resourceLine.setValue("path", value);

                ///////////// CONTENTS //////////////////////
                resourceLine.setValue("contents", rs.getString(7));

                // A zero ID or TS makes the line invalid.
                if (pk == 0L || ts == 0L) {
                    valid = false;
                }
                resourceLine.setValid(valid);
                if (Utils.isLogLevel(EventType.TRACE)) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Fetched IS_Monitor data from the database:");
                    for (Object k : resourceLine.getComponents().keySet()) {
                        msg.append(k + ": " + resourceLine.getComponents().get(k) + ", ");
                    }
                    Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { msg });
                }
            } catch (Exception e) {
                // Any failure, including a read while rs is not on a row, is rethrown unchecked
                // with the cause kept.
                throw new RuntimeException(String.format("Exception parsing event. %s", e.getMessage()), e);
            }
        }
        return resourceLine;
    }
}
