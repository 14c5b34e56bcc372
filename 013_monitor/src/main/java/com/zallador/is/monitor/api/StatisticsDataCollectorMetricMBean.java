/*
 * Defines the JMX interface for a single performance metric, plus the shared names used to key
 * metrics and attributes. The metric-name constants group timings by area: searching, opening the
 * index, index maintenance, JDBC, transactions, and the indexers and loaders for each kind of
 * collected data. Each metric exposes its name, description, timestamp, accumulated time and call
 * count as read-only attributes. The refresh rate has both a getter and a setter, so under
 * standard MBean rules it is the only attribute that clients can also write.
 */
package com.zallador.is.monitor.api;

import java.util.Date;

public interface StatisticsDataCollectorMetricMBean {

	//// Performance metrics
	// Search
	public static final String PERFORMANCE_LUCENE_SEARCH_METRIC           = "luceneSearch";
	public static final String PERFORMANCE_LUCENE_RESTART_METRIC          = "luceneRestart";
	
	// Open search Index
	public static final String PERFORMANCE_LUCENE_OPEN_INDEX_SEARCH_METRIC   = "openIndexSearch";
	public static final String PERFORMANCE_LUCENE_OPEN_INDEX_APPEND_METRIC   = "openIndexAppend";
	public static final String PERFORMANCE_LUCENE_OPEN_INDEX_CREATE_METRIC   = "openIndexCreate";
	
	// general Index functions
	public static final String PERFORMANCE_LUCENE_DELETE_DOCS_METRIC    = "deleteDocs";
	public static final String PERFORMANCE_LUCENE_DELETE_SQL_METRIC        = "deleteSQL";
	public static final String PERFORMANCE_LUCENE_LOAD_RESOURCES_METRIC = "loadResources";
	public static final String PERFORMANCE_LUCENE_MERGE_INDEX_METRIC    = "mergeIndex";
	public static final String PERFORMANCE_LUCENE_REBUILD_INDEX_METRIC    = "rebuildIndex";
	
	// JDBC
	public static final String PERFORMANCE_JDBC_PENDING_INSERT_METRIC        = "pendingEventInsertQueue";
	
	// Transaction
	public static final String PERFORMANCE_LUCENE_COMMIT_TRANSACTION_METRIC  = "commitTransaction";
	
	// JDBC
	public static final String PERFORMANCE_JDBC_GET_CONNECTION_METRIC     = "jdbcGetConnection";
	public static final String PERFORMANCE_JDBC_GET_ROWCOUNT_METRIC     = "jdbcRowCount";
	
	// Lucene Indexing
	public static final String PERFORMANCE_JVM_STATS_COLLECTION_METRIC = "jvmStatsCollector";
	
	public static final String PERFORMANCE_LUCENE_INDEXER_JVM_STATS_METRIC      = "jvmStatsIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_DIR_METRIC            = "dirIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_FILE_METRIC           = "fileIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_MONITOR_METRIC        = "monitorIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_SERVER_DETAILS_METRIC = "serverDetailsIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_SERVICE_STATS_METRIC  = "serviceStatsIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_SERVER_STATS_METRIC   = "serverStatsIndexer";
	public static final String PERFORMANCE_LUCENE_INDEXER_SERVER_LOGS_METRIC    = "logsIndexer";
	
	// Prometheus Indexing
	public static final String PERFORMANCE_PROMETHEUS_COLLECTION_METRIC = "prometheusCollector";
	
	// Lucene Loading
	public static final String PERFORMANCE_LUCENE_LOADER_JVM_STATS_METRIC      = "jvmStatsLoader";
	public static final String PERFORMANCE_LUCENE_LOADER_MONITOR_METRIC        = "monitorLoader";
	public static final String PERFORMANCE_LUCENE_LOADER_SERVER_DETAILS_METRIC = "serverDetailsLoader";
	public static final String PERFORMANCE_LUCENE_LOADER_SERVICE_STATS_METRIC  = "serviceStatsLoader";
	public static final String PERFORMANCE_LUCENE_LOADER_SERVER_STATS_METRIC   = "serverStatsLoader";
	public static final String PERFORMANCE_LUCENE_LOADER_SERVER_LOGS_METRIC    = "logsLoader";
	public static final String PERFORMANCE_LUCENE_LOADER_FILE_METRIC           = "fileLoader";

	//attributes
	public static final String REFRESH_RATE_ATTR = "RefreshRateSeconds";
	public static final String METRIC_COUNT_ATTR = "MetricCount";
	public static final String PERFORMANCE_MILLIS_ATTR = "PerformanceMillis";
	
	/**
	 * Default refresh interval of 300 seconds, which is five minutes.
	 */
	public static final int DEFAULT_REFRESH_RATE_SECONDS = 300;
	
	/**
	 * Object name used to register metric MBeans.
	 */
	public static final String LUCENE_MONITOR_METRIC_MBEAN_NAME = "com.zallador:type=IS StatisticsMetric";
	
	// --------------------------------
	// Getters / Setters
	// --------------------------------
	public String getName();
	/**
	 * getPerformanceMillis and getMetricCount together describe one metric; for example 1200 ms
	 * over 4 calls averages 300 ms per call.
	 */
	public long getPerformanceMillis();
	public long getMetricCount();
	public String getDescription();
	public Date getTimestamp();
	
	// Settings
	public int getRefreshRateSeconds();
	/**
	 * Setter that makes RefreshRateSeconds writable over JMX; the interface states no limits on
	 * the value.
	 */
	public void setRefreshRateSeconds(int secs);

}
