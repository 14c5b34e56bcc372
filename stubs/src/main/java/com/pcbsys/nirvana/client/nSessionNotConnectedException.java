/*
 * Stand-in for the messaging client's exception for a session that is not connected to its realm
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nSessionNotConnectedException extends nBaseClientException {

    public nSessionNotConnectedException(String message) {
        super(message);
    }
}
