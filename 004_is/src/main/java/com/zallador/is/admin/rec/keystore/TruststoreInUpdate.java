/*
 * Carries the body for updating a truststore alias: the fields of TruststoreIn minus the alias
 * name, with none declared required.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Updates a truststore alias. ")
public class TruststoreInUpdate implements Structure, Validatable
{
	@ApiField(description = "Description of the truststore alias. ")
	public String keyStoreDescription;
	
	@ApiField(description = "Certificate file format of the truststore.")
	public String keyStoreType;
	
	@ApiField(description = "Provider that is used for the truststore.")
	public String keyStoreProvider;
	
	@ApiField(description = "Location of the truststore file on the server. This can be the full pathname, or a relative path in relation to the Integration Server.")
	public String keyStoreLocation;
	
	/**
	 * A password is accepted on update, while TruststoreOut returns none.
	 */
	@ApiField(description = "Password for the truststore file associated with this alias.")
	public String keyStorePassword;
}
