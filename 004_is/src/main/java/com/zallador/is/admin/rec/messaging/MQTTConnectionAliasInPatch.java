/*
 * Carries the fields a caller may send to change part of an existing MQTT connection alias. Unlike
 * the create record, it has no name or type, and no field is marked required. String fields that
 * are not sent stay null. The boolean and int fields are primitives that start at false or 0, so
 * an instance alone cannot tell an omitted value from an explicit false or 0. The class itself
 * does not apply the annotation defaults, such as true for cleanSessionEnabled or 60 for
 * keepAlive.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Partial MQTT connection alias information to update. 
 */
@ApiRec(
	description = "Fields to update in the MQTT connection alias."
)
public class MQTTConnectionAliasInPatch implements Structure {

	@ApiField(
		description	= "Description of the MQTT connection alias."
	)
	public String	description;
	
	/**
	 * Not required here, unlike in the create and replace records.
	 */
	@ApiField(
		description	= "Connection client ID of the MQTT connection alias."
	)
	public String	clientId;	

	@ApiField(
		description = "Package in which to store the MQTT connection alias.",
		defaultValue = "WmRoot"
	)
	public String	packageName;
	
	@ApiField(
		description = "User name for client authentication."
	)
	public String	user;

	@ApiField(
		description = "Password for client authentication."
	)
	public String	password;
	
	/**
	 * A null host means no new URL was sent; the annotation default is tcp on localhost port 1883.
	 */
	@ApiField(
		description	 = "URL containing the protocol, domain, and port of the MQTT server to which connections created "
				+ "using the MQTT connection alias will connect.",
		defaultValue = "tcp://localhost:1883"
	)
	public String	host;
	
	/**
	 * Reads false when not sent, even though the documented default is true.
	 */
	@ApiField(
		description	 = "Indicates if clean sessions are used for subscriptions.",
		defaultValue = "true"
	)
	public boolean	cleanSessionEnabled;
	
	/**
	 * Seconds; reads 0 when the caller left it out.
	 */
	@ApiField(
		description	 = "Maximum number of seconds that Integration Server waits for a network connection to the MQTT "
				+ "server to be established.",
		defaultValue = "30"
	)
	public int	timeout;
	
	@ApiField(
		description	 = "Maximum number of seconds that can elapse between messages being sent to or received from "
				+ "the MQTT server using a connection created for this MQTT connection alias.",
		defaultValue = "60"
	)
	public int	keepAlive;

	@ApiField(
		description	 = "Indicates whether the MQTT server sends a last will message on behalf of Integration Server "
				+ "if Integration Server disconnects abruptly from the MQTT server.",
		defaultValue = "false"
	)
	public boolean	willEnabled;
	
	/**
	 * Valid values are 0, 1 and 2; an omitted value reads 0, the at-most-once level.
	 */
	@ApiField(
		description	= "Quality of Service for the last-will message. Inputting '0' will create an \"At most once\" QoS. "
				+ "Inputting '1' will create an \"At least once\" QoS. Inputting '2' will create an \"Exactly once\" QoS.",
		validValues = { "0", "1", "2" }
	)
	public int	willQos;
	
	@ApiField(
		description	 = "Whether the MQTT server retains the last will message.",
		defaultValue = "false"
	)
	public boolean	willRetain;
	
	@ApiField(
		description	= "Topic to which the last will message is published. All subscribers to this topic will receive "
				+ "the last will message."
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
	
	/**
	 * Reads false when not sent, which matches the documented default.
	 */
	@ApiField(
		description	 = "Whether to use SSL to connect to the MQTT server.",
		defaultValue = "false"
	)
	public boolean	useSSL;

	@ApiField(
		description = "Truststore alias to be used if SSL is enabled."
	)
	public String truststoreAlias;

	/**
	 * Its description ties it to SSL being enabled; keyAlias then names a key inside this
	 * keystore.
	 */
	@ApiField(
		description = "Keystore alias to be used if SSL is enabled."
	)
	public String keystoreAlias;

	@ApiField(
		description = "Alias to the private key associated with the keystore."
	)
	public String keyAlias;
}
