/*
 * A compact reference to a port, giving only its number, alias and URL. FtpPortList and
 * FtpsPortList both accept it as one possible element of their ports arrays.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A link to a port resource.")
public class FtpPortLink implements Structure {

	@ApiField(description = "The port number.")
	public int number;
	@ApiField(description = "The port alias.", required = true)
	public String alias;
	@ApiField(description = "The port URL.", required = true)
	public String url;
}
