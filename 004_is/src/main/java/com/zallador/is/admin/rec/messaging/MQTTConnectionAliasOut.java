/*
 * Reports one MQTT connection alias back to a caller. It combines the alias's stored settings with
 * runtime state: enabled, status, lastError and hasTriggers. Elements of an alias list may be this
 * record or a link. Unlike the input records, it carries no required flags, defaults or
 * valid-value lists, and it adds clientIdPrefix, which the server sets. timeout is typed as a
 * String here, while the input records use int.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Information about an MQTT connection alias, whether it is enabled or disabled, and if it is being used by any MQTT trigger.
 */
@ApiRec(
	description = "An MQTT connection alias."
)
public class MQTTConnectionAliasOut implements Structure {

	@ApiField(
		description = "Name of the MQTT connection alias."
	)
	public String	name;

	@ApiField(
		description = "Type of common messaging provider. Currently, Integration Server supports MQTT version 3.1.1 "
				+ "only which is returned as MQTT3."
	)
	public String	type;
	
	@ApiField(
		description	= "Description of the MQTT connection alias."
	)
	public String	description;

	@ApiField(
		description = "Package in which the MQTT connection alias information is stored."
	)
	public String	packageName;
	
	@ApiField(
		description = "Connection client ID of the MQTT connection alias."
	)
	public String	clientId;
	
	/**
	 * A plain boolean, separate from status, which gives the running state as text.
	 */
	@ApiField(
		description = "Whether or not the MQTT connection alias is enabled. "
	)
	public boolean	enabled;

	/**
	 * Holds only the latest error, so earlier errors are not kept in this record.
	 */
	@ApiField(
		description = "The most recent error related to the MQTT connection alias."
	)
	public String	lastError;
	
	/**
	 * This flag is the reverse of aliasName in a trigger record, which names the alias the trigger
	 * uses.
	 */
	@ApiField(
		description = "Whether any MQTT triggers currenntly use this alias."
	)
	public boolean	hasTriggers;
	
	/**
	 * A free String; its description lists three texts, but nothing here restricts it to them.
	 */
	@ApiField(
		description = "The status of the MQTT connection which can be \"Running\", \"Starting\", or \"Not Running\"."
	)
	public String	status;

	@ApiField(
		description =  "URL containing the protocol, domain, and port of the MQTT server to which connections created "
				+ "using the MQTT connection alias will connect."
	)
	public String	host;

	@ApiField(
		description	= "Indicates if clean sessions are used for subscriptions."
	)
	public boolean	cleanSessionEnabled;
	
	/**
	 * Typed String, unlike the int in the input records, so a value such as 30 arrives as text.
	 */
	@ApiField(
		description = "Maximum number of seconds that Integration Server waits for a network connection to the MQTT "
			+ "server to be established."
	)
	public String	timeout;
	
	@ApiField(
		description	= "Maximum number of seconds that can elapse between messages being sent to or received from "
				+ "the MQTT server using a connection created for this MQTT connection alias."
	)
	public int	keepAlive;
	
	@ApiField(
		description	= "Whether the MQTT server sends a last will message on behalf of Integration Server if Integration "
				+ "Server disconnects abruptly from the MQTT server."
	)
	public boolean	willEnabled;

	/**
	 * Has no valid-values list here, but holds the same 0, 1 or 2 levels as the input records.
	 */
	@ApiField(
		description	= "Quality of Service for the last will message. Inputting '0' will create an \"At most once\" QoS. "
				+ "Inputting '1' will create an \"At least once\" QoS. Inputting '2' will create an \"Exactly once\" QoS."
	)
	public int	willQos;

	@ApiField(
		description	= "Whether the MQTT server retains the last will message. "
	)
	public boolean	willRetain;

	@ApiField(
		description	= "Topic to which the last will message is published. All subscribers to this topic will receive "
			+ "the last will message"
	)
	public String willTopic;

	@ApiField(
		description	= "Contents of the last will message."
	)
	public String willPayload;

	@ApiField(
		description	= "Message to send upon successful connection to the MQTT server."
	)
	public String willOnConnectPayload;

	@ApiField(
		description	= "Message to send upon disconnecting from the MQTT server."
	)
	public String willOnDisconnectPayload;

	@ApiField(
		description	 = "User name for client authentication."
	)
	public String	user;
	
	/**
	 * According to its description, the value here is masked rather than the real password.
	 */
	@ApiField(
		description   = "Password for client authentication. Password will be masked."
	)
	public String	password;

	@ApiField(
		description   = "Whether SSL is used to connect to the MQTT server."
	)
	public boolean	useSSL;

	@ApiField(
		description   = "Truststore alias to be used if SSL is enabled."
	)
	public String truststoreAlias;

	@ApiField(
		description   = "Keystore alias to be used if SSL is enabled."
	)
	public String keystoreAlias;

	/**
	 * Names a key inside the keystore given by keystoreAlias.
	 */
	@ApiField(
		description	 = "Key alias associated with the keystore."
	)
	public String	keyAlias;

	/**
	 * By its description, the full ID begins with this prefix followed by the user's clientId, so
	 * pre_ and client1 give pre_client1.
	 */
	@ApiField(
		description   = "Prefix set by Integration Server that is added to the beginning of a user-specified clientId."
	)
	public String	clientIdPrefix;

}
