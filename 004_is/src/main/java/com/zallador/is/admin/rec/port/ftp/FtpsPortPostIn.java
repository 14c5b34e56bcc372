/*
 * Creation input extending FtpsPortBaseIn with required alias, number and packageName. Unlike
 * FtpsPortIn, it leaves clientAuth optional and inherits its declared default, basic.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTPS port to create.")
public class FtpsPortPostIn extends FtpsPortBaseIn implements Validatable {

	@ApiField(description = "A unique name that identifies the port.", required = true)
	public String    alias;
	@ApiField(description = "The port number.", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;
}
