/*
 * Holds the hot deployment settings for custom packages: whether it is on, how long to wait for
 * in-flight work, and whether to go back to the previous package version when a deployment fails.
 */
package com.zallador.is.admin.rec.hotDeployment;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Hot deployment configuration.  ")
public class HotDeploymentData implements Structure {

    @ApiField(description="Whether hot deployment of custom packages is enabled on this Integration Server.",
        required=true
    )
    public boolean enable;

    /**
     * Counted in seconds, so 30 means the server waits up to half a minute before it attempts the
     * deployment.
     */
    @ApiField(description=
        "Maximum number of seconds that Integration Server waits for in-flight processing " +
        "to complete before attempting hot deployment.",
        required=true
    )
    public int timeout;

    @ApiField(description=
        "Whether Integration Server reverts to the previous version of a package when " +
        "the deployment of a new version of the package fails.",
        required=true
    )
    public boolean autoRecover;
}
