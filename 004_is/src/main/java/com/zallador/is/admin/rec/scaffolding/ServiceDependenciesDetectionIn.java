/*
 * Input record for service dependency detection: the caller supplies the names of the services
 * whose dependencies should be looked up.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Service dependencies detection input.")
public class ServiceDependenciesDetectionIn implements Structure 
{   
    public  @ApiField(description="A set of services names in string format."                                     , required=true ) String     	     		 		serviceNames[]		     ;

}
