// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store;

public class StoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public StoreException(String message) {
        super(message);
    }

    public StoreException(Throwable cause) {
        super(cause);
    }
}
