// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store.manager;

import com.terracottatech.store.Type;

import java.util.Collections;
import java.util.Map;

/** A dataset manager's configuration: clustered or embedded, and its datasets by name. */
public final class DatasetManagerConfiguration {

    public enum Type {
        CLUSTERED, EMBEDDED
    }

    /** A dataset of the configuration: its key type. */
    public static final class DatasetInfo<K> {
        private final com.terracottatech.store.Type<K> keyType;

        DatasetInfo(com.terracottatech.store.Type<K> keyType) {
            this.keyType = keyType;
        }

        public com.terracottatech.store.Type<K> getKeyType() {
            return keyType;
        }
    }

    private final Type type;
    private final Map<String, DatasetInfo<?>> datasets;

    DatasetManagerConfiguration(Type type, Map<String, DatasetInfo<?>> datasets) {
        this.type = type;
        this.datasets = Collections.unmodifiableMap(datasets);
    }

    public Type getType() {
        return type;
    }

    public Map<String, DatasetInfo<?>> getDatasets() {
        return datasets;
    }
}
