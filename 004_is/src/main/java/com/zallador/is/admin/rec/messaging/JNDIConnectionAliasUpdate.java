/*
 * Holds the fields a caller may send to change an existing JNDI connection alias, as a plain
 * record of public fields with no behaviour of its own. Every field except useSSL is a reference
 * type that stays null when not set. useSSL is a primitive that starts as false. The annotations
 * give each field the description that an API layer reads.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Partial JNDI connection alias information to update. 
 */
@ApiRec(
	description =  "Fields to update for the JNDI connection alias."
)
public class JNDIConnectionAliasUpdate implements Structure {

	/**
	 * Null means the caller sent no new URL.
	 */
	@ApiField(
		description = "The URL of the initial context for sessions with the JNDI provider."
	)
	public String	providerURL;

	/**
	 * Holds a class name as text; nothing in this record loads or checks it.
	 */
	@ApiField(
		description = "The class name of the JNDI provider. The initial context is the starting point that the JNDI provider users to resolve names for naming and directory operations."
	)
	public String	initialContextFactory;

	@ApiField(
		description	= "Description of the JNDI connection alias."
	)
	public String	description;

	/**
	 * A single String, so all extra properties travel as one value rather than as a map.
	 */
	@ApiField(
		description = "The additional properties for JNDI configuration required by the JNDI provider."
	)
	public String otherProperties;

	/**
	 * Works with the keystore property-name fields below; their annotations make the password and
	 * location property names required once this is set.
	 */
	@ApiField(
		description = "The alias for the keystore that contains the client certificates for Integration Server to use when connecting to the JNDI provider."
	)
	public String keystoreAlias;

	@ApiField(
		description = "The JNDI property name for storing the keystore format."
	)
	public String keystoreFormatPropertyName;

	/**
	 * Must name a key inside the keystore given by keystoreAlias; nothing here enforces that.
	 */
	@ApiField(
		description = "The alias to the key that contains the private key for connecting to the JNDI provider."
			+	"The key alias must be in the keystore specified in keystoreAlias."
	)
	public String keystoreKeyAlias;

	@ApiField(
		description = "The JNDI property name for storing the keystore password. This field is required if a "
			+ "keystoreAlias value is set for the JNDI connection alias."
	)
	public String keystorePasswordPropertyName;

	@ApiField(
		description = "The JNDI property name for storing the keystore location. This field is required if a "
			+ "keystoreAlias value is set for the JNDI connection alias."
	)
	public String keystorePropertyName;

	@ApiField(
		description = "The JNDI property name for storing the private key name. "
	)
	public String privateKeyPropertyName;

	/**
	 * An array, so the fallback URLs keep their order; null and an empty array are different
	 * values.
	 */
	@ApiField(
		description = "One or more provider URLs that Integration Server should use if the connection to the "
		+ "primary JNDI provider fails."
	)
	public String[] providerURLFailoverList;

	@ApiField(
		description = "The security credentials that the JMS administrator provides to the JNDI provider."
	)
	public String securityCredentials;

	@ApiField(
		description = "The name of the security principal that the JMS administrator provides to the JNDI "
			+ "provider."
	)
	public String securityPrincipal;
	
	/**
	 * Once this is set, the annotations make both truststore property names below required.
	 */
	@ApiField(
		description = "The alias for the truststore that contains the certificates of the Certificate Authority "
			+ "(CA) for the JNDI provider."
	)
	public String truststoreAlias;		
	
	@ApiField(
		description = "The JNDI property name for storing the truststore password. This field is required if the "
			+ "truststoreAlias value is set for the JNDI connection alias. "
			
	)
	public String truststorePasswordPropertyName;
	
	@ApiField(
		description = "The JNDI property name for storing the truststore location. This field is required if the "
			+ "truststoreAlias value is set for the JNDI connection alias."
	)
	public String truststorePropertyName;
	
	/**
	 * As a primitive it cannot be null, so a new instance holds false whether or not the caller
	 * sent it.
	 */
	@ApiField(
		description = "Whether to use SSL to connect to the JNDI provider."
	)
	public boolean useSSL;
}
