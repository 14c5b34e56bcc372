/*
 * Pairs one key alias inside a keystore with its password, and declares both fields required;
 * KeystoreIn and KeystoreInUpdate carry arrays of it.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "The Key Alias configuration in a Keystore")
public class KeyAlias implements Structure, Validatable {

	@ApiField(description = "Key Alias", required= true)
	public String keyAlias;
	
	@ApiField(description = "Password", required= true)
	public String password;
}
