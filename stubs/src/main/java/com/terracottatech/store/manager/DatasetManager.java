// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store.manager;

import com.terracottatech.store.Dataset;
import com.terracottatech.store.StoreException;
import com.terracottatech.store.Type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The datasets of one configuration, made on first use; a closed manager hands out none. */
public final class DatasetManager implements AutoCloseable {

    private final DatasetManagerConfiguration config;
    private final Map<String, Dataset<?>> datasets = new ConcurrentHashMap<>();
    private volatile boolean closed;

    private DatasetManager(DatasetManagerConfiguration config) {
        this.config = config;
    }

    /**
     * The mode argument is ignored in this stub, unlike the real client, which applies it when the
     * manager is made, such as creating missing configured datasets under AUTO.
     */
    public static DatasetManager using(DatasetManagerConfiguration config, ConfigurationMode mode) throws StoreException {
        if (config == null)
            throw new StoreException("No dataset manager configuration");
        return new DatasetManager(config);
    }

    @SuppressWarnings("unchecked")
    public <K extends Comparable<K>> Dataset<K> getDataset(String name, Type<K> keyType) throws StoreException {
        if (closed)
            throw new StoreException("The dataset manager is closed");
        DatasetManagerConfiguration.DatasetInfo<?> info = config.getDatasets().get(name);
        if (info == null)
            throw new StoreException("No dataset " + name);
        if (info.getKeyType().getJDKType() != keyType.getJDKType())
            throw new StoreException("Dataset " + name + " has keys of type " + info.getKeyType().getJDKType().getSimpleName());
        return (Dataset<K>) datasets.computeIfAbsent(name, n -> new Dataset<>(n, keyType));
    }

    public void close() {
        closed = true;
        datasets.values().forEach(Dataset::close);
        datasets.clear();
    }
}
