/*
 * Input record for creating a URL alias, with the alias name, package name and association marked
 * required and the path and port list optional. Unlike the output record it also implements
 * Validatable, though the class itself holds no validation logic.
 */
package com.zallador.is.admin.rec.urlalias;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A URL alias on Integration Server.")
public class UrlAliasIn implements Structure,Validatable
{
    @ApiField(description = "Name of the URL alias.", required = true)
    public String alias;
    
    @ApiField(description = "Path to the resource on Integration Server.")
    public String urlPath;

    @ApiField(description = "Name of the package with which the URL alias is associated.", required = true)
    public String packageName;

    @ApiField(description = "Tool used to create the URL alias.", required = true)
    public String association;

    /**
     * A primitive boolean, so it is false unless set.
     */
    @ApiField(description = "Whether the URL alias is for the empty path for a specific hostname:port.")
    public boolean isEmptyAlias;

    @ApiField(description = "The port mappings for the URL alias. A port mapping allows a single URL alias to be used with multiple destinations.", required = false)
    public PortDetail[] portList;
}
