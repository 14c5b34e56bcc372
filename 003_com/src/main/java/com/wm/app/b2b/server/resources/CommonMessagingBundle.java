/*
 * Holds the message catalogue of the Common Messaging subsystem: log messages for startup,
 * configuration, connection aliases, the CSQ, triggers and hot deployment, plus error texts for
 * validation and publishing failures. Two key schemes share one table. The int message numbers
 * become keys of the form "173.<n>" once the facility FAC is prefixed, while the 9xxx error codes
 * are String constants used bare as keys. getContents returns that table, and getFacility and
 * getProdComponent override the base class methods with the facility 173 and the component "S".
 * The messages use numbered {0}, {1} and later placeholders, which callers fill in the numbered
 * order.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

public class CommonMessagingBundle extends B2BListResourceBundle {

	/**
	 * FAC is both the value getFacility reports and the prefix of every int-based key, so changing
	 * it moves all those keys at once. With 173, STARTED becomes "173.0" and LOG_UNEXPECTED_ERROR
	 * becomes "173.999".
	 */
	private static final int FAC = 173;

	/**
	 * These ints are message numbers, not keys. A lookup by a bare number such as "0" finds no row
	 * in this table; only the "173.0" form matches.
	 */
	public static final int STARTED = 0;
	public static final int SHUTDOWN = 1;
	/**
	 * Numbers 2 to 7 cover configuration loading. Messages 4 and 5 take the file name as {0}; 4
	 * adds the cause as {1}, while 5 states "file not found" in its fixed text.
	 */
	public static final int ERROR_LOADING_CONFIG = 2;
	public static final int CONFIG_FILE_NOT_FOUND = 3;
	public static final int UNABLE_TO_LOAD_CONFIG = 4;
	public static final int UNABLE_TO_LOAD_CONFIG_FNF = 5;
	public static final int NO_DATA_IN_CONFIG = 6;
	public static final int UNABLE_TO_LOAD_ALIAS_CONFIG = 7;
	
	/**
	 * Connection alias life cycle, numbers 20 to 25. Each message takes the alias name as {0}, and
	 * the failure messages 20, 23 and 24 add the cause as {1}.
	 */
	public static final int ERROR_STARTING_CONNECTION_ALIAS = 20;
	public static final int CONNECTION_ALIAS_STOPPED = 21;
	public static final int CONNECTION_ALIAS_STARTED = 22;
	public static final int CONNECTION_ALIAS_EXCEPTION = 23;
	public static final int CONNECTION_ALIAS_CLOSE_FAILURE = 24;
	public static final int REGISTERING_NEW_ALIAS = 25;
	
	/**
	 * LWT messages: 30 takes only the alias name, and 31 adds the publish failure as {1}.
	 */
	public static final int WILL_NOT_SET_MISSING_TOPIC = 30;
	public static final int PUBLISH_LASTWILLTESTAMENT_FAILED = 31;
	
	/**
	 * CSQ messages 40 to 42. Message 41 says the CSQ feature is off for all aliases and takes only
	 * the cause as {0}; 40 takes the alias and the cause.
	 */
	public static final int UNABLE_TO_DESTROY_CSQ = 40;
	public static final int UNABLE_TO_START_CSQ_FACTORY = 41;
	public static final int ERROR_SHUTTING_DOWN_CSQ_FAC = 42;
	
	/**
	 * Password store messages. Messages 50 and 51 take three arguments in this order: the party
	 * that failed as {0}, the handle as {1} and the exception as {2}. Message 52 takes only the
	 * handle.
	 */
	public static final int UM_BA_PWD_SAVE_EXCEP = 50;
	public static final int UM_BA_PWD_RET_EXCEP = 51;
	public static final int UM_BA_NO_PWD_RET = 52;
	
	/**
	 * The numbers jump from 52 to 72. Messages 72 and 73 take no arguments; 74, 77 and 78 take a
	 * trigger name as {0}, and 75 and 76 take a service name as {0}. Messages 75, 76 and 78 add a
	 * status or an exception as {1}.
	 */
	public static final int RESOURCE_MONITOR_SCHEDULED_NEW_TASK = 72;
	public static final int RESOURCE_MONITOR_RESUMED_LAST_TRIGGER = 73;
	public static final int RESOURCE_MONITOR_MONITORING_TRIGGER = 74;
	public static final int RESOURCE_MONITOR_CHECKING_RESOURCE = 75;
	public static final int RESOURCE_MONITOR_CHECKING_RESOURCE_EXCEPTION = 76;
	public static final int RESOURCE_MONITOR_RESUMED_TRIGGER = 77;
	public static final int RESOURCE_MONITOR_RESUMED_TRIGGER_EXCEPTION = 78;
	
	/**
	 * Per-message trigger failures. Message 202 takes four arguments: the trigger as {0}, the
	 * message as {1}, the cause as {2} and the shouldAck flag as {3}.
	 */
	public static final int COULD_NOT_START_EXECUTION_TASK = 200;
	public static final int PREPROCESSING_FAILURE = 201;
	public static final int PROCESSING_FAILURE = 202;
	public static final int POSTPROCESSING_FAILURE = 203;
	
	/**
	 * Trigger start, stop and state messages 204 to 215. Message 207 takes the trigger name and
	 * the timeout in seconds. Message 215 is an alias message that takes the alias, the reconnect
	 * interval in seconds and the cause.
	 */
	public static final int STARTING_ALL_TRIGGERS = 204;
	public static final int UNABLE_TO_START_TRIGGER = 205;
	public static final int STOPPING_ALL_TRIGGERS = 206;
	public static final int FORCING_TRIGGER_TO_STOP = 207;
	public static final int TRIGGER_STOPPING_BC_ERROR = 208;
	public static final int TRIGGER_STARTED = 209;
	public static final int TRIGGER_STOPPED = 210;
	public static final int TRIGGER_SUSPENDED = 211;
	public static final int TRIGGER_RESUMED = 212;
	public static final int TRIGGER_NO_SERVICE_FOUND = 213;
	public static final int DECODING_FAILURE = 214;
	public static final int ERROR_STARTING_CONNECTION_ALIAS_RETRY = 215;
	
	/**
	 * FailedTriggerMonitor messages 216 to 224. Message 217 takes four values: retry count, retry
	 * interval in seconds, doneState and cancelState. Message 219 takes the alias, the attempt
	 * number and the total; for example, {1}=2 and {2}=5 render "Retry attempt = 2 of 5".
	 */
	public static final int SCHEDULE_FAILED_TRIGGER_MONITOR = 216;
	public static final int SCHEDULE_FAILED_TRIGGER_MONITOR_DETAILS = 217;
	public static final int CANCEL_FAILED_TRIGGER_MONITOR = 218;
	public static final int EXECUTE_FAILED_TRIGGER_MONITOR = 219;
	public static final int STOPPING_FAILED_TRIGGER_MONITOR_BC_ALIAS = 220;
	public static final int STOPPING_FAILED_TRIGGER_MONITOR_BC_TRIGGERS_STARTED = 221;
	public static final int FAILED_TRIGGER_MONITOR_ATTEMPTING_RESTART = 222;
	public static final int FAILED_TRIGGER_MONITOR_SUCCEEDED = 223;
	public static final int FAILED_TRIGGER_MONITOR_DID_NOT_SUCCEED = 224;
	
	/**
	 * Listener and subscription messages 225 to 230. Messages 229 and 230 take the trigger as {0}
	 * and the topic as {1}, and 230 adds the cause as {2}.
	 */
	public static final int LISTENER_STOPPING = 225;
	public static final int LISTENER_STOPPED = 226;
	public static final int UNREGISTER_TRIGGER_FAILED = 227;
	public static final int UNABLE_TO_REGISTER_TRIGGER = 228;
	public static final int UNSUBSCRIBED = 229;
	public static final int UNABLE_TO_UNSUBSCRIBE = 230;
	
	/**
	 * Hot deployment messages 250 to 255. Message 255 reverses the usual order: it takes the
	 * exception as {0} and the trigger as {1}.
	 */
	public static final int SUSPENDING_TRIGGER_ON_HOT_DEPLOYMENT_START = 250;
	public static final int RESUMING_TRIGGER_ON_HOT_DEPLOYMENT_END = 251;
	public static final int RESUMING_TRIGGER_ON_HOT_DEPLOYMENT_CANCEL = 252;
	public static final int REGISTER_TRIGGER_FOR_HOT_DEPLOYMENT = 253;
	public static final int UN_REGISTER_TRIGGER_FOR_HOT_DEPLOYMENT = 254;
	public static final int EXCEPTION_DURING_HOT_DEPLOYMENT = 255;
	
	/**
	 * The text for LOG_MSG is only "{0}", so the caller supplies the whole logged line as the
	 * first argument.
	 */
	public static final int LOG_MSG = 998;
	public static final int LOG_UNEXPECTED_ERROR = 999;


    /**
     * From here the codes are String constants used as keys without the facility prefix; for
     * example, MISSING_REQUIRED_PARAMETER is the key "9001". They cannot collide with the "173.n"
     * keys, which always contain a dot. Because these constants are computed at class
     * initialization, they must stay declared above contents, or the table would get null keys.
     */
    public static final String MISSING_REQUIRED_PARAMETER = String.valueOf(9001);
    public static final String INVALID_PARAMETER = String.valueOf(9002);
    public static final String NO_ALIAS_FOUND = String.valueOf(9003);
    public static final String CONNECTION_ALIAS_ALREADY_EXISTS = String.valueOf(9004);

    /**
     * Client authentication validation texts 9010 to 9014. Only 9014 takes arguments: the key
     * alias as {0} and the keystore alias as {1}.
     */
    public static final String UM_BA_NO_USER_PWD_FND = String.valueOf(9010);
    public static final String UM_SSL_NO_KS_OR_TS_FND = String.valueOf(9011);
    public static final String UM_SSL_NO_KEY_ALIAS_FND = String.valueOf(9012);
    public static final String UM_SSL_NO_KS_FOR_KEY = String.valueOf(9013);
    public static final String UM_SSL_INVALID_KEY_ALIAS = String.valueOf(9014); 
    
    /**
     * Publish failures 9020 to 9023, each taking the alias as {0}. Code 9020 adds the cause as
     * {1}, and 9022 adds the missing input as {1}.
     */
    public static final String UNABLE_TO_PUBLISH = String.valueOf(9020);
    public static final String UNABLE_TO_PUBLISH_ALIAS_NOT_RUNNING = String.valueOf(9021);
    public static final String UNABLE_TO_PUBLISH_MISSING_INPUT = String.valueOf(9022);
    public static final String UNABLE_TO_PUBLISH_PROVIDER_UNAVAILABLE = String.valueOf(9023);
    
    /**
     * Refusals to pop, peek at or clear the CSQ while the connection is active. None of these
     * texts has placeholders.
     */
    public static final String CANNOT_POP_CSQ_WHILE_ACTIVE = String.valueOf(9025);
    public static final String CANNOT_PEEK_CSQ_WHILE_ACTIVE = String.valueOf(9026);
    public static final String CANNOT_CLEAR_CSQ_WHILE_ACTIVE = String.valueOf(9027);
    
    /**
     * The text for 9030 writes "trigger''s" with a doubled apostrophe, which is how a
     * MessageFormat pattern writes one apostrophe. A lone apostrophe would open a quoted run and
     * be dropped from the output.
     */
    public static final String TRIGGER_ALREADY_RUNNING = String.valueOf(9030);
    public static final String CANNOT_ACK_BC_LISTENER_NULL = String.valueOf(9031);
    
    /**
     * Trigger definition errors 9200 and 9201. Each takes the missing parameter or the service
     * name as {0}.
     */
    public static final String INVALID_TRIGGER_MISSING_PARAMETER = String.valueOf(9200);
    public static final String INVALID_TRIGGER_MISSING_SERVICE = String.valueOf(9201);
    /**
     * The catch-all codes: 9998 takes the trigger and the cause, while 9999 takes only the cause.
     */
    public static final String TRIGGER_UNEXPECTED_ERROR = String.valueOf(9998);
    public static final String UNEXPECTED_ERROR = String.valueOf(9999);

    @Override
    public String getProdComponent() {
        return "S";
    }

    /**
     * Returns FAC itself, so the reported facility and the key prefix stay the same value.
     */
    public int getFacility() {
        return FAC;
    }

    /**
     * Hands out the static table itself, so a caller's change to it is seen by every user of the
     * class. The rows keyed "173.n" come first, followed by the bare 9xxx codes.
     */
    public Object[][] getContents() {
        return contents;
    }

    // Log message keys take the form "<facility>.<message number>"
    static final Object[][] contents = { 
        { FAC + "." + STARTED, "Common Messaging subsystem started" },
        { FAC + "." + SHUTDOWN, "Common Messaging subsystem shutdown completed" },
        { FAC + "." + ERROR_LOADING_CONFIG, "An error occurred while loading Common Messaging configuration file: {0}" },
        { FAC + "." + CONFIG_FILE_NOT_FOUND, "Common Messaging configuration file not found: {0}" },
        { FAC + "." + UNABLE_TO_LOAD_CONFIG, "Unable to load Common Messaging configuration file \"{0}\": {1}" },
        { FAC + "." + UNABLE_TO_LOAD_CONFIG_FNF, "Unable to load Common Messaging configuration file \"{0}\": File not found." },
        { FAC + "." + NO_DATA_IN_CONFIG, "Configuration file \"commonmessaging.cnf\" contains no configuration data." },
        { FAC + "." + UNABLE_TO_LOAD_ALIAS_CONFIG, "Unable to load configuration for connection alias {0}: {1}" },
        { FAC + "." + ERROR_STARTING_CONNECTION_ALIAS, "Unable to start connection alias {0}: {1}" },
        { FAC + "." + CONNECTION_ALIAS_STOPPED, "Connection alias {0} stopped" },
        { FAC + "." + CONNECTION_ALIAS_STARTED, "Connection alias {0} started" },
        { FAC + "." + CONNECTION_ALIAS_EXCEPTION, "The MQTT provider has reported a connection failure to connection alias {0}: {1}" },
        { FAC + "." + CONNECTION_ALIAS_CLOSE_FAILURE, "Connection alias {0} failed to close its client connection: {1}" },
        { FAC + "." + REGISTERING_NEW_ALIAS, "Registering connection alias {0}" },
        { FAC + "." + WILL_NOT_SET_MISSING_TOPIC, "Connection alias {0} is not setting LWT because no LWT topic is not configured." },
        { FAC + "." + PUBLISH_LASTWILLTESTAMENT_FAILED, "Connection alias {0} failed to publish Last Will Testament message: {1}" },
        { FAC + "." + RESOURCE_MONITOR_SCHEDULED_NEW_TASK, "Trigger Resource Monitor scheduled new system task." },
        { FAC + "." + RESOURCE_MONITOR_RESUMED_LAST_TRIGGER, "Trigger Resource Monitor has resumed the last trigger. Its system task will now be canceled." },
        { FAC + "." + RESOURCE_MONITOR_MONITORING_TRIGGER, "Trigger Resource Monitor is now monitoring the resource availability of trigger {0}." },
        { FAC + "." + RESOURCE_MONITOR_CHECKING_RESOURCE, "Trigger Resource Monitor invoked service {0}. Status of resource is \"{1}\"." },
        { FAC + "." + RESOURCE_MONITOR_CHECKING_RESOURCE_EXCEPTION, "Trigger Resource Monitor received an exception while invoking service {0}: {1}" },
        { FAC + "." + RESOURCE_MONITOR_RESUMED_TRIGGER, "Trigger Resource Monitor has resumed trigger {0}." },
        { FAC + "." + RESOURCE_MONITOR_RESUMED_TRIGGER_EXCEPTION, "Trigger Resource Monitor received an exception while attempting to resume trigger {0}: {1}" },
        
        { FAC + "." + UNABLE_TO_DESTROY_CSQ, "Unable to destroy CSQ for connection alias {0}: {1}" },
        { FAC + "." + UNABLE_TO_START_CSQ_FACTORY, "Unable to start CSQ. The CSQ feature will not be functional for any connection aliases: {0}" },
        { FAC + "." + ERROR_SHUTTING_DOWN_CSQ_FAC, "Error shutting down CSQ: {0}" },
        
        { FAC + "." + UM_BA_PWD_SAVE_EXCEP, "{0} failed to save password for handle {1}. Exception: {2}" },
        { FAC + "." + UM_BA_PWD_RET_EXCEP, "{0} failed to retrieve password for handle {1}. Exception: {2} " },
        { FAC + "." + UM_BA_NO_PWD_RET, "No password was retrieved for handle {0}." },
        { FAC + "." + COULD_NOT_START_EXECUTION_TASK, "Trigger {0} was unable to process message: Unable to start internal Execution Task: {1}" },
        { FAC + "." + PREPROCESSING_FAILURE, "Trigger {0} preprocessing failed: {1}" },
        { FAC + "." + PROCESSING_FAILURE, "Trigger {0} processing failed for message {1}: {2} (shouldAck = {3})" },
        { FAC + "." + POSTPROCESSING_FAILURE, "Trigger {0} post-processing failed for message {1}: {2}" },
        { FAC + "." + STARTING_ALL_TRIGGERS, "Starting all triggers associated with connection alias {0}." },
        { FAC + "." + UNABLE_TO_START_TRIGGER, "Unable to start trigger {0}: {1}" },
        { FAC + "." + STOPPING_ALL_TRIGGERS, "Stopping all triggers associated with connection alias {0}." },
        { FAC + "." + FORCING_TRIGGER_TO_STOP, "Trigger {0} did not shutdown in the allotted time ({1} seconds). It is now being forced to shutdown." },
        { FAC + "." + TRIGGER_STOPPING_BC_ERROR, "Trigger {0} is shutting down because of exception: {1}" },
        { FAC + "." + TRIGGER_STARTED, "Trigger {0} started." },
        { FAC + "." + TRIGGER_STOPPED, "Trigger {0} stopped." },
        { FAC + "." + TRIGGER_SUSPENDED, "Trigger {0} suspended." },
        { FAC + "." + TRIGGER_RESUMED, "Trigger {0} resumed." },
        { FAC + "." + TRIGGER_NO_SERVICE_FOUND, "Trigger {0} rejecting message {1}. No service found." },
        { FAC + "." + DECODING_FAILURE, "Trigger {0} failed because of message decoding exception: {1}. Message has been acknowledged to messaging provider." },
        { FAC + "." + ERROR_STARTING_CONNECTION_ALIAS_RETRY, "Unable to start connection alias {0}. The connection alias will attempt to reconnect every {1} seconds: {2}" },
        { FAC + "." + SCHEDULE_FAILED_TRIGGER_MONITOR, "Scheduling FailedTriggerMonitor for alias {0}." },
        { FAC + "." + SCHEDULE_FAILED_TRIGGER_MONITOR_DETAILS, "Scheduling FailedTriggerMonitor: retry count = {0}, retry interval = {1} seconds, doneState = {2}, cancelState = {3}]" },
        { FAC + "." + CANCEL_FAILED_TRIGGER_MONITOR, "Connection alias {0} cancelling FailedTriggerMonitor" },
        { FAC + "." + EXECUTE_FAILED_TRIGGER_MONITOR, "Connection alias {0} executing FailedTriggerMonitor [Retry attempt = {1} of {2}]" },
        { FAC + "." + STOPPING_FAILED_TRIGGER_MONITOR_BC_ALIAS, "Connection alias {0} stopping FailedTriggerMonitor because the connection alias is disabled." },
        { FAC + "." + STOPPING_FAILED_TRIGGER_MONITOR_BC_TRIGGERS_STARTED, "Connection alias {0} stopping FailedTriggerMonitor because all failed triggers have been started." },
        { FAC + "." + FAILED_TRIGGER_MONITOR_ATTEMPTING_RESTART, "Connection alias {0} attempting to restart failed triggers." },
        { FAC + "." + FAILED_TRIGGER_MONITOR_SUCCEEDED, "Connection alias {0} successfully started all failed triggers" },
        { FAC + "." + FAILED_TRIGGER_MONITOR_DID_NOT_SUCCEED, "Connection alias {0} was unable to start all failed triggers" },
        
        { FAC + "." + LISTENER_STOPPING, "Stopping Listener for trigger {0}. Status = {1}"},
        { FAC + "." + LISTENER_STOPPED, "Listener stopped for trigger {0}. Status = {1}"},
		{ FAC + "." + UNREGISTER_TRIGGER_FAILED, "Unable to unregister trigger {0}: {1}"},
		{ FAC + "." + UNABLE_TO_REGISTER_TRIGGER, "Unable to register trigger {0}: {1}"}	,
		{ FAC + "." + UNSUBSCRIBED, "Trigger {0} unsubscribed from topic {1}"},
		{ FAC + "." + UNABLE_TO_UNSUBSCRIBE, "Trigger {0} failed to unsubscribe from topic {1}: {2}"},
		
		{ FAC + "." + SUSPENDING_TRIGGER_ON_HOT_DEPLOYMENT_START, "Suspending trigger {0} as the dependent package is under Hot Deployment" },
		{ FAC + "." + RESUMING_TRIGGER_ON_HOT_DEPLOYMENT_END, "Resuming trigger {0} as the Hot Deployment of dependent package ended" },
		{ FAC + "." + RESUMING_TRIGGER_ON_HOT_DEPLOYMENT_CANCEL, "Resuming trigger {0} as the Hot Deployment of dependent package ended" },
        { FAC + "." + REGISTER_TRIGGER_FOR_HOT_DEPLOYMENT, "Registering trigger {0} for updates on Hot Deployment of dependent package" },
        { FAC + "." + UN_REGISTER_TRIGGER_FOR_HOT_DEPLOYMENT, "Unregistering trigger {0} for updates on Hot Deployment of dependent package" },
        { FAC + "." + EXCEPTION_DURING_HOT_DEPLOYMENT, "Exception {0} occured while handling Hot Deployment notification for trigger {1}" },
		{ FAC + "." + LOG_MSG, "{0}" },
		{ FAC + "." + LOG_UNEXPECTED_ERROR, "Common Messaging Unexpected Error: {0}" },	
        { MISSING_REQUIRED_PARAMETER, "Missing required parameter: {0}." },
        { INVALID_PARAMETER, "Illegal value for parameter: {0}. Value = {1}." },
        { NO_ALIAS_FOUND, "No connection alias found with name {0}" },
        { CONNECTION_ALIAS_ALREADY_EXISTS, "Connection alias name {0} already exists." },
        
        { UM_BA_NO_USER_PWD_FND, "Username and password cannot be blank when \"Username/Password\" is selected as the client authentication type." },
        { UM_SSL_NO_KS_OR_TS_FND, "When Client Authentication is set to Certificate Based , Truststore Alias and/or Keystore Alias must be provided." },
        { UM_SSL_NO_KEY_ALIAS_FND, "Key Alias cannot be blank when Client Authentication is set to Certificate Based and a Keystore Alias is provided." },
        { UM_SSL_NO_KS_FOR_KEY, "Keystore Alias must be specified if Key Alias is specified." },
        { UM_SSL_INVALID_KEY_ALIAS, "Key Alias \"{0}\" not found in the specified Keystore Alias \"{1}\"." },
        
        { UNABLE_TO_PUBLISH, "Unable to publish message using connection alias {0}: {1}" },
        { UNABLE_TO_PUBLISH_ALIAS_NOT_RUNNING, "Unable to publish message using connection alias {0} because connection alias is not running."},
        { UNABLE_TO_PUBLISH_MISSING_INPUT, "Unable to publish message using alias {0} because required input is missing: {1}" },
        { UNABLE_TO_PUBLISH_PROVIDER_UNAVAILABLE, "Connection alias {0} is not connected." },
        
        { CANNOT_POP_CSQ_WHILE_ACTIVE, "Can not pop message from CSQ while the connection is active." },
        { CANNOT_PEEK_CSQ_WHILE_ACTIVE, "Can not peek at message of CSQ while the connection is active." },
        { CANNOT_CLEAR_CSQ_WHILE_ACTIVE, "Can not clear the CSQ while the connection is active." },
        
        { TRIGGER_ALREADY_RUNNING, "Cannot start trigger {0} because an instance of the trigger''s consumer is already running." },
        { CANNOT_ACK_BC_LISTENER_NULL, "Trigger {0} cannot acknowledge message because listener is not running." },
        
        { INVALID_TRIGGER_MISSING_PARAMETER, "Trigger is missing required parameter: {0}" },
        { INVALID_TRIGGER_MISSING_SERVICE, "The specified service does not exist: {0}" },
        
        { TRIGGER_UNEXPECTED_ERROR, "Trigger {0} experienced an unexpected error: {1}" },
        { UNEXPECTED_ERROR, "Common Messaging subsystem experienced an unexpected error: {0}" },

 };
    
}
