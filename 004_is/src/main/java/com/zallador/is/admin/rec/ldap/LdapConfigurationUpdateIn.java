/*
 * Extends the create record with an optional priority, so it inherits every create field along
 * with its required flags.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "LDAP directory configuration priority update for Integration Server.")
public class LdapConfigurationUpdateIn extends LdapConfigurationIn
{
	@ApiField(description = "Priority of this LDAP directory configuration. ", required = false)
	public int priority;
}
