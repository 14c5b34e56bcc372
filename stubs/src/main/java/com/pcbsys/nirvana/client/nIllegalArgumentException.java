/*
 * Stand-in for the messaging client's exception for an argument the client refuses
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nIllegalArgumentException extends nBaseClientException {

    public nIllegalArgumentException(String message) {
        super(message);
    }
}
