/*
 * Update input for a gRPC channel, holding the port and the three aliases for keystore, key and
 * truststore used for SSL/TLS. None of the fields is marked required.
 */
package com.zallador.is.admin.rec.grpc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Fields to update for the gRPC channel.")
public class GRPCChannelInUpdate implements Structure, Validatable {

	/**
	 * This is a primitive int, so an omitted port reads 0 and cannot be told apart from an
	 * explicit 0.
	 */
	@ApiField(description = "Port number to run the gRPC Channel.")
	public int port;
	
	@ApiField(description = "Keystore alias containing the key alias with the private "
			+ "key used by the gRPC server for SSL/TLS support. ")
	public String keyStore;
	
	@ApiField(description = "Key alias for the private key used by the gRPC server for SSL/TLS support.")
	public String keyAlias;
	
	@ApiField(description = "Truststore alias for the truststore, which contains the "
			+ "trusted root of a certificate or signing authority (CA).")
	public String trustStore;
}
