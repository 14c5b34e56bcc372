package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.config.AccessToken;

/**
 * Stores an access token with the token it belongs to; removing one goes through the config
 * store, which decides whether its token goes too.
 */
public class AccessTokenWriter extends PersistorWriter {

    void store(OAuthPersistor p, Object value) throws Exception {
        AccessToken at = (AccessToken) value;
        if (at.getBaseToken() != null)
            p.storeToken(at.getBaseToken());
        p.storeAccessToken(at);
    }

    void delete(OAuthPersistor p, Object key, Object value) throws Exception {
        if (value instanceof AccessToken)
            ConfigStore.getInstance().removeAccessToken((AccessToken) value, true);
    }
}
