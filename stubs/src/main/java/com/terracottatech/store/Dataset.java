// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A dataset: records by key, in memory; a closed dataset is no longer usable. */
public final class Dataset<K extends Comparable<K>> {
    private final String name;
    private final Type<K> keyType;
    private final Map<K, Object> records = new ConcurrentHashMap<>();
    private volatile boolean closed;

    public Dataset(String name, Type<K> keyType) {
        this.name = name;
        this.keyType = keyType;
    }

    public String getName() {
        return name;
    }

    public Type<K> getKeyType() {
        return keyType;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
