/*
 * Turns rows of IS_MONITOR joined with IS_SERVER_STATS into Lucene documents, and matched
 * documents back into search results. One of the executeQuery overloads must run first. It opens
 * the statement and keeps the result set in the inherited rs field, and each parseEvent call
 * advances that field by one row. parseEvent maps the row's columns into a ResourceLine keyed by
 * names such as serverId or totMem. indexChunk turns a valid line into a document of stored fields
 * plus the identifier fields cat and path. createSearchResult reads those same stored field names
 * back from a matched document.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.sql.SQLException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public class ServerStatisticsIndexer extends JdbcIndexer {
  
  public static final String STATS_NAME = "IS_SERVER_STATS";

  /**
   * Because of the left join, a serverstats monitor row with no matching stats row still comes
   * back with every s column NULL; parseEvent reads that NULL ID as pk 0 and marks the line
   * invalid. Rows come in TS order, which the out-of-order check in parseEvent relies on, and
   * parseEvent reads the columns by position 1 to 18.
   */
  public static final String SERVER_STATS_SQL = String.format(
    "select s.ID, m.TS, m.SERVER_ID, m.MEMBER_NAME, s.CLUSTER_STATUS, s.TOTAL_MEMORY, "
      + "s.USED_MEMORY, s.TOTAL_DISK, s.USED_DISK, s.SYSTEM_CPU, s.PROCESS_CPU, s.MAX_SESSIONS, s.STATEFUL_SESS, s.STATELESS_SESS, "
      + "s.ACTIVE_THREAD, s.OPEN_FILE_COUNT, s.SYS_LOAD_AVG, m.CONTENT "
      + "from IS_MONITOR m left join IS_SERVER_STATS s on ( s.MONITOR_FK = m.ID ) "
      + "where m.CATEGORY = '%s' order by m.TS", "serverstats");

  /**
   * Same columns and order as SERVER_STATS_SQL, limited to stats IDs in the half-open range (first
   * parameter, second parameter], so consecutive ranges such as (0,500] and (500,1000] never share
   * a row.
   */
  public static final String SERVER_STATS_RANGE_SQL = String.format(
    "select s.ID, m.TS, m.SERVER_ID, m.MEMBER_NAME, s.CLUSTER_STATUS, s.TOTAL_MEMORY, "
      + "s.USED_MEMORY, s.TOTAL_DISK, s.USED_DISK, s.SYSTEM_CPU, s.PROCESS_CPU, s.MAX_SESSIONS, s.STATEFUL_SESS, s.STATELESS_SESS, "
      + "s.ACTIVE_THREAD, s.OPEN_FILE_COUNT, s.SYS_LOAD_AVG, m.CONTENT "
      + "from IS_MONITOR m left join IS_SERVER_STATS s on ( s.MONITOR_FK = m.ID ) "
      + "where ( m.CATEGORY = '%s' and s.ID > ? and s.ID <= ? ) order by m.TS", "serverstats");
  
  public static final String ROW_COUNT_SQL = "select count(*) from IS_SERVER_STATS";
  
  /**
   * Written first in the CONTENT text by ServerStatisticsLoader.onSave and matched by the switch
   * in parseEvent; any other number makes parseEvent log a warning and leave licSess unset.
   */
  public static final int VERSION = 1;

  public ServerStatisticsIndexer(Resource jdbcResource) {
    super(jdbcResource);
  }

  /**
   * Leaves the statement and result set in psQuery and rs for parseEvent to walk. The metric times
   * only the prepare and execute steps, not the later fetching of rows.
   */
  @Override
  protected void executeQuery() throws SQLException {
    long start = System.currentTimeMillis();
    this.psQuery = getConnection().prepareStatement(SERVER_STATS_SQL);
    // The fetch size is only a hint to the driver and is set to the Lucene page size.
    int fetchSize = LuceneManager.instance().getPageSize();
    psQuery.setFetchSize(fetchSize);
    this.rs = psQuery.executeQuery();
    
    long delta = System.currentTimeMillis() - start;
    MBeanUtils.updatePerformanceMetricDelta("serverStatsIndexer", Utils.getMessage("45.20", "serverStatsIndexer", SERVER_STATS_SQL, delta), 1, -1, delta);
  }
  
  /**
   * Same as executeQuery() but bound to the ID range; for example startingPk 100 and endingPk 200
   * select stats IDs 101 through 200.
   */
  @Override
  protected void executeQuery(long startingPk, long endingPk) throws SQLException {
    long start = System.currentTimeMillis();
    this.psQuery = getConnection().prepareStatement(SERVER_STATS_RANGE_SQL);
    int fetchSize = LuceneManager.instance().getPageSize();
    psQuery.setFetchSize(fetchSize);
    psQuery.setLong(1, startingPk);
    psQuery.setLong(2, endingPk);
    this.rs = psQuery.executeQuery();
    
    long delta = System.currentTimeMillis() - start;
    MBeanUtils.updatePerformanceMetricDelta("serverStatsIndexer", Utils.getMessage("45.20", "serverStatsIndexer", SERVER_STATS_RANGE_SQL, delta), 1, -1, delta);
  }
  
  /**
   * Counts rows of IS_SERVER_STATS only, not the monitor rows they join to.
   */
  @Override
  protected long onRowCount() throws SQLException {
    return JdbcUtils.getRowCount(getResource(), getConnection(), ROW_COUNT_SQL);
  }

  /**
   * Builds one document from a line made by parseEvent and returns the running document count. An
   * invalid line returns 0 and nothing is added. A null line raises IllegalStateException. Any
   * failure while building or adding the document is wrapped in IndigestionException with the
   * row's primary key, logged as an error and rethrown.
   */
  @Override
  protected int indexChunk(SearchRange range, final ResourceLine resourceLine, final String textChunk) throws IndigestionException {

    if ( resourceLine == null ) { throw new java.lang.IllegalStateException("resourceLine field is required"); }
    if ( !resourceLine.isValid() ) {
      if ( Utils.isLogLevel(EventType.DEBUG) ) {
        Utils.logInternalEvent(EventType.DEBUG, null, "45.6", new Object[] { resourceLine.getPrimaryKey() });
      }
      return 0;
    }

    try {
      int iVal = 0;
      Document resourceDoc = new Document();
      
      String value = null;

      // The timestamp comes from the range start, not from the line. It is stored twice: as doc
      // values for sorting and as a stored value for retrieval.
      resourceDoc.add(new NumericDocValuesField("ts", range.getStart()));
      resourceDoc.add(new StoredField("ts", range.getStart()));
      resourceDoc.add(new StoredField("storage", getStorageType().name()));
      // offset holds the stats row ID as text, which createSearchResult parses back with
      // Long.parseLong.
      resourceDoc.add(new StoredField("offset", resourceLine.getValue("offset")));
      // The inherited counter gives each document the next sequence number across calls.
      resourceDoc.add(new StoredField("seq", seq.incrementAndGet()));
      

      // serverId is indexed as one untokenized term for exact matching, and also as sorted doc
      // values so results can be sorted by server.
      resourceDoc.add(new StringField("serverId", resourceLine.getValue("serverId"), Field.Store.YES));
      resourceDoc.add(new SortedDocValuesField("serverId", new BytesRef(resourceLine.getValue("serverId"))));


      resourceDoc.add(new StoredField("indexDelta", resourceLine.getValue("indexDelta")));
      
      
      value = resourceLine.getValue("clusterState");
      if ( value != null ) {
        resourceDoc.add(new StoredField("clusterState", value));
      }
      
      // Memory and disk values are kept only when positive. JDBC getInt returns 0 for SQL NULL, so
      // a NULL column and a real zero are both left out of the document.
      iVal = resourceLine.getIntValue("totMem");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("totMem", iVal));
      }
      
      iVal = resourceLine.getIntValue("usedMem");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("usedMem", iVal));
      }
      
      iVal = resourceLine.getIntValue("totDisk");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("totDisk", iVal));
      }
      
      iVal = resourceLine.getIntValue("usedDisk");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("usedDisk", iVal));
      }
      
      iVal = resourceLine.getIntValue("sysCpu");
      if ( iVal >= 0 ) {  // 0 is entirely valid here!
        resourceDoc.add(new StoredField("sysCpu", iVal));
      }
      
      // A NULL CPU column also reads as 0 through getInt, so it is stored as 0 just like a real
      // reading.
      iVal = resourceLine.getIntValue("procCpu");
      if ( iVal >= 0 ) {  // 0 is entirely valid here!
        resourceDoc.add(new StoredField("procCpu", iVal));
      }
      
      iVal = resourceLine.getIntValue("maxSess");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("maxSess", iVal));
      }
      
      iVal = resourceLine.getIntValue("maxSess");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("maxSess", iVal));
      }
      
      iVal = resourceLine.getIntValue("statefulSess");
      if ( iVal >= 0 ) {
        resourceDoc.add(new StoredField("statefulSess", iVal));
      }
      
      iVal = resourceLine.getIntValue("statelessSess");
      if ( iVal >= 0 ) {
        resourceDoc.add(new StoredField("statelessSess", iVal));
      }
      
      // licSess is present only when parseEvent decoded it from the CONTENT text.
      iVal = resourceLine.getIntValue("licSess");
      if ( iVal >= 0 ) {
        resourceDoc.add(new StoredField("licSess", iVal));
      }
      
      // Thread and open-file counts follow the positive-only rule, so zero is not stored.
      iVal = resourceLine.getIntValue("actThread");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("actThread", iVal));
      }
      
      iVal = resourceLine.getIntValue("openFile");
      if ( iVal > 0 ) {
        resourceDoc.add(new StoredField("openFile", iVal));
      }
      
      value = resourceLine.getValue("sysLoadAvg");
      if ( value != null ) {
        resourceDoc.add(new StoredField("sysLoadAvg", value));
      }

      value = resourceLine.getValue("memberName");
      if ( value != null ) {
        resourceDoc.add(new StoredField("memberName", value));
      }

      // Identifier fields.
      resourceDoc.add(new StringField("cat", "serverstats", Field.Store.YES));
      resourceDoc.add(new StringField("path", getResource().getPath(), Field.Store.YES));

      // Once LuceneManager has added the document, the returned count includes it.
      LuceneManager.instance().addDocument(resourceDoc);
      return docCount.incrementAndGet();
    }
    catch ( Exception e ) {
      IndigestionException ie = new IndigestionException("45.41", new Object[] { resourceLine.getPrimaryKey() }, e);
      Utils.logInternalEvent(EventType.ERROR, getResource(), ie);
      throw ie;
    }
  }

  /**
   * Advances the result set by one row and maps that row into a ResourceLine. It returns null when
   * no query has run or the rows are used up, which tells the caller to stop. indexStartTime and
   * text are not read. Any exception from reading the row is rethrown as an unchecked
   * RuntimeException.
   */
  @Override
  public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {
    ResourceLine resourceLine = null;
    if ( this.rs != null ) {
      try {
        if ( this.rs.next() ) {
          long pk = this.rs.getLong(1);
          long ts = this.rs.getLong(2);

          // A timestamp older than the previous line's is only traced; the row is still returned
          // and indexed.
          if ( ts < lastTS ) {
            Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999", new Object[] {
              String.format(
                "Unexpected JDBC event. An older timestamp (%s) received after earlier timestamp (%s). Delta (%s). Resource: {%s} ",
                ts, lastTS, (lastTS - ts), getResource()) });
          }

          boolean valid = true;
          String value = null;
          resourceLine = new ResourceLine(ts);
          resourceLine.setValue("cat", getResourceCategory().getCat());
          // The stats row ID becomes the offset that indexChunk stores and createSearchResult
          // reads back.
          resourceLine.setValue("offset", String.valueOf(pk));
          
          value = this.rs.getString(3);
          resourceLine.setValue("serverId", value);
          resourceLine.setValue("memberName", this.rs.getString(4));
          resourceLine.setValue("clusterState", this.rs.getString(5));
          // getInt gives 0 for SQL NULL, so an unmatched left-join row carries 0 in every numeric
          // field.
          resourceLine.setValue("totMem", String.valueOf(this.rs.getInt(6)));
          resourceLine.setValue("usedMem", String.valueOf(this.rs.getInt(7)));
          resourceLine.setValue("totDisk", String.valueOf(this.rs.getInt(8)));
          resourceLine.setValue("usedDisk", String.valueOf(this.rs.getInt(9)));
          resourceLine.setValue("sysCpu", String.valueOf(this.rs.getInt(10)));
          resourceLine.setValue("procCpu", String.valueOf(this.rs.getInt(11)));
          resourceLine.setValue("maxSess", String.valueOf(this.rs.getInt(12)));
          resourceLine.setValue("statefulSess", String.valueOf(this.rs.getInt(13)));
          resourceLine.setValue("statelessSess", String.valueOf(this.rs.getInt(14)));
          resourceLine.setValue("actThread", String.valueOf(this.rs.getInt(15)));
          resourceLine.setValue("openFile", String.valueOf(this.rs.getInt(16)));
          resourceLine.setValue("sysLoadAvg", this.rs.getString(17));
          
          String line = this.rs.getString(18);
          if ( line != null ) {
            resourceLine.setValue("contents", line);
            try {
              // The CONTENT layout is version|value^|. For example "1|42^|" splits into ["1",
              // "42^"], items[1] splits on ^ into ["42"], and licSess becomes 42. Only items[1],
              // the first event's entry, is read. Text without a | gives a single item and is
              // ignored.
              String[] items = line.split("\\|");
              if ( items != null && items.length > 1 ) {
                String version = items[0];
                
                switch ( Integer.parseInt(version) ) {
                  case 1:
                    String[] data = items[1].split("\\^");
                    if ( data.length > 0 ) {
                      String val = data[0];
                      // onSave writes the literal text null for an event without licSess, as in
                      // "1|null^|"; that value is skipped, so licSess stays unset.
                      if ( !"null".equals(val) ) {
                        resourceLine.setValue("licSess", val);
                      }
                    }
                    break;
                  default:
                    throw new IllegalStateException(
                      String.format("'%s' is an unsupported version format for '%s' resource's CLOB data.",
                        version, getResource().getPath()));
                }
              }
            }
            catch ( Exception e ) {
              // A bad version or a non-numeric version costs only the licSess field. The failure
              // is logged as a warning, a MonitorException is dropped without logging, and the row
              // carries on.
              if ( !( e instanceof MonitorException ) ) {
                IndigestionException ide = new IndigestionException("45.57", new Object[] { getResource().getPath(),
                  line, e.getClass().getName(), e.getMessage() }, e);
                Utils.logInternalEvent(EventType.WARN, getResource(), ide);
              }
            }
          }

          // A zero timestamp or a zero stats ID (the NULL s.ID of an unmatched left join) marks
          // the line invalid, so indexChunk skips it.
          if ( ts == 0 || pk == 0 ) {
            valid = false;
          }

          resourceLine.setValid(valid);

          // The level check means the component listing is built only when TRACE logging is on.
          if ( Utils.isLogLevel(EventType.TRACE) ) {
            StringBuilder msg = new StringBuilder();
            msg.append("Fetched ServerStats data from database:");
            for ( Object key : resourceLine.getComponents().keySet() ) {
              msg.append(key + ": " + resourceLine.getComponents().get(key) + ", ");
            }
            Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { msg });
          }
        }
      }
      catch ( Exception e ) {
        throw new RuntimeException(String.format("Exception parsing event. %s", e.getMessage()), e);
      }
    }

    return resourceLine;
  }

  /**
   * Rebuilds a SearchResult from the stored field names that indexChunk writes. Numeric header
   * values are parsed from stored text and stay 0 when a field is absent. chunkSize and preview
   * stay 0 and null because a database row has no text chunk. A stored value that is not a number
   * makes the parse throw NumberFormatException.
   */
  @Override
  public SearchResult createSearchResult(long ts, String path, Document doc) {
    SearchResult result = null;
    long offset = 0;
    int chunkSize = 0;
    String preview = null;
    
    int seq = 0;
    long indexDelta = 0;
    
    IndexableField iVal = doc.getField("offset");
    if ( iVal != null && iVal.stringValue() != null ) {
      offset = Long.parseLong(iVal.stringValue());
    }

    int lineCount = 0;
    iVal = doc.getField("totCount");
    if ( iVal != null && iVal.stringValue() != null ) {
      lineCount = Integer.parseInt(iVal.stringValue());
    }
    int lineNumber = 0;
    iVal = doc.getField("lineNo");
    if ( iVal != null && iVal.stringValue() != null ) {
      lineNumber = Integer.parseInt(iVal.stringValue());
    }


    iVal = doc.getField("seq");
    if ( iVal != null && iVal.stringValue() != null ) {
      seq = Integer.parseInt(iVal.stringValue());
    }
    
    iVal = doc.getField("indexDelta");
    if ( iVal != null && iVal.stringValue() != null ) {
      indexDelta = Long.parseLong(iVal.stringValue());
    }
    
    result = new SearchResult(getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta);

    // cat and storage are fixed values here, not read from the document.
    result.getStoredProps().put("cat", "serverstats");
    result.getStoredProps().put("storage", StorageType.JDBC.name());
    
    // Each stat is copied as a string only when the document holds it. Fields that indexChunk left
    // out, such as a zero totMem, are absent from the stored properties rather than set to 0.
    String[] fields = { "serverId", "memberName", "clusterState", "totMem", "usedMem", "totDisk", "usedDisk",
      "sysCpu", "procCpu", "maxSess", "statefulSess", "statelessSess", "licSess", "actThread", "openFile", "sysLoadAvg" };
    
    for (String field : fields) {
      iVal = doc.getField(field);
      if ( iVal != null && iVal.stringValue() != null ) {
        result.getStoredProps().put(field, iVal.stringValue());
      }
    }
    
    return result;
  }

  @Override
  public boolean isOpaque() {
    // JDBC objects are opaque to Digest
    return true;
  }

}
