package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.config.ClientRegistration;

/** Keeps the stored clients in step with the client cache. */
public class ClientRegistrationWriter extends PersistorWriter {

    void store(OAuthPersistor p, Object value) throws Exception {
        p.storeClientRegistration((ClientRegistration) value);
    }

    void delete(OAuthPersistor p, Object key, Object value) throws Exception {
        p.deleteClientRegistration((String) key);
    }
}
