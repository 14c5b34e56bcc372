/*
 * Output view of one SFTP server alias, combining fields the input records split between the base
 * and its subclasses: alias, client version, host and port, key exchange, MAC and cipher
 * preferences, proxy alias, DH key bounds and host key location. It also reports a host key
 * fingerprint that no input record carries. SFTPServerAliases returns an array of these.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An SFTP server alias.")
public class SFTPServerAliasOut implements Structure {

	@ApiField(description = "Alias for the SFTP server.")
	public String alias;

	@ApiField(description = "Version of the SFTP Client.")
	public String version;

	@ApiField(description = "The host name or IP address of the SFTP server.")
	public String hostName;

	/**
	 * The stated range is 0 to 65535 inclusive; this record itself does not check it.
	 */
	@ApiField(description = "The port number of the SFTP server. The port number must be within the range of 0 " +
			"and 65535 (inclusive).")
	public int port;

	@ApiField(description = "The algorithms that Integration Server presents to the SFTP server for key exchange.")
	public String[] preferredKeyExchangeAlgorithms;

	@ApiField(description = "The proxy alias through which the request to the SFTP server is to be routed.")
	public String proxyAlias;

	@ApiField(description = "The list of preferred server-to-client Message Authentication Code (MAC) algorithms.")
	public String[] preferredMACS2C;

	@ApiField(description = "The list of preferred client-to-server Message Authentication Code (MAC) algorithms.")
	public String[] preferredMACC2S;

	@ApiField(description = "A list of preferred server-to-client ciphers.")
	public String[] preferredCiphersS2C;

	@ApiField(description = "A list of preferred client-to-server ciphers.")
	public String[] preferredCiphersC2S;

	/**
	 * Reported as plain ints; the descriptions say they matter only for the v2 client.
	 */
	@ApiField(description = "The minimum DH key size. The default value is 1024. "
			+ "This field applies when the SFTP client version is v2.")
	public int minDHKeySize;

	@ApiField(description = "The maximum DH key size. The default value is 8192. "
			+ "This field applies when the SFTP client version is v2.")
	public int maxDHKeySize;

    /**
     * Appears only on the output side, while the inputs supply hostKeyLocation.
     */
    @ApiField(description = "Fingerprint of the host key. ")
    public String fingerprint;

	@ApiField(description = "Public key of the SFTP server.")
	public String hostKeyLocation;

}
