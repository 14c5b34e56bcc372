/*
 * Pairs one package name with the updates installed for that package; ServerUpdates holds an array
 * of these, one entry per package.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="The installed updates for all packages on this Integration Server")
public class PackageUpdates implements Structure {

	@ApiField(description="A package name")
	public String packageName;
	
	@ApiField(description="The installed updates for a package")
    public String[] packageUpdates;
}
