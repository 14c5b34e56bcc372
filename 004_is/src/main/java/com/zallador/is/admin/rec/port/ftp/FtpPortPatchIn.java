/*
 * Update input that adds number and packageName to FtpPortBaseIn without marking either as
 * required, unlike FtpPortPutIn, so every field here is optional.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTP port to update.")
public class FtpPortPatchIn extends FtpPortBaseIn implements Validatable {

	@ApiField(description = "The port number.")
	public int       number;
	@ApiField(description = "The package with which the port is associated.")
	public String    packageName;
}
