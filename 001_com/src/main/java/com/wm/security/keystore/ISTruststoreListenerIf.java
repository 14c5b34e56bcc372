package com.wm.security.keystore;

import com.wm.util.ServerException;

/** Told when a truststore alias it registered for is reloaded. */
public interface ISTruststoreListenerIf {

	void trustStoreRefreshed(String trustStoreAlias) throws ServerException;
}
