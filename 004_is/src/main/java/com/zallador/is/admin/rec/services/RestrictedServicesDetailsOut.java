/*
 * Reports, for one package, the restricted services it uses along with their callers and,
 * separately, the Java services the package defines.
 */
package com.zallador.is.admin.rec.services;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The restricted services used in a package, including all the references to the restricted services. Additionally lists all of the Java services residing in the package because all Java services are restricted by default.")
public class RestrictedServicesDetailsOut implements Structure {

	@ApiField(description = "Name of the package")
	public String packageName;
	
	@ApiField(description = "List of restricted services used in the package along with names of flow services that invoke the restricted services.")
	public RestrictedServiceDetail[] restrictedServices;
	
	/**
	 * Listed apart from restrictedServices because, per the record description, every Java service
	 * counts as restricted by default.
	 */
	@ApiField(description = "List of Java services defined in the package.")
	public String[] javaServices;

}
