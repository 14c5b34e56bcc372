/*
 * Response listing every cache manager, where each element is either a Link or a full
 * CacheManagerOut, as named in oneOf.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the cache managers in Integration Server.")
public class CacheManagers implements Structure {

	@ApiField(description = "All cache managers.", oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.cache.CacheManagerOut"})
	public Object[] cacheManagers;
}
