/*
 * Pairs a port with a URL path; UrlAliasIn and UrlAliasOut each hold an array of these as their
 * port mappings.
 */
package com.zallador.is.admin.rec.urlalias;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Port mapping for a URL alias.")
public class PortDetail implements Structure
{
    /**
     * A primitive int, so a port that is never set keeps Java's default of 0.
     */
    @ApiField(description = "Port number for an alternate destination for the URL alias. When Integration Server receives a request through the specified port, Integration Server routes the request to the resource mapped to the port number. ")
    public int port;
    
    @ApiField(description = "URL path to the resource.")
    public String urlPath;
}
