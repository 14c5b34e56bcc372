/*
 * Output record for one gRPC provider descriptor. It holds the descriptor's name, package, enabled
 * flag, channel name, and a list of GRPCProviderDescriptorServiceListOut entries.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A gRPC provider descriptor.")
public class GRPCProviderDescriptorOut implements Structure {
	
	@ApiField(description = "Name of the gRPC provider descriptor.")
	public String node_nsName;
	
	@ApiField(description = "Description of the gRPC provider descriptor package.")
	public String node_pkg;
	
	@ApiField(description = "Whether the gRPC provider descriptor is enabled.")
	public boolean enabled;
	
	/**
	 * The channel is referenced only by its name, not by a GRPCChannelOut object.
	 */
	@ApiField(description = "Channel used with the gRPC provider descriptor.")
	public String channelName;
	
	@ApiField(description = "Service list for the gRPC provider descriptor.")
	public GRPCProviderDescriptorServiceListOut[] serviceList;
	
}
