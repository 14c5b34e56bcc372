/*
 * Input record for creating a cache inside a named cache manager. It carries sizing, expiry,
 * eviction, disk and off-heap settings, plus an optional distributed configuration. Element counts
 * and expiry times are held as Strings, while buffer, timeout and off-heap limits are numeric
 * primitives, so the record itself enforces no ranges. CacheInUpdate carries the same settings
 * without the two names, and CacheOut returns them under the same field names.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The cache to create.")
public class CacheIn implements Structure {

	/**
	 * Together with cacheName it identifies the new cache, matching the name pair that CacheOut
	 * returns.
	 */
	@ApiField(description = "Name of the cache manager in which to create the cache.", required = true)
	public String cacheManagerName;

	@ApiField(description = "Name of the cache.", required = true)
	public String cacheName;

	/**
	 * This is text rather than an int, so a value such as "300" arrives unparsed, and a
	 * non-numeric string is not rejected by this record.
	 */
	@ApiField(description = "Seconds an unmodified and unaccessed element can remain in the cache. "
			+ "The default value of 0 indicates that the elements in this cache do not have a time-to-idle expiration.", required = false, defaultValue = "0")
	public String timeToIdleSeconds;
	
	@ApiField(description = "Seconds an element can remain in the cache. "
			+ "The default value of 0 indicates that the elements in this cache do not have a time-to-live expiration. ", required = false, defaultValue = "0")
	public String timeToLiveSeconds;
	
	/**
	 * Required, and held as text like the other element counts.
	 */
	@ApiField(description = "Maximum number of elements the cache can hold in on-heap memory.", required = true)
	public String maxElementsInMemory;

	@ApiField(description = "Maximum number of elements the cache can hold in the local file system.", required = true)
	public String maxEntriesLocalDisk;
	
	@ApiField(description = "Ehcache logging setting.", required = false, defaultValue = "false")
	public boolean logging;
	
	@ApiField(description = "Ehcache clearOnFlush setting.", required = false, defaultValue = "true")
	public boolean clearOnFlush;
	
	@ApiField(description = "Ehcache copyOnRead setting.", required = false, defaultValue = "true")
	public boolean copyOnRead;
	
	@ApiField(description = "Ehcache copyOnWrite setting.", required = false, defaultValue = "true")
	public boolean copyOnWrite;
	
	@ApiField(description = "Whether cache uses local file system when maxElementsInMemory is exceeded.", required = false, defaultValue = "false")
	public boolean overflowToDisk;
	
	@ApiField(description = "Whether cache uses off-heap memory when maxElementsInMemory is exceeded.", required = false, defaultValue = "false")
	public boolean overflowToOffHeap;
	
	/**
	 * This is a primitive long, so an unset value reads 0.
	 */
	@ApiField(description = "Maximum off-heap memory the cache can use.", required = false)
	public long maxMemoryOffHeap;
	
	@ApiField(description = "Policy to determine which elements are evicted from cache, LRU (Least Recently Used) or LFU (Least Frequently Used)."
			, required = false, validValues = {"LRU", "LFU"}, defaultValue = "LRU")
	public String memoryStoreEvictionPolicy;
	
	/**
	 * This is a plain int, so an unset value reads 0 in the Java object.
	 */
	@ApiField(description = "The interval, measured in seconds, "
			+ "between runs of the cache's expiry thread. The default is 120. ", required = true)
	public int diskExpiryThreadIntervalSeconds;

	@ApiField(description = "Whether to persist the cache to disk between JVM restarts.", required = false, validValues = {"true", "false"})
	public boolean diskPersistent;
	
	@ApiField(description = "The amount of memory in megabytes to allocate for the write buffer to the disk. "
			+ "The default is 30 MB. ", required = false)
	public long diskSpoolBufferSizeMB;
	
	/**
	 * In Ehcache, a true value here makes the time-to-idle and time-to-live settings above have no
	 * effect.
	 */
	@ApiField(description = "Whether the elements in the cache never expire. "
			+ "The default is false. ", required = false, validValues = {"true", "false"})
	public boolean eternal;
	
	@ApiField(description = "The number of disk access stripes.", required = false, defaultValue = "1")
	public String diskAccessStripes;
	
	/**
	 * The value is in milliseconds, so the default of 30000 is 30 seconds.
	 */
	@ApiField(description = "Timeout in milliseconds for cache loader related calls.", required = false, defaultValue = "30000")
	public long cacheLoaderTimeoutMillis;
	
	/**
	 * This is a plain int, unlike the other element counts above, which are text.
	 */
	@ApiField(description = "Maximum number of entries to be held in the cache.", required = false, defaultValue = "0")
	public int maxEntriesInCache;
	
	/**
	 * Marks a cache the server itself relies on; the record carries the flag but applies no
	 * restriction of its own.
	 */
	@ApiField(description = "Whether cache is used internally by Integration Server. "
			+ "Care should be taken before modifying the configuration of an internal cache.")
	public boolean isInternal;
	
	/**
	 * Reflects the state of the owning cache manager rather than a cache setting; it appears in
	 * this input record just as in CacheOut.
	 */
	@ApiField(description = "Whether cache's cache manager is alive.",  required = false, validValues = {"true", "false"})
	public boolean cacheManagerAlive;
	
	/**
	 * This is a reference field, so it stays null unless a distributed configuration is supplied.
	 */
	@ApiField(description = "Distributed caching configuration in use when the server is clustered.")
	public TerracottaConfig terracottaConfiguration;
}
