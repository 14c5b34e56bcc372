/*
 * Update input extending FtpsPortBaseIn with number and packageName, neither marked required, so
 * every field is optional, clientAuth included.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTPS port to update.")
public class FtpsPortPatchIn extends FtpsPortBaseIn implements Validatable {

	@ApiField(description = "The port number.")
	public int       number;
	@ApiField(description = "The package with which the port is associated.")
	public String    packageName;
}
