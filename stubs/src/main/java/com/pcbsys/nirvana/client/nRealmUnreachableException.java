/*
 * Stand-in for the messaging client's exception for no realm running at any of the session's URLs
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nRealmUnreachableException extends nBaseClientException {

    public nRealmUnreachableException(String message) {
        super(message);
    }
}
