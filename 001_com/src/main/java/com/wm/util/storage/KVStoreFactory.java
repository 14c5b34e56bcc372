package com.wm.util.storage;

public class KVStoreFactory {

    private static IKVStore store;

    public static IKVStore create() {
        if (store != null) {
            // The default store is expected to also act as its own factory.
            return ((IKVStoreFactory) store).getInstance();
        }

        // Null when no default store is set, including after setDefaultStore(null).
        return null;
    }

    public static void setDefaultStore(IKVStore kvstore) {
        KVStoreFactory.store = kvstore;
    }

}
