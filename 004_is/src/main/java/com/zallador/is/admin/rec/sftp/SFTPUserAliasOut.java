/*
 * Output view of one SFTP user alias: the alias name, user name, authentication type and target
 * server alias. It also carries the same credential, retry, timeout, compression and host key
 * settings as the input records. Unlike the inputs, it declares no annotation defaults or
 * valid-value lists.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An SFTP user alias. ")
public class SFTPUserAliasOut implements Structure {

	@ApiField(description = "Alias for the SFTP user.")
	public String alias;

	@ApiField(description = "The user name for the SFTP user account.")
	public String userName;

	/**
	 * Decides which credential fields apply: password for password, and passPhrase with
	 * privateKeyFileLocation for publicKey.
	 */
	@ApiField(description = "The type of authentication that Integration Server uses to authenticate itself to the SFTP server.")
	public String authenticationType;

	@ApiField(description = "The alias of the SFTP server to which you want the specified user to connect.")
	public String sftpServerAlias;

	@ApiField(description = "The password for the specified SFTP user. This field applies when authenticationType " +
			"is set to password.")
	public String password;

	@ApiField(description = "The passphrase for the private key for the specified SFTP user. This field " +
			"applies when authenticationType is set to publicKey and if the private key specified in privateKeLocation requires a passphrase.")
	public String passPhrase;

	@ApiField(description = "The location of the private key of the specified SFTP user. This field applies " +
			"when authenticationType is set to publicKey.")
	public String privateKeyFileLocation;

	/**
	 * Meaningful only when the referenced server alias uses the v1 client, and the same holds for
	 * compressionLevel.
	 */
	@ApiField(description = "The number of times Integration Server attempts to connect to the SFTP server. "
			+ "This field applies when the specified sftpServerAlias uses the v1 version of the SFTP client.")
	public int maximumRetries;

	/**
	 * connectionTimeout is in seconds while sessionTimeout is in minutes, so mind the units when
	 * comparing them.
	 */
	@ApiField(description = "The number of seconds that Integration Server waits for a response from the "
			+ "SFTP server before timing out and terminating the request.")
	public int connectionTimeout;

	@ApiField(description = "The number of minutes Integration Server waits before terminating an idle session.")
	public int sessionTimeout;

	@ApiField(description = "The compression algorithm used to reduce the amount of data that is transmitted.")
	public String compression;

	/**
	 * Only used when compression is zlib.
	 */
	@ApiField(description = "The compression level to use if the compression field is set to zlib. This field " +
			"applies when the specified sftpServerAlias uses the v1 version of the SFTP client.")
	public int compressionLevel;

	/**
	 * Held as a string, matching the yes default on the input side, rather than as a boolean.
	 */
	@ApiField(description = "Whether Integration Server verifies the host key of the SFTP server before " +
			"establishing a connection to the SFTP server.")
	public String strictHostkeyChecking;

}
