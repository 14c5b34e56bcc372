/*
 * Wraps an array of JWTIssuer records as the list of trusted issuers, and the array stays null
 * until it is assigned.
 */
package com.zallador.is.admin.rec.jwt;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "List of all trusted issuers for JWT authentication in Integration Server.")
public class JWTIssuerOut implements Structure {

	@ApiField(description = "List of all trusted issuers.")
	public JWTIssuer[] issuers;
	
}
