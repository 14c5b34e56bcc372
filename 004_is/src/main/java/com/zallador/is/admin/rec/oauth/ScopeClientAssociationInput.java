/*
 * Request record pairing a scope name with the client names to associate with it; it has the same
 * shape as the matching output record.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The clients associated with a scope.")
public class ScopeClientAssociationInput implements Structure {
	@ApiField(description = "Scope name.")
	public String name;
	@ApiField(description = "Clients associated with a scope.")
	public String[] clients;
}
