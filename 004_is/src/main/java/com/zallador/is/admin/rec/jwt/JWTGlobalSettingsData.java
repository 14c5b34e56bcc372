/*
 * Holds the server-wide JWT audience and the default clock skew, in seconds, for exp and nbf
 * checks.
 */
package com.zallador.is.admin.rec.jwt;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "JWT global settings")
public class JWTGlobalSettingsData implements Structure {

    @ApiField(description = "Audience value to use for this Integration Server. Specify a valid string or URI.")
    public String audience;

    /**
     * An unset value reads as 0 seconds of skew, and this record enforces no range.
     */
    @ApiField(description = "Maximum number of seconds by which the JWT issuer and Integration Server clocks can differ and " +
            "still allow JWT expiry (exp) and not before (nbf) validations to succeed.")
    public int maxGlobalSkew;
}
