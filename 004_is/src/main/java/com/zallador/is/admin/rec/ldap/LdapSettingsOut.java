/*
 * Returns the directory settings by extending the patch record, adding whether central user
 * management is running.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "LDAP configuration ")
public class LdapSettingsOut extends LdapSettingsPatchIn
{
	@ApiField(description = "Whether Central User Management is running or not.")
	public boolean isCDSRunning;
}
