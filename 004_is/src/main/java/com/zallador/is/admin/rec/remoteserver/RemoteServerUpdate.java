/*
 * Change request for an existing remote server alias. alias selects the entry, newAlias can rename
 * it, and the remaining fields mirror RemoteServerData. Only alias is marked required.
 */
package com.zallador.is.admin.rec.remoteserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Remote server alias fields to update.")
public class RemoteServerUpdate implements Structure {
    /**
     * alias identifies which existing entry is changed; newAlias, when given, is the name that
     * entry takes.
     */
    @ApiField(description = "Alias",required = true)
    public String alias;
    
    @ApiField(description = "New alias for the remote server.")
    public String newAlias;
    
    @ApiField(description = "Host name or IP address for the remote server.")
    public String host;
    
    /**
     * port, ssl, keepAlive and timeout are primitives, so when omitted they read as 0, false, 0
     * and 0.0 and cannot be told apart from those values sent explicitly.
     */
    @ApiField(description = "Port number to which requests will be sent on the remote server.")
    public int port;
    
    @ApiField(description = "User name for submitting requests.")
    public String user;
    
    @ApiField(description = "Password for user account. ")
    public String password;
    
    @ApiField(description = "Whether to use SSL to connect to the remote server. ")
    public boolean ssl;
    
    @ApiField(description = "Keystore alias for the keystore containing the private keys and certificates used for authentication with the remote server.")
    public String keystoreAlias;
    
    @ApiField(description = "Key alias for a private key and associated certificate chain.")
    public String keyAlias;
    
    @ApiField(description = "Execute ACL that determines which user groups can use the remote server alias. ")
    public String acl;
    
    @ApiField(description = "Maximum number of client keep alive connections that can be retained for reuse with the remote server.")
    public int keepAlive;
    
    @ApiField(description = "Keep alive timeout (minutes) for an idle connection to the remote server.")
    public float timeout;
    
    /**
     * The reference-type fields, such as host, user, keyAlias and retryServer, are null when
     * omitted.
     */
    @ApiField(description = "Host name or IP address of a remote server to connect to if the local Integration Server cannot connect to primary remote server.")
    public String retryServer;
}
