/*
 * Describes the fields a caller may send to change an existing messaging connection alias, as a
 * flat record of public fields with no behaviour that implements Structure. It repeats every
 * configuration field of MessagingConnectionAliasIn except name. None of its annotations marks a
 * field required, so each field is optional by declaration. Its default values and valid-value
 * lists match the create record. Because the numeric and boolean fields are primitives, a new
 * instance holds 0 or false in them, which cannot be told apart from values a caller sent on
 * purpose.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update for the webMethods messaging connection alias.")
public class MessagingConnectionAliasUpdate implements Structure {

	/**
	 * csqCount is an int with no initialiser, so it reads 0 unless set.
	 */
	@ApiField(description = "The number of messages in the client side queue (CSQ) for this alias.")
	public int csqCount; 
	
	/**
	 * type is not required here, but when present it must be UM or BROKER, and it decides which of
	 * the type-specific fields below apply.
	 */
	@ApiField(description = "The type of webMethods messaging connection alias.", validValues = { "UM", "BROKER"})
	public String type;
	
	/**
	 * description and clientPrefix are Strings, so they hold null on a new instance, which differs
	 * from an empty string; clientPrefixShared below is a primitive and has no such null state.
	 */
	@ApiField(description = "A description of this alias.")
	public String description;

	@ApiField(description = "A string that identifies the Integration Server to the webMethods messaging provider (Universal Messaging or Broker).")
	public String clientPrefix;

	@ApiField(description = "Whether Integration Server shares the client prefix with multiple Integration Servers and you want to prevent automatic updates, including deletions, to shared objects associated with this alias on Universal Messaging server or Broker.")
	public boolean clientPrefixShared;	

	/**
	 * The Broker defaults localhost:6849, Broker #1 and IS-JMS are annotation text only; the
	 * fields themselves start as null.
	 */
	@ApiField(description = "Name (DNSname: port or ipaddress: port) of the machine on which the Broker Server resides. Applicable for type BROKER only.", defaultValue = "localhost:6849")
	public String brokerHost;	

	@ApiField(description = "Name of the Broker as defined on the Broker Server. Applicable for alias of type BROKER only.", defaultValue = "Broker #1")
	public String brokerName;

	@ApiField(description = "Broker client group to which this Integration Server belongs. Applicable for alias of type BROKER only.", defaultValue = "IS-JMS")
	public String clientGroup;

	/**
	 * The combination rule matches creation: SSL fits only BROKER and CERTIFICATE_BASED only UM.
	 * The declared default NONE exists only in the annotation, since the field starts as null.
	 */
	@ApiField(description = "The type of authentication an Integration Server client will use to connect to the Broker."
			+ "The value SSL is only applicable for an alias of type BROKER. The value CERTIFICATE_BASED is only"
			+ " applicable for aliases of type UM.", defaultValue = "NONE",
			validValues = { "NONE", "BASIC", "SSL", "CERTIFICATE_BASED" })
	public String clientAuth;

	@ApiField(description = "Username for basic authentication.")
	public String user;

	@ApiField(description = "Password for basic authentication.")
	public String password;

	/**
	 * A false in useCsq on an update instance may mean "turn the queue off" or "not sent", and the
	 * field type cannot tell which.
	 */
	@ApiField(description = "Whether a client side queue is used with this Universal Messaging connection alias."
			+ "Applicable for alias of type UM only.")
	public boolean useCsq;

	/**
	 * csqSize declares a default of -1, meaning UNLIMITED, while the Java field starts at 0; a
	 * value of 100 caps the queue at 100 messages.
	 */
	@ApiField(description = "The maximum number of documents (messages) that can exist in the client side queue for this Universal Messaging connection alias. "
			+ "Leave empty for a value of UNLIMITED. Applicable for alias of type UM only.", defaultValue = "-1")
	public int csqSize;

	@ApiField(description = "Whether Integration Server drains the client side queue for this alias by sending the messages to the Universal Messaging server in the same order in which Integration Server placed the messages in the client side queue. Applicable for alias of type UM only.")
	public boolean csqDrainInOrder;

	/**
	 * publishWaitTime is in milliseconds, so 2000 waits two seconds, and the declared default 0
	 * matches the int's start value.
	 */
	@ApiField(description = "Number of milliseconds that a publishing service using this Universal Messaging connection alias will wait for a connection to the Universal Messaging server to be re-established after the connection fails. Applicable for alias of type UM only.", defaultValue = "0")
	public int publishWaitTime;

	@ApiField(description = "Whether Integration Server always connects to the master realm server in a Universal Messaging cluster when Integration Server uses this Universal Messaging connection alias to send messages. Applicable for alias of type UM only.")
	public boolean followTheMasterProducers;

	@ApiField(description = "Whether a request/reply channel is created for this Universal Messaging connection alias on Universal Messaging and whether a listener for replies is created on Integration Server. Applicable for alias of type UM only.")
	public boolean enableRequestReply;

	@ApiField(description = "Whether Integration Server always connects to the master realm server in a Universal Messaging cluster when Integration Server uses this Universal Messaging connection alias to retrieve messages. Applicable for alias of type UM only.")
	public boolean followTheMasterConsumers;

	/**
	 * A realmUrl with an nsps or nhps scheme requires truststoreAlias as well, so changing the
	 * scheme may need that field in the same update.
	 */
	@ApiField(description = "The URL for the Universal Messaging server in the format nsp:// UM_host: UM_port (for example, nsp://127.0.0.1:9000 or nsp://localhost:9000). Applicable for alias of type UM only.",  defaultValue = "nsp://localhost:9000")
	public String realmUrl;
	
	/**
	 * maxRetryAttempts declares 5 in the annotation, while the int starts at 0 on a new instance.
	 */
	@ApiField(description = "The maximum number of reconnection attempts that Integration Server makes if the connection to Universal Messaging fails. The default is 5 attempts. Applicable for alias of type UM only.", defaultValue = "5")
	public int maxRetryAttempts;

	@ApiField(description = "Where Integration Server writes log messages when enhanced logging is enabled for the message producers and/or consumers that use this messaging connection alias to send and/or receive documents. Applicable for alias of type UM only.")
	public String loggingType;

	@ApiField(description = "Whether Integration Server writes additional log messages when a message producer uses this connection alias to publish documents that are instances of the publishable document types listed in producerIncludedStrings. Applicable for alias of type UM only.")
	public boolean enableProducerMessageTracking;

	/**
	 * The list is semicolon-separated: "chanA;chanB" names two channels and "[ALL]" names every
	 * channel. It is read with enableProducerMessageTracking.
	 */
	@ApiField(description = "Name of each channel that corresponds to a publishable document type for which Integration Server performs additional logging during publication. Use a semicolon (;) to separate each channel name. A value of [ALL] indicates that Integration Server performs enhanced logging for every channel to which this connection alias sends messages. Applicable for alias of type UM only.")
	public String producerIncludedStrings;

	@ApiField(description = "When set to true indicates that Integration Server writes additional log messages for messaging consumers (triggers) that use this messaging connection alias to receive messages. Integration Server writes additional log message for the triggers listed in consumerIncludedStrings. Applicable for alias of type UM only.")
	public boolean enableConsumerMessageTracking;

	/**
	 * Holds a trigger list in the same format, read with enableConsumerMessageTracking.
	 */
	@ApiField(description = "The fully qualified name of the triggers for which Integration Server performs additional logging during trigger processing. Use a semicolon (;) to separate each trigger name. A value of [ALL] indicates that Integration Server performs enhanced logging for every trigger that uses this connection alias to receive messages. Applicable for type UM only.")
	public String consumerIncludedStrings;
	
	/**
	 * keystore, keystoreType and keystorePassword give the Broker side's SSL certificate by file
	 * path, unlike the UM fields keystoreAlias and keyAlias, which name aliases.
	 */
	@ApiField(description = "The full path to the keystore file for this Integration Server. Applicable for alias of type BROKER only.")
	public String keystore;

	@ApiField(description = "The file type of the keystore file for Integration Server. The file type can be either PKCS12. Applicable for alias of type BROKER only.", defaultValue="PKCS12", validValues="PKCS12")
	public String keystoreType;

	@ApiField(description = "Password required to access the SSL certificate in the keystore file for Integration Server. Applicable for alias of type BROKER only.")
	public String keystorePassword;

	/**
	 * encrypted is a String, so a value such as "true" is held as text.
	 */
	@ApiField(description = "Whether to encrypt the connection between the Integration Server and the Broker. Applicable for alias of type BROKER only.")
	public String encrypted;
	
	/**
	 * truststore and truststoreType matter only when encryption is on for a Broker alias.
	 */
	@ApiField(description = "The full path to the truststore file for the Integration Server client. A truststore file contains trusted root certificates for the "
			+ " authorities responsible for signing SSL certificates. For an SSL connection to be made, a valid trusted root for the SSL certificate "
			+ " stored in the keystore must be accessible in a truststore file. Applicable if isEncrypted is true. Applicable for alias of type BROKER only.")
	public String truststore;
	
	@ApiField(description = "The file type of the truststore file for Integration Server. The file type is JKS. Applicable if isEncrypted is true. Applicable for alias of type BROKER only.", defaultValue="JKS", validValues="JKS")
	public String truststoreType;

	/**
	 * With clientAuth CERTIFICATE_BASED on a UM alias, keystoreAlias and truststoreAlias must both
	 * be set, and keyAlias has to exist in the keystore that keystoreAlias names.
	 */
	@ApiField(description = "The alias for the keystore that contains the client certificates that you want Integration Server to use when connecting to the Universal Messaging port. You must set a keystoreAlias if the Universal Messaging port is configured for certificate-based authentication, i.e. when value of clientAuth is CERTIFICATE_BASED. Applicable for alias of type UM only.")
	public String keystoreAlias;

	@ApiField(description = "The alias to the key that contains the private key for connecting to the Universal Messaging port securely. The key alias must be in the keystore specified in field keystoreAlias. Applicable for type UM only.")
	public String keyAlias;

	@ApiField(description = "The alias for the truststore that contains the certificate authority (CA) certificates for the Universal Messaging server. You must set a truststoreAlias if the Universal Messaging port is configured for certificate-based authentication, i.e. when value of clientAuth is CERTIFICATE_BASED. You must also set a truststoreAlias if the protocol specified for realmUrl is nsps or nhps. Applicable for type UM only.")
	public String truststoreAlias;
}
