/*
 * Output list of gRPC channels in which each Object[] element may be a Link or a full
 * GRPCChannelOut, as its oneOf allows.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the gRPC channels in Integration Server.")
public class GRPCChannelsOut implements Structure {

	@ApiField(description = "All gRPC channels.", 
			oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.grpc.GRPCChannelOut"})
	public Object[] grpcChannels;
	
}
