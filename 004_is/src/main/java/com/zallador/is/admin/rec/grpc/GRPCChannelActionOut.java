/*
 * Output record for the result of an action on a gRPC channel. Status and message are both marked
 * required and both held as plain strings.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on a gRPC channel.")
public class GRPCChannelActionOut implements Structure {
	
	@ApiField(description = "Status of gRPC channel action.", required = true)
	public String status;
	
	@ApiField(description = "Message regarding the gRPC channel action.", required = true)
	public String message;
	
}
