/*
 * Carries one security provider to add, named by its fully qualified class name held as a String.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Adds a Security Provider.")
public class SecurityProviderIn implements Structure, Validatable
{
	@ApiField(description = "Full name of the Security Provider class", required = true)
	public String providerClass;
}
