/*
 * Output record that reports the outbound HTTP client settings, as the counterpart of
 * OutBoundHTTPSettingIn, with default values recorded in the annotations.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Outbound HTTP settings.")
public class OutBoundHTTPSettingOut implements Structure {
    @ApiField(description = "Value that Integration Server uses in the HTTP User-Agent request header when requesting a web document. ")
    public String userAgent;

    /**
     * The annotated defaults are metadata only; the long fields themselves start at 0 until they
     * are assigned. The timeout default of 300 seconds equals five minutes.
     */
    @ApiField(description = "Number of times that Integration Server allows a request to be redirected before returning an I/O exception to the client.", defaultValue = "5")
    public long maximumRedirects;

    @ApiField(description = "Number of seconds that Integration Server waits for a response from the target server.", defaultValue = "300")
    public long timeoutSeconds;
    
    @ApiField(description = "Number of times that Integration Server reissues a request that has timed out before returning an exception to the client.", defaultValue = "10")
    public long retries;
}
