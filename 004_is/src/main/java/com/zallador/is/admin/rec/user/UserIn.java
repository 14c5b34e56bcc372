/*
 * Request body for creating a user account; only the username is required, and digest
 * authentication is a primitive boolean that stays false unless set.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A user account.")
public class UserIn implements Structure {
	@ApiField(description = "Username", required = true)
	public String username;

	@ApiField(description = "Password")
	public String password;
	
	/**
	 * Spelled openIDprovider here, while UserOut spells it openIDProvider.
	 */
	@ApiField(description = "OpenID provider that authenticates an OpenID provider user.")
	public String openIDprovider;

	@ApiField(description = "Whether to allow password digest as an authentication option. ")
	public boolean allowDigestAuth;

	@ApiField(description = "Groups to which the user belongs.")
	public String[] groups;
}
