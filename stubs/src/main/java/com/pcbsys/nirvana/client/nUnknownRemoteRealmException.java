/*
 * Stand-in for the messaging client's exception for a realm name the client does not know
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nUnknownRemoteRealmException extends nBaseClientException {

    public nUnknownRemoteRealmException(String message) {
        super(message);
    }
}
