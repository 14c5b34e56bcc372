/*
 * Output record for one service of a gRPC provider descriptor, giving the short and full service
 * names and the Java and proto package names.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.wm.data.IData;

@ApiRec(description = "A gRPC provider descriptor service list.")
public class GRPCProviderDescriptorServiceListOut implements Structure {

	@ApiField(description = "Name of the gRPC provider descriptor service.")
	public String serviceName;
	
	@ApiField(description = "Full name of the gRPC provider descriptor service.")
	public String fullSvcName;
	
	@ApiField(description = "Java package name where service is located.")
	public String javaPackage;
	
	@ApiField(description = "Proto package name.")
	public String protoPackage;
	
	/**
	 * Unlike the other fields, methodMap is a loosely typed IData document rather than a record
	 * class, so its keys are not described here.
	 */
	@ApiField(description = "Method mapping of the service list")
	public IData methodMap;
}
