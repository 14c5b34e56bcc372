/*
 * Writes service statistics events to the database and reuses the indexer's queries to read them
 * back. onSave packs each event list's sizes, package, method and path into a versioned contents
 * string. insertRow then gets a parent monitor key from its own MonitorLoader and inserts one
 * IS_SERVICE_STATS row referencing it, either batched or immediately. Deletes and closing are
 * passed to that MonitorLoader.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ServiceStatisticsLoader extends JdbcLoader {

    public static final String STATS_INSERT_SQL = "insert into IS_SERVICE_STATS ( MONITOR_FK, NAMESPACE, ORIGIN, API_CATEGORY, STATUS_CODE, EXEC_STATUS, AVG_EXEC_TIME, EXEC_COUNT) values( ?, ?, ?, ?, ?, ?, ?, ? )";

    /**
     * Supplies the parent monitor keys for new stats rows, performs deletes, and is closed in
     * close.
     */
    private final MonitorLoader monitorLoader;

    public ServiceStatisticsLoader(final Resource jdbcResource) {
        super(jdbcResource);

        // create a MonitorLoader
        monitorLoader = new MonitorLoader(jdbcResource);
    }

    @Override
    protected void executeQuery( String cat ) throws SQLException {
        // The cat argument is not used, because the category is fixed inside the shared SQL.
        psQuery = getConnection().prepareStatement( ServiceStatisticsIndexer.SERVICE_STATS_DETAILS_SQL );
        final int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        rs = psQuery.executeQuery();
    }


    @Override
    protected void executeQuery( String cat, long startingPk, long endingPk ) throws SQLException {
        psQuery = getConnection().prepareStatement(ServiceStatisticsIndexer.SERVICE_STATS_DETAILS_RANGE_SQL);
        final int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        // the category is already part of the query; only the key range is bound
        psQuery.setLong(1, startingPk );
        psQuery.setLong(2, endingPk  );
        rs = psQuery.executeQuery();
    }


    @Override
    protected void onLoad(final ISearchResult searchResult, final int index, final long startTime) throws SQLException {
        // no-op
    }


    /**
     * Inserts a resourceLine object into the IS_SERVICE_STATS table.
     *
     * @param rLine
     * @throws SQLException
     */
    @Override
    protected void insertRow( final ResourceLine rLine ) throws SQLException {

        // Rows without a namespace are dropped silently, which matches the indexer's rule that
        // such lines are invalid.
        if( StringUtils.isEmpty( rLine.getValue("nsName") ) ) {
            return;
        }

        long start = System.currentTimeMillis();
        try {
            // The counter advances before the monitor key check, so rows skipped for a
            // non-positive key still count towards batch timing.
            int rowCount = insertCount.incrementAndGet();
            if (psInsert == null) {
                psInsert  = getConnection().prepareStatement( STATS_INSERT_SQL );
            }

            // insert into the monitor table
            long monFk = monitorLoader.getMonKey( rLine, true );

            // A key of zero or less means no monitor key was obtained, and the stats row is not
            // inserted.
            if( monFk > 0 ) {
                psInsert.setLong(1, monFk );
                psInsert.setString(2, Utils.clean("nsName", rLine.getValue("nsName"), SMALL ) );
                psInsert.setString(3, Utils.clean("origin", rLine.getValue("origin"), SMALL ) );
                psInsert.setString(4, Utils.clean("apiCat", rLine.getValue("apiCat"), SMALL ) );
                psInsert.setInt(5, rLine.getIntValue("code") );
                psInsert.setString(6, Utils.clean("execStat", rLine.getValue("execStat"), 1 ) );
                psInsert.setInt(7, rLine.getIntValue("execMs") );
                // The execution count is read from the line's totCount value.
                psInsert.setInt(8, rLine.getIntValue("totCount") );

                if( isBatchInsertMode() ) {
                    psInsert.addBatch();
                    // In batch mode, rows pile up until readyToCommitBatch accepts the current
                    // count. A commit is issued only when auto-commit is off.
                    if ( readyToCommitBatch(rowCount) ) {
                        psInsert.executeBatch();
                        if( !getConnection().getAutoCommit() ) {
                            getConnection().commit();
                        }
                    }
                } else {
                    psInsert.executeUpdate();
                    if( !getConnection().getAutoCommit() ) {
                        getConnection().commit();
                    }
                }
            }
        } catch ( final IndigestionException ide) {
            // An IndigestionException from getMonKey is wrapped so that callers see only
            // SQLException.
            throw new SQLException( ide );
        }

        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("serviceStatsLoader", Utils.getMessage("45.20", "serviceStatsLoader", STATS_INSERT_SQL, delta), 1, -1L, delta);
    }

    @Override
    protected long onRowCount() throws SQLException {
        return JdbcUtils.getRowCount(getResource(), getConnection(), ServiceStatisticsIndexer.SERVICE_STATS_ROW_COUNT_SQL);
    }

    @Override
    protected ResourceLine loadResource(final ResultSet rs) throws SQLException {
        return null;
    }

    @Override
    protected void onSave(final IMonitorEvent mEvent) throws SQLException {

        // render additional info values into a delimited string
        if( mEvent instanceof IMonitorEventList ) {
            final List<IMonitorEvent> eventsList = ((IMonitorEventList) mEvent).getEventList();
            if ( eventsList != null && eventsList.size() > 0 ) {
                // For example, two events give "1|10^20^p^m^x|11^21^p^m^y|". Null string values
                // are written as the text null, which the indexer skips, and the indexer reads
                // only the segment after the first |.
                final StringBuilder line = new StringBuilder(String.format("%s|", ServiceStatisticsIndexer.VERSION));
                for( IMonitorEvent evt : eventsList ) {
                    line.append(String.format("%s^%s^%s^%s^%s|", evt.getLongValue("reqSize"), evt.getLongValue("respSize"), evt.getStringValue("pkg"), evt.getStringValue("method"), evt.getStringValue("execPath")));
                }
                mEvent.put("contents", line.toString());
            }
        }

        // The contents value set above rides on the line, but the IS_SERVICE_STATS insert itself
        // has no content column.
        insertRow(new ResourceLine( mEvent ));
    }

    @Override
    protected void onDelete(final Resource<?> resource) throws SQLException {
        monitorLoader.onDelete(resource);
    }


    @Override
    protected void onDelete(final long start, final long end) throws SQLException {
        monitorLoader.onDelete(start, end);
    }


    @Override
    public void close() throws IOException {
        if( monitorLoader != null ) {
            // The owned MonitorLoader is closed before the superclass close runs.
            monitorLoader.close();
        }
        super.close();
    }

    @Override
    public boolean isOpaque() {
        return false;
    }
}
