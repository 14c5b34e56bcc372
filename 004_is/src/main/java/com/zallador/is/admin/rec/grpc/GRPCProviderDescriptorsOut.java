/*
 * Output list of gRPC provider descriptors in which each Object[] element may be a Link or a full
 * GRPCProviderDescriptorOut, as its oneOf allows.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the gRPC provider descriptors in Integration Server.")
public class GRPCProviderDescriptorsOut implements Structure {

	@ApiField(description = "All gRPC provider descriptors in the channels.", 
			oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.grpc.GRPCProviderDescriptorOut"})
	public Object[] grpcProviderDescriptors;
}
