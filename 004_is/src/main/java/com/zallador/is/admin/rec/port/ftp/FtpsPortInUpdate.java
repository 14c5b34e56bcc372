/*
 * Standalone input record for updating an FTPS port. It matches FtpsPortIn except that it has no
 * alias field. Number, packageName and clientAuth are marked required, so the declared contract
 * asks for the authentication mode on every update, even when only another setting changes.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTPS port to update.")
public class FtpsPortInUpdate implements Structure, Validatable {

	@ApiField(description = "The port number", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;
	@ApiField(description = "A description of the port.")
	public String    description;
	/**
	 * false is also the value a Java boolean holds before it is assigned.
	 */
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.",
			defaultValue = "false")
	public boolean   enabled;
	@ApiField(description = "If the computer has more than one network interface, identifies which interface "
			+ "the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;
	/**
	 * Marked required here, whereas FtpsPortPatchIn and FtpsPortPutIn inherit an optional
	 * clientAuth with default basic from FtpsPortBaseIn.
	 */
	@ApiField(description = "The type of authentication used by this port.", required = true,
			validValues = {"basic", "requestClientCertification", "requireClientCertification"})
	public String    clientAuth;
	@ApiField(description = "Key alias for the private key associated with the keystore alias.")
	public String    keyAlias;
	@ApiField(description = "Keystore alias, which contains private keys and certificates for an Integration Server, "
			+ "partner application, or Integration Server component. ")
	public String    keyStore;
	/**
	 * trustStore is separate from keyStore: it names the store holding trusted roots, not the
	 * store holding the port's own key.
	 */
	@ApiField(description = "Truststore alias for the truststore, which contains the trusted root of a certificate or signing authority (CA).")
	public String    trustStore;
	@ApiField(description = "Whether the FTPS port operates wth secure clients only.",
			defaultValue = "true")
	public boolean   secureClients;
}
