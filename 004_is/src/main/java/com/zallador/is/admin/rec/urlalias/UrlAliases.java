/*
 * Response record for all URL aliases, with link entries in the required array called name and
 * full UrlAliasOut records in the optional urlAliases array.
 */
package com.zallador.is.admin.rec.urlalias;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All URL aliases on Integration Server.")

public class UrlAliases implements Structure 
{
	@ApiField(description = "List of URL aliases.", required = true)
    public Link[] name;
	
	@ApiField(description = "Description of the URL aliases.")
    public UrlAliasOut[] urlAliases;
   
}
