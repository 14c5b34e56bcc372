/*
 * Turns IS_MONITOR rows of one category into Lucene documents holding JVM statistics, and turns
 * those documents back into search results. executeQuery must run first: it opens the result set
 * in the shared rs field, and parseEvent returns null while rs is unset. Each parseEvent call then
 * moves rs forward one row and builds a ResourceLine, decoding the CONTENT text into named
 * metrics. indexChunk writes each valid line as a document, and createSearchResult reads the
 * stored fields back. METRIC_FIELD_NAMES sets the position of each metric inside CONTENT, so
 * JvmStatisticsLoader.onSave and this parser must keep the same order.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.Constants;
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

public class JvmStatisticsIndexer extends JdbcIndexer {
    /**
     * Only CONTENT whose leading version item parses to this value is decoded. It is also a case
     * label in parseEvent, so it must stay a compile-time constant.
     */
    public static final int VERSION = 1; // the version of the jvmstats data being read
    /**
     * Order matters: the i-th secondary-delimited item of CONTENT is stored under the i-th name.
     * JvmStatisticsLoader.onSave writes values in this same order, with 31 slots per event.
     */
    public static final String[] METRIC_FIELD_NAMES = { "name", "type", "poolMemInit", "poolMemCommitted", "poolMemUsed", "poolMemMax", "gcLastInfo", "gcCollCount", "gcCollMillis", "heapUsed", "nonHeapUsed", "poolType", "classLoaded", "classUnloaded", "classTotal", "bpCount", "bpTotCap", "bpUsed", "sDead", "sNew", "sRun", "sBlocked", "sTimedWait", "sWait", "tBlockedCount", "tWaitedCount", "tNativeCount", "tSuspendCount", "tBlockedTime", "tWaitedTime", "pendingFinal" };
    public static final String JVM_DETAILS_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where CATEGORY = ? order by TS";
    /**
     * The ID bounds are half-open, so ranges such as (0,500] and (500,1000] never read a row
     * twice. Rows still come back in TS order, not ID order.
     */
    public static final String JVM_DETAILS_RANGE_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where ( CATEGORY = ? and ID > ? and ID <= ? ) order by TS";
    public static final String JVM_ROW_COUNT_SQL = "select count(*) from IS_MONITOR where CATEGORY=?";
    public static final String JVM_STATS_NAME = "IS_JVM_STATS";

    /**
     * Construct an indexer associated with a particular category folder.
     * 
     */
    public JvmStatisticsIndexer(Resource jdbcResource) {
        super(jdbcResource);
    }

    /**
     * Replaces psQuery and rs with a query over the whole category, using the Lucene page size as
     * the fetch size hint. The timed span covers prepare and execute only, not fetching rows, and
     * is reported as one performance sample.
     */
    @Override
    protected void executeQuery() throws SQLException {
        long start = System.currentTimeMillis();
        psQuery = getConnection().prepareStatement(JVM_DETAILS_SQL);
        int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        psQuery.setString(1, getResourceCategory().getCat());
        rs = psQuery.executeQuery();
        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("jvmStatsIndexer", Utils.getMessage("45.20", "jvmStatsIndexer", JVM_DETAILS_SQL, Long.valueOf(delta)), 1, -1L, delta);
    }

    /**
     * Same as executeQuery() but limited to primary keys in (startingPk, endingPk].
     */
    @Override
    protected void executeQuery(long startingPk, long endingPk) throws SQLException {
        long start = System.currentTimeMillis();
        psQuery = getConnection().prepareStatement(JVM_DETAILS_RANGE_SQL);
        int fetchSize = LuceneManager.instance().getPageSize();
        psQuery.setFetchSize(fetchSize);
        psQuery.setString(1, getResourceCategory().getCat());
        psQuery.setLong(2, startingPk);
        psQuery.setLong(3, endingPk);
        rs = psQuery.executeQuery();
        long delta = System.currentTimeMillis() - start;
        MBeanUtils.updatePerformanceMetricDelta("jvmStatsIndexer", Utils.getMessage("45.20", "jvmStatsIndexer", JVM_DETAILS_RANGE_SQL, Long.valueOf(delta)), 1, -1L, delta);
    }

    @Override
    protected long onRowCount() throws SQLException {
        return JdbcUtils.getRowCount(getResource(), getConnection(), JVM_ROW_COUNT_SQL, getResourceCategory().getCat());
    }

    /**
     * Builds one Lucene document per valid line and returns the running document count. An invalid
     * line is logged at DEBUG and returns 0 without touching docCount.
     */
    @Override
    protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk) throws IndigestionException {
        // This check runs before the try block, so a null line surfaces as IllegalStateException
        // rather than being wrapped as IndigestionException.
        if (resourceLine == null)
            throw new IllegalStateException("resourceLine field is required");

        if (!resourceLine.isValid()) {
            if (Utils.isLogLevel(EventType.DEBUG))
                Utils.logInternalEvent(EventType.DEBUG, null, "45.6", new Object[] { resourceLine.getPrimaryKey() });
            return 0;
        }
        try {
            Document resourceDoc = new Document();
            // The document's ts is the range start, not the timestamp the ResourceLine was built
            // with.
            final long ts = range.getStart();
            String value = null;

            // ts goes in twice: as numeric doc values for sorting, and as a stored field so its
            // value can be read back from a hit.
            resourceDoc.add(new NumericDocValuesField("ts", ts));

            resourceDoc.add(new StoredField("ts", ts));
            resourceDoc.add(new StoredField("storage", getStorageType().name()));
            resourceDoc.add(new StoredField("offset", resourceLine.getValue("offset")));
            // seq gives each document an ordinal from a counter that keeps rising across calls on
            // this indexer.
            resourceDoc.add(new StoredField("seq", seq.incrementAndGet()));

            // serverId is indexed as one untokenized term for exact matches. It is added again as
            // sorted doc values so hits can be sorted or grouped by server.
            resourceDoc.add(new StringField("serverId", resourceLine.getValue("serverId"), Field.Store.YES));
            resourceDoc.add(new SortedDocValuesField("serverId", new BytesRef(resourceLine.getValue("serverId"))));
            resourceDoc.add(new StoredField("indexDelta", resourceLine.getValue("indexDelta")));

            // Iterate through and add all fields to our lucene document that are fetched in the resourceLine object
            for (String fieldName : METRIC_FIELD_NAMES) {
                value = resourceLine.getValue(fieldName);
                // Metrics missing from CONTENT, or given there as the text "null", were never set
                // by parseEvent, so they are left out of the document.
                if (value != null) {
                    resourceDoc.add(new StoredField(fieldName, value));
                }
            }

            // We need to store a folder name value in order to be able to run wildcard searches at the category-level.
            resourceDoc.add(new StringField("cat", "jvmstats", Field.Store.YES));
            // path is the resource's path, not the PATH column read from the row.
            resourceDoc.add(new StringField("path", getResource().getPath(), Field.Store.YES));

            // docCount rises only after addDocument returns, so a failed add leaves the count
            // unchanged.
            LuceneManager.instance().addDocument(resourceDoc);
            return docCount.incrementAndGet();
        } catch (Exception e) {
            // Any failure while building or adding the document is logged against the resource and
            // rethrown, carrying the line's primary key.
            IndigestionException ie = new IndigestionException("45.41", new Object[] { resourceLine.getPrimaryKey() }, e);
            Utils.logInternalEvent(EventType.ERROR, getResource(), ie);
            throw ie;
        }
    }

    /**
     * Reads the next row of rs and returns it as a ResourceLine, or null when rs is unset or has
     * no more rows; the text argument is not used. A valid line needs a non-null CATEGORY and
     * non-zero ID and TS. A CONTENT that cannot be decoded only logs a warning and leaves the line
     * valid with fewer metrics.
     */
    @Override
    public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {
        ResourceLine resourceLine = null;

        if (rs != null) {
            try {
                if (rs.next()) {
                    // read from JDBC ResultSet:
                    // ID,TS,SERVER_ID,MEMBER_NAME,CATEGORY,PATH,CONTENT
                    long pk = rs.getLong(1);
                    long ts = rs.getLong(2);
                    // An out-of-order timestamp is only traced; the row is still returned.
                    if (ts < lastTS) {
                        Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999", new Object[] { String.format("Unexpected JDBC event. An older timestamp (%s) received after earlier timestamp (%s). Delta (%s). Resource: {%s} ", ts, lastTS, (lastTS - ts), getResource()) });
                    }
                    resourceLine = new ResourceLine(ts);
                    boolean valid = true;
                    String value = null;

                    String key = "serverId";
                    value = rs.getString(3);
                    resourceLine.setValue(key, value);

                    key = "memberName";
                    value = rs.getString(4);
                    resourceLine.setValue(key, value);

                    key = "offset";
                    // offset holds the row ID as text, which createSearchResult later parses back
                    // into a long.
                    value = String.valueOf(pk);
                    resourceLine.setValue(key, value);

                    key = "indexDelta";
                    value = String.valueOf(System.currentTimeMillis() - indexStartTime); // time elapsed since the indexer started, for debugging
                    resourceLine.setValue(key, value);

                    key = "cat";
                    value = rs.getString(5);
                    if (valid) {
                        valid = (value != null);
                    }
                    resourceLine.setValue(key, value);

                    resourceLine.setValid(valid);
                    // PATH and CONTENT are read only when CATEGORY is present.
                    if (valid) {
                        key = "path";
                        value = rs.getString(6);
                        if (value != null) {
                            resourceLine.setValue(key, value);
                        }

                        String line = rs.getString(7);
                        if (line != null) {
                            resourceLine.setValue("contents", line);

                            try {
                                // Expects a version item followed by the metric payload. A CONTENT
                                // with no primary delimiter yields one item, so it is kept only as
                                // contents and sets no metrics.
                                String items[] = line.split(Constants.DEFAULT_PRIMARY_DELIMITER);
                                if (items != null && items.length > 1) {
                                    String version = items[0]; // only supporting version 1 for now.

                                    // A non-numeric version throws NumberFormatException and an
                                    // unknown one throws IllegalStateException; the catch below
                                    // logs both as warnings.
                                    switch (Integer.parseInt(version)) {
                                        case VERSION:
                                            final String[] data = items[1].split(Constants.DEFAULT_SECONDARY_DELIMITER);
                                            // parse the main index contents from Message
                                            int idx = 0; // keep track what the next entry in the list is
                                            // Example: a payload of "heap1", "null", "64" sets
                                            // name to heap1, skips type and sets poolMemInit to
                                            // 64. The loop stops when data runs out, so later
                                            // metrics stay unset, and items beyond the 31st are
                                            // ignored.
                                            for (final String fieldName : METRIC_FIELD_NAMES) {
                                                if (idx >= data.length) {
                                                    break;
                                                }
                                                final String val = data[idx++];
                                                if (!"null".equals(val)) {
                                                    resourceLine.setValue(fieldName, val);
                                                }
                                            }
                                            break;
                                        default: {
                                            throw new IllegalStateException(String.format("'%s' is an unsupported version format for '%s' resource's CLOB data.", version, getResource().getPath()));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // This could happen if there's a bad or partial CLOB read.
                                if (!(e instanceof MonitorException)) {
                                    // A MonitorException is dropped without logging. Other
                                    // exceptions are logged with the raw line, and parseEvent
                                    // carries on instead of failing the row.
                                    IndigestionException ide = new IndigestionException("45.57", new Object[] { getResource().getPath(), line, e.getClass().getName(), e.getMessage() }, e);
                                    Utils.logInternalEvent(EventType.WARN, getResource(), ide);
                                }
                            }
                        }
                    }
                    // A zero ID or TS makes the line invalid even when CATEGORY was present, and
                    // this is the validity indexChunk sees.
                    if (pk == 0L || ts == 0L) {
                        valid = false;
                    }
                    resourceLine.setValid(valid);
                    // The dump walks every component, so it is built only when TRACE is enabled.
                    if (Utils.isLogLevel(EventType.TRACE)) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Fetched jvmstats data from database:");
                        for (Object k : resourceLine.getComponents().keySet()) {
                            msg.append(k + ": " + resourceLine.getComponents().get(k) + ", ");
                        }
                        Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { msg });
                    }
                }
            } catch (Exception e) {
                // SQL and parsing failures are rethrown as unchecked exceptions with the cause
                // kept.
                throw new RuntimeException(String.format("Exception parsing event. %s", e.getMessage()), e);
            }
        }
        return resourceLine;
    }

    /**
     * Rebuilds a SearchResult from a stored document. Each numeric property defaults to 0 when its
     * field is missing or has no string value, chunkSize stays 0 and preview stays null.
     */
    @Override
    public SearchResult createSearchResult(long ts, String path, Document doc) {
        SearchResult result = null;
        int chunkSize = 0;
        long indexDelta = 0;
        String preview = null;
        int seq = 0;
        int lineNumber = 0;
        int lineCount = 0;
        long offset = 0L;
        IndexableField iOffset = doc.getField("offset");
        if (iOffset != null) {
            if (iOffset.stringValue() != null) {
                offset = Long.parseLong(iOffset.stringValue());
            }
        }
        // indexChunk stores neither totCount nor lineNo, so for its documents lineCount and
        // lineNumber stay 0.
        IndexableField iLineCount = doc.getField("totCount");
        if (iLineCount != null) {
            if (iLineCount.stringValue() != null) {
                lineCount = Integer.parseInt(iLineCount.stringValue());
            }
        }
        IndexableField iLineNo = doc.getField("lineNo");
        if (iLineNo != null) {
            if (iLineNo.stringValue() != null) {
                lineNumber = Integer.parseInt(iLineNo.stringValue());
            }
        }
        IndexableField iSeq = doc.getField("seq");
        if (iSeq != null) {
            if (iSeq.stringValue() != null) {
                seq = Integer.parseInt(iSeq.stringValue());
            }
        }
        IndexableField iIndexDelta = doc.getField("indexDelta");
        if (iIndexDelta != null) {
            if (iIndexDelta.stringValue() != null) {
                indexDelta = Long.parseLong(iIndexDelta.stringValue());
            }
        }

        result = new SearchResult(getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta);

        // cat and storage come from constants, not from the document.
        result.getStoredProps().put("cat", "jvmstats"); // Always make this jvmstats category
        result.getStoredProps().put("storage", StorageType.JDBC.name());
        {
            IndexableField serverId = doc.getField("serverId");
            if (serverId != null) {
                if (serverId.stringValue() != null) {
                    result.getStoredProps().put("serverId", serverId.stringValue());
                }
            }
        }
        // Copies back only the metrics that indexChunk stored.
        for (String fieldName : METRIC_FIELD_NAMES) {
            IndexableField iField = doc.getField(fieldName);
            if (iField != null) {
                if (iField.stringValue() != null) {
                    result.getStoredProps().put(fieldName, iField.stringValue());
                }
            }
        }

        return result;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
