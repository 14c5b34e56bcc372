/*
 * Input record holding new settings for an existing cache. It has the same fields as CacheIn
 * except the cache manager and cache names, which this record does not carry. Counts and expiry
 * times are Strings and the remaining limits are primitives, so an omitted numeric or boolean
 * field reads as 0 or false rather than as absent.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update the cache with.")
public class CacheInUpdate implements Structure {

	/**
	 * A text value; for example, "600" lets an element go ten minutes without access or change
	 * before it expires.
	 */
	@ApiField(description = "Seconds an unmodified and unaccessed element can remain in the cache. "
			+ "The default value of 0 indicates that the elements in this cache do not have a time-to-idle expiration.", required = false, defaultValue = "0")
	public String timeToIdleSeconds;
	
	/**
	 * A text value; for example, "3600" lets an element live one hour regardless of how often it
	 * is accessed.
	 */
	@ApiField(description = "Seconds an element can remain in the cache. "
			+ "The default value of 0 indicates that the elements in this cache do not have a time-to-live expiration. ", required = false, defaultValue = "0")
	public String timeToLiveSeconds;
	
	/**
	 * This is marked required even here, so an update has to state the limit again.
	 */
	@ApiField(description = "Maximum number of elements the cache will hold in memory.", required = true)
	public String maxElementsInMemory;

	@ApiField(description = "Maximum number of elements the cache will hold in the local file system.", required = true)
	public String maxEntriesLocalDisk;
	
	@ApiField(description = "Ehcache logging setting.", required = false, defaultValue = "false")
	public boolean logging;
	
	@ApiField(description = "Ehcache clearOnFlush setting.", required = false, defaultValue = "true")
	public boolean clearOnFlush;
	
	@ApiField(description = "Ehcache copyOnRead setting.", required = false, defaultValue = "true")
	public boolean copyOnRead;
	
	@ApiField(description = "Ehcache copyOnWrite setting.", required = false, defaultValue = "true")
	public boolean copyOnWrite;
	
	@ApiField(description = "Whether cache uses the local file system when maxElementsInMemory is exceeded.", required = false, defaultValue = "false")
	public boolean overflowToDisk;
	
	/**
	 * This is a primitive boolean, so leaving it out of an update reads as false.
	 */
	@ApiField(description = "Whether cache uses off-heap memory when maxElementsInMemory is exceeded.", required = false, defaultValue = "false")
	public boolean overflowToOffHeap;
	
	@ApiField(description = "Maximum off-heap memory the cache will use.", required = false)
	public long maxMemoryOffHeap;
	
	@ApiField(description = "Policy to determine which elements are evicted from cache.", required = false, validValues = {"LRU", "LFU"}, defaultValue = "LRU")
	public String memoryStoreEvictionPolicy;
	
	/**
	 * A required int; when left unset it reads 0 in the Java object.
	 */
	@ApiField(description = "The interval between runs of the cache's expiry thread.", required = true)
	public int diskExpiryThreadIntervalSeconds;

	@ApiField(description = "Whether to persist the cache to disk between JVM restarts.", required = false, validValues = {"true", "false"})
	public boolean diskPersistent;
	
	/**
	 * Given in megabytes, so a value of 30 reserves a 30 MB write buffer.
	 */
	@ApiField(description = "The amount of memory in megabytes to allocate for the write buffer to the disk.", required = false)
	public long diskSpoolBufferSizeMB;
	
	/**
	 * In Ehcache, eternal elements ignore the time-to-idle and time-to-live values above.
	 */
	@ApiField(description = "Whether the elements in the cache never expire.", required = false, validValues = {"true", "false"})
	public boolean eternal;
	
	@ApiField(description = "The number of disk access stripes", required = false, defaultValue = "1")
	public String diskAccessStripes;
	
	/**
	 * Given in milliseconds, so 30000 is 30 seconds.
	 */
	@ApiField(description = "Timeout in milliseconds for cache loader related calls.", required = false, defaultValue = "30000")
	public long cacheLoaderTimeoutMillis;
	
	@ApiField(description = "Maximum number of entries to be held in the cache.", required = false, defaultValue = "0")
	public int maxEntriesInCache;
	
	/**
	 * The description warns about internal caches; this record carries the flag but applies no
	 * check of its own.
	 */
	@ApiField(description = "Whether cache is used internally by Integration Server. "
			+ "Care should be taken before modifying the configuration of an internal cache")
	public boolean isInternal;
	
	@ApiField(description = "Whether cache's cache manager is alive.",  required = false, validValues = {"true", "false"})
	public boolean cacheManagerAlive;
	
	/**
	 * This is a reference field, so it is null unless a distributed configuration is sent.
	 */
	@ApiField(description = "Distributed caching configuration in use when the server is clustered.")
	public TerracottaConfig terracottaConfiguration;
}
