/*
 * Turns server-detail rows from a JDBC store into Lucene documents and turns those documents back
 * into search results. One of the two executeQuery methods must run first: it opens the inherited
 * result set rs, for all rows or for a key range. Each parseEvent call then advances that cursor
 * by one row and builds a ResourceLine, decoding the versioned CONTENT column into hardware and OS
 * fields. indexChunk writes each valid line as a document through LuceneManager, and
 * createSearchResult maps the stored fields of such a document back into a SearchResult.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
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

public class ServerDetailsIndexer extends JdbcIndexer {
	public ServerDetailsIndexer(Resource jdbcResource) {
		super(jdbcResource);
	}
	public final static String DETAILS_NAME = "IS_SERVER_DETAILS";

	/**
	 * Leading token of the CONTENT string written by the loader; parseEvent decodes only version
	 * 1.
	 */
	public static int VERSION = 1;

	/**
	 * The left join returns monitor rows that have no detail row, with all s columns null; getLong
	 * then reads s.ID as 0, and parseEvent marks that line invalid. The category is formatted into
	 * the text once, so no parameter is bound for it, and rows come in ascending TS order.
	 */
	public static final String SERVER_DETAILS_SQL = String.format(
		"select s.ID, m.TS, m.SERVER_ID, m.MEMBER_NAME, s.START_TIME, s.SHUTDOWN_TIME, s.UPTIME, s.VERSION, s.PROD_FIX_LEVEL, s.NUM_OF_CORE, s.OS_VERSION, m.CONTENT"	// columns 1 - 12
			+ " from IS_MONITOR m left join IS_SERVER_DETAILS s on ( s.MONITOR_FK = m.ID ) where m.CATEGORY = '%s'" 
			+ " order by m.TS", "serverdetails"
		);
	/**
	 * The s.ID bounds are exclusive below and inclusive above: bounds 100 and 200 select IDs 101
	 * to 200. A monitor row without a detail row has a null s.ID, which fails both comparisons, so
	 * the range query never returns it.
	 */
	public static final String SERVER_DETAILS_RANGE_SQL =  String.format(
			"select s.ID, m.TS, m.SERVER_ID, m.MEMBER_NAME, s.START_TIME, s.SHUTDOWN_TIME, s.UPTIME, s.VERSION, s.PROD_FIX_LEVEL, s.NUM_OF_CORE, s.OS_VERSION, m.CONTENT"	// columns 1 - 12
				+ " from IS_MONITOR m left join IS_SERVER_DETAILS s on ( s.MONITOR_FK = m.ID ) where ( m.CATEGORY = '%s' and s.ID > ? and s.ID <= ? )" 
				+ " order by m.TS", "serverdetails"
			);
	/**
	 * Counts only detail rows, not IS_MONITOR rows.
	 */
	public static final String ROW_COUNT_SQL = "select count(*) from " + DETAILS_NAME;
	
	@Override
	protected void executeQuery() throws SQLException {
		long start = System.currentTimeMillis();
		// psQuery and rs are inherited and replaced on each call; the fetch size asks the driver
		// to fetch one page of rows per round trip.
		this.psQuery = getConnection().prepareStatement(SERVER_DETAILS_SQL);		
		int fetchSize = LuceneManager.instance().getPageSize();
		this.psQuery.setFetchSize( fetchSize );
		this.rs = this.psQuery.executeQuery();
		// The measured time covers preparing and executing the statement, not the later row-by-row
		// reads in parseEvent.
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("serverDetailsIndexer", Utils.getMessage("45.20", "serverDetailsIndexer", SERVER_DETAILS_SQL, delta), 1, -1L, delta );
	}
	
	@Override
	protected void executeQuery(long startingPk, long endingPk) throws SQLException {
		long start = System.currentTimeMillis();
		this.psQuery = getConnection().prepareStatement(SERVER_DETAILS_RANGE_SQL);		
		int fetchSize = LuceneManager.instance().getPageSize();
		this.psQuery.setFetchSize( fetchSize );
		// Bind order matches the placeholders: the exclusive lower bound first, the inclusive
		// upper bound second.
		psQuery.setLong(1, startingPk);
		psQuery.setLong(2, endingPk);
		this.rs = this.psQuery.executeQuery();
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("serverDetailsIndexer", Utils.getMessage("45.20", "serverDetailsIndexer", SERVER_DETAILS_RANGE_SQL, delta), 1, -1L, delta );
	}

	@Override
	protected long onRowCount() throws SQLException {
		return JdbcUtils.getRowCount( getResource(), getConnection(), ROW_COUNT_SQL );
	}
	
	@Override
	protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk ) throws IndigestionException {
		if (resourceLine == null ) {
			throw new IllegalStateException("resourceLine field is required");
		}

		// Lines marked invalid by parseEvent (key or timestamp 0) are skipped, return 0 and leave
		// docCount unchanged.
		if (!resourceLine.isValid()) {
			if ( Utils.isLogLevel( EventType.DEBUG ) )
				Utils.logInternalEvent(EventType.DEBUG, null, "45.6", new Object[] { resourceLine.getPrimaryKey() } );
			return 0;
		}
		
		try {
			Document resourceDoc = new Document();
			String  value = null;
			long lVal;
			int iVal;
			
			// The timestamp comes from the range start, not from the line, and is added twice: as
			// doc values for sorting and range queries, and as a stored field for retrieval.
			resourceDoc.add(new NumericDocValuesField( "ts", range.getStart() ) );
			resourceDoc.add( new StoredField( "ts", range.getStart() ) );
			resourceDoc.add( new StoredField( "storage", getStorageType().name() ) );
			resourceDoc.add( new StoredField( "offset", resourceLine.getValue("offset") ) );
			// The shared counter gives each document a rising sequence number in the order it was
			// added.
			resourceDoc.add( new StoredField( "seq", seq.incrementAndGet() ) );
			resourceDoc.add( new StoredField( "indexDelta", resourceLine.getValue("indexDelta") ) );

			// A null or non-numeric coreCount throws here, and the catch below reports it. Lines
			// from parseEvent always hold a number, "0" when the column is SQL null.
			iVal = Integer.valueOf( resourceLine.getValue("coreCount" ) );
			resourceDoc.add( new StoredField( "coreCount", iVal ) );
			value = resourceLine.getValue("uptime" );
			if ( value != null ) 
				resourceDoc.add( new StoredField( "uptime", value ) );
			value = resourceLine.getValue("osVer" );
			if ( value != null ) 
				resourceDoc.add( new StoredField( "osVer", value ) );
			
			// Start and Stop are stored only when set
			lVal = resourceLine.getLongValue( "start" );
			if ( lVal > 0 )
				resourceDoc.add( new StoredField( "start", lVal ) );
			lVal = resourceLine.getLongValue( "stop" );
			if ( lVal > 0 )
				resourceDoc.add( new StoredField( "stop", lVal ) );

			value = resourceLine.getValue( "fixCoreVer" );
			if ( value != null )
				resourceDoc.add( new StoredField( "fixCoreVer", value ) );
			value = resourceLine.getValue( "isProdVer" );
			if ( value != null )
				resourceDoc.add( new StoredField( "isProdVer", value ) );

			// ServerId
			resourceDoc.add( new StringField( "serverId", resourceLine.getValue( "serverId" ), Field.Store.YES ) );
			resourceDoc.add( new SortedDocValuesField("serverId", new BytesRef(resourceLine.getValue( "serverId" ))));
			// MemberName
			value = resourceLine.getValue( "memberName" );
			if ( value != null )
				resourceDoc.add( new StoredField( "memberName", value ) );
			
			// Same six names, in the same order, as the CONTENT decoder in parseEvent; a value
			// absent from the line, or written as the literal "null", is left out of the document.
			String[] customFields = {"hdwArch", "osRel", "hdwCpuType", "osServPack", "hdwTotMem", "osName"};
			for ( String fieldName : customFields ) {
				value = resourceLine.getValue( fieldName );
				if ( value != null ) {
					resourceDoc.add( new StoredField( fieldName, value ) );
				}
			}
			
			// Default fields
			resourceDoc.add( new StringField( "cat", ResourceCategory.SERVER_DETAILS.getCat(), Field.Store.YES ) );
			resourceDoc.add( new StringField( "path", getResource().getPath(), Field.Store.YES ) );
			
			// The return value is the running total of documents this indexer has added, not a
			// count for this call.
			LuceneManager.instance().addDocument( resourceDoc );
			return docCount.incrementAndGet();
		} catch ( Exception e ) {
			// Any failure is wrapped with the line's primary key, logged as an error and rethrown,
			// so the caller sees it.
			IndigestionException ie = new  IndigestionException("45.41", new Object[] { resourceLine.getPrimaryKey() }, e);
			Utils.logInternalEvent(EventType.ERROR, this.getResource(), ie );
			throw ie;
		}
	}

	/**
	 * Returns null when no query has run or the cursor is exhausted, so callers loop until null;
	 * any SQL error becomes a RuntimeException.
	 */
	@Override
	public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {

		ResourceLine resourceLine = null;
		if (this.rs != null ) {
			try {
				if (this.rs.next()) {
					long pk = rs.getLong(1);
					long ts = rs.getLong(2);
					// An out-of-order timestamp is only traced; the row is still processed.
					if (ts < lastTS) {
						Utils.logInternalEvent(EventType.TRACE, this.getResource(), "45.9999",
								new Object[] { String.format("Unexpected JDBC event. An older timestamp (%s) received after earlier timestamp (%s). Delta (%s). Resource: {%s}. ", ts, lastTS, (lastTS - ts), this.getResource()) } );
					}
					boolean valid = true;
					String value = null;
					resourceLine = new ResourceLine(ts);
					resourceLine.setValue("cat", this.getResourceCategory().getCat());
					// The detail table key is kept as a string; createSearchResult parses it back
					// from the stored offset field.
					resourceLine.setValue("offset", String.valueOf(pk)); 
					value = rs.getString( 3 ); 
					resourceLine.setValue("serverId", value);
						
					resourceLine.setValue("memberName", rs.getString( 4 ) ); 
					// getLong and getInt turn SQL null into 0, so start, stop and coreCount hold
					// "0" when the detail row or column is missing.
					resourceLine.setValue("start", String.valueOf(rs.getLong( 5 ))); // IS_SERVER_DETAILS	
					resourceLine.setValue("stop", String.valueOf(rs.getLong( 6 ))); // IS_SERVER_DETAILS	
					resourceLine.setValue("uptime", rs.getString( 7 ) ); // IS_SERVER_DETAILS	
					resourceLine.setValue("isProdVer", rs.getString( 8 ) ); // IS_SERVER_DETAILS	
					resourceLine.setValue("fixCoreVer", rs.getString( 9 ) ); // IS_SERVER_DETAILS	
					resourceLine.setValue("coreCount", String.valueOf( rs.getInt( 10 )) ); // IS_SERVER_DETAILS
					resourceLine.setValue("osVer", rs.getString( 11 )); // IS_SERVER_DETAILS
					
					String line = rs.getString( 12 ); 
					if ( line != null ) {
						resourceLine.setValue( "contents",  line );
						try {
							// CONTENT reads as version|f1^f2^f3^f4^f5^f6|. For
							// "1|x86^10^i7^SP1^16GB^Linux|" the split gives ["1",
							// "x86^10^i7^SP1^16GB^Linux"], since split drops the trailing empty
							// string, and the six values go to the fields in order. Only items[1]
							// is decoded, so later segments written for further events are
							// ignored.
							String items[] = line.split("\\|");
							// Text without a '|' gives a single item and is left undecoded.
							if ( items != null && items.length > 1 ) {
								String version = items[0];
								switch ( Integer.parseInt( version ) ) {
								case 1:
									// hdwArch^osRel^hdwCpuType^osServPack^hdwTotMem^osName|
									String[] data = items[1].split("\\^");
									int idx = 0;
									String fields[] = {"hdwArch", "osRel", "hdwCpuType", "osServPack", "hdwTotMem", "osName"};
									for( String fieldName : fields) {
										// A shorter list fills only the first fields; the rest
										// stay unset.
										if ( idx >= data.length ) { break; }
										String val = data[idx++];
										if ( !"null".equals( val ) )
											resourceLine.setValue( fieldName, val );
									}
									break;
								default:
									throw new IllegalStateException(String.format("'%s' is an unsupported version format for '%s' resource's CLOB data.", version, this.getResource().getPath() ) );
								}
							}
						} catch ( Exception e ) {
							// A decoding failure, including an unsupported version, is only logged
							// as a warning; the line keeps its database columns and can still be
							// valid.
							IndigestionException ide = new IndigestionException("45.57", new Object[] {getResource().getPath(), line, e.getClass().getName(), e.getMessage() }, e);
							Utils.logInternalEvent(EventType.WARN, this.getResource(),  ide );
						}
					}

					// pk is 0 when the left join found no detail row; such a line is returned but
					// indexChunk skips it.
					if ( pk == 0 || ts == 0 )
						valid = false;
					resourceLine.setValid( valid );
					if ( Utils.isLogLevel( EventType.TRACE ) ) {
						StringBuilder msg = new StringBuilder();
						msg.append( "Fetched serverDetails data from database:");
						for ( Object key : resourceLine.getComponents().keySet() ) {
							msg.append( key + ": " + resourceLine.getComponents().get( key ) + ", ");
						}
						Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { msg } );					
					}
				}
			} catch (Exception e) {
				throw new RuntimeException( String.format("Exception parsing event. %s", e.getMessage() ), e);
			}
		}
		return resourceLine;

	}

	/**
	 * chunkSize and preview stay 0 and null. indexChunk never writes totCount or lineNo, so for
	 * its documents the line number and count stay 0.
	 */
	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc) {
		SearchResult result = null;

		int chunkSize = 0;
		long indexDelta = 0L;
		String preview = null;
		int seq = 0;

		int lineNumber = 0;
		int lineCount = 0;
		long offset = 0;
		// A stored value that is not numeric makes parseLong or parseInt throw, and nothing here
		// catches it.
		IndexableField iOffset = doc.getField( "offset" );
		if ( iOffset != null && iOffset.stringValue() != null )
			offset = Long.parseLong( iOffset.stringValue() );
		IndexableField iLineCount = doc.getField( "totCount" );
		if ( iLineCount != null && iLineCount.stringValue() != null )
			lineCount = Integer.parseInt( iLineCount.stringValue() );
		IndexableField iLineNo = doc.getField( "lineNo" );
		if ( iLineNo != null && iLineNo.stringValue() != null )
			lineNumber = Integer.parseInt( iLineNo.stringValue() );
		
		IndexableField iSeq = doc.getField( "seq" );
		if ( iSeq != null && iSeq.stringValue() != null )
			seq = Integer.parseInt( iSeq.stringValue() );
				
		IndexableField iIndexDelta = doc.getField( "indexDelta" );
		if ( iIndexDelta != null && iIndexDelta.stringValue() != null )
			indexDelta = Long.parseLong( iIndexDelta.stringValue() );
		
		result = new SearchResult( getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta );
		// cat and storage are fixed constants, not read from the document.
		result.getStoredProps().put( "cat", "serverdetails" );
		result.getStoredProps().put( "storage", StorageType.JDBC.name() );

		// Server detail fields
		String fields[] = {"serverId", "memberName", "start", "stop", "uptime", 
				"fixCoreVer", "isProdVer", "coreCount", "osVer", "hdwArch", "osRel", "hdwCpuType", "osServPack", "hdwTotMem", "osName"};
		// Only fields present in the document are copied, so optional ones such as stop or
		// memberName may be missing from the stored properties.
		for ( String field : fields ) {
			IndexableField iField = doc.getField( field );
			if ( iField != null && iField.stringValue() != null )
				result.getStoredProps().put( field, iField.stringValue() );
		}
		
		return result;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
	

}
