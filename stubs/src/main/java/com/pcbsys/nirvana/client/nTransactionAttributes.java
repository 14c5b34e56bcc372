/*
 * Stand-in for the messaging client's transaction settings (com.pcbsys.nirvana.client, served by
 * no registry): the queue the transaction publishes to. The realm answers at once, so a timeout
 * is accepted and not needed.
 */
package com.pcbsys.nirvana.client;

public class nTransactionAttributes {

    final nQueue queue;

    public nTransactionAttributes(nQueue queue) {
        this.queue = queue;
    }

    public nTransactionAttributes(nQueue queue, long timeout) {
        this.queue = queue;
    }
}
