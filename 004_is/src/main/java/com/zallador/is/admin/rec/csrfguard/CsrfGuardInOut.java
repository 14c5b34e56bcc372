/*
 * Carries the CSRF guard settings as public fields, each with an ApiField annotation that records
 * its description, default and allowed values. The class holds no logic, so those annotation
 * values are metadata only.
 */
package com.zallador.is.admin.rec.csrfguard;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "CSRF guard configuration for Integration Server.")
public class CsrfGuardInOut implements Structure {
    /**
     * A primitive boolean, so an omitted value and an explicit false both read as false.
     */
    @ApiField(description = "Whether CSRF guard is enabled.", defaultValue = "false", required = false, validValues = {"true", "false"})
    public boolean enabled;
    @ApiField(description = "List of user agents through which Integration Server can be accessed without CSRF token.", required = false)
    public String[] excludedUserAgents;
    @ApiField(description = "List of the landing pages (home pages) for the packages on Integration Servers.", required = false)
    public String[] landingPages;
    @ApiField(description = "List of URLs for which Integration Server does not have to check for CSRF tokens.", required = false)
    public String[] unprotectedURLs;
    /**
     * Held as a free String, so nothing in this class rejects values other than ERROR or REDIRECT.
     * A new instance holds null, not the declared ERROR default.
     */
    @ApiField(description = "Action to be taken when request does not contain an CSRF token or contains an invalid CSRF token.", required = false, defaultValue = "ERROR", validValues = {"ERROR", "REDIRECT"})
    public String denialAction;
}
