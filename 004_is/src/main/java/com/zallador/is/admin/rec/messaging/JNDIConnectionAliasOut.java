/*
 * Reports an existing JNDI connection alias with the same eighteen fields that
 * JNDIConnectionAliasIn accepts, but none is marked required and none declares a default. The
 * keystore and truststore entries hold alias names and JNDI property names, not keystore or
 * truststore contents.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * A JNDI connection alias.
 */
@ApiRec(description="A JNDI connection alias.")
public class JNDIConnectionAliasOut implements Structure {

    /**
     * Matches the name used in JNDIConnectionAliasIn, so fields copied between the two records
     * line up one for one.
     */
    @ApiField(description="Name of the JNDI connection alias.")
    public String name;
    
    @ApiField(description="The URL of the initial context for sessions with the JNDI provider.")
    public String providerURL;
    
    @ApiField(description="The class name of the JNDI provider. The initial context is the starting point that the JNDI provider users to resolve names for naming and directory operations.")
    public String initialContextFactory;
    
    @ApiField(description="Description of the JNDI connection alias.")
    public String description;
    
    @ApiField(description="The additional properties for JNDI configuration required by the JNDI provider.")
    public String otherProperties;
    
    /**
     * An alias name, not a file path; keystoreKeyAlias names a key inside this keystore.
     */
    @ApiField(description="The alias for the keystore that contains the client certificates for Integration Server to use when connecting to the JNDI provider.")
    public String keystoreAlias;
    
    @ApiField(description="The JNDI property name for storing the keystore format.")
    public String keystoreFormatPropertyName;
    
    @ApiField(description="The alias to the key that contains the private key for connecting to the JNDI provider.")
    public String keystoreKeyAlias;
    
    /**
     * Holds the name of the JNDI property, not the password it refers to.
     */
    @ApiField(description="The JNDI property name for storing the keystore password.")
    public String keystorePasswordPropertyName;
    
    @ApiField(description="The JNDI property name for storing the keystore location.")
    public String keystorePropertyName;
    
    @ApiField(description="The JNDI property name for storing the private key name.")
    public String privateKeyPropertyName;
    
    /**
     * Each fallback URL is its own array element, as in the input record.
     */
    @ApiField(description="One or more provider URLs that Integration Server should use if the connection to the primary JNDI provider fails.")
    public String[] providerURLFailoverList;
    
    @ApiField(description="The security credentials that the JMS administrator provides to the JNDI provider.")
    public String securityCredentials;

    /**
     * Pairs with securityCredentials above as the principal sent to the JNDI provider.
     */
    @ApiField(description="The name of the security principal that the JMS administrator provides to the JNDI provider.")
    public String securityPrincipal;
    
    /**
     * An alias name, with truststorePasswordPropertyName and truststorePropertyName naming the
     * properties tied to it.
     */
    @ApiField(description="The alias for the truststore that contains the certificates of the Certificate Authority (CA) for the JNDI provider.")
    public String truststoreAlias;
    
    @ApiField(description="The JNDI property name for storing the truststore password.")
    public String truststorePasswordPropertyName;
    
    @ApiField(description="The JNDI property name for storing the truststore location.")
    public String truststorePropertyName;

    /**
     * No default is declared here, so an instance that is never set reports false.
     */
    @ApiField(description="Whether SSL is used to connect to the JNDI provider.")
    public boolean useSSL;

}
