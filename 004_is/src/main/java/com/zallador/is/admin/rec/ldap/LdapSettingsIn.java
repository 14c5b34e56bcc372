/*
 * Carries the global directory settings: whether users come from the local store or from LDAP, and
 * the size and lifetime of the LDAP user cache.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "LDAP configuration ")
public class LdapSettingsIn implements Structure, Validatable
{
	/**
	 * The two listed values differ in case: lowercase local and uppercase LDAP.
	 */
	@ApiField(description = "Specifies the type of external directory server, if any, that this Integration Server uses for user account and group information.", validValues = { "local", "LDAP" }, required = true)
	public String provider;
	
	@ApiField(description = "Maximum number of LDAP users Integration Server can keep in memory in the user cache.", required = false, defaultValue = "10")
	public int cacheSize;
	
	/**
	 * Measured in minutes with a declared default of 60, so by default cached credentials last one
	 * hour.
	 */
	@ApiField(description = "Number of minutes an LDAP user's credentials\r\n can remain in the credential\r\n" + "cache before being purged.", required = false, defaultValue = "60")
	public int cacheExpire;
}
