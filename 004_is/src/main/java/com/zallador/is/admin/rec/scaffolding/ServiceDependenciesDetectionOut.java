/*
 * Output record for service dependency detection, carrying a status message, when the lookup ran,
 * one ServiceDependency entry per service, and the configuration variables involved.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.util.List;
import java.util.Properties;

@ApiRec(description="Service dependencies detection input.")
public class ServiceDependenciesDetectionOut implements Structure 
{   
    public  @ApiField(description="Success or error message."                                       , 		 required=true ) String     	     		 		message			     ;
    /**
     * The retrieval time is held as a String, so whoever fills it sets its format, not this class.
     */
    public  @ApiField(description="Service dependencies retrieval time."            					, 		 required=true ) String     	     		 		date                 ;
    public  @ApiField(description="A List of service dependencies."                                 ,        required=true ) List<ServiceDependency>     	serviceDependencies  ;
    public  @ApiField(description="Configuration Variables."                       					,        required=true ) Properties                  configurationVariables  ;              
}
