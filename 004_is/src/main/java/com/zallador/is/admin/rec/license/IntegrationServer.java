/*
 * Flat record of per-feature license entitlements for the server, nested in LicenseOut as its
 * IntegrationServer field. It holds a product code, a float version, a session limit kept as text,
 * and nine boolean feature flags. Each flag is a primitive, so one that is never set reads as
 * false.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = " Sales information shown on the license.")
public class IntegrationServer implements Structure {

    @ApiField(description = "Software AG code for this product: PIE.")
    public String productCode;
    /**
     * The version is held as a float rather than text, so it carries a single decimal value such
     * as 10.5. It cannot keep a second dot, and 10.50 comes back as 10.5.
     */
    @ApiField(description = "Software AG product version number.")
    public float productVersion;
    /**
     * The session limit is kept as a String, so the source's text passes through unparsed. Nothing
     * here checks that it is numeric.
     */
    @ApiField(description = "Maximum number of concurrent sessions licensed for the server.")
    public String concurrentSessions;
    @ApiField(description = "Whether clustering is licensed. ")
    public boolean clustering;
    @ApiField(description = "Whether publish-subscribe is licensed.")
    public boolean publishOrSubscribe;
    @ApiField(description = "Whether the Adapter Runtime is licensed.")
    public boolean adapterRuntime;
    @ApiField(description = "Whether remote invoke is licensed.")
    public boolean remoteInvoke;
    @ApiField(description = "Whether guaranteed delivery is licensed.")
    public boolean guaranteedDelivery;
    @ApiField(description = "Whether security auditing is licensed.")
    public boolean securityAuditing;
    @ApiField(description = "Whether a distributed cache is licensed.")
    public boolean distributedCache;
    @ApiField(description = "Whether Enterprise Gateway is licensed.")
    public boolean enterpriseGateway;
    @ApiField(description = "Whether Microservices is licensed.")
    public boolean microservices;
}
