/*
 * Record describing one service from a scaffolding file together with what it depends on:
 * packages, Configuration entries and, optionally, Library entries, each held as an array.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A Service included in the Scaffolding file.")
public class ServiceDependency implements Structure 
{   
    public  @ApiField(description="Name of the service."                                                 	  , required=true ) String     	 		 		serviceName	     	;
    public  @ApiField(description="Packages that the service depends on."                             	  , required=true ) Package[]      		 		packages 	     	;
    public  @ApiField(description="Configurations that the service depends on."                           , required=true ) Configuration[]      		configDependencies  ; 
    /**
     * Marked required=false, unlike the other three fields, so this array may be null when the
     * service uses no libraries.
     */
    public  @ApiField(description="Libraries that the service depends on."                           	  , required=false) Library[]      		 		libraries  			;   
}
