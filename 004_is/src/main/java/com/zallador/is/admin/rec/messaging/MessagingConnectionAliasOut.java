/*
 * Describes one messaging connection alias as returned to callers, as a flat record of public
 * fields with no behaviour that implements Structure. Besides the configuration fields shared with
 * MessagingConnectionAliasIn, it carries the status fields connected, enabled, hasTriggers,
 * isUpdated, lastError and isDefault, which appear on neither the create nor the update record.
 * Its annotations declare no required flags, default values or valid-value lists, so each
 * annotation here is description only. Instances can appear as entries in
 * MessagingConnectionAliases.aliases, whose oneOf names this class.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A webMethods messaging connection alias.")
public class MessagingConnectionAliasOut implements Structure {

	/**
	 * name is present here and on the create record but absent from
	 * MessagingConnectionAliasUpdate.
	 */
	@ApiField(description = "Name of the webMethods messaging connection alias..")
	public String name;

	/**
	 * connected and enabled are independent primitive booleans, so both read false when never set,
	 * and that false cannot be told apart from a reported false.
	 */
	@ApiField(description = "Whether the webMethods messaging connection alias is connected.")
	public boolean connected;
	

	@ApiField(description = "Whether the webMethods messaging connection alias is enabled.")
	public boolean enabled;
	
	/**
	 * csqCount counts messages in the client side queue, separate from csqSize further down, which
	 * is the configured limit.
	 */
	@ApiField(description = "The number of messages in the client side queue (CSQ) for this alias.")
	public int csqCount; 
	
	@ApiField(description = "The type of webMethods messaging connection alias.")
	public String type; 		
	 
	@ApiField(description = "Whether the webMethods messaging connection alias has triggers associated with it.") 
	public boolean hasTriggers;
	
	/**
	 * isUpdated is described as meaningful only for BROKER aliases, so on a UM alias its value,
	 * false by default as a primitive, carries nothing.
	 */
	@ApiField(description = "Whether the alias is updated. This is only applicable to an alias of type BROKER.")
	public boolean isUpdated;
	
	/**
	 * lastError is a String and holds null on a new instance, so anyone reading it has to handle
	 * null as well as text.
	 */
	@ApiField(description = "The most recent error related to the webMethods messaging connection alias.")
	public String lastError; 

	@ApiField(description = "Whether this webMethods messaging  connection alias is the default alias.") 
	public boolean isDefault;
	
	/**
	 * description, clientPrefix and clientPrefixShared are required on the create record but carry
	 * no required flag here.
	 */
	@ApiField(description = "A description of this alias.")
	public String description;

	@ApiField(description = "A string that identifies the Integration Server to the webMethods messaging provider (Universal Messaging or Broker).")
	public String clientPrefix;

	@ApiField(description = "Whether Integration Server shares the client prefix with multiple Integration Servers and you want to prevent automatic updates, including deletions, to shared objects associated with this alias on Universal Messaging server or Broker.")
	public boolean clientPrefixShared;

	/**
	 * Unlike the create and update records, this record declares no defaultValue for brokerHost,
	 * brokerName or clientGroup, and a new instance holds null for each.
	 */
	@ApiField(description = "Name (DNSname: port or ipaddress: port) of the machine on which the Broker Server resides. Applicable for alias of type BROKER only.")
	public String brokerHost;
	
	@ApiField(description = "Name of the Broker as defined on the Broker Server. The default name is Broker #1. Applicable for alias of type BROKER only.")
	public String brokerName;

	@ApiField(description = "Broker client group to which this Integration Server belongs. Applicable for type BROKER only.")
	public String clientGroup;
	
	/**
	 * clientAuth here is a plain String with no validValues, so any text can be stored; the values
	 * named on the input side are NONE, BASIC, SSL and CERTIFICATE_BASED.
	 */
	@ApiField(description = "The type of authentication an Integration Server client will use to connect to the Broker."
			+ "The value SSL is only applicable for an alias of type BROKER. The value CERTIFICATE_BASED is only"
			+ " applicable for aliases of type UM.")
	public String clientAuth;

	@ApiField(description = "Username for basic authentication.")
	public String user;

	@ApiField(description = "Password for basic authentication.")
	public String password;

	@ApiField(description = "Whether a client side queue is used with this Universal Messaging connection alias."
			+ "Applicable for alias of type UM only.")
	public boolean useCsq;

	/**
	 * csqSize has no declared default here; on the input side -1 is declared and stands for
	 * UNLIMITED, so a -1 read back carries that meaning.
	 */
	@ApiField(description = "The maximum number of documents (messages) that can exist in the client side queue for this Universal Messaging connection alias. "
			+ " Leave empty for a value of UNLIMITED. Applicable for alias of type UM only.")
	public int csqSize;

	@ApiField(description = "Whether Integration Server drains the client side queue for this alias by sending the messages to the Universal Messaging server in the same order in which Integration Server placed the messages in the client side queue. Applicable for alias of type UM only.")
	public boolean csqDrainInOrder;

	/**
	 * publishWaitTime is in milliseconds, so 5000 reads as five seconds, and 0 is also the int's
	 * initial value.
	 */
	@ApiField(description = "Number of milliseconds that a publishing service using this Universal Messaging connection alias will wait for a connection to the Universal Messaging server to be re-established after the connection fails. Applicable for alias of type UM only.")
	public int publishWaitTime;

	@ApiField(description = "Whether Integration Server always connects to the master realm server in a Universal Messaging cluster when Integration Server uses this Universal Messaging connection alias to send messages. Applicable for alias of type UM only.")
	public boolean followTheMasterProducers;

	@ApiField(description = "Whether a request/reply channel is created for this Universal Messaging connection alias on Universal Messaging and whether a listener for replies is created on Integration Server. Applicable for alias of type UM only.")
	public boolean enableRequestReply;

	@ApiField(description = "Whether Integration Server always connects to the master realm server in a Universal Messaging cluster when Integration Server uses this Universal Messaging connection alias to retrieve messages. Applicable for alias of type UM only.")
	public boolean followTheMasterConsumers;

	/**
	 * A realmUrl scheme of nsps or nhps means truststoreAlias further down is needed, and nsp does
	 * not.
	 */
	@ApiField(description = "The URL for the Universal Messaging server in the format nsp:// UM_host: UM_port (for example, nsp://127.0.0.1:9000 or nsp://localhost:9000). Applicable for type UM only.")
	public String realmUrl;
	
	/**
	 * As an int, maxRetryAttempts reads 0 on a new instance even though the description gives 5 as
	 * the default.
	 */
	@ApiField(description = "Maximum number of reconnection attempts that Integration Server makes if the connection to Universal Messaging fails. The default is 5 attempts. Applicable for alias of type UM only.")
	public int maxRetryAttempts;
	
	@ApiField(description = "Where Integration Server writes log messages when enhanced logging is enabled for the message producers and/or consumers that use this messaging connection alias to send and/or receive documents. Applicable for alias of type UM only.")
	public String loggingType;

	@ApiField(description = "When set to true, indicates that Integration Server writes additional log messages when a message producer uses this connection alias to publish documents that are instances of the publishable document types listed in producerIncludedStrings. Applicable for alias of type UM only.")
	public boolean enableProducerMessageTracking;

	/**
	 * producerIncludedStrings is kept as a single String and not split, so "chanA;chanB" stays one
	 * value that lists two channels, and "[ALL]" means every channel.
	 */
	@ApiField(description = "Name of each channel that corresponds to a publishable document type for which Integration Server performs additional logging during publication. Use a semicolon (;) to separate each destination name. A value of [ALL] indicates that Integration Server performs enhanced logging for every channel to which this connection alias sends messages. Applicable for alias of type UM only.")
	public String producerIncludedStrings;
	
	@ApiField(description = "Whether Integration Server writes additional log messages for messaging consumers (triggers) that use this messaging connection alias to receive messages. Integration Server writes additional log message for the triggers listed in consumerIncludedStrings. Applicable for alias of type UM only.")
	public boolean enableConsumerMessageTracking;

	/**
	 * Holds trigger names in the same format, paired with enableConsumerMessageTracking above.
	 */
	@ApiField(description = "The fully qualified name of the triggers for which Integration Server performs additional logging during trigger processing. Use a semicolon (;) to separate each trigger name. A value of [ALL] indicates that Integration Server performs enhanced logging for every trigger that uses this connection alias to receive messages. Applicable for alias of type UM only.")
	public String consumerIncludedStrings;

	/**
	 * The Broker keystore fields name a file path and type, while keystoreAlias, keyAlias and
	 * truststoreAlias further down are the UM counterparts and name aliases instead.
	 */
	@ApiField(description = "The full path to the keystore file for this Integration Server. Applicable for alias of type BROKER only.")
	public String keystore;

	@ApiField(description = "The file type of the keystore file for Integration Server. The file type can be either PKCS12. Applicable for alias of type BROKER only.")
	public String keystoreType;	

	@ApiField(description = "Password required to access the SSL certificate in the keystore file for Integration Server. Applicable for alias of type BROKER only.")
	public String keystorePassword;

	/**
	 * encrypted is a String here as on the other records, so whether encryption is on has to be
	 * read from its text.
	 */
	@ApiField(description = "Specifies whether or not to encrypt the connection between the Integration Server and the Broker. Applicable for alias of type BROKER only.")
	public String encrypted;
	
	@ApiField(description = "The full path to the truststore file for the Integration Server client. Applicable if encrypted is true. Applicable for alias of type BROKER only.")
	public String truststore;
	
	/**
	 * truststore and truststoreType matter only when encrypted is true.
	 */
	@ApiField(description = "The file type of the truststore file for Integration Server. The file type is JKS. Applicable if encrypted is true. Applicable for alias of type BROKER only.")
	public String truststoreType;
	
	@ApiField(description = "The alias for the keystore that contains the client certificates that you want Integration Server to use when connecting to the Universal Messaging port. You must set a keystoreAlias if the Universal Messaging port is configured for certificate-based authentication, i.e. when value of clientAuth is CERTIFICATE_BASED. Applicable for alias of type UM only.")
	public String keystoreAlias;

	/**
	 * keyAlias must resolve inside the keystore named by keystoreAlias, and both are read together
	 * with clientAuth CERTIFICATE_BASED.
	 */
	@ApiField(description = "The alias to the key that contains the private key for connecting to the Universal Messaging port securely. The key alias must be in the keystore specified in field keystoreAlias. Applicable alias of for type UM only.")
	public String keyAlias;

	@ApiField(description = "The alias for the truststore that contains the certificate authority (CA) certificates for the Universal Messaging server. You must set a truststoreAlias if the Universal Messaging port is configured for certificate-based authentication, i.e. when value of clientAuth is CERTIFICATE_BASED. You must also set a truststoreAlias if the protocol specified for Realm URL is nsps or nhps. Applicable for alias of type UM only.")
	public String truststoreAlias;
}
