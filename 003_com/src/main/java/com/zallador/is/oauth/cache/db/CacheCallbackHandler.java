package com.zallador.is.oauth.cache.db;

/** Takes each record a persistor loads. */
public interface CacheCallbackHandler<T> {

    void process(T record);
}
