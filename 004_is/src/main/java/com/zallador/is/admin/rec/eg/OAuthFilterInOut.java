/*
 * Holds two required OAuth switches for a rule: one enables the filter, and the other makes an
 * OAuth token in the authorization header mandatory. Both are primitive booleans, so a new
 * instance starts with each off.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "OAuth filter configuration.")
public class OAuthFilterInOut implements Structure, Validatable {
    @ApiField(description = "Whether OAuth filter is enabled (true) or disabled (false).", required = true, validValues = {"false", "true"})
    public boolean isOAuthFilterEnabled;
    @ApiField(description = "Whether Enterprise Gateway Server requires requests to contain an OAuth token in the authorization header of the request.", required = true, validValues = {"false", "true"})
    public boolean isRequireOAuthCredentials;
}
