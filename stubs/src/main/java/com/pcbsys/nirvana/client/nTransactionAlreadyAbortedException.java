/*
 * Stand-in for the messaging client's exception for a transaction that was aborted
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nTransactionAlreadyAbortedException extends nBaseClientException {

    public nTransactionAlreadyAbortedException(String message) {
        super(message);
    }
}
