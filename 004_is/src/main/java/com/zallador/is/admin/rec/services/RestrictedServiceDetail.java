/*
 * Names one restricted service and lists the flow services that invoke it;
 * RestrictedServicesDetailsOut holds an array of these for a package.
 */
package com.zallador.is.admin.rec.services;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Usage details for a restricted service.")
public class RestrictedServiceDetail implements Structure {

	@ApiField(description = "Name of the restricted service.")
	public String name;
	
	@ApiField(description = "A list of flow services that invoke the restricted service.")
	public String[] references;

}
