/*
 * Holds the SFTP server alias fields shared by the create, full-update and partial-update inputs:
 * host key, key exchange, MAC and cipher preferences for each direction, a proxy alias and DH key
 * size bounds. The Post, Put and Patch subclasses each add alias, version, host and port fields
 * with their own required rules.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An SFTP server alias.")
public class SFTPServerAliasBaseIn implements Structure {

	@ApiField(description = "Public key of the SFTP server.")
	public String hostKeyLocation;

	@ApiField(description = "The algorithms that Integration Server presents to the SFTP server for key exchange.")
	public String[] preferredKeyExchangeAlgorithms;

	@ApiField(description = "The proxy alias through which the request to the SFTP server is to be routed.")
	public String proxyAlias;

	@ApiField(description = "A list of preferred server-to-client Message Authentication Code (MAC) algorithms.")
	public String[] preferredMACS2C;

	@ApiField(description = "A list of preferred client-to-server Message Authentication Code (MAC) algorithms.")
	public String[] preferredMACC2S;

	@ApiField(description = "A list of preferred server-to-client ciphers.")
	public String[] preferredCiphersS2C;

	@ApiField(description = "A list of preferred client-to-server ciphers.")
	public String[] preferredCiphersC2S;

	/**
	 * As primitive ints, both DH sizes read 0 when nothing assigns them; the 1024 and 8192
	 * defaults are stated only in the descriptions.
	 */
	@ApiField(description = "The minimum DH key size. The default value is 1024. "
			+ "This field applies when the SFTP client version is v2.")
	public int minDHKeySize;

	@ApiField(description = "The maximum DH key size. The default value is 8192. "
			+ "This field applies when the SFTP client version is v2.")
	public int maxDHKeySize;

}
