/*
 * Request body for updating an SFTP user alias. The three fields declared here are all marked
 * required and sit alongside whatever SFTPUserAliasBaseIn carries.
 */
package com.zallador.is.admin.rec.sftp;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "The fields to update for the SFTP user alias.")

public class SFTPUserAliasPutIn extends SFTPUserAliasBaseIn
{
    @ApiField(description = "The user name for the SFTP user account.", required = true)
    public String userName;

    /**
     * Held as a plain String; the two allowed values appear only in the annotation, and nothing in
     * this class checks them.
     */
    @ApiField(description = "The type of authentication that Integration Server uses to authenticate itself to the SFTP server.", required = true, validValues = { "password", "publicKey" })
    public String authenticationType;
    
    @ApiField(description = "The alias of the SFTP server to which you want the specified user to connect.", required = true)
    public String sftpServerAlias;
}
