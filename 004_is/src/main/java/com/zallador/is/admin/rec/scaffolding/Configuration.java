/*
 * Record for one named configuration, pairing a required name with a java.util.Properties table of
 * its settings.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.util.Properties;

@ApiRec(description="A configuration of the service.")
public class Configuration implements Structure 
{   
    public  @ApiField(description="Name of the configuration."                                                    , required=true ) String     	 name             ;
    /**
     * Keys and values live in the Properties table; the field stays null until a caller assigns
     * it.
     */
    public  @ApiField(description="Properties of the configuration."                                              , required=true ) Properties     properties       ; 
}
