/*
 * Carries the body for creating a truststore alias. It reuses the keyStore-prefixed field names of
 * KeystoreIn but has no key aliases and no HSM flag. All fields but the description are declared
 * required.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Creates a truststore alias.")
public class TruststoreIn implements Structure, Validatable
{
	@ApiField(description = "Alias for the truststore file. ", required = true)
	public String keyStoreName;
	
	@ApiField(description = "Description of the truststore alias. ")
	public String keyStoreDescription;
	
	/**
	 * Unlike KeystoreIn, no validValues list restricts the format here.
	 */
	@ApiField(description = "Certificate file format of the truststore.", required = true)
	public String keyStoreType;
	
	@ApiField(description = "Provider that is used for the truststore.", required = true)
	public String keyStoreProvider;
	
	@ApiField(description = "Location of the truststore file on the server. This can be the full pathname, or a relative path in relation to the Integration Server.", required = true)
	public String keyStoreLocation;
	
	@ApiField(description = "Password for the truststore file associated with this alias.", required = true)
	public String keyStorePassword;
}
