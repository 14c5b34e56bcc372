/*
 * Response record pairing a scope name with its associated client names; it has the same two
 * fields as the input record.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The clients associated to a scope.")
public class ScopeClientAssociationOutput implements Structure {
	@ApiField(description = "Scope name.")
	public String name;
	@ApiField(description = "Clients associated to a scope.")
	public String[] clients;
}
