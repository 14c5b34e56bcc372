/*
 * Full description of one remote server alias: the connection target, credentials, SSL and key
 * settings, access ACL, keep-alive tuning and a fallback host. It is one of the two element types
 * of the RemoteServers list, and RemoteServerUpdate carries the same settings for changes.
 */
package com.zallador.is.admin.rec.remoteserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A Remote Server")
public class RemoteServerData implements Structure {
    /**
     * alias, host, port, user and password are the five fields marked required; all the others are
     * optional.
     */
    @ApiField(description = "Name of the alias.",required = true)
    public String alias;
    
    @ApiField(description = "Host Name or IP address of the remote server. ",required = true)
    public String host;
    
    /**
     * port is a primitive int, so an unset port reads as 0.
     */
    @ApiField(description = "Port number to which requests will be sent on the remote server. ", required = true)
    public int port;
    
    @ApiField(description = "User name for submitting requests. ",required = true)
    public String user;
    
    @ApiField(description = "Password for user account. ",required = true)
    public String password;
    
    /**
     * ssl reads as false when not set; keystoreAlias and keyAlias name the keystore and key used
     * when authenticating to the remote server.
     */
    @ApiField(description = "Whether to use SSL to connect to the remote server. ")
    public boolean ssl;
    
    @ApiField(description = "Keystore alias for the keystore containing the private keys and certificates used for authentication with the remote server. ")
    public String keystoreAlias;
    
    @ApiField(description = "Key alias for a private key and associated certificate chain. ")
    public String keyAlias;
    
    @ApiField(description = "Execute ACL that determines which user groups can use the remote server alias. ")
    public String acl;
    
    @ApiField(description = "Maximum number of client keep alive connections that can be retained for reuse with the remote server. ")
    public int keepAlive;
    
    /**
     * timeout is a float in minutes, so fractions are allowed, and 0.5 stands for thirty seconds;
     * keepAlive, by contrast, is a count of connections, not a time.
     */
    @ApiField(description = "Keep alive timeout (minutes) for an idle connection to the remote server.")
    public float timeout;
    
    /**
     * retryServer names a different host to fall back to; it is not a retry count.
     */
    @ApiField(description = "Host name or IP address of a remote server to connect to if the local Integration Server cannot connect to primary remote server. ")
    public String retryServer;
}
