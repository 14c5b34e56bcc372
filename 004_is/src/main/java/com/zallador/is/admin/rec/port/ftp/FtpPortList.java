/*
 * Wraps the collection of FTP ports in one record.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All FTP ports. ")
public class FtpPortList implements Structure {

	/**
	 * Typed as Object[] because oneOf allows each element to be either an FtpPortLink reference or
	 * a full FtpPort.
	 */
	@ApiField(
			description = "The list of FTP ports.",
			oneOf = {"com.zallador.is.admin.rec.port.ftp.FtpPortLink", "com.zallador.is.admin.rec.port.ftp.FtpPort"}
			)
	public Object [] ports;
}
