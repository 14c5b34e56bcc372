/*
 * Describes one keystore alias in responses, using short names such as alias and location instead
 * of the keyStore-prefixed names of the input records. It has no password field, and it implements
 * Structure but not Validatable.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.util.List;

@ApiRec(description = "All the keystore aliases in Integration Server.")
public class KeystoreOut implements Structure
{
	@ApiField(description = "Alias for the keystore file.", required = true)
	public String alias;
	
	@ApiField(description = "Description of the keystore alias.")
	public String description;
	
	@ApiField(description = "Certificate file format of the keystore file.", required = true)
	public String type;
	
	@ApiField(description = "Provider that is used for the keystore.", required = true)
	public String provider;
	
	@ApiField(description = "Location of the keystore file on the server. This can be the full pathname or a relative path in relation to the Integration Server.", required = true)
	public String location;
	
	@ApiField(description = "Whether the keystore is stored on a Hardware Security Module (HSM) device.", validValues = { "true", "false" }, defaultValue = "false")
	public String isHsm;

	/**
	 * Holds only the key alias names as strings, whereas the input records carry KeyAlias objects
	 * that pair each name with a password.
	 */
	@ApiField(description = "Configured aliases defined within the keystore itself.")
	public List<String> configuredKeyAliases;
}
