package com.zallador.is.graphql.loader;

import com.wm.data.IData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dataloader.BatchLoader;
import org.dataloader.DataLoader;
import org.dataloader.DataLoaderRegistry;

/**
 * All keys are lowercased, so lookups ignore case; batch loaders are kept in a parallel map under
 * the same key.
 */
public class WmDataLoaderRegistry extends DataLoaderRegistry {

    private final Map<String, BatchLoader<IData, Object>> batchLoaders = new ConcurrentHashMap<>();

    public DataLoaderRegistry register(String key, DataLoader<IData, Object> dataLoader, BatchLoader<IData, Object> batchLoader) {
        key = getKey(key);
        // ConcurrentHashMap rejects null values; with a null batch loader, any batch loader stored
        // earlier under this key stays.
        if(batchLoader != null) {
            batchLoaders.put(key, batchLoader);
        }
        return super.register(key, dataLoader);
    }

    /**
     * Will unregister the existing data loader by the key
     *
     * @param key the key to unregister
     *
     * @return the registry
     */
    public DataLoaderRegistry unregister(String key) {
        // Removes from both maps by the same lowercased key.
        batchLoaders.remove(getKey(key));
        return super.unregister(getKey(key));
    }

    /**
     * Returns the batch loader at the specified key
     *
     * @param key the key to use
     *
     * @return the batchLoader or null
     */
    public BatchLoader<IData, Object> getBatchLoader(String key) {
        return batchLoaders.get(getKey(key));
    }

    /**
     * Will register the data loader against the specified key. The key is case insensitive.
     *
     * @param key the key of the data loader
     * @param dataLoader the data loader to use
     *
     * @return the registry
     */
    public DataLoaderRegistry register(String key, DataLoader<?, ?> dataLoader) {
        return super.register(getKey(key), dataLoader);
    }

    @SuppressWarnings("unchecked")
    /**
     * Returns the data loader at the specified key
     *
     * @param key the key to use
     *
     * @return the dataLoader or null
     */
    public <K, V> DataLoader<K, V> getDataLoader(String key) {
        return super.getDataLoader(getKey(key));
    }

    public String getKey(String key) {
        // "Users" and "USERS" both map to "users"; a null key throws NullPointerException.
        return key.toLowerCase();
    }

}
