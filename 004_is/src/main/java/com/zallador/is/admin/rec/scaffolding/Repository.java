/*
 * Record naming a custom repository and its URL; both fields are required and are plain strings
 * with no format check in this class.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A custom repository.")
public class Repository implements Structure 
{   
    public  @ApiField(description="Name of the repository."                                                       , required=true ) String     	 name            ;
    public  @ApiField(description="Url of the repository."                                                        , required=true ) String     	 url       		 ;
}
