/*
 * Describes one truststore alias in responses. Unlike KeystoreOut it keeps the keyStore-prefixed
 * names of the input records, and it carries no password and no HSM flag.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.util.List;

@ApiRec(description = "All the truststore aliases in Integration Server.")
public class TruststoreOut implements Structure
{
	@ApiField(description = "Alias for the truststore.", required = true)
	public String keyStoreName;
	
	@ApiField(description = "Description of the truststore alias. ")
	public String keyStoreDescription;
	
	@ApiField(description = "Certificate file format of the truststore.", required = true)
	public String keyStoreType;
	
	@ApiField(description = "Provider that is used for the truststore.", required = true)
	public String keyStoreProvider;
	
	@ApiField(description = "Location of the truststore file on the server. This can be the full pathname, or a relative path in relation to the Integration Server.", required = true)
	public String keyStoreLocation;

	/**
	 * Holds certificate alias names as plain strings, and is not declared required, unlike the
	 * name, type, provider and location.
	 */
	@ApiField(description = "List of all truststore certificate alias names defined on Integration Server.")
	public List<String> configuredAliases;
}
