/*
 * Carries the body for updating an existing keystore alias. It mirrors KeystoreIn without the
 * alias name, and no field here is declared required.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Updates a keystore alias. ")
public class KeystoreInUpdate implements Structure, Validatable
{
	@ApiField(description = "Description of the keystore. ")
	public String keyStoreDescription;
	
	/**
	 * Unlike KeystoreIn, the type carries no validValues list here.
	 */
	@ApiField(description = "Certificate file format of the keystore file.") 
	public String keyStoreType;
	
	@ApiField(description = "Provider that is used for the keystore.")
	public String keyStoreProvider;
	
	@ApiField(description = "Location of the keystore file on the server. This can be the full pathname or a relative path in relation to the Integration Server.")
	public String keyStoreLocation;
	
	@ApiField(description = "Password for the keystore file associated with this alias.")
	public String keyStorePassword;

	/**
	 * Each element is a KeyAlias, whose alias and password are both declared required even though
	 * the array itself is not.
	 */
	@ApiField(description = "Key Aliases of the keystore. ")
	public KeyAlias[] configuredKeyAliases;

	
	@ApiField(description = "Whether the keystore is stored on a Hardware Security Module (HSM) device.", validValues = { "true", "false" }, defaultValue = "false")
	public String isHsm;
}
