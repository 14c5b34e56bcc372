/*
 * Output record for one service in a gRPC channel. It holds the service name, the provider
 * descriptor it comes from, and its methods as GRPCChannelMethodOut entries.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A gRPC channel service.")
public class GRPCChannelServiceOut implements Structure {

	@ApiField(description = "Name of the service.")
	public String serviceName;
	
	@ApiField(description = "Name of the gRPC provider descriptor.")
	public String providerDescriptor;	
		
	@ApiField(description = "All methods in the channel service.")
	public GRPCChannelMethodOut[] methods;
	
}
