/*
 * Partial-update input for an SFTP user alias that adds user name, authentication type and server
 * alias to the shared base fields. None of them is required, and authentication type is limited to
 * password or publicKey.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "The fields to update for the SFTP user alias.")
public class SFTPUserAliasPatchIn extends SFTPUserAliasBaseIn {

	@ApiField(description = "The user name for the SFTP user account.")
	public String userName;

	@ApiField(description = "The type of authentication that Integration Server uses to authenticate itself to the " +
			"SFTP server.", validValues = { "password", "publicKey" })
	public String authenticationType;

	@ApiField(description = "The alias of the SFTP server to which you want the specified user to connect.")
	public String sftpServerAlias;

}
