/*
 * Update body for a user account, with the same fields as UserIn except username; no field here is
 * marked required.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A user account.")
public class UserPutIn implements Structure {
	@ApiField(description = "Password")
	public String password;
	
	@ApiField(description = "OpenID provider that authenticates an OpenID Provider user.")
	public String openIDprovider;

	/**
	 * A primitive boolean, so an unset value reads as false rather than as absent.
	 */
	@ApiField(description = "Whether to allow password digest as an authentication option.")
	public boolean allowDigestAuth;

	@ApiField(description = "Groups to which the user belongs.")
	public String[] groups;
}
