package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.config.RefreshToken;

/** Keeps the stored refresh tokens in step with the refresh token cache. */
public class RefreshTokenWriter extends PersistorWriter {

    void store(OAuthPersistor p, Object value) throws Exception {
        p.storeRefreshToken((RefreshToken) value);
    }

    void delete(OAuthPersistor p, Object key, Object value) throws Exception {
        if (value instanceof RefreshToken)
            p.deleteRefreshToken((RefreshToken) value);
    }
}
