/*
 * Describes one FTP port: its alias, number, package, enabled state and network settings, nested
 * IP and resource access records, and a message about the operation that just completed. Every
 * field is public and is documented only through its ApiField annotation, and the class has no
 * methods beyond what it gets from implementing Structure.
 */
package com.zallador.is.admin.rec.port.ftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.port.IPAccess;
import com.zallador.is.admin.rec.port.ResourceAccess;

@ApiRec(description = "An FTP port.")
public class FtpPort implements Structure {

	@ApiField(description = "A unique name that identifies the port.")
	public String    alias;
	@ApiField(description = "The port number.")
	public int       number;
	/**
	 * Declares FTP as the only valid protocol value, which is what sets this record apart from
	 * FtpsPort, whose protocol field lists FTPS.
	 */
	@ApiField(description = "The protocol for the port.", validValues = "FTP")
	public String    protocol;
	@ApiField(description = "The package associated with the port.")
	public String    packageName;
	@ApiField(description = "Whether the port is enabled. When the port is enabled, it is accepting requests.")
	public boolean   enabled;
	@ApiField(description = "A description of the port.")
	public String    description;
	@ApiField(description = "If the computer has more than one network interface, this field identifies "
			+ "which interface the port uses. The value can be an IPv4 or IPv6 address.")
	public String    bindAddress;
	@ApiField(description = "The address that should be sent by the PORT command.")
	public String    pasvAddr;

	@ApiField(description = "The IP access settings for the port.")
	public IPAccess ipAccess;
	@ApiField(description = "The resource access settings for the port.")
	public ResourceAccess resourceAccess;

	@ApiField(description = "Information about the operation that just completed.")
	public String message;
}
