/*
 * Stand-in for the messaging client's exception for a transaction whose outcome is not known yet
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nTransactionIncompleteException extends nBaseClientException {

    public nTransactionIncompleteException(String message) {
        super(message);
    }
}
