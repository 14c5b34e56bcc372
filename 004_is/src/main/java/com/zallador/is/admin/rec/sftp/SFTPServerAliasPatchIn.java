/*
 * Partial-update input for an SFTP server alias that adds version, host and port to the shared
 * base fields, none of them marked required.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Fields to update in the SFTP server alias.")
public class SFTPServerAliasPatchIn extends SFTPServerAliasBaseIn {

	@ApiField(description = "Version of the SFTP client.", validValues = { "v1", "v2" })
	public String version;

	@ApiField(description = "The host name or IP address of the SFTP server.")
	public String hostName;

	/**
	 * A primitive, so an omitted port leaves 0 in the object.
	 */
	@ApiField(description = "The port number of the SFTP server. The port number must be within the range of 0 " +
			"and 65535 (inclusive).")
	public int port;

}
