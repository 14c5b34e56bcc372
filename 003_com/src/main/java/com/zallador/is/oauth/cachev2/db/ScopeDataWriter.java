package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.config.Scope;

/** Keeps the stored scopes in step with the scope cache. */
public class ScopeDataWriter extends PersistorWriter {

    void store(OAuthPersistor p, Object value) throws Exception {
        p.storeScope((Scope) value);
    }

    void delete(OAuthPersistor p, Object key, Object value) throws Exception {
        p.deleteScope((String) key);
    }
}
