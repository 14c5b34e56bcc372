/*
 * Carries the settings used to change an existing JMS connection alias, as plain public fields in
 * a class with no methods. Each field's ApiField annotation records a description, a required
 * flag, allowed string values and a default held as a string; the class itself neither checks nor
 * applies any of them. Many fields matter only for one value of createConnectionUsing: the lookup
 * fields go with JNDI_LOOKUP, and the broker, keystore and truststore fields go with
 * NATIVE_WEBMETHODS_API. Primitive fields start at 0 or false on construction, so an unset value
 * cannot be told apart from an explicit 0 or false.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Fields to update the JMS connection alias with.
 */
@ApiRec(description="Fields to update the JMS connection alias with.")
public class JMSConnectionAliasUpdate implements Structure {
    
    /**
     * Marked required on every update, even though it only describes the alias; a constructed
     * instance holds null until a caller fills it in.
     */
    @ApiField(description="A description of the JMS connection alias.", required=true)
    public String description;
    
    /**
     * Held as a free String, so Java accepts any text; only the annotation lists NO_TRANSACTION,
     * LOCAL_TRANSACTION and XA_TRANSACTION as valid.
     */
    @ApiField(description="The type of transaction for sessions that use this JMS connection alias. ", validValues={"NO_TRANSACTION", "LOCAL_TRANSACTION", "XA_TRANSACTION"}, defaultValue="NO_TRANSACTION")
    public String transactionType;
    
    /**
     * Required by its annotation on every update, although its description ties the need for it to
     * the NATIVE_WEBMETHODS_API mode.
     */
    @ApiField(description="The JMS client identifier associated with the connections established by this JMS connection alias." +
    		" The clientId must be specified when createConnectionUsing is NATIVE_WEBMETHODS_API.", required=true)
    public String clientId;
    
    /**
     * Pairs with password below; the annotation marks neither as required.
     */
    @ApiField(description="User name required to acquire a connection from the connection factory.")
    public String user;

    @ApiField(description="Password required to acquire a connection from the connection factory.")
    public String password;

    /**
     * Decides which later fields are relevant: JNDI_LOOKUP brings in jndiAliasName,
     * connectionFactoryLookupName and destinationLookupNames, while NATIVE_WEBMETHODS_API brings
     * in the broker, keystore, truststore and queue/topic list fields.
     */
    @ApiField(description="How administered objects (connection factories and destinations) will be looked up.", validValues={"JNDI_LOOKUP", "NATIVE_WEBMETHODS_API"}, defaultValue="JNDI_LOOKUP")
    public String createConnectionUsing;
    
    /**
     * Relevant only under JNDI_LOOKUP according to its description, and the annotation does not
     * mark it required.
     */
    @ApiField(description="Alias to the JNDI provider that the JMS connection alias uses to look up administered objects. This field applies only when the createConnectionUsing value is JNDI_LOOKUP.")
    public String jndiAliasName;
    
    /**
     * Marked required without any condition, while its description limits its use to the
     * JNDI_LOOKUP mode.
     */
    @ApiField(description="Lookup name for the connection factory that you want to use to create a connection to the JMS provider specified in this JMS connection alias."+
    		" This field applies only when the createConnectionUsing value is JNDI_LOOKUP.", required=true)
    public String connectionFactoryLookupName;
    
    /**
     * A primitive boolean with no annotation default, so it stays false unless a caller sets it to
     * true.
     */
    @ApiField(description="Whether Integration Server creates a connection factory or destination on the JNDI provider if the object is not found at the time Integration Server looks up the object." + 
    		" This field applies only when the JMS provider is Universal Messaging.")
    public boolean createAdministeredObjectsOnDemand;
    
    /**
     * The annotation default is the string "true", but it is not an initializer; as a primitive
     * boolean the field starts false on construction.
     */
    @ApiField(description="Whether Integration Server always connects to the master realm server in the Universal Messaging cluster. This setting affects producer and consumer connections created using this JMS connection alias.", defaultValue="true")
    public boolean enableFollowTheMaster;
    
    /**
     * Decides whether connectionFactoryPollingInterval matters: by the description only
     * CLIENT_POLL uses that interval, JNDI_POLL takes its interval from the connection factory,
     * and NONE and LISTENER do not poll.
     */
    @ApiField(description="How Integration Server monitors the webMethods connection factory object on the JNDI server for changes where NONE means no monitoring is done, CLIENT_POLL corresponds to specifying an interval for poll changes (connectionFactoryPollInterval) , JNDI_POLL corresponds to polling for changes with an interval defined by webMethods Connection Factory , "+
    		"and LISTENER corresponds to monitoring the connection factory by registering an event listener. This field applies only when Universal Messaging is the JMS provider." , validValues={"NONE", "CLIENT_POLL", "JNDI_POLL", "LISTENER"}, defaultValue="NONE")
    public String monitorWmConnectionFactory;
    
    /**
     * Counted in minutes, so the annotation default of 60 means one poll per hour. A new int field
     * holds 0, which the positive-integer rule excludes, so a caller choosing CLIENT_POLL must set
     * it.
     */
    @ApiField(description="Number of minutes between polling attempts. The polling interval must be a positive integer."+ 
    		" This field is required when monitorWmConnectionFactory is set to CLIENT_POLL. This field applies only when the JMS provider is Univesal Messaging.", defaultValue="60")
    public int connectionFactoryPollingInterval;
    
    /**
     * Host and port travel in one string; for example, the default localhost:6849 gives host
     * localhost and port 6849.
     */
    @ApiField(description="Name (DNSname:port or ipaddress:port) of the machine on which the Broker Server acting as the JMS provider resides."+
    		" This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.", defaultValue="localhost:6849")
    public String brokerHost;

    /**
     * Names a Broker on the server given by brokerHost; both fields belong to the
     * NATIVE_WEBMETHODS_API mode.
     */
    @ApiField(description="Name of the Broker as defined on the Broker Server. This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.", defaultValue="Broker #1")
    public String brokerName;
    
    @ApiField(description="Name of the client group to which you want Integration Server to belong when it acts as a JMS client. This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.",  defaultValue="IS-JMS")
    public String clientGroup;
    
    /**
     * Holds every entry in one comma-delimited string, not a String array, unlike
     * providerURLFailoverList in the JNDI alias records.
     */
    @ApiField(description="Comma-delimited list of Broker Servers on which the connection between the Integration Server (acting as the JMS client) and the webMethods Broker can exist." +
    		" Use the following format: {Broker Name]@<host>[:port]. This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String brokerList;
    
    /**
     * Together with keystoreType, truststore and truststoreType, this is needed only for an SSL
     * connection to the Broker, so all four may stay null otherwise.
     */
    @ApiField(description="Full path to this Integration Server's keystore file. The keystore field is required only when configuring an SSL connection to the Broker."+
    		" This field applies only when the  createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String keystore;
    
    /**
     * Limited by the annotation to PKCS12 or JKS with no default, unlike truststoreType, which
     * declares JKS.
     */
    @ApiField(description="File type of the Integration Server's keystore file. The keystoreType is required only when configuring an SSL connection to the Broker"+
    		" This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.", validValues={"PKCS12", "JKS"})
    public String keystoreType;
    
    /**
     * A file path, whereas the JNDI alias records name their keystores and truststores by alias.
     */
    @ApiField(description="The full path to this Integration Server client's trust store file. The truststore field is required only when configuring an SSL connection to the Broker."+
    		" This field applies only when the  createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String truststore;
    
    @ApiField(description="The file type of the Integration Server's trust store file, which is JKS. This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.", defaultValue="JKS")
    public String truststoreType;
    
    /**
     * No annotation default, so an instance where it is never set carries false.
     */
    @ApiField(description="Whether the connection between the Integration Server and the Broker is encrypted. This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public boolean encrypted;
    
    @ApiField(description="Name of the class loader used with this JMS connection alias.", defaultValue="INTEGRATION_SERVER")
    public String classLoader;
    
    /**
     * -1 lifts the limit and any other value caps the queue; for example, 500 allows up to 500
     * queued messages. A freshly built instance holds 0, not the annotation's -1.
     */
    @ApiField(description="Maximum number of messages that can exist in the client side queue for this JMS connection alias. A value of -1 indicates there is no limit.", defaultValue="-1")
    public int maximumCsqSize;
    
    /**
     * Another annotation default of "true" on a primitive boolean that starts false when
     * constructed.
     */
    @ApiField(description="Whether Integration Server drains the client side queue by sending the messages to the JMS provider in the same order in which Integration Server placed the messages in the client side queue.", defaultValue="true")
    public boolean csqDrainInOrder;
    
    /**
     * Goes with enableRequestReplyListener below, which concerns replies sent to this temporary
     * queue.
     */
    @ApiField(description="Whether Integration Server creates a temporary queue on the JMS provider to handle request-reply operations that do not specify a replyTo destination.", defaultValue="true")
    public boolean createTemporaryQueue;
    
    /**
     * Here the annotation default "false" matches the Java initial value for a boolean, so
     * construction and annotation agree.
     */
    @ApiField(description="Whether or not Integration Server creates a single dedicated MessageConsumer for receiving synchronous replies sent to the temporary queue for this JMS connection alias.", defaultValue="false")
    public boolean enableRequestReplyListener;
    
    @ApiField(description="Whether users can use Designer to modify Destinations on Broker or Universal Messaging", defaultValue="true")
    public boolean manageDestinations;
    
    /**
     * The declared default false matches the primitive's initial value.
     */
    @ApiField(description="Whether Integration Server creates a separate connection to the JMS provider for each trigger.", defaultValue="false")
    public boolean createNewConnectionPerTrigger;
    
    /**
     * Turns on the pool-size and destination-list fields that follow: with
     * ENABLED_PER_DESTINATION, cacheProducersQueueList, cacheProducersTopicList or
     * destinationLookupNames choose which destinations get their own pools.
     */
    @ApiField(description="Whether caching of JMS Session and MessageProducer objects is enabled for this JMS connection alias.", validValues={"DISABLED", "ENABLED_PER_DESTINATION"}, defaultValue="DISABLED")
    public String producerCachingMode;
    
    /**
     * Lower bound of the default session pool and partner of maxPoolSizePerUnspecifiedDestination;
     * neither declares a default, so both begin at 0.
     */
    @ApiField(description="The minimum number of entries (JMS Session objects) for the default session pool." )
    public int minPoolSizePerUnspecifiedDestination;
    
    @ApiField(description="The maximum number of entries (JMS Session objects) for the default session pool.")
    public int maxPoolSizePerUnspecifiedDestination;
    
    /**
     * Pairs with maxPoolSizePerDestination for each destination-specific pool; nothing in this
     * class checks that the minimum stays at or below the maximum.
     */
    @ApiField(description="The minimum number of entries (Message Producers) in each destination-specific pool.")
    public int minPoolSizePerDestination;
    
    /**
     * 0 means no per-destination pools, and because 0 is also the int's initial value, an unset
     * field already means no destination pools.
     */
    @ApiField(description="The maximum number of entries in each destination-specific pool. A value of 0 (or blank) indicates that Integration Server does not create separate pools for any of the destinations.", defaultValue="0")
    public int maxPoolSizePerDestination;
    
    /**
     * Semicolon-delimited, unlike the comma-delimited brokerList; for example, "q1;q2" names two
     * queues.
     */
    @ApiField(description="A semicolon-delimited list of the queues for which Integration Server creates destination pools. " +
    		"This field only applies when producerCachingMode is set to ENABLED_PER_DESTINATION and createConnectionUsing is set to NATIVE_WEBMETHODS_API. ")
    public String cacheProducersQueueList;
    
    /**
     * The JNDI_LOOKUP counterpart of the queue and topic lists, holding lookup names rather than
     * queue or topic names.
     */
    @ApiField(description="A semicolon delimited list of the lookup names for the destinations for which Integration Server creates destination pools."+
			" This field applies only when producerCachingMode is set to ENABLED_PER_DESTINATION andcreateConnectionUsing value is JNDI_LOOKUP. ")
    public String destinationLookupNames;
    
    /**
     * Topic counterpart of cacheProducersQueueList, under the same two conditions.
     */
    @ApiField(description="A semicolon-delimited list of the topics for which Integration Server creates destination pools. " +
    		"This field only applies when producerCachingMode is set to ENABLED_PER_DESTINATION and createConnectionUsing is set to NATIVE_WEBMETHODS_API.")
    public String cacheProducersTopicList;
    
    /**
     * Has three cases: 0 keeps entries forever, -1 defers to the server property, and a positive
     * value is a time in milliseconds. For example, -1 with that property at its default gives
     * 60000 ms, one minute. An unset int is 0, so by default entries never expire.
     */
    @ApiField(description="The number of milliseconds before an inactive pool entry will be removed from the pool. "+
    		"This setting applies to the default pool as well as each destination specific pool. A value of 0 indicates that pool entries never expire. A value of -1 indicates the system default will be used. " +
    		"The system default is defined by setting watt.server.jms.producer.pooledSession.timeout which has a default value of 60000 ms.")
    public int idleTimeout;
    
    /**
     * Works with producerRetryInterval; for example, 3 retries at the 1000 ms default add about
     * three seconds of waiting between attempts. The default 0, which is also the int's initial
     * value, turns retry off.
     */
    @ApiField(description="The maximum number of times Integration Server automatically retries a pub.jms:send service that fails because of a transient error. Set to 0 to disable automatic retry for implementations of the pub.jms:send service that use this JMS connection alias.", defaultValue="0")
    public int producerMaxRetryAttempts;
    
    /**
     * In milliseconds; the annotation default 1000 is one second, but a constructed instance holds
     * 0 until set.
     */
    @ApiField(description="The number of milliseconds that Integration Server waits between attempts to retry a pub.jms:send service that uses this JMS connection alias.", defaultValue="1000")
    public int producerRetryInterval;
    
    /**
     * Matters only when one of the two tracking flags below is on, by its description; it declares
     * no default, so it starts null.
     */
    @ApiField(description="Where Integration Server writes log messages when enhanced logging is enabled for the message producers and/or consumers that use this JMS connection alias to send and/or receive messages." , validValues={"SERVER_LOG", "MESSAGING_AUDIT_LOG"})
    public String loggingType;
    
    /**
     * Works with producerIncludedStrings, which narrows the destinations that are tracked.
     */
    @ApiField(description="Whether Integration Server writes additional log messages when a message producer uses this JMS connection alias to send messages to a destination in producerIncludedStrings.")
    public boolean enableProducerMessageTracking;
    
    /**
     * Either the marker [ALL] or names separated by semicolons; for example, "orders;invoices"
     * limits enhanced logging to those two destinations.
     */
    @ApiField(description="The destination names for which Integration Server performs additional logging when sending messages to the destination. Use a semicolon (;) to separate each destination name." +
    		" A value of [ALL] indicates that Integration Server performs enhanced logging for every destination to which this JMS connection alias sends messages.", defaultValue="[ALL]")
    public String producerIncludedStrings;
    
    /**
     * Consumer-side twin of enableProducerMessageTracking; the list of triggers is held in
     * consumerIncludedStrings below.
     */
    @ApiField(description="Whether Integration Server writes additional log messages for messaging consumers (triggers) that use this JMS connection alias to receive messages." +
    		" Integration Server writes additional log message for the triggers listed in consumerMessageIncludedStrings")
    public boolean enableConsumerMessageTracking;
    
    /**
     * Takes fully qualified trigger names separated by semicolons, or [ALL] for every trigger on
     * the alias, which is also the declared default.
     */
    @ApiField(description="The fully qualified name of the triggers for which Integration Server performs additional logging during trigger processing." +
    		" Use a semicolon (;) to separate each trigger name. A value of [ALL] indicates that Integration Server performs enhanced logging for every trigger that uses this JMS connection alias to receive messages.", defaultValue="[ALL]")
    public String consumerIncludedStrings;

}
