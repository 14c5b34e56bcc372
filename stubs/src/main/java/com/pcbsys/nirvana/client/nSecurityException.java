/*
 * Stand-in for the messaging client's exception for a request the realm refuses
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nSecurityException extends nBaseClientException {

    public nSecurityException(String message) {
        super(message);
    }
}
