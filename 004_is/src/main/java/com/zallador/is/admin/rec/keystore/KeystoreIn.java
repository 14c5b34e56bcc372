/*
 * Carries the request body for creating a keystore alias: the file's location, type, provider and
 * password, plus the key aliases inside it, each a KeyAlias with its own password. Every field
 * except the description and isHsm is declared required.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Creates a keystore alias. ")
public class KeystoreIn implements Structure, Validatable
{
	@ApiField(description = "Alias for the keystore file.", required = true)
	public String keyStoreName;
	
	@ApiField(description = "Description of the keystore alias. ")
	public String keyStoreDescription;
	
	/**
	 * Only the two listed formats are declared valid, both spelled in upper case.
	 */
	@ApiField(description = "Certificate file format of the keystore file.", validValues = { "JKS", "PKCS12" }, required = true) 
	public String keyStoreType;
	
	@ApiField(description = "Provider that is used for the keystore.", required = true)
	public String keyStoreProvider;
	
	@ApiField(description = "Location of the keystore file on the server. This can be the full pathname or a relative path in relation to the Integration Server.", required = true)
	public String keyStoreLocation;
	
	@ApiField(description = "Password for the keystore file associated with this alias.", required = true)
	public String keyStorePassword;

	@ApiField(description = "Key Aliases of the keystore. ", required = true)
	public KeyAlias[] configuredKeyAliases;

	/**
	 * Held as a String limited to true or false rather than a boolean, so an absent value stays
	 * null in the field instead of reading as false.
	 */
	@ApiField(description = "Whether the keystore is stored on a Hardware Security Module (HSM) device.", validValues = { "true", "false" }, defaultValue = "false")
	public String isHsm;
}
