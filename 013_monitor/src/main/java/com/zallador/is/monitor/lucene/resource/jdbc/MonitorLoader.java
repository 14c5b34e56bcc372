/*
 * Persists monitor events as rows of the IS_MONITOR table over JDBC, and reads, counts and purges
 * those rows for the inherited loader framework. Saving an event wraps it in a ResourceLine and
 * runs insertRow, which binds the row values, commits when auto-commit is off, then learns the new
 * row's ID from JDBC generated keys or, after that has failed once, by querying on timestamp,
 * category and server id. The ID is stored in the line's components under "offset", and the insert
 * time is reported as a performance metric. getMonKey serialises inserts through a lock shared by
 * all instances and caches up to ten timestamp-to-key pairs, so a timestamp seen again can reuse
 * its row. Deletes remove rows older than the retention start or inside a half-open timestamp
 * range.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IS_MONITOR Jdbc Loader.
 */
public class MonitorLoader extends JdbcLoader implements Constants {

    /**
     * ID is left out of the column list, so the database assigns it and insertRow reads it back
     * afterwards.
     */
    public static final String MONITOR_INSERT_SQL = "insert into IS_MONITOR ( TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH,  CONTENT ) values( ?, ?, ?, ?, ?, ?)";

    public static final String MONITOR_DETAILS_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where CATEGORY=? order by ts";

    /**
     * The lower ID bound is exclusive and the upper inclusive: startingPk 100 and endingPk 200
     * select IDs 101 to 200, ordered by timestamp rather than by ID.
     */
    public static final String MONITOR_DETAILS_RANGE_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where ( CATEGORY = ? and ID > ? and ID <= ? ) order by TS";

    /**
     * Fallback key lookup that treats timestamp, category and server id as identifying the row
     * just inserted; if several rows match, insertRow takes the first one returned.
     */
    private static final String MONITOR_PK_SQL = "select ID from IS_MONITOR where TS = ? and CATEGORY = ? and SERVER_ID = ?";

    public static final String MONITOR_DELETE_SQL = "delete from IS_MONITOR where TS < ?";

    /**
     * Half-open range: start 1000 and end 2000 delete rows with TS from 1000 to 1999.
     */
    public static final String MONITOR_DELETE_SQL_RANGE = "delete from IS_MONITOR where TS >= ? and TS < ?";

    public static final String MONITOR_TS_SQL = "select MIN(TS) from IS_MONITOR";

    /**
     * Static, so every MonitorLoader in the JVM waits on the same lock in getMonKey, even though
     * each instance has its own key cache.
     */
    static ReentrantLock staticLock = new ReentrantLock();

    /**
     * Maps a timestamp to the ID of the row inserted for it; it is only read or changed while
     * staticLock is held and is trimmed to ten entries.
     */
    TreeMap<Long, Long> monKeys = null;

    /**
     * Starts true and is set false for this instance the first time reading generated keys throws;
     * from then on every insert looks its key up with MONITOR_PK_SQL.
     */
    private boolean genKeySupport = true;

    /**
     * Filled lazily by getGenKeyWithColName; while it is null the pool URL is fetched again on
     * each call.
     */
    private String dbUrl = null;

    public MonitorLoader(Resource resource) {
        super(resource);
        if (!(resource instanceof JdbcResource)) {
            throw new IllegalArgumentException("Resource must be of type 'JdbcResource' to use the JdbcIndexer.");
        }
        monKeys = new TreeMap<Long, Long>();

    }

    @Override
    protected void executeQuery(String cat) throws SQLException {
        // The statement and result set go into the inherited psQuery and rs fields; the fetch size
        // follows the page size so the driver pulls rows in page-sized chunks.
        psQuery = getConnection().prepareStatement(MONITOR_DETAILS_SQL);
        int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        psQuery.setString(1, cat);
        rs = psQuery.executeQuery();
    }

    @Override
    protected void executeQuery(String cat, long startingPk, long endingPk) throws SQLException {
        psQuery = getConnection().prepareStatement(MONITOR_DETAILS_RANGE_SQL);
        int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        psQuery.setString(1, cat);
        psQuery.setLong(2, startingPk);
        psQuery.setLong(3, endingPk);
        rs = psQuery.executeQuery();
    }

    @Override
    protected ResourceLine loadResource(ResultSet rs) throws SQLException {
        return null;
    }

    @Override
    protected void onLoad(ISearchResult searchResult, int index, long startTime) throws SQLException {

    }

    // should we use batchmode?
    @Override
    protected void onSave(IMonitorEvent mEvent) throws SQLException {
        boolean batchMode = false;
        insertRow(new ResourceLine(mEvent));
    }

    @Override
    protected void onDelete(Resource<?> resource) throws SQLException {
        // Prepared on first use and reused on later calls.
        if (psDelete == null) {
            psDelete = getConnection().prepareStatement(MONITOR_DELETE_SQL);
        }
        // Rows whose TS is strictly below this millisecond cutoff are deleted.
        long ms = LuceneManager.instance().getMsOfFirstDayOfRetention();
        psDelete.setLong(1, ms);
        psDelete.executeUpdate();
        // An explicit commit is needed only when the connection is not auto-committing.
        if (!getConnection().getAutoCommit()) {
            getConnection().commit();
        }
    }

    // onDelete db record that TS (timestamp) are in the range [start, end)
    @Override
    protected void onDelete(long start, long end) throws SQLException {
        if (psDeleteRange == null) {
            psDeleteRange = getConnection().prepareStatement(MONITOR_DELETE_SQL_RANGE);
        }

        // A timeout of zero means no limit in JDBC, so a long range delete is not cut off by a
        // driver timeout.
        psDeleteRange.setQueryTimeout(0); // set timeout to unlimited
        psDeleteRange.setLong(1, start);
        psDeleteRange.setLong(2, end);

        long rowsDeleted = psDeleteRange.executeUpdate();


        if (!getConnection().getAutoCommit()) {
            getConnection().commit();
        }

        // The message is formatted only when debug logging is enabled.
        if (Utils.isLogLevel(EventType.DEBUG)) {
            Utils.logInternalEvent(EventType.DEBUG, getResource(), "45.9999", new Object[] { String
                    .format(" %s rows db record with TS from %s to %s are deleted ", rowsDeleted, start, end) });
        }
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    protected void insertRow(ResourceLine rLine) throws SQLException {
        // A null line runs no SQL and reports no metric.
        if (rLine != null) {
            long start = System.currentTimeMillis();
            long monPk = 0;
            long ts = rLine.getTimestamp();
            // The insert statement is prepared once per instance; for URLs containing "oracle" or
            // "tibero" the key column is requested by name, otherwise the RETURN_GENERATED_KEYS
            // flag is used.
            if (psInsert == null) {
                if (getGenKeyWithColName()) {
                    String[] pkCol = { "ID" };
                    psInsert = getConnection().prepareStatement(MONITOR_INSERT_SQL, pkCol);
                } else {
                    psInsert = getConnection().prepareStatement(MONITOR_INSERT_SQL,
                            PreparedStatement.RETURN_GENERATED_KEYS);
                }
            }
            psInsert.setLong(1, ts);
            // Utils.clean bounds each text value to a size limit (SMALL, MEDIUM or the configured
            // maximum text length); the member name column receives the cluster name as is.
            psInsert.setString(2, Utils.clean("serverId", LuceneManager.instance().getServerId(), SMALL));
            psInsert.setString(3, LuceneManager.instance().getClusterName());
            psInsert.setString(4, Utils.clean("cat", rLine.getValue("cat"), SMALL));
            psInsert.setString(5, Utils.clean("path", rLine.getValue("path"), MEDIUM));
            psInsert.setString(6, Utils.clean("contents", rLine.getValue("contents"), LuceneManager
                    .instance().getMaxTextLength()));
            psInsert.executeUpdate();
            // The row is committed before its key is read back.
            if (!getConnection().getAutoCommit()) {
                getConnection().commit();
            }
            // Any exception while reading the key disables generated keys; if no key row is
            // returned, monPk stays 0 but genKeySupport stays true, so the fallback query below is
            // skipped for that insert.
            if (genKeySupport) {
                rs = psInsert.getGeneratedKeys();
                try {
                    if (rs.next()) {
                        monPk = rs.getLong(1);
                    }
                } catch (Exception e) {
                    genKeySupport = false;
                    if (!(e instanceof MonitorException) && Utils.isLogLevel(EventType.TRACE)) {
                        Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999", new Object[] { String
                                .format("Unable to use JDBC return autogenerated keys for this database. %s. Falling back to query method.",
                                        e.getMessage()) });
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
            // The fallback also runs for the very insert whose generated-key read just failed.
            if (monPk == 0 && !genKeySupport) {
                PreparedStatement psPk = null;
                try {
                    psPk = getConnection().prepareStatement(MONITOR_PK_SQL);
                    psPk.setLong(1, ts);
                    psPk.setString(2, Utils.clean("cat", rLine.getValue("cat"), SMALL));
                    psPk.setString(3, Utils.clean("serverId", LuceneManager.instance().getServerId(),
                            SMALL));
                    rs = psPk.executeQuery();
                    if (rs.next()) {
                        monPk = rs.getLong(1);
                    }
                } catch (Exception e) {
                    // Lookup failures are logged as a 45.52 warning rather than thrown, leaving
                    // monPk at 0.
                    if (!(e instanceof MonitorException)) {
                        IndigestionException ide = new IndigestionException("45.52", new Object[] { ts, "MONITOR",
                                e.getMessage() }, e);
                        Utils.logInternalEvent(EventType.WARN, getResource(), ide);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (psPk != null) {
                        psPk.close();
                    }
                }
            }
            // A missing key is only logged; the line still receives offset 0 below.
            if (monPk == 0) {
                IndigestionException ide = new IndigestionException("45.32", new Object[] {});
                Utils.logInternalEvent(EventType.WARN, getResource(), ide);
            }

            // The key is recorded under "offset" in the line's components, for example 0 when no
            // key could be found.
            rLine.getComponents().put("offset", monPk);
            long delta = System.currentTimeMillis() - start;
            // Records one operation taking delta milliseconds; message 45.20 carries the SQL text
            // and the delta.
            MBeanUtils.updatePerformanceMetricDelta(
                    "monitorLoader",
                    Utils.getMessage("45.20", "monitorLoader", MONITOR_INSERT_SQL, Long.valueOf(delta)),
                    1, -1L, delta);
        }
    }

    @Override
    protected long onRowCount() throws SQLException {
        // Counts only rows belonging to this resource's category.
        return JdbcUtils.getRowCount(getResource(), getConnection(),
                "select count(*) from IS_MONITOR where CATEGORY=?", getResourceCategory().getCat());
    }

    /**
     * Get primary key from monitor table
     */
    public long getMonKey(ResourceLine rLine, boolean alwaysInsertRow) throws IndigestionException {
        // A null line or a timestamp of zero or less returns 0 without taking the lock or touching
        // the database.
        long monPk = 0;
        if (rLine != null) {
            long ts = rLine.getTimestamp();
            if (ts > 0) {
                try {
                    // Get a lock
                    if (staticLock.tryLock(LuceneManager.instance().getPollingInterval(), TimeUnit.SECONDS)) {
                        // With alwaysInsertRow true the cache is not consulted and a new row is
                        // always inserted, and its key replaces any cached entry for the same
                        // timestamp.
                        if (!alwaysInsertRow) {
                            // check if monPk is existed
                            if (monKeys.containsKey(ts)) {
                                monPk = (long) monKeys.get(ts);
                            }
                            // if key found return it
                            if (monPk > 0) {
                                return monPk;
                            }
                        }
                        // insert new monitor row and put it in key map
                        insertRow(rLine);
                        // The key is taken from the line through getPrimaryKey after insertRow has
                        // run.
                        monPk = rLine.getPrimaryKey();
                        if (monPk > 0) {
                            monKeys.put(ts, monPk);
                            // remove eldest item if size exceeds threshold
                            if (monKeys.size() > 10) {
                                long eldest = monKeys.firstKey().longValue();
                                monKeys.remove(eldest);
                            }
                        }
                    }
                } catch (Exception e) {
                    IndigestionException ide = new IndigestionException("45.18", new Object[] { e.getMessage() }, e);
                    throw ide;
                } finally {
                    // the lock may not have been acquired
                    if (staticLock.isHeldByCurrentThread()) {
                        // The early return of a cached key also passes through here, so the lock
                        // is released on that path too.
                        staticLock.unlock();
                    }
                }
                // Reached with 0 when the lock timed out or the insert produced no key.
                if (monPk == 0) {
                    IndigestionException ide = new IndigestionException("45.52", new Object[] { ts, "MONITOR", "" });
                    throw ide;
                }
            }
        }
        return monPk;
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.JDBC;
    }

    @Override
    public void setResultsIterator(Iterator<ISearchResult> searchIterator) {
        // Only a SearchIterator is accepted; JdbcLoader stores a copy of it. Any other iterator is
        // ignored.
        if (searchIterator instanceof SearchIterator) {
            super.setResultsIterator(searchIterator);
        }
    }

    private boolean getGenKeyWithColName() {
        if (dbUrl == null) {
            dbUrl = (new JdbcPool()).getURL();
        }
        // The match is a case-sensitive substring test on the pool URL; a null URL gives false.
        return dbUrl != null && (dbUrl.contains("oracle") || dbUrl.contains("tibero"));
    }
}
