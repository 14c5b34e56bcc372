package com.zallador.is.wpm.api;

/**
 * A package source server.
 */
public interface IServer {

    /**
     * @return the server address with its scheme, e.g. https://host
     */
    String getHostname();

    /**
     * @return the port, or null to use the scheme's default
     */
    Integer getPort();
}
