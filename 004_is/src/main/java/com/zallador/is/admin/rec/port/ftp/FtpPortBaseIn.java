/*
 * Holds the FTP port settings shared by the PATCH, POST and PUT input records, which extend it and
 * add their own number and packageName fields, plus alias for POST.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "FTP port to create.")
public class FtpPortBaseIn implements Structure {

	/**
	 * The declared default of false matches the value a Java boolean field holds until it is
	 * assigned.
	 */
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.",
			defaultValue = "false")
	public boolean	 enabled;
	@ApiField(description = "A description of the port.")
	public String    description;
	@ApiField(description = "If the computer has more than one network interface, identifies "
			+ "which interface the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;

}
