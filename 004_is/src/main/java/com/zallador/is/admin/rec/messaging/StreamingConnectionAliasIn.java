package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Request body for creating an alias. Only name and type are required. packageName falls back to
 * WmRoot and useSSL to "no" when omitted.
 */
@ApiRec(description="Streaming connection alias to create.")
public class StreamingConnectionAliasIn implements Structure {
	@ApiField(description="Name of the streaming connection alias.", required=true)
	/** Name of the streaming connection alias. */
	public String name;
	
	@ApiField(description="Streaming event platform.", required=true)
	/** Streaming event platform. */
	public String type;
	
	@ApiField(description="Package in which to store the streaming connection alias.", defaultValue="WmRoot")
	/** Package in which to store the streaming connection alias. */
	public String packageName;
	
	/**
	 * For Kafka the protocol is part of this value; there is no separate protocol field.
	 */
	@ApiField(description="URL containing the protocol, domain, and port of the streaming server to which connections "
						+ "created using the streaming connection alias will connect. For Kafka, use the format <protocol>://<host>:<port>.")
	/** URL containing the protocol, domain, and port of the server to which connections created using the streaming connection alias 
	 * will connect. */
	public String host;
	
	@ApiField(description="The client identifier for connections created using this streaming connection alias.")
	/** Client identifier for connections created using this streaming connection alias. */
	public String clientId;
	
	@ApiField(description="")
	public String otherProperties;
	
	/**
	 * A string flag, not a boolean. truststoreAlias applies when SSL is on. keystoreAlias and
	 * keyAlias are only for two-way SSL.
	 */
	@ApiField(description="Whether to use SSL to connect to the streaming server.", defaultValue="no")
	public String useSSL;
	
	@ApiField(description="Truststore alias to be used if SSL is enabled.")
	public String truststoreAlias;
	
	@ApiField(description="Keystore alias to be used if two-way SSL is required.")
	public String keystoreAlias;
	
	@ApiField(description="Alias to the private key associated with the keystore.")
	public String keyAlias;
}
