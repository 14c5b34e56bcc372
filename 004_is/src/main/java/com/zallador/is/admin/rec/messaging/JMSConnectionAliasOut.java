/*
 * Output record describing one existing JMS connection alias. It mirrors the creation settings of
 * the input record and adds runtime state: enabled, connected, hasTriggers and csqCount. Its
 * annotations carry only descriptions, with no required, validValues or defaultValue entries, so
 * the value sets are documented only on the input record. The class has no methods, and its fields
 * are plain public values set by whatever builds the response. Unset ints read 0 and unset
 * booleans read false, so those readings cannot be told apart from reported zeros.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A JMS connection alias.")
public class JMSConnectionAliasOut implements Structure {

    @ApiField(description = "Name of the JMS alias.")
    public String name;

    /**
     * enabled and connected are independent flags, and the record allows any combination of the
     * two.
     */
    @ApiField(description = "Whether the JMS connection alias is enabled.")
    public boolean enabled;

    @ApiField(description = "Whether the JMS connection alias is connected.")
    public boolean connected;

    /**
     * Runtime fact with no counterpart on the input record, like enabled, connected and csqCount.
     */
    @ApiField(description = "Indicates if any JMS triggers use this JMS connection alias.")
    public boolean hasTriggers;

    /**
     * Read against maximumCsqSize: csqCount 250 with maximumCsqSize 1000 leaves room for 750 more
     * messages, while maximumCsqSize -1 sets no limit.
     */
    @ApiField(description = "Current number of messages in the client side queue (CSQ) for this JMS connection alias.")
    public int csqCount;

    @ApiField(description = "A description of the JMS connection alias.")
    public String description;

    @ApiField(description = "Type of transaction for sessions that use this JMS connection alias.")
    public String transactionType;

    /**
     * Named clientID here but clientId on the input record, so code copying values between the two
     * records cannot match this field by name.
     */
    @ApiField(description = "Client identifier associated with the connections established by this JMS connection alias.")
    public String clientID;

    @ApiField(description = "User name required to acquire a connection from the connection factory.")
    public String user;

    @ApiField(description = "Password required to acquire a connection from the connection factory.")
    public String password;

    /**
     * Tells which mode-specific fields below are meaningful in a returned alias: the JNDI fields
     * for JNDI_LOOKUP, or the broker and SSL fields for NATIVE_WEBMETHODS_API.
     */
    @ApiField(description = "How administered objects (connection factories and destinations) will be looked up.")
    public String createConnectionUsing;

    @ApiField(description = "Alias to the JNDI provider that the JMS connection alias uses to look up administered objects. " +
            "This field applies only when createConnectionUsing is JNDI_LOOKUP.")
    public String jndiAliasName;

    @ApiField(description = "Lookup name for the connection factory that you want to use to create a connection to the JMS provider " +
            "specified in this JMS connection alias. " +
            "This field applies only when createConnectionUsing is JNDI_LOOKUP.")
    public String connectionFactoryLookupName;

    @ApiField(description = "Whether Integration Server creates a connection factory or destination on the JNDI provider if the " +
            "object is not found at the time Integration Server looks up the object. " +
            "This field applies only when the JMS provider is Universal Messaging.")
    public boolean createAdministeredObjectsOnDemand;

    @ApiField(description = "Whether Integration Server always connects to the master realm server in the Universal Messaging cluster. " +
            "This setting affects producer and consumer connections created using this JMS connection alias.")
    public boolean enableFollowTheMaster;

    /**
     * Only CLIENT_POLL makes connectionFactoryPollingInterval relevant. The other values leave it
     * unused according to this description.
     */
    @ApiField(description = "How Integration Server monitors the webMethods connection factory object on the JNDI server for changes where " +
            "NONE means no monitoring is done, " +
            "CLIENT_POLL corresponds to specifying an interval for poll changes (connectionFactoryPollInterval) , " +
            "JNDI_POLL corresponds to polling for changes with an interval defined by webMethods Connection Factory , and " +
            "LISTENER corresponds to monitoring the connection factory by registering an event listener. " +
            "This field applies only when createConnectionUsing value is JNDI_LOOKUP and Broker is the JMS provider.")
    public String monitorWmConnectionFactory;

    /**
     * In minutes, so 15 means four polls an hour.
     */
    @ApiField(description = "Number of minutes between polling attempts. " +
            "The polling interval must be a positive integer. " +
            "This field is required when monitorWmConnectionFactory is set to CLIENT_POLL. " +
            "This field applies only when createConnectionUsing value is JNDI_LOOKUP and Broker is the JMS provider.")
    public int connectionFactoryPollingInterval;

    @ApiField(description = "Name (DNSname:port or ipaddress:port) of the machine on which the Broker Server acting as the JMS " +
            "provider resides. " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String brokerHost;

    @ApiField(description = "Name of the Broker as defined on the Broker Server. " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String brokerName;

    @ApiField(description = "Name of the client group to which you want Integration Server to belong when it acts as a JMS client. " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String clientGroup;

    /**
     * Comma-separated, for example B1@hostA:6849,B2@hostB for two brokers, while the caching and
     * logging lists below use semicolons.
     */
    @ApiField(description = "Comma-delimited list of Broker Servers on which the connection between the Integration Server (acting as the JMS client) " +
            "and the webMethods Broker can exist. " +
            "Use the following format: {Broker Name]@<host>[:port]. " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String brokerList;

    /**
     * keystore, keystoreType, truststore and truststoreType together describe the SSL link to the
     * broker and matter only with NATIVE_WEBMETHODS_API.
     */
    @ApiField(description = "Full path to this Integration Server's keystore file. " +
            "The keystore field is required only when configuring an SSL connection to the Broker. " +
            "This field applies only when the  createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String keystore;

    @ApiField(description = "File type of the Integration Server's keystore file. " +
            "The keystoreType is required only when configuring an SSL connection to the Broker " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String keystoreType;

    @ApiField(description = "The full path to this Integration Server client's trust store file. " +
            "The truststore field is required only when configuring an SSL connection to the Broker. " +
            "This field applies only when the  createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String truststore;

    @ApiField(description = "The file type of the Integration Server's trust store file, which is JKS. " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public String truststoreType;

    @ApiField(description = "Whether the connection between the Integration Server and the Broker is encrypted. " +
            "This field applies only when the createConnectionUsing value is NATIVE_WEBMETHODS_API.")
    public boolean encrypted;

    @ApiField(description = "Name of the class loader used with this JMS connection alias.")
    public String classLoader;

    /**
     * -1 marks no limit; compare this value with csqCount above to judge how full the queue is.
     */
    @ApiField(description = "Maximum number of messages that can exist in the client side queue for this JMS connection alias. " +
            "A value of -1 indicates there is no limit.")
    public int maximumCsqSize;

    /**
     * When true, queued messages are sent in their queue order: A then B stays A then B.
     */
    @ApiField(description = "Whether Integration Server drains the client side queue by sending the messages to the JMS provider in the same order " +
            "in which Integration Server placed the messages in the client side queue.")
    public boolean csqDrainInOrder;

    @ApiField(description = "Whether Integration Server creates a temporary queue on the JMS provider to handle " +
            "request-reply operations that do not specify a replyTo destination.")
    public boolean createTemporaryQueue;

    /**
     * Relates to the temporary queue described by createTemporaryQueue, which handles replies when
     * no replyTo destination is given.
     */
    @ApiField(description = "Whether Integration Server creates a single dedicated MessageConsumer for receiving synchronous replies sent " +
            "to the temporary queue for this JMS connection alias.")
    public boolean enableRequestReplyListener;

    @ApiField(description = "Whether users can use Designer to modify Destinations on Broker or Universal Messaging")
    public boolean manageDestinations;

    @ApiField(description = "Whether Integration Server creates a separate connection to the JMS provider for each trigger.")
    public boolean createNewConnectionPerTrigger;

    /**
     * A plain String here. The destination lists below apply only when it holds
     * ENABLED_PER_DESTINATION, one of the two values documented on the input record.
     */
    @ApiField(description = "Whether caching of JMS Session and MessageProducer objects is enabled for this JMS connection alias.")
    public String producerCachingMode;

    /**
     * The UnspecifiedDestination pair bounds the default session pool, and the PerDestination pair
     * bounds each destination-specific pool.
     */
    @ApiField(description = "The minimum number of entries (JMS Session objects) for the default session pool.")
    public int minPoolSizePerUnspecifiedDestination;

    @ApiField(description = "The maximum number of entries (JMS Session objects) for the default session pool.")
    public int maxPoolSizePerUnspecifiedDestination;

    @ApiField(description = "The minimum number of entries (Message Producers) in each destination-specific pool.")
    public int minPoolSizePerDestination;

    /**
     * 0 means no destination-specific pools, so in that case minPoolSizePerDestination has no pool
     * to apply to.
     */
    @ApiField(description = "The maximum number of entries in each destination-specific pool. " +
            "A value of 0 (or blank) indicates that Integration Server does not create separate pools for any " +
            "of the destinations.")
    public int maxPoolSizePerDestination;

    /**
     * Queue names joined by semicolons, so Q1;Q2 names two queues.
     */
    @ApiField(description = "A semicolon-delimited list of the queues for which Integration Server creates destination pools. " +
            "This field only applies when producerCachingMode is set to ENABLED_PER_DESTINATION and createConnectionUsing is " +
            "set to NATIVE_WEBMETHODS_API. ")
    public String cacheProducersQueueList;

    @ApiField(description = "A semicolon delimited list of the lookup names for the destinations for which Integration Server creates " +
            "destination pools. This field applies only when producerCachingMode is set to ENABLED_PER_DESTINATION " +
            "and createConnectionUsing value is JNDI_LOOKUP.")
    public String destinationLookupNames;

    @ApiField(description = "A semicolon-delimited list of the topics for which Integration Server creates destination pools. " +
            "This field only applies when producerCachingMode is set to ENABLED_PER_DESTINATION and " +
            "createConnectionUsing is set to NATIVE_WEBMETHODS_API.")
    public String cacheProducersTopicList;

    /**
     * 0 keeps entries forever, -1 uses the server-wide default of 60000 ms, and any other value is
     * a literal timeout: 30000 removes an entry after 30 idle seconds.
     */
    @ApiField(description = "The number of milliseconds before an inactive pool entry will be removed from the pool. " +
            "This setting applies to the default pool as well as each destination specific pool.\n" +
            "A value of 0 indicates that pool entries never expire. " +
            "A value of -1 indicates the system default will be used. " +
            "The system default is defined by setting watt.server.jms.producer.pooledSession.timeout which has " +
            "a default value of 60000 ms.")
    public int idleTimeout;

    /**
     * Read together with producerRetryInterval: 3 attempts at 1000 ms mean up to 3 retries, each
     * after a 1-second wait.
     */
    @ApiField(description = "The maximum number of times Integration Server automatically retries a pub.jms:send service that fails " +
            "because of a transient error. " +
            "Set to 0 to disable automatic retry for implementations of the pub.jms:send service that use this JMS connection " +
            "alias.")
    public int producerMaxRetryAttempts;

    @ApiField(description = "The number of milliseconds that Integration Server waits between attempts to retry a pub.jms:send service " +
            "that uses this JMS connection alias.")
    public int producerRetryInterval;

    /**
     * Names the log that receives the messages enabled by the two tracking flags below.
     */
    @ApiField(description = "Where Integration Server writes log messages when enhanced logging is enabled for the message producers " +
            "and/or consumers that use this JMS connection alias to send and/or receive messages.")
    public String loggingType;

    @ApiField(description = "Whether Integration Server writes additional log messages when a message producer uses this JMS " +
            "connection alias to send messages to a destination in producerIncludedStrings.")
    public boolean enableProducerMessageTracking;

    /**
     * Semicolon-separated destination names, or [ALL] for every destination; Orders;Billing limits
     * logging to two destinations.
     */
    @ApiField(description = "The destination names for which Integration Server performs additional logging when sending messages " +
            "to the destination. " +
            "Use a semicolon (;) to separate each destination name. " +
            "A value of [ALL] indicates that Integration Server performs enhanced logging for every destination to which this " +
            "JMS connection alias sends messages.")
    public String producerIncludedStrings;

    @ApiField(description = "Whether Integration Server writes additional log messages for messaging consumers (triggers) that use this " +
            "JMS connection alias to receive messages. " +
            "Integration Server writes additional log message for the triggers listed in consumerMessageIncludedStrings")
    public boolean enableConsumerMessageTracking;

    /**
     * Same format as producerIncludedStrings, but it holds fully qualified trigger names for
     * consumer-side logging.
     */
    @ApiField(description = "The fully qualified name of the triggers for which Integration Server performs additional logging during " +
            "trigger processing. " +
            "Use a semicolon (;) to separate each trigger name. " +
            "A value of [ALL] indicates that Integration Server performs enhanced logging for every trigger that uses this JMS " +
            "connection alias to receive messages.")
    public String consumerIncludedStrings;

}
