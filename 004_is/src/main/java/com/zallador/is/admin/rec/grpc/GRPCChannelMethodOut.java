package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A gRPC channel service method.")
public class GRPCChannelMethodOut implements Structure {

	/**
	 * This record holds only the method name and is nested under GRPCChannelServiceOut.methods.
	 */
	@ApiField(description = "Name of the method.")
	public String name;
	
}
