/*
 * Output description of one cache, with the same field names and types as CacheIn, so values map
 * field by field between the two. Here the time-to-idle and time-to-live values are marked
 * required, whereas CacheIn leaves them optional with a default of "0". Counts and expiry times
 * are text; the other limits are primitives that read 0 or false when not filled in.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A cache in Integration Server.")
public class CacheOut implements Structure {

	/**
	 * Together with cacheName it identifies the cache; CacheManagerOut can list this record among
	 * its caches.
	 */
	@ApiField(description = "Name of the cache manager to which the cache belongs.", required = true)
	public String cacheManagerName;

	@ApiField(description = "Name of the cache.", required = true)
	public String cacheName;

	/**
	 * A text value; "0" means no idle expiry, as CacheIn's description of the same field states.
	 */
	@ApiField(description = "Seconds an unmodified and unaccessed element will remain in the cache.", required = true)
	public String timeToIdleSeconds;
	
	/**
	 * A text value; for example, "86400" keeps an element for one day after it is stored.
	 */
	@ApiField(description = "Seconds an element will remain in the cache.", required = true)
	public String timeToLiveSeconds;
	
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
	
	/**
	 * This is a primitive boolean, so it reads false if the producer never sets it.
	 */
	@ApiField(description = "Whether the cache uses local file system when maxElementsInMemory is exceeded.", required = false, defaultValue = "false")
	public boolean overflowToDisk;
	
	@ApiField(description = "Whether cache uses off-heap memory when maxElementsInMemory is exceeded.", required = false, defaultValue = "false")
	public boolean overflowToOffHeap;
	
	/**
	 * This is a primitive long, so it reads 0 when not set.
	 */
	@ApiField(description = "Maximum off-heap memory the cache will use.", required = false)
	public long maxMemoryOffHeap;
	
	@ApiField(description = "Policy to determine which elements are evicted from cache.", required = false, validValues = {"LRU", "LFU"}, defaultValue = "LRU")
	public String memoryStoreEvictionPolicy;
	
	/**
	 * Marked required; an unset int reads 0.
	 */
	@ApiField(description = "The interval between runs of the cache's expiry thread.", required = true)
	public int diskExpiryThreadIntervalSeconds;
	
	@ApiField(description = "Whether to persist the cache to disk between JVM restarts.", required = false, validValues = {"true", "false"})
	public boolean diskPersistent;
	
	@ApiField(description = "The amount of memory in megabytes to allocate for the write buffer to the disk.", required = false)
	public long diskSpoolBufferSizeMB;
	
	/**
	 * In Ehcache, a true value makes the two expiry settings above have no effect.
	 */
	@ApiField(description = "Whether the elements in the cache never expire.", required = false, validValues = {"true", "false"})
	public boolean eternal;
	
	@ApiField(description = "The number of disk access stripes.", required = false, defaultValue = "1")
	public String diskAccessStripes;
	
	/**
	 * Given in milliseconds, so the default of 30000 equals 30 seconds.
	 */
	@ApiField(description = "Timeout in milliseconds for cache loader related calls.", required = false, defaultValue = "30000")
	public long cacheLoaderTimeoutMillis;
	
	@ApiField(description = "Maximum number of entries to be held in the cache.", required = false, defaultValue = "0")
	public int maxEntriesInCache;
	
	@ApiField(description = "Whether cache is used internally by Integration Server. "
			+ "Care should be taken before modifying the configuration of an internal cache.")
	public boolean isInternal;
	
	/**
	 * Reports the owning manager's state, not a setting of the cache itself.
	 */
	@ApiField(description = "Whether cache's cache manager is alive.",  required = false, validValues = {"true", "false"})
	public boolean cacheManagerAlive;
	
	/**
	 * This is null when no distributed configuration is present.
	 */
	@ApiField(description = "Distributed caching configuration in use when the server is clustered.")
	public TerracottaConfig terracottaConfiguration;
}
