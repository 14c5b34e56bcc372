/*
 * Saves server-detail events into IS_SERVER_DETAILS and reads that table with the indexer's SQL.
 * onSave packs the hardware and OS values of a list event into a versioned CONTENT string, then
 * calls insertRow. insertRow gets the parent IS_MONITOR key from an owned MonitorLoader and
 * inserts a detail row that points to it. Deletes go to the MonitorLoader, and close closes it
 * before the base class.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.MonitorException;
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

public class ServerDetailsLoader extends JdbcLoader{
	/**
	 * Eight placeholders, bound in this order by insertRow.
	 */
	public static final String SERVER_DETAILS_INSERT_SQL = "insert into IS_SERVER_DETAILS ( MONITOR_FK, START_TIME, SHUTDOWN_TIME, UPTIME, VERSION, PROD_FIX_LEVEL, NUM_OF_CORE, OS_VERSION)" 
			+ " values( ?, ?, ?, ?, ?, ?, ?, ? )";
	/**
	 * Created in the constructor and closed in close; it supplies monitor keys and handles
	 * deletes.
	 */
	private MonitorLoader monitorLoader = null;
	
	public ServerDetailsLoader(Resource jdbcResource) {
		super(jdbcResource);
		this.monitorLoader = new MonitorLoader( jdbcResource );
	}
	
	@Override
	protected void executeQuery( String cat ) throws SQLException {
		// cat is not bound: the shared statement already fixes the category in its text.
		this.psQuery = getConnection().prepareStatement(ServerDetailsIndexer.SERVER_DETAILS_SQL);
		int fetchSize = LuceneManager.instance().getPageSize();
		this.psQuery.setFetchSize(fetchSize);
		this.rs = psQuery.executeQuery();
	}
	
	@Override
	protected void executeQuery( String cat, long startingPk, long endingPk) throws SQLException {
		this.psQuery = getConnection().prepareStatement(ServerDetailsIndexer.SERVER_DETAILS_RANGE_SQL);
		int fetchSize = LuceneManager.instance().getPageSize();
		this.psQuery.setFetchSize(fetchSize);
		// the category is already part of the statement; only the key range is bound
		psQuery.setLong(1, startingPk);
		psQuery.setLong(2, endingPk);
		this.rs = psQuery.executeQuery();
	}
	
	@Override
	protected void onLoad(ISearchResult searchResult, int index, long startTime) throws SQLException {
	}
	
	@Override
	protected void insertRow( ResourceLine rLine ) throws SQLException {
		long start = System.currentTimeMillis();
		// The counter rises before the monitor key is checked, so rows that are later skipped
		// still count toward the batch threshold.
		int rowCount = insertCount.incrementAndGet();
		// Prepared once on first use, then reused for every later row.
		if (psInsert == null) {
			psInsert = getConnection().prepareStatement(SERVER_DETAILS_INSERT_SQL);
		}
		try {
			long monFk = this.monitorLoader.getMonKey( rLine, true );
			// A key of 0 or less means no detail row is written, and nothing is logged or thrown.
			if ( monFk > 0 ) {
				psInsert.setLong(1, monFk);
				psInsert.setLong(2, rLine.getLongValue( "start" ) );
				psInsert.setLong(3, rLine.getLongValue( "stop" ) );
				psInsert.setString(4, Utils.clean( "uptime", rLine.getValue( "uptime" ), SMALL) );
				psInsert.setString(5, Utils.clean( "isProdVer", rLine.getValue( "isProdVer" ), SMALL) );
				psInsert.setString(6, Utils.clean( "fixCoreVer", rLine.getValue( "fixCoreVer" ), SMALL) );
				psInsert.setInt(7, rLine.getIntValue( "coreCount" ) );
				psInsert.setString(8, Utils.clean( "osVer", rLine.getValue( "osVer" ), SMALL) );
				// In batch mode, rows pile up until readyToCommitBatch approves the count, then
				// run and commit together. Otherwise each row runs at once; commit is called only
				// when auto-commit is off.
				if ( isBatchInsertMode() ) {
					psInsert.addBatch();
					if ( readyToCommitBatch( rowCount ) ) { 
						psInsert.executeBatch();
						if ( !getConnection().getAutoCommit() )
							getConnection().commit();
					}
				} else {
					psInsert.executeUpdate();
					if ( !getConnection().getAutoCommit() )
						getConnection().commit();
				}
			}
		} catch ( IndigestionException ide ) {
			// Rewrapped so the failure fits the SQLException signature.
			throw new SQLException( ide );
		}
		// Timing is recorded only when the insert path ends without an exception.
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("serverDetailsLoader", Utils.getMessage("45.20", "serverDetailsLoader", SERVER_DETAILS_INSERT_SQL, delta), 1, -1L, delta );
	}

	@Override
	protected long onRowCount() throws SQLException {
		return JdbcUtils.getRowCount( getResource(), getConnection(), ServerDetailsIndexer.ROW_COUNT_SQL );
	}

	@Override
	protected ResourceLine loadResource(ResultSet rs) throws SQLException {
		return null;
	}

	@Override
	protected void  onSave(IMonitorEvent mEvent ) throws SQLException {
		// Two list events give "1|a^b^c^d^e^f|g^h^i^j^k^l|", each value passed through
		// Utils.cleanDataForDelimiters. The indexer decodes only the first segment. A non-list
		// event or an empty list gets no contents but is still inserted.
		if ( mEvent instanceof IMonitorEventList ) {
			List<IMonitorEvent> eventsList = ((IMonitorEventList)mEvent).getEventList();
			if ( eventsList != null && eventsList.size() > 0 ) {
				StringBuilder line = new StringBuilder(String.format("%s|", ServerDetailsIndexer.VERSION));
				for ( IMonitorEvent evt : eventsList ) {
					// hdwArch^osRel^hdwCpuType^osServPack^hdwTotMem^osName|
					try {
						line.append( 
							String.format("%s^%s^%s^%s^%s^%s|", 
								Utils.cleanDataForDelimiters( "hdwArch", 			evt.getStringValue( "hdwArch" ), true ), 
								Utils.cleanDataForDelimiters( "osRel", 			evt.getStringValue( "osRel" ), true ), 
								Utils.cleanDataForDelimiters( "hdwCpuType", 		evt.getStringValue( "hdwCpuType" ), true ), 
								Utils.cleanDataForDelimiters( "osServPack", 	evt.getStringValue( "osServPack" ), true ),
								Utils.cleanDataForDelimiters( "hdwTotMem", 		evt.getStringValue( "hdwTotMem" ), true ),
								Utils.cleanDataForDelimiters( "osName", 			evt.getStringValue( "osName" ), true )
							)
						);
					} catch ( MonitorException e ) {
						// Should not get here 
					}
				}
				// Set on the event before it is wrapped, so the ResourceLine given to insertRow
				// carries it.
				mEvent.put("contents", line.toString() );
			}
		}
		insertRow( new ResourceLine(mEvent) );
	}
	
	@Override
	protected void  onDelete(Resource<?> resource) throws SQLException
	{
		// Detail rows are not deleted here; the request goes to the monitor loader.
		monitorLoader.onDelete(resource);
	}
	
	@Override
	protected void onDelete(long start, long end) throws SQLException
	{
		monitorLoader.onDelete(start, end);
	}

	@Override
	public void close() throws IOException {
		// Closed before super.close.
		if ( this.monitorLoader != null ) 
			this.monitorLoader.close();
		super.close();
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

}
