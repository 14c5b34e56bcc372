/*
 * Gathers every installed update, with core updates as plain strings and package updates grouped
 * per package through PackageUpdates, each naming a package and listing its own updates.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All installed updates (fixes) on this Integration Server.")
public class ServerUpdates implements Structure {
	
	@ApiField(description = "The installed core updates on this Integration Server.")
	public String serverUpdates[];
	
	@ApiField(description = "The installed updates for all packages on this Integration Server.")
    public PackageUpdates[] packageUpdates;
}
