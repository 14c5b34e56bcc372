package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.BaseIndexer;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.util.BytesRef;

public abstract class JdbcIndexer extends BaseIndexer<DataSource> {

	protected ResultSet rs = null;
	protected PreparedStatement psQuery = null;
	protected Connection conn = null;

    /**
     * Indexer for JDBCBasedResources
     * 
     * @param resource
     */
    public JdbcIndexer(Resource resource) {
	super(resource);
	// Rejecting other resource types here means the JdbcResource casts in onIngestResource cannot
	// fail.
	if (!(resource instanceof JdbcResource))
	    throw new IllegalArgumentException(
		    "Resource must be of type 'JdbcResource' to use the JdbcIndexer.");
    }

	/**
	 * Specific jdbc indexer override
	 *
	 * @return
	 */
	@Override
	public StorageType getStorageType() {
		return (StorageType.JDBC);
	}

	/**
	 * Convenience method for retrieving a connection
	 *
	 * @return
	 * @throws SQLException
	 */
	protected Connection getConnection()
			throws SQLException {
		// One connection is cached per indexer and reused until close() releases it.
		if (conn == null) {
			// The counter is raised before the attempt and lowered in finally if no connection
			// came back. This keeps it balanced whether getConnection throws or returns null.
			JdbcUtils.incrementConnectionCount();
			try {
				conn = getResource().getNativeResource().getConnection();
			} finally {
				if (conn == null)
					JdbcUtils.decrementConnectionCount();
			}
		}
		return (conn);
	}

    /**
     * Executes the query against a database and prepare internal result itterator.
     * 
     * @exception SQLException
     */
    protected abstract void executeQuery() throws SQLException;

    /**
     * Executes the query against a database with argument being the start/stop
     * primary key to be searched and prepare internal result itterator.
     * 
     * @param startPk
     * @param endPk
     * @exception SQLException
     */
    protected abstract void executeQuery(long startPk, long endPk)
	    throws SQLException;

    /**
     * Executes the row count query against a database and returns the number of rows.
     * 
     * @exception SQLException
     */
    protected abstract long onRowCount() throws SQLException;

    /**
     * Executes the row count query against a database and returns the number of rows.
     * 
     * @return long
     */
    public final long getRowCount() throws SQLException {
		long rowCount = 0L;
		SQLException sqlE = null;
		try {
			rowCount = onRowCount();
		} catch (SQLException e) {
			sqlE = e;
			Utils.logInternalEvent(EventType.WARN, getResource(), e);
			if (JdbcUtils.closeISConnectionHelper(conn) == true) {
				conn = null;
				JdbcUtils.decrementConnectionCount();
			}
		} finally {
			try {
				close();
			} catch (Exception e2) {
				Utils.logInternalEvent(EventType.TRACE, getResource(), e2);
			}
		}
		// Need to throw exception outside of the catch to ensure consistent close execution
		if (sqlE != null) {
			throw sqlE;
		} else {
			return (rowCount);
		}
	}

    /**
     * This method is invoked to actually ingest a resource and write the data to our
     * Lucene index. The resource being indexed is returned from a call to getResource
     * 
     * @exception MonitorException
     */
    @Override
    protected void onIngestResource() throws Exception {
	Resource theResource = getResource();
	// This is captured before the scan, so the metadata document is stamped with the start of
	// ingestion, not its end.
	long metadataTs = System.currentTimeMillis();
	if (theResource == null) {
	    return;
	}
	// initialize our metadata stats
	long begin = 0L;
	long end = 0L;
	long start = -1L;

	int lineCount = 0;
	int lineNo = 0;
	JdbcResource jdbcResource = (JdbcResource) theResource;
	try {
	    // Indicate to the world that we are currently indexing
	    theResource.setState(Resource.State.indexing);
	    int rangeCount = 0;
	    long startTime = System.currentTimeMillis();
	    long pk = 0L;
	    long ts = 0L;
	    long last = 0L;
	    long first = Long.MAX_VALUE;
	    if (theResource instanceof JdbcRangeQueryResource) {
		JdbcRangeQueryResource rangeQuery = (JdbcRangeQueryResource) theResource;
		// A starting key below 1 means no earlier range is known, so the whole query runs instead
		// of a key-range query.
		if (rangeQuery.getStartingPk() < 1L) {
		    executeQuery();
		} else {
		    executeQuery(rangeQuery.getStartingPk(),
			    rangeQuery.getEndingPk());
		}
	    } else {
		// Invoke the callback method to execute query
		executeQuery();
	    }
	    StringBuilder pKeys = new StringBuilder();
	    SearchRange chunkRange = null;
	    ResourceLine resourceLine = null;
	    ResourceLine lastLine = null;
	    StringBuilder textChunk = new StringBuilder();
	    Exception lastException = null;
	    // Scan the resource looking for records to index
	    do {
		try {
		    // Read a line from the resource
			resourceLine = null;
			resourceLine = parseEvent(startTime, begin, null);
		    // Check to see if we no longer have a line to process
		    if (resourceLine == null || resourceLine.isValid() == false)
			continue;
		    // Grab the timestamp from the resourceLine
		    ts = resourceLine.getTimestamp();
		    pk = resourceLine.getPrimaryKey();
		    // Skip records without a primary key or timestamp
		    if (pk == 0L || ts == 0L)
			continue;
		    lineNo++;
		    lastLine = resourceLine;
		    // If this is the first time through the loop, then initialize our
		    // metadata stats
		    if (start < 0L) {
			// Establish the timestamp for the first entry
			begin = ts;
			start = ts;
			if (getResourceCategory().shouldAggregateTimestamp())
			    end = begin + getTimeSlice();
		    }
		    // Track the first and last primary keys
		    if (pk < first) {
			first = pk;
		    }
		    if (pk > last) {
			last = pk;
		    }
		    // Check to see if we want to aggregate multiple records into buckets
		    if (getResourceCategory().shouldAggregateTimestamp() == false) {
			// Without aggregation, begin equals end equals ts, so "ts < end" is never true and
			// each keyed record is indexed as its own chunk.
			begin = ts;
			end = ts;
		    }
		    // Now examine the range of the current bucket to see if we
		    // should continue or not
		    boolean chunkContinue = ts < end;
		    if (chunkContinue == true) {
			pKeys.append(ts).append(",");
			lineCount++;
		    }
		    // Ok . . . it's time to do something. Either our time bucket is
		    // full or we have no more data to process. Build a search range
		    // and index the bucket.
		    else {
			// A chunk always counts at least one record
			if (lineCount == 0) {
			    // This is reached without aggregation, where lineCount stays 0 between records.
			    lineCount = 1;
			}
			chunkRange = new SearchRange(begin, end);
			rangeCount++;
			long now = System.currentTimeMillis();
			// Now we can index the chunk
			resourceLine.setValue("totCount",
				String.valueOf(lineCount));
			resourceLine.setValue("lineNo",
				String.valueOf(lineNo));
			resourceLine.setValue("indexDelta",
				String.valueOf(now - startTime));
			resourceLine.setValue("storage",
				StorageType.JDBC.name());
			indexChunk(chunkRange, resourceLine, textChunk.toString());
			// Restore the counters
			if (getResourceCategory().shouldAggregateTimestamp()) {
			    // This aligns the new bucket to a slice boundary. With a time slice of 60000 and
			    // ts 125000, begin is 120000 and end is 180000. The record that crossed the
			    // boundary opens the new bucket, so lineCount restarts at 1.
			    begin = ts - (ts % getTimeSlice());
			    end = begin + getTimeSlice();
			    lineCount = 1;
			} else {
			    begin = ts;
			    end = begin;
			    lineCount = 0;
			}
			// Reset the chunk range
			chunkRange = null;
			if (getResourceCategory().shouldIndexText()) {
			    // And clear the content
			    textChunk = new StringBuilder();
			}
		    }
		}
		// In the event an exception is thrown
		catch (Exception e) {
		    IndigestionException ide = new IndigestionException(
			    "45.35", new Object[] { e.getMessage() }, e);
		    // A MonitorException is kept unwrapped and not logged here. Either way the scan goes
		    // on with the next record unless the read itself failed, and the last failure is
		    // recorded in metadata.
		    if ((e instanceof MonitorException) == false) {
			Utils.logInternalEvent(EventType.WARN, null, ide);
			lastException = ide;
		    } else {
			lastException = e;
		    }
		}
	    } while (resourceLine != null);
	    // Check to see if we had a partial chunk that needs processing
	    if (chunkRange == null && lastLine != null && lineCount > 0) {
		resourceLine = lastLine;
		chunkRange = new SearchRange(begin, end);
		rangeCount++;
		// Now we can index the chunk
		resourceLine.setValue("totCount",
			String.valueOf(lineCount));
		resourceLine.setValue("lineNo",
			String.valueOf(lineNo));
		resourceLine
			.setValue("indexDelta", String
				.valueOf((System.currentTimeMillis() - startTime)));
		indexChunk(chunkRange, resourceLine, textChunk.toString());
	    }
	    // if we did not find any pkeys then reset first / last variables
	    if (first == Long.MAX_VALUE)
		first = 0L;
	    else if (first < Long.MAX_VALUE)
		// Update the startingPk so that we don't reindex the data
		((JdbcResource) theResource).setStartingPk(last);
	    if (last > 0L)
		// Update the endingPk so that we don't reindex the data
		((JdbcResource) theResource).setEndingPk(last);
	    // Now set our search range with the resource metadata
	    searchRange = new SearchRange(start, end);
	    try {
		// If any data was processed or an exception generated, then write metadata
		if (lineNo > 0 || lastException != null) {
		    long now = System.currentTimeMillis();

		    Document metaDoc = new Document();
		    metaDoc.add(new NumericDocValuesField(
			    "ts", metadataTs));
		    metaDoc.add(new StoredField("ts",
			    metadataTs));
		    // A running total of the rows indexed: the stored total of the last run plus this run's.
		    ISearchResult lastMeta = Utils.loadMetadata(theResource);
		    long totalCount = (lastMeta == null ? 0L : lastMeta.getLongValue("totCount")) + lineNo;
		    metaDoc.add(new NumericDocValuesField(
			    "totCount", totalCount));
		    metaDoc.add(new StoredField(
			    "totCount", totalCount));
		    metaDoc.add(new StoredField("rowCount", lineNo));
		    String value = ((JdbcResource) theResource).getHash();
		    if (value != null) {
			metaDoc.add(new StoredField("hash", value));
		    }
		    // Now, add fields for first and last field serial number. JDBC
		    // resources will use this for performing range queries
		    if (lineNo > 0) {
			metaDoc.add(new StoredField("first", String
				.valueOf(first)));
			metaDoc.add(new StoredField("last", String
				.valueOf(last)));
		    }
		    if (lastException != null) {
			metaDoc.add(new StoredField("lastErr", Utils
				.stackTraceToString(lastException)));
		    }
		    metaDoc.add(new StoredField("indexDelta",
			    String.valueOf((now - startTime))));
		    metaDoc.add(new StoredField("storage",
			    StorageType.JDBC.name()));
		    metaDoc.add(new StringField("serverId",
			    LuceneManager.instance().getServerId(), Field.Store.YES));
		    metaDoc.add(new SortedDocValuesField(
			    "serverId", new BytesRef(
				    LuceneManager.instance().getServerId())));
		    metaDoc.add(new StringField("cat",
			    ResourceCategory.METADATA.getCat(), Field.Store.YES));
		    metaDoc.add(new StringField("path",
			    theResource.getPath(), Field.Store.YES));
		    metaDoc.add(new StringField("name",
			    theResource.getName(), Field.Store.YES));
		    metaDoc.add(new StringField("name",
			    theResource.getResourceCategory().getCat(), Field.Store.YES));
		    // Save the metadata document
		    LuceneManager.instance().addDocument(metaDoc);
		}
	    } catch (Exception ioe) {
		IndigestionException ide = new IndigestionException("45.31",
			new Object[] { theResource.getPath() }, ioe);
		if ((ioe instanceof MonitorException) == false) {
		    Utils.logInternalEvent(EventType.FATAL, null, ide);
		}
	    }
	} catch (Exception e) {
	    EventType level = EventType.WARN;
	    // A failure before any record was counted is logged as ERROR; one after partial progress
	    // is logged as WARN.
	    if (lineNo == 0) {
		level = EventType.ERROR;
	    }
	    IndigestionException ide = new IndigestionException("45.36",
		    new Object[] { e.getMessage() }, e);
	    if ((e instanceof MonitorException) == false) {
		Utils.logInternalEvent(level, null, ide);
	    }
	} finally {
	    try {
		// Release the JDBC resources held by this indexer
		close();
	    } catch (Exception rme) {
		Utils.logInternalEvent(EventType.WARN, getResource(), rme);
	    }
	}
	return;
    }

    @Override
    protected void purgeDuplicates() throws SearchException, StorageException {
		// JDBC resources skip the inherited duplicate purge and rely on the stored starting and
		// ending keys instead.
		if (!(getResource() instanceof JdbcResource)) {
			super.purgeDuplicates();
		}
    }

    @Override
    public void close() throws IOException {
		try {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqlE) {
				Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);
			} finally {
				// Each handle is cleared even if closing it failed, so a later close() does not
				// retry it.
				rs = null;
			}
			try {
				if (psQuery != null)
					psQuery.close();
			} catch (SQLException sqlE) {
				Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);
			} finally {
				psQuery = null;
			}
		} finally {
			// The connection is cleared and the counter lowered only when the helper reports that
			// it closed the connection.
			if (JdbcUtils.closeISConnectionHelper(conn) == true) {
				conn = null;
				JdbcUtils.decrementConnectionCount();
			}
		}
	}
}
