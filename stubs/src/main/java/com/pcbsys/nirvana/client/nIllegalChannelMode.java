/*
 * Stand-in for the messaging client's exception for a channel used in a mode it was not made for
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nIllegalChannelMode extends nBaseClientException {

    public nIllegalChannelMode(String message) {
        super(message);
    }
}
