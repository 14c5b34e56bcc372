/*
 * Stand-in for the messaging client's publishing transaction (com.pcbsys.nirvana.client, served
 * by no registry): published events reach the queue together when the transaction commits.
 */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.List;

public class nTransaction {

    private final nQueue queue;
    private final List<nConsumeEvent> events = new ArrayList<>();
    private boolean committed;

    nTransaction(nQueue queue) {
        this.queue = queue;
    }

    public synchronized void publish(nConsumeEvent event) throws nSessionNotConnectedException, nTransactionAlreadyCommittedException {
        if (committed) {
            throw new nTransactionAlreadyCommittedException("Transaction on " + queue.getName() + " is already committed");
        }
        events.add(event);
    }

    public synchronized void commit() throws nSessionNotConnectedException, nRequestTimedOutException, nTransactionAlreadyCommittedException, nMaxBufferSizeExceededException {
        if (committed) {
            throw new nTransactionAlreadyCommittedException("Transaction on " + queue.getName() + " is already committed");
        }
        queue.publish(events);
        committed = true;
    }

    /** Throws when the transaction has nothing to commit yet. */
    public synchronized boolean isCommitted() throws nTransactionIncompleteException {
        if (!committed && events.isEmpty()) {
            throw new nTransactionIncompleteException("Transaction on " + queue.getName() + " has published nothing");
        }
        return committed;
    }
}
