/*
 * Stores and removes server log rows in IS_MONITOR by delegating the work to a MonitorLoader built
 * from the same resource. Saving an event wraps it in a ResourceLine and inserts it, and each
 * insert is timed and reported as a performance metric. Row counts reuse the indexer's category
 * count query, and close shuts the delegate before closing the parent.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ServerLogsLoader extends JdbcLoader {
	private MonitorLoader monitorLoader = null;

	public ServerLogsLoader(Resource resource) {
		super(resource);
		this.monitorLoader = new MonitorLoader(resource);
	}

	protected void insertRow(ResourceLine rLine) throws SQLException {
		long start = System.currentTimeMillis();
		// A null line inserts nothing and is not counted, but its elapsed time is still reported.
		if (rLine != null) {
			this.insertCount.incrementAndGet();
			this.monitorLoader.insertRow(rLine);
		}
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("monitorLoader", Utils.getMessage("45.20", "monitorLoader",
				"insert into IS_MONITOR ( TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH,  CONTENT ) values( ?, ?, ?, ?, ?, ?)",
				delta), 1, -1, delta);
	}

	protected void executeQuery(String cat) throws SQLException {
		this.monitorLoader.executeQuery(cat);
	}

	protected void executeQuery(String cat, long startingPk, long endingPk) throws SQLException {
		this.monitorLoader.executeQuery(cat, startingPk, endingPk);
	}

	protected long onRowCount() throws SQLException {
		// Counts only rows in the serverlog category, matching the rows ServerLogsIndexer reads.
		return JdbcUtils.getRowCount(getResource(), getConnection(), ServerLogsIndexer.LOGS_ROW_COUNT_SQL, "serverlog");
	}

	protected ResourceLine loadResource(ResultSet rs) throws SQLException {
		return null;
	}

	protected void onLoad(ISearchResult searchResult, int index, long startTime) throws SQLException {
	}

	protected void onSave(IMonitorEvent mEvent) throws SQLException {
		// The event is converted into a ResourceLine and passed through insertRow, so saved events
		// are counted and timed like any other insert.
		this.insertRow(new ResourceLine(mEvent));
	}

	protected void onDelete(Resource<?> resource) throws SQLException {
		this.monitorLoader.onDelete(resource);
	}

	@Override
	protected void onDelete(long start, long end) throws SQLException {
		this.monitorLoader.onDelete(start, end);
	}

	@Override
	public void close() throws IOException {
		if (this.monitorLoader != null) {
			this.monitorLoader.close();
		}
		super.close();
	}

	/**
	 * Indicates whether all of the lines are usually processed in a resource
	 */
	public boolean isOpaque() {
		return true;
	}
}
