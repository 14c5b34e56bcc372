/*
 * Wraps the list of configured LDAP directories, each an LdapConfiguration with its index and
 * priority; unlike the keystore and truststore lists, it has no Link array.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

import java.util.List;

@ApiRec(description = "List of configured LDAP directories for Integration Server.")
public class LdapConfigurations implements Structure, Validatable
{
	@ApiField(description = "All configured LDAP directories.")
	public List<LdapConfiguration> directories;
}
