/*
 * New settings for an existing cache manager: only the server array URLs and the rejoin flag can
 * change, since the name is not part of this record.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update the cache manager with.")
public class CacheManagerInUpdate implements Structure {

	@ApiField(description = "Comma-separated list of URLs for the servers in a Terracotta Server Array.")
	public String tsaURL;

	@ApiField(description = "Whether to automatically rejoin a cluster if disconnected.", required = false, defaultValue = "true")
	public boolean rejoin;
	
}
