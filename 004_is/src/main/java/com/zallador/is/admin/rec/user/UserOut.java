/*
 * Response record for one user account. Besides the fields UserIn accepts, it reports whether the
 * account is enabled, and it spells the provider field openIDProvider with a capital P.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A user account.")
public class UserOut implements Structure
{
	@ApiField(description = "Username", required = true)
	public String username;
	
	@ApiField(description = "Groups to which the user belongs.")
	public String[] groups;
	
	/**
	 * A primitive boolean, so it is false unless set.
	 */
	@ApiField(description = "Whether the user account is enabled.")
	public boolean enabled;
	
	@ApiField(description = "Password")
	public String password;
		
	@ApiField(description = "OpenID Provider that authenticates an OpenID Provider user. ")
	public String openIDProvider;
	
	@ApiField(description = "Whether password digest is allowed as an authentication option.")
	public boolean allowDigestAuth ;
}
