/*
 * Stand-in for the messaging client's exception for a transaction that is already committed
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nTransactionAlreadyCommittedException extends nBaseClientException {

    public nTransactionAlreadyCommittedException(String message) {
        super(message);
    }
}
