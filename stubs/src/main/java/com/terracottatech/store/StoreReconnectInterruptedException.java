// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store;

public class StoreReconnectInterruptedException extends StoreException {
    private static final long serialVersionUID = 1L;

    public StoreReconnectInterruptedException(String message) {
        super(message);
    }
}
