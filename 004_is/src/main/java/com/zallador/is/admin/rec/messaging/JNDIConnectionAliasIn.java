/*
 * Carries the values a caller supplies to create a JNDI connection alias, as public fields
 * annotated with descriptions and required flags. Four fields are required: name, providerURL,
 * initialContextFactory and description. The keystore and truststore property names become
 * required only when the matching alias is set, a condition stated in the descriptions but not
 * enforced by this class, which has no methods. JNDIConnectionAliasOut carries the same fields for
 * output.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * The JNDI connection alias to create.
 */
@ApiRec(description="The JNDI connection alias to create.")
public class JNDIConnectionAliasIn implements Structure {

    /**
     * Identifies the alias, and matches the name field of JNDIConnectionAliasOut.
     */
    @ApiField(description="Name of the JNDI connection alias.", required=true)
    public String name;
    
    @ApiField(description="The URL of the initial context for sessions with the JNDI provider.", required=true)
    public String providerURL;
    
    @ApiField(description="The class name of the JNDI provider. The initial context is the starting point that the JNDI provider uses to resolve names for naming and directory operations.", required=true)
    public String initialContextFactory;
    
    @ApiField(description="Description of the JNDI connection alias.", required=true)
    public String description;
    
    /**
     * Kept as one String rather than a key-value map.
     */
    @ApiField(description="The additional properties for JNDI configuration required by the JNDI provider.")
    public String otherProperties;
    
    /**
     * Setting this makes keystorePasswordPropertyName and keystorePropertyName required, by their
     * descriptions, and keystoreKeyAlias must name a key inside this keystore.
     */
    @ApiField(description="The alias for the keystore that contains the client certificates for Integration Server to use when connecting to the JNDI provider.")
    public String keystoreAlias;
    
    /**
     * This and the other property-name fields hold the names of JNDI properties, not their values;
     * for example, keystorePropertyName names the property under which the keystore location is
     * stored.
     */
    @ApiField(description="The JNDI property name for storing the keystore format. ")
    public String keystoreFormatPropertyName;
    
    @ApiField(description="The alias to the key that contains the private key for connecting to the JNDI provider."+
    		"The key alias must be in the keystore specified in keystoreAlias.")
    public String keystoreKeyAlias;
    
    @ApiField(description="The JNDI property name for storing the keystore password. This field is required if you set a keystoreAlias.")
    public String keystorePasswordPropertyName;
    
    @ApiField(description="The JNDI property name for storing the keystore location. This field is required if you set a keystoreAlias.")
    public String keystorePropertyName;
    
    @ApiField(description="The JNDI property name for storing the private key name.")
    public String privateKeyPropertyName;
    
    /**
     * A String array, so each fallback URL is its own element rather than part of a delimited
     * string.
     */
    @ApiField(description="One or more provider URLs that Integration Server should use if the connection to the primary JNDI provider fails.")
    public String[] providerURLFailoverList;
    
    /**
     * Goes with securityPrincipal below; the annotation marks neither as required.
     */
    @ApiField(description="The security credentials that the JMS administrator provides to the JNDI provider.")
    public String securityCredentials;

    @ApiField(description="The name of the security principal that the JMS administrator provides to the JNDI provider.")
    public String securityPrincipal;
    
    /**
     * Setting this makes truststorePasswordPropertyName and truststorePropertyName required, by
     * their descriptions.
     */
    @ApiField(description="The alias for the truststore that contains the certificates of the Certificate Authority (CA) for the JNDI provider.")
    public String truststoreAlias;
    
    @ApiField(description="The JNDI property name for storing the truststore password. This field is required if you set a truststoreAlias.")
    public String truststorePasswordPropertyName;
    
    @ApiField(description="The JNDI property name for storing the truststore location. This field is required if you set a truststoreAlias.")
    public String truststorePropertyName;

    /**
     * The annotation default "false" matches the primitive's initial value, so an unset field
     * means no SSL.
     */
    @ApiField(description="Whether to use SSL to connect to the JNDI provider.", defaultValue="false")
    public boolean useSSL;

}
