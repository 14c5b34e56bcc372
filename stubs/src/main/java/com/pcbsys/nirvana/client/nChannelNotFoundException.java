/*
 * Stand-in for the messaging client's exception for no queue of that name on the realm
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nChannelNotFoundException extends nBaseClientException {

    public nChannelNotFoundException(String message) {
        super(message);
    }
}
