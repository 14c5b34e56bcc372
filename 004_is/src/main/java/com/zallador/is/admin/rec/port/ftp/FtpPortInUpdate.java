/*
 * Standalone input record for updating an FTP port. It has the same fields as FtpPortIn except
 * alias, which it lacks. Number and packageName are marked required; description, enabled,
 * bindAddress and pasvAddr are optional.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTP port to update.")
public class FtpPortInUpdate implements Structure, Validatable {

	@ApiField(description = "The port number.", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;
	@ApiField(description = "A description of the port.")
	public String    description;
	/**
	 * The declared default of false equals the Java default for a boolean, so the field reads
	 * false until it is set.
	 */
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.",
			defaultValue = "false")
	public boolean   enabled;
	@ApiField(description = "If the computer has more than one network interface, identifies which interface "
			+ "the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;

}
