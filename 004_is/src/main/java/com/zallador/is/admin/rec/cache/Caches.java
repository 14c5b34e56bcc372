/*
 * Describes the API record holding the caches of one cache manager.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the caches in a cache manager.")
public class Caches implements Structure {

    /**
     * Typed as Object so one array can hold either Link or CacheOut entries, as the oneOf list
     * allows.
     */
    @ApiField(
            description = "All caches in a cache manager.",
            oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.cache.CacheOut"}
    )
    public Object[] caches;
}
