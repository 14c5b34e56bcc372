package com.zallador.is.oauth.cachev3;

import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.cachev2.OAuthCacheV2Loader;

/** Fills the caches of {@link ConfigStoreV3} from the persistor, as for the local store. */
public class OAuthCacheV3Loader extends OAuthCacheV2Loader {

    public OAuthCacheV3Loader(OAuthPersistor persistor) {
        super(persistor);
    }
}
