/*
 * Response record that lists the SFTP user aliases twice: as links in one array and as full alias
 * records in another, with only the links marked required.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the SFTP user aliases in Integration Server.")
public class SFTPUserAliases implements Structure 
{
    
    @ApiField(description = "Alias for the SFTP user.", required = true)
    public Link[] sftpUserAliasLinks;
    
    @ApiField(description = "Description of the SFTP user alias. ")
    public SFTPUserAliasOut[] sftpUserAliases;
   
}
