/*
 * Carries a partial update of the directory settings: the same three fields as LdapSettingsIn,
 * with nothing declared required or defaulted. LdapSettingsOut extends it for responses.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "LDAP configuration ")
public class LdapSettingsPatchIn implements Structure, Validatable
{
	@ApiField(description = "Specifies the type of external directory server, if any, that this server uses for user account and group information. ", validValues = { "local", "LDAP" })
	public String provider;
	
	/**
	 * As primitive ints, cacheSize and cacheExpire read 0 when not set, the same as an explicit 0.
	 */
	@ApiField(description = "Maximum number of LDAP users Integration Server can keep in memory in the user cache.")
	public int cacheSize;

	@ApiField(description = "Number of minutes an LDAP user's credentials\r\n" +
							"(userid and password) can remain in the credential\r\n" + "cache before being purged")
	public int cacheExpire;
}
