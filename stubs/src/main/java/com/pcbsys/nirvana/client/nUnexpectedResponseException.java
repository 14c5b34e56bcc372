/*
 * Stand-in for the messaging client's exception for an answer the client did not expect
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nUnexpectedResponseException extends nBaseClientException {

    public nUnexpectedResponseException(String message) {
        super(message);
    }
}
