/*
 * Holds the whole configuration a caller sends to replace an MQTT connection alias. The alias name
 * is not a field here, so it must come from elsewhere, and only description and clientId are
 * marked required. The fields have no initializers, so the primitive fields start at false or 0
 * even where the annotation documents another default. For example, timeout starts at 0 against a
 * documented 30, and cleanSessionEnabled starts at false against a documented true.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Replace the MQTT connection alias which includes all of the alias configurations.
 */
@ApiRec(
	description =  "The MQTT connection alias to replace."
)
public class MQTTConnectionAliasInPut implements Structure {

	@ApiField(
		description = "Description of the MQTT connection alias.",
		required	= true
	)
	public String description;

	/**
	 * Required by its annotation, as in the create record.
	 */
	@ApiField(
		description = "Connection client ID of the MQTT connection alias.",
		required	= true

	)
	public String clientId;

	/**
	 * The annotation default names a package for use when none is given.
	 */
	@ApiField(
		description  = "Package in which to store the MQTT connection alias information.",
		defaultValue = "WmRoot"
	)
	public String packageName;

	@ApiField(
		description = "User name for client authentication."
	)
	public String user;

	@ApiField(
		description = "Password for client authentication."
	)
	public String password;

	/**
	 * A URL such as tcp on localhost port 1883, which is the documented default.
	 */
	@ApiField(
		description	 = "URL containing the protocol, domain, and port of the MQTT server to which connections created "
				+ "using the MQTT connection alias will connect.",
		defaultValue = "tcp://localhost:1883"
	)
	public String host;

	@ApiField(
		description	 = "Indicates if clean sessions are used for subscriptions.",
		defaultValue = "true"
	)
	public boolean cleanSessionEnabled;

	/**
	 * Seconds to wait for the connection; reads 0 unless set.
	 */
	@ApiField(
		description	 = "Maximum number of seconds that Integration Server waits for a network connection to the MQTT "
				+ "server to be established.",
		defaultValue = "30"
	)
	public int timeout;

	@ApiField(
		description	 = "Maximum number of seconds that can elapse between messages being sent to or "
				+ "received from the MQTT server using a connection created for this MQTT connection alias.",
		defaultValue = "60"
	)
	public int keepAlive;

	@ApiField(
		description	 = "Whether the MQTT server sends a last will message on behalf of Integration Server if Integration "
				+ "Server disconnects abruptly from the MQTT server.",
		defaultValue = "false"
	)
	public boolean willEnabled;

	/**
	 * Limited by its annotation to 0, 1 or 2; the int default of 0 is inside that range.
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
	public boolean willRetain;

	/**
	 * Relevant when willEnabled is true, as are the payload fields that follow.
	 */
	@ApiField(
		description	= "Topic to which the last will message is published. All subscribers to this topic will "
			+ "receive the last will message."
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
	
	/**
	 * Reads false unless set, which matches the documented default.
	 */
	@ApiField(
		description	 = "Whether to use SSL to connect to the MQTT server.",
		defaultValue = "false"
	)
	public boolean useSSL;

	@ApiField(
		description = "Truststore alias to be used if SSL is enabled."
	)
	public String truststoreAlias;

	/**
	 * Its description ties it to SSL; keyAlias names a key inside this keystore.
	 */
	@ApiField(
		description = "Keystore alias to be used if SSL is enabled."
	)
	public String keystoreAlias;

	@ApiField(
		description = "Alias to the private key associated with the keystore."
	)
	public String	keyAlias;
}
