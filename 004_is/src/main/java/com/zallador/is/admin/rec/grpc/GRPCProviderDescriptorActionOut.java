/*
 * Output record for the result of an action on a gRPC provider descriptor. It holds a status and a
 * message, both strings and both marked required.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on a gRPC provider descriptor.")
public class GRPCProviderDescriptorActionOut implements Structure {
	
	@ApiField(description = "Status of gRPC provider descriptor action.", required = true)
	public String status;
	
	@ApiField(description = "Message regarding the gRPC provider descriptor.", required = true)
	public String message;
	
}
