/*
 * Output record for one URL alias. It carries the same data as UrlAliasIn, except that the alias
 * field is called name, adds a message string for status text, and marks no field required.
 */
package com.zallador.is.admin.rec.urlalias;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A URL alias in Integration Server.")
public class UrlAliasOut implements Structure
{

    @ApiField(description = "Name of the URL alias.")
    public String name;

    @ApiField(description = "The path to the resource on Integration Server.")
    public String urlPath;

    @ApiField(description = "Name of the package with which alias is associated.")
    public String packageName;

    @ApiField(description = "Tool used to create the URL alias.")
    public String association;

    @ApiField(description = "The port mappings for a URL alias. Port mappings allow a single URL alias to be used with multiple destinations.")
    public PortDetail[] portList;

    /**
     * A primitive boolean, so it reads false unless set.
     */
    @ApiField(description = "Whether the URL alias is for the empty path for a specific hostname:port.")
    public boolean isEmptyAlias;
    
    @ApiField(description = "Status of UrlAlias")
    public String message;
    
}
