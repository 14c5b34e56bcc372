/*
 * Input record for creating an FTP port, with the same fields as FtpPortPostIn but declared as a
 * standalone class instead of extending FtpPortBaseIn. Alias, number and packageName are marked
 * required in their annotations, and the other fields are optional.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "FTP port to create.")
public class FtpPortIn implements Structure, Validatable {

	@ApiField(description = "A unique name that identifies the port.", required = true)
	public String    alias;
	/**
	 * As a primitive int, number holds 0 until a value is assigned, so an absent number and an
	 * explicit 0 look the same in this field.
	 */
	@ApiField(description = "The port number.", required = true)
	public int       number;
	@ApiField(description = "The package with which the port is associated.", required = true)
	public String    packageName;
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.",
			defaultValue = "false")
	public boolean   enabled;
	@ApiField(description = "A description of the port.")
	public String    description;
	@ApiField(description = "If the computer has more than one network interface, identifies which interface the "
			+ "port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;
}
