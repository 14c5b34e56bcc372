/*
 * Describes a new MQTT connection alias that a caller submits for creation, as public fields
 * annotated for an API layer. The annotations mark name, description and clientId as required and
 * give defaults for several others. The fields have no initializers, so a fresh instance holds
 * null, 0 or false until something fills it. For example, cleanSessionEnabled is documented with a
 * default of true but starts as false, and timeout is documented as 30 but starts at 0.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Create an MQTT connection alias, which is used to create the MQTT connection alias. 
 */
@ApiRec(
	description =  "The MQTT connection alias to create."
)
public class MQTTConnectionAliasIn implements Structure {

	/**
	 * Required by its annotation; this is the identity of the alias being created.
	 */
	@ApiField(
		description	= "Name of the MQTT connection alias.",
		required	= true
	)
	public String	name;

	/**
	 * The annotation default is the text MQTT3, the only type the description allows.
	 */
	@ApiField(
		description	 = "Type of common messaging provider. Currently, Integration Server supports MQTT version 3.1.1 "
				+ "only which is returned as MQTT3.",
		defaultValue = "MQTT3"
	)
	public String	type;

	@ApiField(
		description	= "Description of the MQTT connection alias.",
		required	= true
	)
	public String	description;
	
	/**
	 * Required by its annotation; the output record reports a server-set prefix that goes in front
	 * of a user-given ID.
	 */
	@ApiField(
		description	= "Connection client ID of the MQTT connection alias. Integration Server generates a clientID "
				+ "automatically but you can supply your own.",
		required	= true
	)
	public String	clientId;	

	/**
	 * When no package is given, the annotation names a default package instead.
	 */
	@ApiField(
		description = "Package in which to store the MQTT connection alias.",
		defaultValue = "WmRoot"
	)
	public String	packageName;
	
	@ApiField(
		description = "User name for client authentication."
	)
	public String	user;

	/**
	 * Held as plain text in this record.
	 */
	@ApiField(
		description = "Password for client authentication."
	)
	public String	password;
	
	/**
	 * The default joins scheme, host and port, here tcp, localhost and 1883.
	 */
	@ApiField(
		description	 = "URL containing the protocol, domain, and port of the MQTT server to which connections created "
				+ "using the MQTT connection alias will connect.",
		defaultValue = "tcp://localhost:1883"
	)
	public String	host;
	
	@ApiField(
		description	 = "Indicates if clean sessions are used for subscriptions.",
		defaultValue = "true"
	)
	public boolean	cleanSessionEnabled;
	
	/**
	 * Measured in seconds; an unset instance holds 0, not the documented 30.
	 */
	@ApiField(
		description	 = "Maximum number of seconds that Integration Server waits for a network connection to the MQTT "
				+ "server to be established.",
		defaultValue = "30"
	)
	public int	timeout;
	
	/**
	 * Seconds between messages; an unset instance holds 0, not the documented 60.
	 */
	@ApiField(
		description	 = "Maximum number of seconds that can elapse between messages being sent to or "
				+ "received from the MQTT server using a connection created for this MQTT connection alias.",
		defaultValue = "60"
	)
	public int	keepAlive;

	@ApiField(
		description	 = "Whether the MQTT server sends a last will message on behalf of Integration Server if Integration "
				+ "Server disconnects abruptly from the MQTT server.",
		defaultValue = "false"
	)
	public boolean	willEnabled;
	
	/**
	 * Only 0, 1 and 2 are listed as valid; as an int it starts at 0, which is one of them.
	 */
	@ApiField(
		description	= "Quality of Service for the last will message. Inputting '0' will create an \"At most once\" QoS. "
				+ "Inputting '1' will create an \"At least once\" QoS. Inputting '2' will create an \"Exactly once\" QoS.",
		validValues = { "0", "1", "2" }
	)
	public int	willQos;
	
	@ApiField(
		description	 = "Whether the MQTT server retains the last will message.",
		defaultValue = "false"
	)
	public boolean	willRetain;
	
	/**
	 * The will fields from here on describe the last will message that willEnabled turns on.
	 */
	@ApiField(
		description	= "Topic to which the last will message is published. All subscribers to this topic will "
			+ "receive the last will message"
	)
	public String	willTopic;

	@ApiField(
		description	= "Contents of the last will message." 
	)
	public String	willPayload;
	
	@ApiField(
		description	= "Message to send upon successful connection to the MQTT server."
	)
	public String	willOnConnectPayload;
	
	@ApiField(
		description	= "Message to send upon disconnecting from the MQTT server."
	)
	public String	willOnDisconnectPayload;
	
	@ApiField(
		description	 = "Whether to use SSL to connect to the MQTT server.",
		defaultValue = "false"
	)
	public boolean	useSSL;

	/**
	 * Read together with useSSL; keystoreAlias and keyAlias add a client key when two-way SSL is
	 * needed.
	 */
	@ApiField(
		description = "Truststore alias to be used if SSL is enabled."
	)
	public String truststoreAlias;

	@ApiField(
		description = "Keystore alias to be used if two-way SSL is required."
	)
	public String keystoreAlias;

	/**
	 * Names a key inside the keystore given by keystoreAlias.
	 */
	@ApiField(
		description = "Alias to the private key associated with the keystore."
	)
	public String	keyAlias;

}
