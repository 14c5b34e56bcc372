/*
 * Update input that extends FtpPortBaseIn with number and packageName, both marked required, which
 * is its only difference from FtpPortPatchIn. Like FtpPortInUpdate, it has no alias.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTP port to update.")
public class FtpPortPutIn extends FtpPortBaseIn implements Validatable {

	@ApiField(description = "The port number.", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;
}
