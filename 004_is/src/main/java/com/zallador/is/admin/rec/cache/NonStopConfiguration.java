/*
 * Describes a cache's non-stop settings as an API record: which timeout behavior applies, whether
 * the settings are enabled, and whether or how long to wait for the cluster.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A cache's non-stop configuration.")
public class NonStopConfiguration implements Structure {

    @ApiField(
            description = "How the cache responds to timeouts in the cluster.",
            validValues = {"exception", "localReads", "noop", "custom"},
            defaultValue = "exception"
    )
    public String timeoutBehaviorType;

    /**
     * Held as a String, unlike the boolean immediateTimeout, and no default is declared for it.
     */
    @ApiField(
            description = "Whether the non-stop configuration enabled for the cache. "
    )
    public String enabled;

    @ApiField(
            description = "Whether to time out immediately if unable to connect to the cluster."
    )
    public boolean immediateTimeout;

    /**
     * Counted in milliseconds; as a primitive long it reads 0 when never set.
     */
    @ApiField(
            description = "How long to try to connect to the cluster before a timeout occurs."
    )
    public long timeoutMillis;
}
