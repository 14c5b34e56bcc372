/*
 * Holds the SFTP user alias settings shared by the create and partial-update inputs: credentials
 * for password or public-key authentication, retry and timeout limits, compression choice and
 * level, and host key checking. Subclasses add the alias, user name, authentication type and
 * server alias. Which credential fields apply depends on authenticationType, which the subclasses
 * hold.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An SFTP user alias.")
public class SFTPUserAliasBaseIn implements Structure {

	@ApiField(description = "The password for the specified SFTP user. This field applies when authenticationType " +
			"is set to password.")
	public String password;

	@ApiField(description = "The passphrase for the private key for the specified SFTP user. Supply "
			+ "a passPhrase only if the private key specified in privateKeLocation requires a passphrase. "
			+ "This field applies when authenticationType is set to publicKey.")
	public String passPhrase;

	@ApiField(description = "The location of the private key of the specified SFTP user. This field applies when "
			+ "authenticationType is set to publicKey.")
	public String privateKeyFileLocation;

	/**
	 * The stated range is 1 to 6 with a default of 6, and the field matters only for v1 server
	 * aliases; as a primitive int it reads 0 if nothing assigns it.
	 */
	@ApiField(description = "The number of times Integration Server attempts to connect to the SFTP server. "
			+ "The maximum allowed value is 6. The minimum allowed value is 1. The default is 6 retries. "
			+ "This field applies when the specified sftpServerAlias uses the v1 version of the SFTP client.", defaultValue = "6")
	public int maximumRetries;

	/**
	 * Zero means the session never times out, so 0 here is a meaningful value rather than just
	 * unset.
	 */
	@ApiField(description = "The number of  seconds that Integration Server waits for a response from the "
			+ "SFTP server before timing out and terminating the request. The default is 0, which indicates "
			+ "that the session never times out. ", defaultValue = "0")
	public int connectionTimeout;

	/**
	 * Measured in minutes, unlike connectionTimeout, which is in seconds.
	 */
	@ApiField(description = "The number of minutes Integration Server waits before terminating an idle session. "
			+ "The default is 10 minutes.")
	public int sessionTimeout;

	@ApiField(description = "The compression algorithm for the data.", validValues = { "none", "zlib" })
	public String compression;

	/**
	 * Used only when compression is zlib, with a stated range of 1 to 6.
	 */
	@ApiField(description = "The compression level to use if you set the compression field to zlib. " +
			"The minimum allowed value is 1. The maximum is 6. The default is 6. This field applies when " +
			"the specified sftpServerAlias uses the v1 version of the SFTP client.", defaultValue = "6")
	public int compressionLevel;

	@ApiField(description = "Whether Integration Server verifies the host key of the SFTP server before " +
			"establishing a connection to the SFTP server.", defaultValue = "yes")
	public String strictHostKeyChecking;

}
