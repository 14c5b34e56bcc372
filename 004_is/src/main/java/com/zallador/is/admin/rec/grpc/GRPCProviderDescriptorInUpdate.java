/*
 * Update input for a gRPC provider descriptor that carries one primitive boolean, so an omitted
 * value reads false.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update for the gRPC provider descriptor.")
public class GRPCProviderDescriptorInUpdate implements Structure {

	@ApiField(description = "Whether the gRPC provider descriptor is enabled.")
	public boolean enabled;
}
