/*
 * Output record for one gRPC channel, holding its identity, port, owning package, SSL/TLS aliases,
 * status flags and services. The data nests three levels deep: channel, then
 * GRPCChannelServiceOut, then GRPCChannelMethodOut.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A gRPC channel.")
public class GRPCChannelOut implements Structure {
	
	@ApiField(description = "Name of the gRPC channel.")
	public String name;
	
	@ApiField(description = "Description of the gRPC channel.")
	public String description;
	
	@ApiField(description = "Port number used by gRPC channel.")
	public int port;
	
	/**
	 * isDefault and enabled are primitive booleans, so an unset flag reads false.
	 */
	@ApiField(description = "Whether the channel is default.")
	public boolean isDefault;
	
	@ApiField(description = "Package assocaited with the gRPC channel.")
	public String packageName;

	/**
	 * These three alias fields carry the same names as the matching fields in GRPCChannelInUpdate.
	 */
	@ApiField(description = "Alias of the keystore containing the key alias for the private "
			+ "key used by the gRPC server for SSL/TLS support. ")
	public String keyStore;
	
	@ApiField(description = "Key alias for the private key used by the gRPC server for SSL/TLS support.")
	public String keyAlias;
	
	@ApiField(description = "Truststore alias for the truststore, which contains the "
			+ "trusted root of a certificate or signing authority (CA).")
	public String trustStore;
	
	@ApiField(description = "Whether the channel is enabled.")
	public boolean enabled;
		
	@ApiField(description = "All gRPC services in the channel")
	public GRPCChannelServiceOut[] services;
	
}
