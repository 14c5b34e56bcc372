/*
 * Output description of one cache manager. It holds the name, server array URL, rejoin flag, disk
 * store path, internal flag, total off-heap usage as text, and the manager's caches.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A cache manager.")
public class CacheManagerOut implements Structure {

	@ApiField(description = "Name of the cache manager.", required = true)
	public String cacheManagerName;
	
	@ApiField(description = "URL of a Terracotta Server Array.", required = false)
	public String tsaURL;

	@ApiField(description = "Whether to automatically rejoin a cluster if disconnected.", required = false, defaultValue = "true")
	public boolean rejoin;
	
	@ApiField(description = "File system path of cache manager's disk store.", required = false)
	public String diskStorePath;
	
	@ApiField(description = "Indicates if cache manager is part of the Integration Server product.", required = false)
	public boolean isInternal;

	/**
	 * Held as text, not as a number.
	 */
	@ApiField(description = "Total current BigMemory usage by all caches in the cache manager")
	public String totalBigMemory;
	
	/**
	 * Each element is either a Link or a full CacheOut, since oneOf lists both, so consumers have
	 * to check each element's type.
	 */
	@ApiField(description = "All caches in the cache manager", oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.cache.CacheOut"})
	public Object[] caches;
}
