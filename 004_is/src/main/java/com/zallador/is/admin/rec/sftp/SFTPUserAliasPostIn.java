/*
 * Create input for an SFTP user alias that adds alias name, user name, authentication type and
 * server alias to the base fields, all marked required, and implements Validatable.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "The SFTP user alias to create.")
public class SFTPUserAliasPostIn extends SFTPUserAliasBaseIn implements Validatable {

	@ApiField(description = "Alias for the SFTP user.", required = true)
	public String alias;

	@ApiField(description = "The user name for the SFTP user account.", required = true)
	public String userName;

	@ApiField(description = "The type of authentication that Integration Server uses to authenticate itself to the " +
			"SFTP server.", required = true, validValues = { "password", "publicKey" })
	public String authenticationType;

	/**
	 * Names the SFTP server alias; that alias's client version decides whether the v1-only base
	 * settings apply.
	 */
	@ApiField(description = "The alias of the SFTP server to which you want the specified user to connect.", required = true)
	public String sftpServerAlias;

}
