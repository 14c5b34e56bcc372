/*
 * Wraps the collection of FTPS ports in one record.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All FTPS ports.")
public class FtpsPortList implements Structure {

	/**
	 * Object[] lets each element be either an FtpPortLink reference or a full FtpsPort, as oneOf
	 * declares; the FTP list uses the same FtpPortLink type.
	 */
	@ApiField(description = "The list of FTPS ports.",
			oneOf = {"com.zallador.is.admin.rec.port.ftp.FtpPortLink", "com.zallador.is.admin.rec.port.ftp.FtpsPort"})
	public Object[] ports;
}
