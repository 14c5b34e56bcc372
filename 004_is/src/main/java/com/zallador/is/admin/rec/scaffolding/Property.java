/*
 * Record for one name/value property of a service configuration; unlike the Properties table in
 * Configuration, it holds a single pair as two separate required strings.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A property of the service configuration.")
public class Property implements Structure 
{   
    public  @ApiField(description="Name of the property"                                                          , required=true ) String     	 name             ;
    public  @ApiField(description="Value of the property."                                                        , required=true ) String     	 value            ;
}
