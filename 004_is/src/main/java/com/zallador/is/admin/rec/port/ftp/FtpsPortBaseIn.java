/*
 * Holds the FTPS port settings shared by the PATCH, POST and PUT input records, which extend it
 * with number, packageName and, for POST, alias. It repeats the FTP base fields and adds client
 * authentication, key, keystore, truststore and secure-client settings. None of its fields is
 * marked required.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "FTPS port to create.")
public class FtpsPortBaseIn implements Structure {

	@ApiField(description = "A description of the port.")
	public String    description;
	/**
	 * The declared default of false matches the Java default for a boolean field.
	 */
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.",
			defaultValue = "false")
	public boolean	 enabled;
	@ApiField(description = "If the computer has more than one network interface, identifies "
			+ "which interface the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;
	/**
	 * clientAuth gets a declared default, basic, only in this class; FtpsPortIn and
	 * FtpsPortInUpdate mark it required instead.
	 */
	@ApiField(description = "The type of authentication used by this port.", defaultValue = "basic",
			validValues = {"basic", "requestClientCertification", "requireClientCertification"})
	public String    clientAuth;
	@ApiField(description = "Key alias for the private key associated with the keystore alias.")
	public String    keyAlias;
	@ApiField(description = "Keystore alias, which contains private keys and certificates for an Integration Server, "
			+ "partner application, or Integration Server component. ")
	public String    keyStore;
	@ApiField(description = "Truststore alias for the truststore, which contains the trusted root of a certificate or signing authority (CA).")
	public String    trustStore;
	@ApiField(description = "Whether the FTPS port operates with secure clients only.",
			defaultValue = "true")
	public boolean   secureClients;
}
