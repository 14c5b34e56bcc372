/*
 * Create input for an SFTP server alias that adds the alias name, client version, host and port to
 * the shared base fields. All four are marked required, and unlike the Put and Patch variants it
 * implements Validatable.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "The SFTP server alias to create.")
public class SFTPServerAliasPostIn extends SFTPServerAliasBaseIn implements Validatable {

	@ApiField(description = "Alias for the SFTP Server alias.", required = true)
	public String alias;

	/**
	 * Only v1 and v2 are listed as valid values.
	 */
	@ApiField(description = "Version of SFTP Client.", validValues = { "v1", "v2" }, required = true)
	public String version;

	@ApiField(description = "The host name or IP address of the SFTP server.", required = true)
	public String hostName;

	@ApiField(description = "The port number of the SFTP server. The port number must be within the range of 0 " +
			"and 65535 (inclusive).", required = true)
	public int port;

}
