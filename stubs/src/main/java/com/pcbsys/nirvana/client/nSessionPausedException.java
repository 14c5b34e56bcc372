/*
 * Stand-in for the messaging client's exception for a paused session
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nSessionPausedException extends nBaseClientException {

    public nSessionPausedException(String message) {
        super(message);
    }
}
