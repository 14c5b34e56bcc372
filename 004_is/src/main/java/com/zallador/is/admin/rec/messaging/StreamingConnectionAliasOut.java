package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Read view of a streaming alias. enabled, connected and status are reported separately. status is
 * a string from a fixed set; the two booleans read false when unset.
 */
@ApiRec(description="A Streaming connection alias.")
public class StreamingConnectionAliasOut  implements Structure {
	@ApiField(description="Name of the streaming connection alias")
	/** Name of the streaming connection alias. */
	public String name;
	
	@ApiField(description="Description of the streaming connection alias")
	/** Description of the streaming connection alias. */
	public String description;
	
	@ApiField(description="Package in which the streaming connection alias is stored.")
	/** Package in which the streaming connection alias is stored */
	public String packageName;
	
	@ApiField(description="Streaming event platform.")
	/** Streaming event platform. */
	public String type;
	
	@ApiField(description="URL containing the protocol, domain, and port of the server to which connections created using "
							+ "the streaming connection alias will connect.")
	/** URL containing the protocol, domain, and port of the server to which connections created using the streaming connection alias will connect. */
	public String host;
	
	@ApiField(description="Client Id for connections created from the streaming connection alias.")
	/** Client Id for connections created from the streaming connection alias. */
	public String clientId;
	
	@ApiField(description="Whether the streaming connection alias is enabled and running.")
	/** Whether the streaming connection alias is enabled and running */
	public boolean enabled;
	
	/**
	 * Holds the names of associated event specifications as plain strings, not full records.
	 */
	@ApiField(description="Event specifications associated with the streaming connection alias.")
	/** Event specifications associated with the streaming connection alias. */
	public String[] subjects;
	
	@ApiField(description="Whether the streaming connection alias is connected.")
	/** Whether the streaming connection alias is connected. */
	public boolean connected;
	
	/**
	 * A flag only; the associated triggers themselves are not listed in this record.
	 */
	@ApiField(description="Whether the streaming connection alias has triggers associated with it.")
	/** Whether the streaming connection alias has triggers associated with it. */
	public boolean hasTriggers;
	
	@ApiField(description="Status of the streaming connection alias. Possible values are \"RUNNING\", \"STARTING\", \"STOPPED\" ,"
							+ "\"STOPPING\", \"SERVER_SHUTDOWN\" ,\"RECONNECTING\", or \"UNDEFINED\". ")
	/** Status of the streaming connection alias. */
	public String status;
	
	@ApiField(description="Truststore alias used for creating the secure connection.")
	/** Truststore alias used for creating the secure connection. */
	public String truststoreAlias;
	
	@ApiField(description="Keystore alias used for creating the secure connection.")
	/** Keystore alias used for creating the secure connection. */
	public String keystoreAlias;
	
	/**
	 * Output names this keystoreKeyAlias, while the create input calls it keyAlias, so copying
	 * between the two needs an explicit mapping.
	 */
	@ApiField(description="Key alias used for creating the secure connection.")
	/** Key alias used for creating the secure connection. */
	public String keystoreKeyAlias;
}
