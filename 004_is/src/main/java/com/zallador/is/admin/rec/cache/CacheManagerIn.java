/*
 * Input for creating a cache manager by name. It can optionally connect to a distributed server
 * array listed in tsaURL, with a rejoin flag for reconnecting.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The cache manager to create.")
public class CacheManagerIn implements Structure {

	@ApiField(description = "Name of the cache manager.", required = true)
	public String cacheManagerName;
	
	/**
	 * A single string; for example, two servers give two URLs joined by a comma.
	 */
	@ApiField(description = "Comma-separated list of the URLs for each server in a Terracotta Server Array. ")
	public String tsaURL;

	@ApiField(description = "Whether to automatically rejoin a Terracotta Server Array if disconnected.", required = false, defaultValue = "true")
	public boolean rejoin;
	
}
