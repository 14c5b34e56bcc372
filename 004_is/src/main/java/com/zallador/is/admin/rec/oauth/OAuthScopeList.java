/*
 * Lists OAuth scopes; each Object element may be a link record or a full scope record, so readers
 * must check its type.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the OAuth scopes in Integration Server.")
public class OAuthScopeList implements Structure {
	@ApiField(description = "List of scopes.", oneOf = { "com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.oauth.OAuthScope" })
	public Object[] scopes;
}
