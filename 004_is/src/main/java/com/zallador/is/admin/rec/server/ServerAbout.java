/*
 * Top-level record describing this server instance: identity fields such as product name, instance
 * name, version and build, plus a cluster flag. Nested records add restart status, JVM attributes,
 * host system details and the security providers. Each nested part is its own record type in this
 * package, so changing a field there also changes this response.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about this Integration Server.")
public class ServerAbout implements Structure {
    @ApiField(description = "Name of the product: Integration Server")
    public String productname;

    @ApiField(description = "Name of the Integration Server instance.")
    public String instancename;

    @ApiField(description = "Integration Server version.")
    public String version;

    @ApiField(description = "Integration Server build number.")
    public String build;

    @ApiField(description = "Whether this instance is a member of an Integration Server cluster.")
    public boolean clustered;

    @ApiField(description = "Restart information.")
    public RestartStatus restartStatus;

    @ApiField(description = "JVM and product information.")
    public SystemAttrs systemAttrs;

    @ApiField(description = "Operation system and device information.")
    public SystemInfo systemInfo;

    @ApiField(description = "Security providers")
    public SecurityProviders[] securityProviders;
}
