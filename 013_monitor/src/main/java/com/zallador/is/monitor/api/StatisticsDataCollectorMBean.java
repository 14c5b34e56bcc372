/*
 * Defines the JMX management interface for index statistics: the registration name, the attribute
 * and operation names clients use as strings, and the methods behind them. By standard MBean
 * naming, a getter getX exposes attribute X and each other public method becomes an operation.
 * Each attribute constant therefore matches a getter without its "get" prefix, and each operation
 * constant matches a method name, so remote callers can reach the attributes and operations by
 * name.
 */
package com.zallador.is.monitor.api;

import java.util.Date;

import javax.management.MBeanException;

public interface StatisticsDataCollectorMBean {

	/**
	 * Object name under which the collector is looked up in the MBean server.
	 */
	public static final String LUCENE_MONITOR_MBEAN_NAME = "com.zallador:type=IS Statistics Data Collector";
	
	// Attributes
	public static final String MERGED_DOCS        = "MergedDocs";
	public static final String DELETED_DOCS       = "DeletedDocs";
	public static final String ALL_DOCS           = "AllDocs";
	public static final String INDEX_DIR_SIZE     = "IndexDirSize";
	public static final String INDEX_DIR_COUNT    = "IndexDirCount";
	public static final String INDEX_DIR_CREATED  = "IndexDirCreated";
	public static final String INDEX_DIR_MODIFIED = "IndexDirModified";
	public static final String INDEX_DIR_ACCESSED = "IndexDirAccessed";
	public static final String COLLECTION_MODE    = "DataCollectionMode";
	public static final String OPENED_SINCE       = "OpenedSince";
	public static final String REBUILD_SINCE      = "RebuildSince";
	public static final String MONITOR_STATE      = "MonitorState";
	
	// Operations
	public static final String START        = "startEngine";
	public static final String STOP         = "stopEngine";
	public static final String RESTART      = "restartEngine";
	public static final String REBUILD      = "rebuildIndex";
	public static final String DELETE_DOCS  = "deleteDocs";
	public static final String COMPRESS     = "compressIndex";
	
	
	// --------------------------------
	//   Operations
	// --------------------------------
	public void startEngine();
	public void stopEngine(boolean cleanup);
	public void restartEngine();
	
	
	/**
	 * compressIndex and deleteDocs are the only operations that declare MBeanException, so only
	 * these two can report a failure to a JMX client as a checked exception.
	 */
	public void compressIndex() throws MBeanException;
	public void deleteDocs() throws MBeanException;
	public void rebuildIndex();
		
	
	// --------------------------------
	//   Attributes
	// --------------------------------
	public int    getDeletedDocs();
	public int    getAllDocs();
	public int    getMergedDocs();
	
	public int    getIndexDirSize();
	public int    getIndexDirCount();
	public Date   getIndexDirCreated();
	public Date   getIndexDirAccessed();
	public Date   getIndexDirModified();
	
	public String getDataCollectionMode();
	public String getMonitorState();
	
	/**
	 * getOldestDocTS has no attribute-name constant, so callers must spell its attribute name
	 * themselves.
	 */
	public Date   getOpenedSince();
	public Date   getRebuildSince();
	/**
	 * Timestamp of the oldest indexed document, or null when there is none.
	 */
	public Date   getOldestDocTS();

}
