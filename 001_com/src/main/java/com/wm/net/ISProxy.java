package com.wm.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * An outbound proxy: its address and type, the protocol it serves and its credentials. The FTP
 * transfer type and the alias flag of the constructor are not used by HTTP connections.
 */
public class ISProxy extends Proxy {

    private final String protocol;
    private final String username;
    private final String password;
    private final String socksVersion;

    public ISProxy(Proxy.Type type, InetSocketAddress address, String protocol, String username, String password,
                   String ftpType, String socksVersion, boolean fromAlias) {
        super(type, address);
        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.socksVersion = socksVersion;
    }

    public String getHostName() {
        return ((InetSocketAddress) address()).getHostString();
    }

    public int getPort() {
        return ((InetSocketAddress) address()).getPort();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSocksVersion() {
        return socksVersion;
    }
}
