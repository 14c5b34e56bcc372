/*
 * Result of an action on a cache manager, with status and message as free text. Both are marked
 * required, unlike the optional fields of AssetUpdateOut.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on a cache manager.")
public class CacheManagerActionOut implements Structure {

	@ApiField(description = "Status of cache manager action.", required=true)
	public String status;
	
	@ApiField(description = "Message regarding the cache manager action.", required=true)
	public String message;
	
}
