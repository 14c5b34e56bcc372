package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IServer;

import java.net.URI;

/**
 * A package source server. The host name carries the scheme (https://host); a port written in
 * it (https://host:8443) takes the place of the port given.
 */
public class RemoteServer implements IServer {

    private final String hostname;
    private final Integer port;

    public RemoteServer(String hostname, Integer port) {
        URI uri = hostname == null ? null : URI.create(hostname);
        if (uri != null && uri.getPort() != -1) {
            this.hostname = uri.getScheme() + "://" + uri.getHost();
            this.port = uri.getPort();
        } else {
            this.hostname = hostname;
            this.port = port;
        }
    }

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public Integer getPort() {
        return port;
    }
}
