package com.wm.security.keystore;

import com.wm.util.Config;
import com.wm.util.ServerException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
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

	/**
	 * The certificate of an alias in the truststore of a truststore alias. A truststore alias is
	 * given by the settings watt.security.truststore.ALIAS.location, .type (PKCS12 when not set)
	 * and .password.
	 * @throws ServerException when there is no such alias or certificate, or the store cannot be read
	 */
	public Certificate getCertifcate(String trustStoreAlias, String certificateAlias) throws ServerException {
		String p = "watt.security.truststore." + trustStoreAlias + ".";
		String location = Config.getProperty(p + "location");
		if (location == null)
			throw new ServerException("No truststore alias " + trustStoreAlias);
		try (InputStream in = new FileInputStream(location)) {
			KeyStore ks = KeyStore.getInstance(Config.getProperty("PKCS12", p + "type"));
			String pass = Config.getProperty(p + "password");
			ks.load(in, pass == null ? null : pass.toCharArray());
			Certificate c = ks.getCertificate(certificateAlias);
			if (c == null)
				throw new ServerException("No certificate " + certificateAlias + " in truststore alias " + trustStoreAlias);
			return c;
		} catch (IOException | GeneralSecurityException e) {
			throw new ServerException("Truststore alias " + trustStoreAlias + " cannot be read: " + e.getMessage());
		}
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
