/*
 * Lists all SFTP server aliases in two forms: as links, marked required, and as full
 * SFTPServerAliasOut records, which are optional.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the SFTP server aliases in Integration Server.")
public class SFTPServerAliases implements Structure {

	@ApiField(description = "Alias for the SFTP server.", required = true)
	public Link[] sftpServerAliasLinks;

	@ApiField(description = "Description of the SFTP server alias. ")
	public SFTPServerAliasOut[] sftpServerAliases;

}
