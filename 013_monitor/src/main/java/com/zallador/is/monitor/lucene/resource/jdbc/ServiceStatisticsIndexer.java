/*
 * Turns service statistics rows from the database into Lucene documents, and turns those documents
 * back into search results. An executeQuery variant opens a cursor over IS_MONITOR rows of
 * category servicestats, left-joined to IS_SERVICE_STATS, either over all rows or over a key
 * range. parseEvent then advances that shared result set by one row per call and builds a
 * ResourceLine, including values unpacked from the versioned CONTENT text. indexChunk maps each
 * valid line to a document with stored, searchable and sorted fields and adds it through
 * LuceneManager, and createSearchResult reads the stored fields back. A query must run before
 * parseEvent, which returns null until one has.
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

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public class ServiceStatisticsIndexer extends JdbcIndexer {

    public static final String STATS_NAME = "IS_SERVICE_STATS";

    /**
     * parseEvent reads these columns by position: 1 is the stats key, 2 the timestamp, 3 and 4 the
     * server and member, 5 to 11 the stats values and 12 the CONTENT text. Reordering the select
     * list therefore breaks parsing.
     */
    public static final String SERVICE_STATS_DETAILS_SQL = String.format("select s.ID, m.TS, m.SERVER_ID, m.MEMBER_NAME, s.NAMESPACE, s.ORIGIN, s.API_CATEGORY, s.STATUS_CODE, s.EXEC_STATUS, s.AVG_EXEC_TIME, s.EXEC_COUNT, m.CONTENT from IS_MONITOR m left join IS_SERVICE_STATS s on ( s.MONITOR_FK = m.ID ) where m.CATEGORY = '%s' order by m.TS", "servicestats");
    /**
     * Same columns and order as SERVICE_STATS_DETAILS_SQL, plus two bind parameters for an
     * exclusive lower and an inclusive upper bound on the stats key. For bounds 100 and 200, keys
     * 101 through 200 are returned.
     */
    public static final String SERVICE_STATS_DETAILS_RANGE_SQL = String.format("select s.ID, m.TS, m.SERVER_ID, m.MEMBER_NAME, s.NAMESPACE, s.ORIGIN, s.API_CATEGORY, s.STATUS_CODE, s.EXEC_STATUS, s.AVG_EXEC_TIME, s.EXEC_COUNT, m.CONTENT from IS_MONITOR m left join IS_SERVICE_STATS s on ( s.MONITOR_FK = m.ID ) where ( m.CATEGORY = '%s' and s.ID > ? and s.ID <= ? ) order by m.ts", "servicestats");
    public static final String SERVICE_STATS_ROW_COUNT_SQL = "select count(*) from IS_SERVICE_STATS";
    /**
     * Written by the loader before the first | of the CONTENT text and checked by parseEvent,
     * where only version 1 is accepted.
     */
    public static int VERSION = 1;


    public ServiceStatisticsIndexer(final Resource jdbcResource) {
        super(jdbcResource);
    }


    /**
     * Executes the JDBC query that will retrieve the history of serviceStat entries.
     *
     * @throws SQLException
     */
    @Override
    protected void executeQuery() throws SQLException {
        // The time to prepare and run the query is reported as a performance metric under
        // serviceStatsIndexer.
        long start = System.currentTimeMillis();
        psQuery = getConnection().prepareStatement( SERVICE_STATS_DETAILS_SQL );
        final int fetchSize = LuceneManager.instance().getPageSize();
        // The fetch size follows the Lucene page size, so the driver pulls rows in batches of that
        // size while parseEvent walks the cursor.
        psQuery.setFetchSize(fetchSize);
        rs = psQuery.executeQuery();

        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("serviceStatsIndexer", Utils.getMessage("45.20", "serviceStatsIndexer", SERVICE_STATS_DETAILS_SQL, delta), 1, -1L, delta);
    }


    @Override
    protected void executeQuery(long startingPk, long endingPk) throws SQLException {
        long start = System.currentTimeMillis();
        psQuery = getConnection().prepareStatement(SERVICE_STATS_DETAILS_RANGE_SQL);
        final int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        // The bounds are bound as (startingPk, endingPk], matching the > and <= in the range
        // query.
        psQuery.setLong(1, startingPk );
        psQuery.setLong(2, endingPk  );
        rs = psQuery.executeQuery();
        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("serviceStatsIndexer", Utils.getMessage("45.20", "serviceStatsIndexer", SERVICE_STATS_DETAILS_RANGE_SQL, delta), 1, -1L, delta);
    }


    @Override
    protected long onRowCount() throws SQLException {
        // Counts every IS_SERVICE_STATS row, whatever the category of its monitor row.
        return JdbcUtils.getRowCount(getResource(), getConnection(), SERVICE_STATS_ROW_COUNT_SQL);
    }


    /**
     * Called to index the text found in the event.
     *
     * @param range
     * @param resourceLine
     * @param textChunk
     * @return
     * @throws IndigestionException
     */
    @Override
    protected int indexChunk( final SearchRange range, final ResourceLine resourceLine, String textChunk )
    throws IndigestionException {

        // Invalid lines (no namespace, zero timestamp or zero key, as parseEvent decides) are
        // skipped with a debug event and return 0 without touching docCount. Otherwise the method
        // returns the running document count after this add. Any failure while building or adding
        // is logged at ERROR and rethrown as an IndigestionException carrying the primary key.
        if( resourceLine == null ) {
            throw new IllegalStateException( "resourceLine field is required" );
        }

        if( !resourceLine.isValid() ) {
            if( Utils.isLogLevel(EventType.DEBUG) ) {
                Utils.logInternalEvent(
                        EventType.DEBUG, null, "45.6", new Object[]{ resourceLine.getPrimaryKey() }
                );
            }
            return 0;
        }

        try {
            final Document resourceDoc  = new Document();

            String val, value = null;

            // The range start becomes the document timestamp, held both as a doc value for sorting
            // and as a stored value for retrieval.
            resourceDoc.add( new NumericDocValuesField( "ts", range.getStart() ) );
            resourceDoc.add( new StoredField("ts", range.getStart() ) );
            resourceDoc.add( new StoredField("storage", getStorageType().name() ) );

            resourceDoc.add( new StoredField("offset", resourceLine.getValue("offset") ) );
            // A counter shared across calls gives each document an increasing sequence number.
            resourceDoc.add( new StoredField("seq", seq.incrementAndGet()) );
            resourceDoc.add( new StoredField("indexDelta", resourceLine.getValue("indexDelta")) );

            val = resourceLine.getValue("origin");
            if( val != null ) {
                resourceDoc.add( new StoredField("origin", val));
            }
            val = resourceLine.getValue("apiCat");
            // A missing or empty API category defaults to service, so every document gets an
            // apiCat term and sort value.
            if( StringUtils.isEmpty(val) ) {
                val = "service";
            }
            resourceDoc.add( new StringField("apiCat", val, Field.Store.YES));
            resourceDoc.add( new SortedDocValuesField("apiCat", new BytesRef(val)));

            // execMs, reqSize and respSize go through the Utils converters rather than direct
            // parsing, because reqSize and respSize are set only when the CONTENT text supplied
            // them.
            int iVal = Utils.toIntValue( resourceLine.getValue("execMs") );
            resourceDoc.add( new NumericDocValuesField("execMs", iVal) );
            resourceDoc.add( new StoredField("execMs", iVal) );

            long lVal = Utils.toLongValue( resourceLine.getValue("reqSize") );
            resourceDoc.add( new NumericDocValuesField("reqSize", lVal) );
            resourceDoc.add( new StoredField("reqSize", lVal) );

            lVal = Utils.toLongValue( resourceLine.getValue("respSize") );
            resourceDoc.add( new NumericDocValuesField("respSize", lVal) );
            resourceDoc.add( new StoredField("respSize", lVal) );

            value = resourceLine.getValue("pkg");
            if( value != null ) {
                resourceDoc.add( new StringField("pkg", value, Field.Store.YES) );
                resourceDoc.add( new SortedDocValuesField("pkg", new BytesRef(value)) );
            }

            value = resourceLine.getValue("execPath");
            if( value != null ) {
                resourceDoc.add( new StringField("execPath", value, Field.Store.YES) );
            }

            value = resourceLine.getValue("method");
            if( value != null ) {
                resourceDoc.add( new StringField("method", value, Field.Store.YES) );
                resourceDoc.add( new SortedDocValuesField("method", new BytesRef(value)) );
            }

            // nsName cannot be null here, because parseEvent marks a line invalid without it.
            // serverId and code are indexed the same way without that check.
            resourceDoc.add( new StringField("nsName", resourceLine.getValue("nsName"), Field.Store.YES) );
            resourceDoc.add( new SortedDocValuesField("nsName", new BytesRef(resourceLine.getValue("nsName"))));

            resourceDoc.add( new StringField("serverId", resourceLine.getValue("serverId"), Field.Store.YES) );
            resourceDoc.add( new SortedDocValuesField("serverId", new BytesRef(resourceLine.getValue("serverId"))));

            value = resourceLine.getValue("memberName");
            if( value != null ) {
                resourceDoc.add( new StoredField("memberName", value) );
            }

            // execTot always holds the text of an int written by parseEvent, so a plain
            // Integer.valueOf is used here.
            iVal = Integer.valueOf( resourceLine.getValue("execTot") );
            resourceDoc.add( new NumericDocValuesField("execTot", iVal) );
            resourceDoc.add( new StoredField("execTot", iVal) );

            resourceDoc.add( new StringField("code", resourceLine.getValue("code"), Field.Store.YES) );
            resourceDoc.add( new SortedDocValuesField("code", new BytesRef(resourceLine.getValue("code")))) ;

            String status = resourceLine.getValue("execStat");
            // Execution status is indexed only when non-empty, so execStat queries and sorts see
            // no value for rows without one.
            if( StringUtils.isNotEmpty(status) ) {
                resourceDoc.add( new StringField("execStat", status, Field.Store.YES));
                resourceDoc.add( new SortedDocValuesField("execStat", new BytesRef(status)) );
            }

            // add the payload
            if( StringUtils.isNotEmpty(textChunk) ) {
                // The payload is analysed for full-text search under contents but not stored, so
                // it cannot be read back from the document.
                resourceDoc.add( new TextField("contents", textChunk, Field.Store.NO ) );
            }

            // copy fields from the record
            resourceDoc.add( new StringField("cat",  "servicestats", Field.Store.YES) );
            // The category is fixed as servicestats and the path is taken from the resource, so
            // searches can limit results to this resource.
            resourceDoc.add( new StringField("path", getResource().getPath(), Field.Store.YES) );

            // add this document to the lucene index
            LuceneManager.instance().addDocument(resourceDoc);

            return docCount.incrementAndGet();

        } catch ( final Exception e ) {
            final IndigestionException ie = new IndigestionException( "45.41", new Object[]{ resourceLine.getPrimaryKey() }, e );
            Utils.logInternalEvent(EventType.ERROR, getResource(), ie);
            throw ie;
        }
    }


    /**
     * Parses JDBC entries into ResourceLine objects that can be indexed into Lucene.
     *
     * @param indexStartTime
     * @param lastTS
     * @param text
     * @return
     */
    @Override
    public ResourceLine parseEvent(long indexStartTime, long lastTS, final String text ) {

        // Reads the next row of the open result set, returning null when no query has run or the
        // cursor is exhausted. A line is valid only when it has a namespace and a non-zero
        // timestamp and key. Any failure outside the CONTENT parsing is rethrown as a
        // RuntimeException.
        ResourceLine resourceLine = null;

        // make sure we are in a valid state to proceed
        if( rs != null ) {
            try {
                if( rs.next() ) {

                    long pk = rs.getLong(1);
                    long ts = rs.getLong(2);

                    // An out-of-order row is only traced, not rejected. For example, lastTS 5000
                    // and ts 4800 log a delta of 200, and the row is still parsed.
                    if( ts < lastTS ) {
                        Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999",
                                new Object[]{ String.format("Unexpected JDBC event. An older timestamp (%s) received after earlier timestamp (%s). Delta (%s). Resource: {%s} ",
                                        ts, lastTS, (lastTS-ts), getResource()) }
                        );
                    }

                    // validate the resourceLine
                    boolean valid = true;
                    String value = null;
                    resourceLine = new ResourceLine( ts );
                    resourceLine.setPrimaryKey(pk);

                    resourceLine.setValue("cat", getResourceCategory().getCat() );
                    // The key doubles as the offset, which indexChunk stores and
                    // createSearchResult reads back.
                    resourceLine.setValue("offset", String.valueOf(pk));

                    value = rs.getString(3);  // serverId
                    resourceLine.setValue("serverId", value);
                    resourceLine.setValue("memberName", rs.getString(4)); // memberName

                    value = rs.getString(5); // nsName
                    resourceLine.setValue("nsName", value );
                    if( valid ) {
                        valid = ( value != null );
                    }

                    resourceLine.setValue("origin", rs.getString(6)); // origin
                    resourceLine.setValue("apiCat", rs.getString(7)); // api category
                    // JDBC getInt returns 0 for SQL NULL, so code, execMs and execTot become "0"
                    // when the left join finds no stats row, while the string columns stay null.
                    value = String.valueOf( rs.getInt(8) ); // code
                    resourceLine.setValue("code", value );
                    resourceLine.setValue("execStat", rs.getString(9) ); // status
                    resourceLine.setValue("execMs", String.valueOf( rs.getInt(10) ) ); // execMs
                    resourceLine.setValue("execTot", String.valueOf( rs.getInt(11) ) ); // execTotal

                    // the contents clob holds a version, a | separator and then these values
                    // using the ^ character as a separator
                    // reqSize: value long
                    // respSize: value long
                    // pkg: value string
                    // method: value string
                    // execPath: value string
                    String line = rs.getString(12); // contents
                    if( line != null ) {
                        resourceLine.setValue("contents", line);

                        try {
                            // For example, "1|120^340^pkgA^doIt^/a/b|" splits on | into version 1
                            // and one segment, because split drops the trailing empty piece. That
                            // segment splits on ^ into reqSize 120, respSize 340, pkg, method and
                            // execPath, and only this first segment after the version is read.
                            String[] items = line.split("\\|");
                            if (items != null && items.length > 1 ) {
                                String version = items[0];

                                switch (Integer.parseInt(version)) {
                                    case 1: {
                                        String[] data = items[1].split("\\^");

                                        int idx = 0;
                                        for (String fieldName : new String[]{"reqSize", "respSize", "pkg", "method", "execPath"}) {
                                            // Fewer than five values leave the remaining fields
                                            // unset, and extra values are ignored.
                                            if ( idx >= data.length ) {
                                                break;
                                            }

                                            String val = data[idx++];
                                            // The literal text null, which the loader writes for
                                            // null values, leaves the field unset.
                                            if( !"null".equals(val) ) {
                                                resourceLine.setValue(fieldName, val );
                                            }
                                        }

                                        break;
                                    }
                                    default:
                                        throw new IllegalStateException(String.format("'%s' is an unsupported version format for '%s' resource's CLOB data.",
                                                version, getResource().getPath()));
                                }

                            }
                        } catch (final Exception e1) {
                            // Parse errors, including a non-numeric or unsupported version, are
                            // logged as WARN unless they are MonitorException, which pass
                            // silently. Either way the line keeps whatever fields were set before
                            // the failure.
                            if( !( e1 instanceof MonitorException) ) {
                                IndigestionException ide = new IndigestionException("45.57", new Object[]{ getResource().getPath(), line, e1.getClass().getName(), e1.getMessage() }, e1);
                                Utils.logInternalEvent(EventType.WARN, getResource(), ide);
                            }
                        }
                    }

                    // A zero timestamp or key, as when a monitor row has no stats row and getLong
                    // returns 0, marks the line invalid so that indexChunk skips it.
                    if( ts == 0 || pk == 0 ) {
                        valid = false;
                    }

                    resourceLine.setValid(valid);

                    // The trace message lists every component of the line and is built only when
                    // trace logging is on.
                    if( Utils.isLogLevel(EventType.TRACE) ) {
                        final StringBuilder msg = new StringBuilder();
                        msg.append("Fetched serviceStats data from database:");
                        for (final Object key : resourceLine.getComponents().keySet()) {
                            msg.append(key + ": " + resourceLine.getComponents().get(key) + ", ");
                        }
                        Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[]{ msg });
                    }
                }
            } catch (final Exception e) {
                throw new RuntimeException( String.format("Exception parsing event. %s", e.getMessage()), e);
            }
        }

        return resourceLine;
    }


    @Override
    public SearchResult createSearchResult( long ts, String path, final Document doc ) {

        // Rebuilds a result from the stored document fields. Each numeric property stays 0 when
        // its field is absent or has no string value, and chunkSize and preview stay 0 and null.
        // indexChunk writes no totCount or lineNo, so these stay 0 for its documents.
        SearchResult result = null;
        int chunkSize = 0;
        long indexDelta = 0;

        String preview = null;
        int seq = 0;
        int lineNumber = 0, lineCount = 0;
        long offset = 0;

        IndexableField iOffset = doc.getField("offset");
        if( iOffset != null && iOffset.stringValue() != null ) {
            offset = Long.parseLong( iOffset.stringValue() );
        }

        IndexableField iLineCount= doc.getField("totCount");
        if( iLineCount != null && iLineCount.stringValue() != null ) {
            lineCount = Integer.parseInt( iLineCount.stringValue() );
        }

        IndexableField iLineNo= doc.getField("lineNo");
        if( iLineNo != null && iLineNo.stringValue() != null ) {
            lineNumber = Integer.parseInt( iLineNo.stringValue() );
        }

        IndexableField iSeq = doc.getField("seq");
        if( iSeq != null && iSeq.stringValue() != null ) {
            seq = Integer.parseInt( iSeq.stringValue() );
        }

        IndexableField iIndexDelta = doc.getField("indexDelta");
        if( iIndexDelta != null && iIndexDelta.stringValue() != null ) {
            indexDelta = Long.parseLong(iIndexDelta.stringValue());
        }

        result = new SearchResult( getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta );
        // Category and storage type are set to fixed values, not read from the document.
        result.getStoredProps().put("cat", "servicestats");
        result.getStoredProps().put("storage", StorageType.JDBC.name());

        // String fields
        String[] fields = {"serverId", "memberName", "nsName", "origin", "pkg", "apiCat", "execStat", "code", "method", "execPath"};
        // Only fields that are present with a string value are copied, so absent ones, such as pkg
        // when the CONTENT text lacked it, are left out.
        for( String field : fields ) {
            IndexableField iField = doc.getField(field);
            if ( iField != null && iField.stringValue() != null) {
                result.getStoredProps().put(field, iField.stringValue());
            }
        }

        // numeric fields
        fields = new String[]{"execTot", "execMs", "reqSize", "respSize"};
        for( String field : fields ) {
            IndexableField iField = doc.getField(field);
            // These are copied as Number values from the stored numeric fields, not as text.
            if ( iField != null && iField.numericValue() != null) {
                result.getStoredProps().put(field, iField.numericValue());
            }
        }

        return result;
    }


    @Override
    public boolean isOpaque() {
        return true;
    }
}
