/*
 * Returns the security provider names as a plain String array, declared required, with no
 * per-provider detail or links.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the Security Providers in Integration Server.")
public class SecurityProviderOut implements Structure
{
	@ApiField(description = "Names of Security Providers.", required = true)
	public String[] providerNames;
	
}
