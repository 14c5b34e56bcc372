/*
 * JMX standard MBean offering operations that start, stop, restart, compress, rebuild and clear
 * the monitor's Lucene index, plus attributes about documents and the index directory. Directory
 * attributes come from getIndexDetails, which scans the index file directory, builds a
 * CompositeData of file count, size in MB and the newest creation, modify and access dates, and
 * stores it in SimpleCacheMap under a key made from FileComposite.class and the home directory
 * path. Each getIndexDir* getter reads that cache entry first and rescans only when the entry is
 * not a CompositeData. compressIndex and rebuildIndex remove the entry so that the next read
 * rescans. Document counts are pushed in through updateDocsCount and updateMergedCount rather than
 * computed here.
 */
package com.zallador.is.monitor.jmx;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Keyable;
import com.zallador.is.monitor.api.StatisticsDataCollectorMBean;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.SimpleCacheMap;
import com.zallador.is.monitor.lucene.Utils;

import java.io.File;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public class LuceneMonitorMBeanImpl extends StandardMBean implements StatisticsDataCollectorMBean, Keyable {
	/**
	 * Filled on the first description lookup and shared by every instance.
	 */
	private static Map<String, String> descMap = null;

	// document counts reported through updateDocsCount and updateMergedCount
    int activeDocs = 0;
    int allDocs = 0;
    int mergedDocs = 0;
    
    /**
     * Exposes the methods of StatisticsDataCollectorMBean as the MBean's attributes and
     * operations.
     */
    public LuceneMonitorMBeanImpl() throws NotCompliantMBeanException {
        super(StatisticsDataCollectorMBean.class);
    }
    
    public void startEngine() {
    	LuceneManager.instance().start();
    }

    public void stopEngine(boolean runGarbageCollection) {
    	API.getAdmin().stopEngine(runGarbageCollection);
    }
    public void restartEngine() {
    	LuceneManager.instance().restart();
    }
    
    public void compressIndex() throws MBeanException {
    	try {
    		// The cached directory summary is dropped before compressing, so the next directory
    		// getter rescans instead of reporting the old size.
    		SimpleCacheMap.instance().removeValue(SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey()));
    		API.getAdmin().compressIndex();
    		
    	} catch (Exception e) {
    		// Any failure reaches the JMX client as an MBeanException that carries the original
    		// message.
    		throw new MBeanException(new RuntimeException(), e.getMessage());
    	}
    }
    
    public void rebuildIndex() {
    	LuceneManager.instance().rebuildIndex();
    	// Cleared after the rebuild call returns, so the next read scans the rebuilt files.
    	SimpleCacheMap.instance().removeValue(SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey()));
    }
    
    public void deleteDocs() throws MBeanException {
    	try {
    		API.getAdmin().deleteData();
    		
    	} catch (Exception e) {
    		throw new MBeanException(new RuntimeException(), e.getMessage());
    	}
    }
    
    public int getDeletedDocs() {
    	// Clamped at zero: activeDocs 100 and allDocs 90 give 10, while activeDocs 90 and allDocs
    	// 100 give 0.
    	return Math.max(activeDocs - allDocs, 0);
    }
    public int getMergedDocs() {
    	return mergedDocs;
    }
    public int getAllDocs() {
    	// all documents in the index dir
    	return allDocs;
    }
    
    public int getIndexDirSize() {
    	// index file size in MB
    	int mbSize = 0;
    	CompositeData compData = null;
    	// Same cache key that getIndexDetails writes, so an earlier scan is reused; a missing
    	// entry or any value that is not a CompositeData triggers a fresh scan.
    	String domainKey = SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey());
    	Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
    	if (cacheObj instanceof CompositeData)
    		compData = (CompositeData) cacheObj;
    	else
    		compData = getIndexDetails();
    	// The composite is null when the scan failed, and the size then stays 0 unless the count
    	// check below finds files.
    	if (compData != null) {
    		Object o = compData.get("IndexDirSize");
    		// getIndexDetails stores the size as an Integer of megabytes, which is what this
    		// instanceof test expects.
    		if (o instanceof Integer)
    			mbSize = (Integer) o;
    	}
    	// report at least 1 MB while index files exist
    	if (mbSize == 0 && getIndexDirCount() > 0)
    		mbSize = 1;
    	return mbSize;
    }
    public int getIndexDirCount() {
    	// index file count
    	int dirCount = 0;
    	CompositeData compData = null;
    	// Same read-through of the cached summary as in getIndexDirSize.
    	String domainKey = SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey());
    	Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
    	if (cacheObj instanceof CompositeData)
    		compData = (CompositeData) cacheObj;
    	else
    		compData = getIndexDetails();
    	// A failed scan yields null, and the count is reported as 0.
    	if (compData != null) {
    		Object o = compData.get("IndexDirCount");
    		if (o instanceof Integer)
    			dirCount = (Integer) o;
    	}
    	return dirCount;
    }
    public Date getIndexDirCreated() {
    	// last index file creation date
    	Date dt = null;
    	CompositeData compData = null;
    	long lastCreate = 0;
    	// The same cached summary is reused; the creation date is the newest across all scanned
    	// files, not the oldest.
    	String domainKey = SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey());
    	Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
    	if (cacheObj instanceof CompositeData)
    		compData = (CompositeData) cacheObj;
    	else
    		compData = getIndexDetails();
    	if (compData != null) {
    		Object o = compData.get("IndexDirCreated");
    		// The date is null when no scanned file reported a positive creation time.
    		if (o instanceof Date)
    			dt = (Date) o;
    	}
    	return dt;
    }
    public Date getIndexDirAccessed() {
    	// last index file accessed date
    	Date dt = null;
    	CompositeData compData = null;
    	long lastAccess = 0;
    	// Same cached summary; the value is the latest access time seen across the index files.
    	String domainKey = SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey());
    	Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
    	if (cacheObj instanceof CompositeData)
    		compData = (CompositeData) cacheObj;
    	else
    		compData = getIndexDetails();
    	if (compData != null) {
			Object o = compData.get("IndexDirAccessed");
			if (o instanceof Date)
				dt = (Date) o;
    	}
    	return dt;
    }
    public Date getIndexDirModified() {
    	// last index file modified date
    	Date dt = null;
    	CompositeData compData = null;
    	long lastMod = 0;
    	// Same cached summary; the value is the latest modify time seen across the index files.
    	String domainKey = SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey());
    	Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
    	if (cacheObj instanceof CompositeData)
    		compData = (CompositeData) cacheObj;
    	else
    		compData = getIndexDetails();
    	if (compData != null) {
	    	Object o = compData.get("IndexDirModified");
			if (o instanceof Date)
				dt = (Date) o;
    	}
    	return dt;
    }
    
    public String getDataCollectionMode() {
		return API.getAdmin().getDataCollectionMode();
	}
    public String getMonitorState() {
    	// current monitor state
		return LuceneManager.instance().getMonitorState().toString();
	}
    public Date getOpenedSince() {
    	Date dt = null;
    	long l = API.getAdmin().getOpenedSince();
    	// A non-positive value from the admin means there is no opened time, and it is reported as
    	// null.
    	if (l > 0)
    		dt = new Date(l);
    	return dt;
	}
    public Date getOldestDocTS() {
    	try {
    		long ts = Utils.getOldestTSFromDoc();
    		// Both 0 and Long.MAX_VALUE are treated as having no document timestamp and become
    		// null.
    		return (ts > 0 && ts < Long.MAX_VALUE) ? new Date(ts) : null;
    	} catch (Exception e) {
    		// Failures are logged at debug level and shown to the JMX client as a null date rather
    		// than an error.
    		Utils.logInternalEvent(EventType.DEBUG, null, e);
    		return null;
    	}
	}
    public Date getRebuildSince() {
    	Date dt = null;
    	// As with getOpenedSince, a non-positive value is reported as null.
    	long l = API.getAdmin().getRebuildSince();
    	if (l > 0)
    		dt = new Date(l);
    	return dt;
	}
    public void updateDocsCount(int activeDocs, int allDocs) {
    	// Values are stored as given with no checks; getDeletedDocs and getAllDocs read them back.
    	this.activeDocs = activeDocs;
    	this.allDocs = allDocs;
    }
    public void updateMergedCount(int count) {
    	this.mergedDocs = count;
    }
    
	/**
	 * Scans the index file directory while holding the cache's update lock for this key, keeps the
	 * total count and bytes plus the largest creation, modify and access times, and stores the
	 * result in the cache for the getters. For example, files last modified at 1000 ms and 2000 ms
	 * leave lastMod at 2000.
	 */
	public CompositeData getIndexDetails(){
		CompositeDataSupport cds = null;
		String domainKey = SimpleCacheMap.makeDomainKey(FileComposite.class, makeKey());
		try {
			SimpleCacheMap.instance().lockForUpdate(domainKey);
			
			int totalFiles = 0;
			long totalBytes = 0, l;
			long lastCreate = 0, lastMod = 0, lastAccess = 0;
			
			File indexDir = LuceneManager.instance().getIndexFileDir();
			// A missing directory or an unlistable one leaves every total at zero, and a composite
			// with count 0 and null dates is still built.
			if (indexDir != null && indexDir.exists()) {
				File[] files = indexDir.listFiles();
				if (files != null) {
					for (int idx=0; idx<files.length; idx++) {
						try {
							// A subdirectory makes the constructor throw, and the catch logs it at
							// trace level and skips it; files whose attributes cannot be read are
							// skipped the same way through a null bfa.
							FileComposite fc = new FileComposite(files[idx]);
							BasicFileAttributes bfa = fc.getAttrs();
							if (bfa != null) {
								totalFiles++;
								totalBytes += bfa.size();
								
								l = bfa.creationTime().toMillis();
								if (l > lastCreate)
									lastCreate = l;
								l = bfa.lastModifiedTime().toMillis();
								if (l > lastMod)
									lastMod = l;
								l = bfa.lastAccessTime().toMillis();
								if (l > lastAccess)
									lastAccess = l;
							}
						} catch (Throwable t) {
							Utils.logInternalEvent(EventType.TRACE, null, t);
						}
					}
				}
			}
			
			// Zero means that no file contributed a time, so the item is null instead of the
			// epoch.
			Date createDate = ((lastCreate > 0) ? new Date(lastCreate):null);
	    	Date modDate = ((lastMod > 0) ? new Date(lastMod):null);
	    	Date accessDate = ((lastAccess > 0) ? new Date(lastAccess):null);

			// The item names must match the strings the getIndexDir* getters pass to get, or those
			// getters fall back to 0 or null.
			CompositeType metricOpenType = new CompositeType(
					"MetricsDataType",
					"Lucene-Monitor composite data",
					new String[] { "IndexDirCount", "IndexDirSize", "IndexDirCreated", "IndexDirModified", "IndexDirAccessed"
					},
					// Descriptions
					new String[] { "45.80", "45.79", "45.81", "45.82", "45.83"
					},
					// Item types
					new OpenType[] { SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.DATE, SimpleType.DATE, SimpleType.DATE
						}); 

			// Set values of the MetricsDataType CompositeType
			cds = new CompositeDataSupport(
					metricOpenType,
					new String[] { "IndexDirCount", "IndexDirSize", "IndexDirCreated", "IndexDirModified", "IndexDirAccessed"
					},
					new Object[] { Integer.valueOf(totalFiles), Integer.valueOf(Utils.bytestoMegabytes(totalBytes)), createDate, modDate, accessDate
					});

		} catch (Exception e) {
			// When building fails, cds stays null, and that null is what gets cached and returned.
			Utils.logInternalEvent(EventType.WARN, null, "45.84", new Object[] { "com.zallador:type=IS Statistics Data Collector", e.getMessage() });
	    } 
		//update cache with new composite (and empty composites)
		SimpleCacheMap.instance().putValue(domainKey, cds);
		return cds;
	}
	
	/**
	 * Falls back to the StandardMBean default when the table has no entry for the attribute name.
	 */
	protected String getDescription(MBeanAttributeInfo info) {
		String desc = null;
		if (info != null)
			desc = getDescriptions(info.getName());
        if (desc == null)
        	return super.getDescription(info);
        else
        	return desc;
    }
	/**
	 * Same lookup as for attributes, keyed by the operation name.
	 */
	protected String getDescription(MBeanOperationInfo info) {
    	String desc = null;
		if (info != null)
			desc = getDescriptions(info.getName());
    	if (desc == null)
        	return super.getDescription(info);
        else
        	return desc;
    }
	
	/**
	 * Keys are operation names and attribute names, which are the getter names without "get",
	 * matching what MBeanAttributeInfo and MBeanOperationInfo return from getName. Messages are
	 * resolved once, on the first call.
	 */
	private final static String getDescriptions(String name) {
    	if (descMap == null) {
    		descMap = new HashMap<String, String>();
    		descMap.put("startEngine", Utils.getMessage("45.70"));
    		descMap.put("stopEngine", Utils.getMessage("45.71"));
    		descMap.put("restartEngine", Utils.getMessage("45.72"));
    		descMap.put("deleteDocs", Utils.getMessage("45.73"));
    		descMap.put("compressIndex", Utils.getMessage("45.101"));
    		descMap.put("rebuildIndex", Utils.getMessage("45.74"));
    		
    		descMap.put("MergedDocs", Utils.getMessage("45.76"));
    		descMap.put("DeletedDocs", Utils.getMessage("45.78"));
    		descMap.put("AllDocs", Utils.getMessage("45.75"));
    		
    		descMap.put("IndexDirSize", Utils.getMessage("45.79"));
    		descMap.put("IndexDirCount", Utils.getMessage("45.80"));
    		descMap.put("IndexDirCreated", Utils.getMessage("45.81"));
    		descMap.put("IndexDirModified", Utils.getMessage("45.82"));
    		descMap.put("IndexDirAccessed", Utils.getMessage("45.83"));
    		
    		descMap.put("DataCollectionMode", Utils.getMessage("45.131"));
      		descMap.put("OpenedSince", Utils.getMessage("45.132"));
      		descMap.put("RebuildSince", Utils.getMessage("45.139"));
    		descMap.put("MonitorState", Utils.getMessage("45.133"));
    	}
    	
    	if (name != null)
    		return descMap.get(name);
    	else
    		return null;
    }

	@Override
	public String getKey() {
		// Class name plus "|", so every instance of this class produces the same key.
		StringBuilder sb = new StringBuilder(this.getClass().getName());
		sb.append("|");
		return sb.toString();
	}
	
	/**
	 * The home directory path scopes the cached index summary to one installation directory.
	 */
	private static String makeKey() {
		return Utils.getHomeDir().getAbsolutePath();
	}
}
