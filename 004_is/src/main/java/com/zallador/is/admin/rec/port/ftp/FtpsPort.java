/*
 * Describes one FTPS port with the same identity, network and access fields as FtpPort. It adds
 * TLS settings: a client authentication mode, key and keystore aliases, a truststore alias and a
 * secure-clients flag, along with a message about the operation that just completed. Fields are
 * public and are documented only through their ApiField annotations. FtpsPortList can hold this
 * record as a full port entry.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.port.IPAccess;
import com.zallador.is.admin.rec.port.ResourceAccess;

@ApiRec(description = "An FTPS port.")
public class FtpsPort implements Structure {

	@ApiField(description = "A unique name that identifies the port.")
	public String    alias;
	@ApiField(description = "The port number.")
	public int       number;
	/**
	 * Declares FTPS as the only valid value, where FtpPort declares FTP.
	 */
	@ApiField(description = "The protocol for the port.", validValues = "FTPS")
	public String    protocol;
	@ApiField(description = "The package associated with the port.")
	public String    packageName;
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.")
	public boolean   enabled;
	@ApiField(description = "A description of the port.")
	public String    description;
	@ApiField(description = "If the computer has more than one network interface, this field identifies "
			+ "which interface the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;
	/**
	 * Only three values are declared valid, and unlike FtpsPortBaseIn this field declares no
	 * default.
	 */
	@ApiField(description = "The type of authentication used by this port.",
			validValues = {"basic", "requestClientCertification", "requireClientCertification"})
	public String    clientAuth;

	@ApiField(description = "The IP access settings for the port.")
	public IPAccess ipAccess;
	@ApiField(description = "The resource access settings for the port.")
	public ResourceAccess resourceAccess;

	/**
	 * keyAlias names a private key inside the keystore that keyStore names, so the two fields are
	 * read together.
	 */
	@ApiField(description = "Key alias for the private key associated with the keystore alias.")
	public String    keyAlias;
	@ApiField(description = "Keystore alias, which contains private keys and certificates for an Integration Server, "
			+ "partner application, or Integration Server component. ")
	public String    keyStore;
	@ApiField(description = "Truststore alias for the truststore, which contains the trusted root of a certificate or signing authority (CA).")
	public String    trustStore;
	@ApiField(description = "Whether the FTPS port operates with secure clients only. ",
			defaultValue = "true")
	public boolean   secureClients;

	@ApiField(description = "Information about the operation that just completed.")
	public String message;
}
