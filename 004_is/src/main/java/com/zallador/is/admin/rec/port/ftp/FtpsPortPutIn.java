/*
 * Update input extending FtpsPortBaseIn with number and packageName marked required. clientAuth
 * stays optional with default basic, whereas FtpsPortInUpdate requires it.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTPS port to update.")
public class FtpsPortPutIn extends FtpsPortBaseIn implements Validatable {

	@ApiField(description = "The port number.", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;
}
