/*
 * Input record for the outbound HTTP client settings: the User-Agent header value, the redirect
 * limit, the response timeout and the retry count.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update for outbound HTTP settings. ")
public class OutBoundHTTPSettingIn implements Structure  {
    @ApiField(description = "Value that Integration Server uses in the HTTP User-Agent request header when requesting a web document. ")
    public String userAgent;

    /**
     * maximumRedirects, timeoutSeconds and retries are marked required and are primitive longs, so
     * a missing value reads as 0 rather than null; userAgent is the only optional field.
     */
    @ApiField(description = "Number of times that Integration Server allows a request to be redirected before returning an I/O exception to the client.", required = true)
    public long maximumRedirects;

    @ApiField(description = "Number of seconds that Integration Server waits for a response from the target server.", required = true)
    public long timeoutSeconds;
    
    @ApiField(description = "Number of times Integration Server reissues a request that has timed out before returning an exception to the client.", required = true)
    public long retries;
}
