/*
 * Stand-in for the messaging client's exception for an event larger than the realm's buffer
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nMaxBufferSizeExceededException extends nBaseClientException {

    public nMaxBufferSizeExceededException(String message) {
        super(message);
    }
}
