/*
 * Writes server statistics events into IS_SERVER_STATS and reads them back with the indexer's
 * queries. onSave first encodes the licSess values of an event list into a versioned contents
 * string. insertRow then gets the parent IS_MONITOR key through a MonitorLoader owned by this
 * loader and inserts the stats row that points at it. Deletes go to that MonitorLoader, and close
 * shuts it before the inherited resources.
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

public class ServerStatisticsLoader extends JdbcLoader {

  public static final String SERVER_STATS_INSERT_SQL = "insert into IS_SERVER_STATS ( MONITOR_FK, "
    + "CLUSTER_STATUS, TOTAL_MEMORY, USED_MEMORY, TOTAL_DISK, USED_DISK, SYSTEM_CPU, PROCESS_CPU, "
    + "MAX_SESSIONS, STATEFUL_SESS, STATELESS_SESS, ACTIVE_THREAD, OPEN_FILE_COUNT, SYS_LOAD_AVG) values( ?, ?, ?, ?, "
    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
  
  /**
   * Created in the constructor, this loader supplies MONITOR_FK values, handles deletes and is
   * closed in close.
   */
  private MonitorLoader monitorLoader = null;

  public ServerStatisticsLoader(Resource jdbcResource) {
    super(jdbcResource);
    monitorLoader = new MonitorLoader(jdbcResource);
  }

  /**
   * Reuses the indexer's statement; cat is not bound because the statement already fixes the
   * category.
   */
  @Override
  protected void executeQuery(String cat) throws SQLException {
    this.psQuery = getConnection().prepareStatement(ServerStatisticsIndexer.SERVER_STATS_SQL);
    int fetchSize = LuceneManager.instance().getPageSize();
    psQuery.setFetchSize(fetchSize);
    this.rs = psQuery.executeQuery();
  }

  @Override
  protected void executeQuery(final String cat, final long startingPk, final long endingPk) throws SQLException {
    this.psQuery = getConnection().prepareStatement(ServerStatisticsIndexer.SERVER_STATS_RANGE_SQL);
    int fetchSize = LuceneManager.instance().getPageSize();
    psQuery.setFetchSize(fetchSize);
    // The category is already part of the statement; only the key range is bound.
    psQuery.setLong(1, startingPk);
    psQuery.setLong(2, endingPk);
    this.rs = psQuery.executeQuery();
  }

  @Override
  protected void onLoad(ISearchResult searchResult, int i, long start) throws SQLException {
  }
  
  /**
   * Inserts one stats row for the line, or writes nothing when the monitor key is not positive.
   * The statement is prepared on first use and reused for later rows. In batch mode the row is
   * queued, and the batch runs when readyToCommitBatch accepts the running count. A commit follows
   * only when auto-commit is off. An IndigestionException from the key lookup surfaces as
   * SQLException.
   */
  @Override
  protected void insertRow(ResourceLine rLine) throws SQLException {
    long start = System.currentTimeMillis();

    try {
      // The count is taken before the key lookup, so the count that drives batch commits includes
      // rows that end up skipped.
      int rowCount = this.insertCount.incrementAndGet();
      if ( this.psInsert == null ) {
        this.psInsert = getConnection().prepareStatement(SERVER_STATS_INSERT_SQL);
      }
      // This is the key of the parent IS_MONITOR row, which the indexer's join matches against
      // MONITOR_FK.
      long monFk = monitorLoader.getMonKey(rLine, true);
      if ( monFk > 0 ) {
        // Header data
        psInsert.setLong(1, monFk);
        // The text columns pass through Utils.clean with the SMALL limit before binding.
        psInsert.setString(2, Utils.clean("clusterState", rLine.getValue("clusterState"), SMALL));
        psInsert.setLong(3, rLine.getIntValue("totMem"));
        psInsert.setLong(4, rLine.getIntValue("usedMem"));
        psInsert.setLong(5, rLine.getIntValue("totDisk"));
        psInsert.setLong(6, rLine.getIntValue("usedDisk"));
        psInsert.setInt(7, rLine.getIntValue("sysCpu"));
        psInsert.setInt(8, rLine.getIntValue("procCpu"));
        psInsert.setInt(9, rLine.getIntValue("maxSess"));
        psInsert.setInt(10, rLine.getIntValue("statefulSess"));
        psInsert.setInt(11, rLine.getIntValue("statelessSess"));
        psInsert.setInt(12, rLine.getIntValue("actThread"));
        psInsert.setInt(13, rLine.getIntValue("openFile"));
        psInsert.setString(14, Utils.clean("sysLoadAvg", rLine.getValue("sysLoadAvg"), SMALL));

        // Execute or batch the query
        if ( this.isBatchInsertMode() ) {
          psInsert.addBatch();
          if ( this.readyToCommitBatch(rowCount) ) {
            psInsert.executeBatch();
            if ( !getConnection().getAutoCommit() ) getConnection().commit();
          }
        }
        else {
          psInsert.executeUpdate();
          if ( !getConnection().getAutoCommit() ) getConnection().commit();
        }
      }
    }
    catch ( IndigestionException ide ) {
      throw new SQLException(ide);
    }

    // Log times for performance monitoring and tuning.
    long delta = System.currentTimeMillis() - start;
    MBeanUtils.updatePerformanceMetricDelta("serverStatsLoader", Utils.getMessage("45.20", "serverStatsLoader",
      SERVER_STATS_INSERT_SQL, delta), 1, -1, delta);
  }
  
  @Override
  protected long onRowCount() throws SQLException {
    return JdbcUtils.getRowCount(getResource(), getConnection(), ServerStatisticsIndexer.ROW_COUNT_SQL);
  }

  @Override
  protected ResourceLine loadResource(ResultSet rs) throws SQLException {
    return null;
  }

  /**
   * For an event list, builds the contents text as VERSION followed by one licSess^| entry per
   * event. For example, two events with 42 and 7 give "1|42^|7^|", and an absent value gives null.
   * Any event, whether a list or not, is then inserted as one row.
   */
  @Override
  protected void onSave(IMonitorEvent mEvent) throws SQLException {
    
    if ( mEvent instanceof IMonitorEventList ) {
      List<IMonitorEvent> eventsList = ((IMonitorEventList)mEvent).getEventList();
      
      if ( eventsList != null && eventsList.size() > 0 ) {
        StringBuilder line = new StringBuilder(String.format("%s|", ServerStatisticsIndexer.VERSION));
        for (IMonitorEvent evt: eventsList) {
          line.append(String.format("%s^|", evt.getStringValue("licSess")));
        }
        mEvent.put("contents", line.toString());
      }
    }
    insertRow(new ResourceLine(mEvent));
  }

  @Override
  protected void onDelete(Resource<?> resource) throws SQLException {
    this.monitorLoader.onDelete(resource);
  }

  @Override
  protected void onDelete(long start, long end) throws SQLException {
    this.monitorLoader.onDelete(start, end);
  }

  /**
   * Closes the MonitorLoader before the inherited resources.
   */
  @Override
  public void close() throws IOException {
    if (monitorLoader != null)
      monitorLoader.close();

    super.close();
  }

  @Override
  public boolean isOpaque() {
    return false;
  }
}
