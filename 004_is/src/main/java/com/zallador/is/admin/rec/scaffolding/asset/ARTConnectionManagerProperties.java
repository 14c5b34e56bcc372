/*
 * Pool and lifecycle settings nested under an adapter connection. Every field is a primitive int,
 * long or boolean, so an unset value reads as 0 or false and cannot be told apart from one that
 * was explicitly supplied. No ranges are enforced here; for example, nothing checks that
 * minimumPoolSize does not exceed maximumPoolSize.
 */
package com.zallador.is.admin.rec.scaffolding.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "ART Connection Manager Properties.")
public class ARTConnectionManagerProperties implements Structure {

    @ApiField(description = "Poolable.")
    public boolean poolable;

    @ApiField(description = "Minimum Pool Size.")
    public int minimumPoolSize;

    @ApiField(description = "Maximum Pool Size.")
    public int maximumPoolSize;

    @ApiField(description = "Pool Increment Size.")
    public int poolIncrementSize;

    @ApiField(description = "Heartbeat Interval.")
    public long heartBeatInterval;

    @ApiField(description = "Expire Timeout.")
    public long expireTimeout;

    @ApiField(description = "Blocking Timeout.")
    public long blockingTimeout;

    @ApiField(description = "Startup Backoff.")
    public int startupBackoffSecs;

    @ApiField(description = "Startup Retry Count.")
    public int startupRetryCount;
}
