package com.wm.security.keystore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The server's keystore and truststore aliases, and the listeners of each truststore alias. */
public class ISKeyStoreManager {

	private static final ISKeyStoreManager instance = new ISKeyStoreManager();

	private final Map<String, List<ISTruststoreListenerIf>> truststoreListeners = new ConcurrentHashMap<>();

	public static ISKeyStoreManager getInstance() {
		return instance;
	}

	public void registerTruststoreListener(ISTruststoreListenerIf listener, String trustStoreAlias) {
		truststoreListeners.computeIfAbsent(trustStoreAlias, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void unregisterTruststoreListener(ISTruststoreListenerIf listener, String trustStoreAlias) {
		List<ISTruststoreListenerIf> l = truststoreListeners.get(trustStoreAlias);
		if (l != null)
			l.remove(listener);
	}
}
