/*
 * Holds a port's IP access rules as the admin API reports them. accessMode picks between two
 * modes, and each mode is described as using just one list: denyList under "allowByDefault" and
 * allowList under "denyByDefault". The global flag marks rules inherited from the server-wide
 * settings, and service with pollingIntervalInSec names a service that produces the host lists.
 * Unlike IPAccessIn, it carries that global flag.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "Indicates which hosts are or are not allowed to access Integration Server."
)
public class IPAccess implements Structure, Validatable
{
    /**
     * A primitive boolean with default false, so a port with its own settings and a record where
     * the flag is absent both read false.
     */
    @ApiField(
        description = "Indicates that the IP access for a port is inherited from the global IP access settings." +
                      " This field is present only when true.",
        defaultValue = "false"
    )
    public boolean global;
    /**
     * Required, with exactly two valid values: under "denyByDefault" with allowList
     * {"123.45.6.*"}, only hosts matching that pattern are described as admitted.
     */
    @ApiField(
        description = "The IP access mode is used to determine which hosts are permitted on the port." +
                      " When you explicitly assign IP access settings to a port, those settings override" +
                      " the global settings for Integration Server. If you do not assign IP access settings" +
                      " to a port or delete the IP access settings for a port, the port uses the global settings." +
                      " \"allowByDefault\" accepts all hosts except those in the denyList." +
                      " \"denyByDefault\" rejects all hosts except those in the allowList.",
        validValues = { "allowByDefault", "denyByDefault" },
        required = true
    )
    public String accessMode;
    /**
     * Arrays of host names or IP addresses; entries can use * as a wildcard.
     */
    @ApiField(
        description = "An allow list to specify hosts that are permitted to access this port" +
                      " when accessMode is \"denyByDefault\". The values in this list may be host names or IP addresses." +
                      " Entries may be wildcarded such as \"*.some-company.com\" and \"123.45.6.*\"."
    )
    public String[] allowList;
    /**
     * Consulted under "allowByDefault", the mode opposite to the one that uses allowList.
     */
    @ApiField(
        description = "A deny list to specify hosts that are prohibited from accessing this port" +
                      " when accessMode is \"allowByDefault\". The values in this list may be host names or IP addresses." +
                      " Host names may be wildcarded such as \"*.some-company.com\" and \"123.45.6.*\"."
    )
    public String[] denyList;
    @ApiField(
        description = "Service to execute to generate the allow/deny host names or IP addresses."
    )
    public String service;
    /**
     * Held as a String of seconds: "300" would re-run the service every five minutes, while "0"
     * leaves runs to the user.
     */
    @ApiField(
        description = "The interval, in seconds, between executions of the service." +
                      " Set to 0 if the service will be manually executed by the user for on demand updates."
    )
    public String pollingIntervalInSec;
}
