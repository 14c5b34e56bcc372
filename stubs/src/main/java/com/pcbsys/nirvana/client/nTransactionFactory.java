/*
 * Stand-in for the messaging client's transaction factory (com.pcbsys.nirvana.client, served by
 * no registry).
 */
package com.pcbsys.nirvana.client;

public final class nTransactionFactory {

    private nTransactionFactory() {
    }

    public static nTransaction create(nTransactionAttributes attributes) {
        return new nTransaction(attributes.queue);
    }
}
