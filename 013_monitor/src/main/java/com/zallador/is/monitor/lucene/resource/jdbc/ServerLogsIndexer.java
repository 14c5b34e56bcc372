/*
 * Indexes server log rows from the IS_MONITOR table into Lucene. One of the executeQuery overloads
 * must run first, because it opens the result set that parseEvent then reads one row per call.
 * parseEvent turns each row into a ResourceLine, and indexChunk converts each valid line into a
 * Lucene document and hands it to the shared LuceneManager. The full query, the primary-key-range
 * query and the row count are all filtered to this resource's category, and each query's timing is
 * reported as a performance metric.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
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
import org.apache.lucene.document.TextField;
import org.apache.lucene.util.BytesRef;

public class ServerLogsIndexer extends JdbcIndexer {
	/**
	 * parseEvent reads the columns by position (1 ID, 2 TS, 3 SERVER_ID, 4 MEMBER_NAME, 5
	 * CATEGORY, 6 PATH, 7 CONTENT), so any change to this select list must be matched there.
	 */
	public static final String LOGS_DETAILS_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where CATEGORY = ? order by TS";
	/**
	 * The key range is open below and closed above: startingPk 100 and endingPk 200 select IDs 101
	 * to 200, so consecutive ranges that share an end point never read a row twice.
	 */
	public static final String LOGS_DETAILS_RANGE_SQL = "select ID, TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH, CONTENT from IS_MONITOR where ( CATEGORY = ? and ID > ? and ID <= ? ) order by TS";
	public static final String LOGS_ROW_COUNT_SQL = "select count(*) from IS_MONITOR where CATEGORY=?";
	public static final String LOGS_NAME = String.format("IS_MONITOR(%s)", "serverlog");

	public ServerLogsIndexer(Resource jdbcResource) {
		super(jdbcResource);
	}

	@Override
	protected void executeQuery() throws SQLException {
		// The measured time covers preparing and executing the statement, not reading the rows.
		long start = System.currentTimeMillis();
		psQuery = getConnection().prepareStatement(LOGS_DETAILS_SQL);
		int fetchSize = LuceneManager.instance().getPageSize();
		psQuery.setFetchSize(fetchSize);
		// The single parameter is the category code of the resource being indexed.
		psQuery.setString(1, getResourceCategory().getCat());
		rs = psQuery.executeQuery();
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("logsIndexer",
				Utils.getMessage("45.20", "logsIndexer", LOGS_DETAILS_SQL, delta), 1, -1, delta);
	}

	@Override
	protected void executeQuery(long startingPk, long endingPk) throws SQLException {
		long start = System.currentTimeMillis();
		psQuery = getConnection().prepareStatement(LOGS_DETAILS_RANGE_SQL);
		int fetchSize = LuceneManager.instance().getPageSize();
		// Integer.MIN_VALUE makes drivers such as MySQL's stream the rows
		fetchSize = Integer.MIN_VALUE;
		psQuery.setFetchSize(fetchSize);
		psQuery.setString(1, getResourceCategory().getCat());
		psQuery.setLong(2, startingPk);
		psQuery.setLong(3, endingPk);
		rs = psQuery.executeQuery();
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("logsIndexer",
				Utils.getMessage("45.20", "logsIndexer", LOGS_DETAILS_RANGE_SQL, delta), 1, -1, delta);
	}

	@Override
	protected long onRowCount() throws SQLException {
		return JdbcUtils.getRowCount(getResource(), getConnection(), LOGS_ROW_COUNT_SQL, "serverlog");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk) throws IndigestionException {
		if (resourceLine == null) {
			throw new IllegalStateException("resourceLine field is required");
		}
		// Invalid lines are logged at debug level and skipped, and the method returns 0 instead of
		// the running document count.
		if (!resourceLine.isValid()) {
			if (Utils.isLogLevel(EventType.DEBUG)) {
				Utils.logInternalEvent(EventType.DEBUG, null, "45.6", new Object[] { resourceLine.getPrimaryKey() });
			}
			return 0;
		}
		try {
			Document doc = new Document();
			String value = null;
			// The timestamp comes from the search range start, not from the line's own ts. It is
			// added as doc values for sorting and again as a stored field for retrieval.
			doc.add(new NumericDocValuesField("ts", range.getStart()));
			doc.add(new StoredField("ts", range.getStart()));
			doc.add(new StoredField("storage", getStorageType().name()));
			// offset holds the row's primary key as set by parseEvent.
			doc.add(new StoredField("offset", resourceLine.getValue("offset")));
			// seq gives each document a sequence number from a counter that persists across calls.
			doc.add(new StoredField("seq", seq.incrementAndGet()));

			doc.add(new StoredField("indexDelta", resourceLine.getValue("indexDelta")));
			// serverId is indexed as an exact-match term and also as sorted doc values, so results
			// can be sorted by server.
			doc.add(new StringField("serverId", resourceLine.getValue("serverId"), Field.Store.YES));
			doc.add(new SortedDocValuesField("serverId", new BytesRef(resourceLine.getValue("serverId"))));

			// A null or empty text adds no contents field, so such a document has nothing for
			// full-text search to match.
			if ((textChunk != null) && (textChunk.length() > 0)) {
				doc.add(new TextField("contents", textChunk, Field.Store.NO));
			}
			doc.add(new StringField("cat", getResourceCategory().getCat(), Field.Store.YES));
			doc.add(new StringField("path", getResource().getPath(), Field.Store.YES));
			LuceneManager.instance().addDocument(doc);
			// The return value is the running total of documents added by this indexer, not a
			// count for this call.
			return docCount.incrementAndGet();
		} catch (Exception e) {
			// Any failure is wrapped together with the row's primary key, logged as an error and
			// then rethrown.
			IndigestionException ie = new IndigestionException("45.41", new Object[] { resourceLine.getPrimaryKey() }, e);
			Utils.logInternalEvent(EventType.ERROR, getResource(), ie);
			throw ie;
		}
	}

	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc) {
		return null;
	}

	@Override
	public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {
		ResourceLine resourceLine = null;
		try {
			// Each call consumes one row. Once the result set is exhausted the method returns
			// null, which signals that no rows remain.
			if (rs.next()) {
				long pk = rs.getLong(1);
				long ts = rs.getLong(2);
				// Rows are ordered by TS, so an older timestamp is only traced and the row is
				// still returned.
				if (ts < lastTS) {
					Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999",
							new Object[] { String.format(
									"Unexpected JDBC event. An older timestamp (%s) received after earlier timestamp (%s). Delta (%s). Resource: {%s} ",
									ts, lastTS, (lastTS - ts), getResource()) });
				}
				resourceLine = new ResourceLine(ts);
				boolean valid = true;
				String value = null;
				resourceLine.setValue("serverId", rs.getString(3));
				resourceLine.setValue("memberName", rs.getString(4));
				resourceLine.setValue("offset", String.valueOf(pk));
				// indexDelta is the time in milliseconds since indexing began; for example,
				// indexStartTime 1000 and a current time of 1250 give "250".
				resourceLine.setValue("indexDelta", String.valueOf(System.currentTimeMillis() - indexStartTime));

				value = rs.getString(5);
				if (valid) {
					// A null category marks the line invalid, and in that case path and contents
					// are not read.
					valid = (value != null);
				}
				resourceLine.setValue("cat", value);
				resourceLine.setValid(valid);
				if (valid) {
					String path = rs.getString(6);
					if (path != null) {
						resourceLine.setValue("path", path);
					}
					resourceLine.setValue("contents", rs.getString(7));
				}
				// An ID or TS of 0 also marks the line invalid; for example, ID 0 with TS 5000
				// yields a line that indexChunk skips.
				if ((pk == 0) || (ts == 0)) {
					valid = false;
				}
				resourceLine.setValid(valid);
			}
			return resourceLine;
		} catch (Exception e) {
			// Any failure is rethrown as an unchecked exception that keeps the original as its
			// cause.
			throw new RuntimeException(String.format("Exception parsing event. %s", e.getMessage()), e);
		}
	}

	/**
	 * Indicates whether all of the lines are usually processed in a resource
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}

}
