/*
 * Standalone input record for creating an FTPS port, with the same fields as FtpsPortPostIn but
 * without inheriting from FtpsPortBaseIn. Alias, number, packageName and clientAuth are marked
 * required, so clientAuth declares no default here. The key, keystore, truststore and network
 * fields stay optional.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTPS port to create.")
public class FtpsPortIn implements Structure, Validatable {

	@ApiField(description = "A unique name that identifies the port.", required = true)
	public String    alias;
	/**
	 * A primitive int holds 0 until it is assigned, so this field alone cannot tell a missing port
	 * number from 0.
	 */
	@ApiField(description = "The port number.", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;

	@ApiField(description = "A description of the port.")
	public String    description;
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.",
			defaultValue = "false")
	public boolean   enabled;
	@ApiField(description = "If the computer has more than one network interface, identifies which interface "
			+ "the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "Specifies the address that should be sent by the PORT command.")
	public String    pasvAddr;
	@ApiField(description = "The type of authentication used by this port.", required = true,
			validValues = {"basic", "requestClientCertification", "requireClientCertification"})
	public String    clientAuth;
	/**
	 * keyAlias and keyStore work together to pick a private key: the keystore alias selects the
	 * store, and the key alias selects a key within it.
	 */
	@ApiField(description = "Key alias for the private key associated with the keystore alias.")
	public String    keyAlias;
	@ApiField(description = "Keystore alias, which contains private keys and certificates for an Integration Server,"
			+ " partner application, or Integration Server component. ")
	public String    keyStore;
	@ApiField(description = "Truststore alias for the truststore, which contains the trusted root of a certificate or signing authority (CA).")
	public String    trustStore;
	@ApiField(description = "Whether the FTPS port operates with secure clients only.",
			defaultValue = "true")
	public boolean   secureClients;
}
