/*
 * Full-update input for an SFTP server alias: version, host and port are marked required, unlike
 * in the Patch variant, and the alias name is not carried here.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Fields to update in the SFTP server alias.")
public class SFTPServerAliasPutIn extends SFTPServerAliasBaseIn {

	@ApiField(description = "Version of the SFTP client.", validValues = { "v1", "v2" }, required = true)
	public String version;

	@ApiField(description = "The host name or IP address of the SFTP server.", required = true)
	public String hostName;

	@ApiField(description = "The port number of the SFTP server. The port number must be within the range of 0 " +
			"and 65535 (inclusive).", required = true)
	public int port;

}
