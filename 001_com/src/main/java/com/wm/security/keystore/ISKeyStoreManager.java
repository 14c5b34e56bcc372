package com.wm.security.keystore;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.ServerException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's keystore and truststore aliases, and the listeners of each truststore alias. An alias
 * names its file by the settings watt.security.keyStore.ALIAS.location (or trustStore), .type,
 * .provider, .password, .description, .hsm and, for a keystore, .keyAliases (its configured key
 * aliases, parted by commas, each with its password in .KEY.password).
 */
public class ISKeyStoreManager {

	private static final ISKeyStoreManager instance = new ISKeyStoreManager();

	private final Map<String, List<ISTruststoreListenerIf>> truststoreListeners = new ConcurrentHashMap<>();

	public static ISKeyStoreManager getInstance() {
		return instance;
	}

	/**
	 * The certificate of an alias in the truststore of a truststore alias. A truststore alias is
	 * given by the settings watt.security.trustStore.ALIAS.location, .type (PKCS12 when not set)
	 * and .password.
	 * @throws ServerException when there is no such alias or certificate, or the store cannot be read
	 */
	public Certificate getCertifcate(String trustStoreAlias, String certificateAlias) throws ServerException {
		String p = "watt.security.trustStore." + trustStoreAlias + ".";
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

	/** The setting prefix of a keystore (type key) or truststore (type trust) alias. */
	public static String prefix(String type, String alias) {
		return ("trust".equals(type) ? "watt.security.trustStore." : "watt.security.keyStore.") + alias + ".";
	}

	/** The names of the aliases of that type, sorted. */
	public List<String> listAliases(String type) {
		String head = prefix(type, "");
		head = head.substring(0, head.length() - 1);
		TreeSet<String> names = new TreeSet<>();
		for (String k : Config.getProperties().stringPropertyNames()) {
			if (k.startsWith(head) && k.endsWith(".location"))
				names.add(k.substring(head.length(), k.length() - ".location".length()));
		}
		return new ArrayList<>(names);
	}

	/** The file of an alias, loaded with its type, provider and password. */
	public KeyStore load(String type, String alias) throws ServerException {
		String p = prefix(type, alias);
		String location = Config.getProperty(p + "location");
		if (location == null)
			throw new ServerException("No " + ("trust".equals(type) ? "truststore" : "keystore") + " alias " + alias);
		return load(location, Config.getProperty(KeyStore.getDefaultType(), p + "type"), Config.getProperty(p + "provider"),
			Config.getProperty("", p + "password"));
	}

	/** A keystore file of that type, read with the provider when one is named. */
	public static KeyStore load(String location, String type, String provider, String password) throws ServerException {
		try (InputStream in = new FileInputStream(location)) {
			KeyStore ks = provider == null || provider.isEmpty() ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
			ks.load(in, password == null ? null : password.toCharArray());
			return ks;
		} catch (IOException | GeneralSecurityException e) {
			throw new ServerException("Keystore file " + location + " cannot be read: " + e.getMessage());
		}
	}

	/** The aliases of that kind of entry (private keys, or else certificates) in a store. */
	public static String[] aliases(KeyStore ks, boolean keys) throws ServerException {
		List<String> out = new ArrayList<>();
		try {
			for (String a : Collections.list(ks.aliases())) {
				if (keys ? ks.isKeyEntry(a) : ks.getCertificate(a) != null)
					out.add(a);
			}
		} catch (GeneralSecurityException e) {
			throw new ServerException(e.getMessage());
		}
		Collections.sort(out);
		return out.toArray(new String[0]);
	}

	/** The configured key aliases of a keystore alias. */
	public String[] listKeyAliases(String keyStoreAlias) {
		String v = Config.getProperty("", prefix("key", keyStoreAlias) + "keyAliases").trim();
		return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
	}

	/** An alias as keyStoreName, keyStoreDescription, keyStoreType, keyStoreProvider, keyStoreLocation and isHsm. */
	public IData getStoreAsIData(String type, String alias) {
		String p = prefix(type, alias);
		if (Config.getProperty(p + "location") == null)
			return null;
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		IDataUtil.put(c, "keyStoreName", alias);
		IDataUtil.put(c, "keyStoreDescription", Config.getProperty("", p + "description"));
		IDataUtil.put(c, "keyStoreType", Config.getProperty(KeyStore.getDefaultType(), p + "type"));
		IDataUtil.put(c, "keyStoreProvider", Config.getProperty("", p + "provider"));
		IDataUtil.put(c, "keyStoreLocation", Config.getProperty(p + "location"));
		IDataUtil.put(c, "isHsm", Config.getProperty("false", p + "hsm"));
		c.destroy();
		return d;
	}

	public IData getKeyStoreAsIData(String alias) throws ServerException {
		IData d = getStoreAsIData("key", alias);
		if (d == null)
			throw new ServerException("No keystore alias " + alias);
		return d;
	}

	public IData getTrustStoreAsIData(String alias) throws ServerException {
		IData d = getStoreAsIData("trust", alias);
		if (d == null)
			throw new ServerException("No truststore alias " + alias);
		return d;
	}

	public IData[] listTrustStoresAsIDataList() throws ServerException {
		List<IData> out = new ArrayList<>();
		for (String a : listAliases("trust"))
			out.add(getStoreAsIData("trust", a));
		return out.toArray(new IData[0]);
	}

	/** The truststore aliases; the server keeps no aliases of its own per package, so all of them. */
	public IData[] listTrustStoresAsIDataList(String packageName) throws ServerException {
		return listTrustStoresAsIDataList();
	}

	/** Each keystore alias as keyStoreName with its configured keyAliases (every private key alias of its file with all). */
	public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(String packageName, String type, boolean all) throws ServerException {
		List<IData> out = new ArrayList<>();
		for (String a : listAliases("key")) {
			String[] keys = listKeyAliases(a);
			if (all) {
				try {
					keys = aliases(load("key", a), true);
				} catch (ServerException e) {
					// an unreadable file keeps its configured aliases
				}
			}
			out.add(IDataFactory.create(new Object[][] { { "keyStoreName", a }, { "keyAliases", keys } }));
		}
		return out.toArray(new IData[0]);
	}

	/** The certificates of the keystore aliases, as "expiring" (within days) and "expired". */
	public Map<String, Set<CertificateDetail>> getKeystoresOnExpiration(int days) {
		return onExpiration("key", days);
	}

	/** The certificates of the truststore aliases, as "expiring" (within days) and "expired". */
	public Map<String, Set<CertificateDetail>> getTruststoresOnExpiration(int days) {
		return onExpiration("trust", days);
	}

	private Map<String, Set<CertificateDetail>> onExpiration(String type, int days) {
		Map<String, Set<CertificateDetail>> out = new HashMap<>();
		out.put("expiring", new LinkedHashSet<>());
		out.put("expired", new LinkedHashSet<>());
		long now = System.currentTimeMillis();
		for (String alias : listAliases(type)) {
			try {
				KeyStore ks = load(type, alias);
				for (String a : aliases(ks, false)) {
					if (!(ks.getCertificate(a) instanceof X509Certificate))
						continue;
					X509Certificate c = (X509Certificate) ks.getCertificate(a);
					int left = (int) ((c.getNotAfter().getTime() - now) / 86_400_000L);
					if (c.getNotAfter().getTime() < now)
						out.get("expired").add(new CertificateDetail(alias, c, left));
					else if (left <= days)
						out.get("expiring").add(new CertificateDetail(alias, c, left));
				}
			} catch (ServerException | GeneralSecurityException e) {
				// an unreadable store holds no certificates to warn of
			}
		}
		return out;
	}

	/** A certificate of a store alias with the days left until it expires. */
	public static class CertificateDetail {

		private final String storeName;
		private final X509Certificate certificate;
		private final int daysToExpire;

		public CertificateDetail(String storeName, X509Certificate certificate, int daysToExpire) {
			this.storeName = storeName;
			this.certificate = certificate;
			this.daysToExpire = daysToExpire;
		}

		public String getStoreName() {
			return storeName;
		}

		public X509Certificate getCertificate() {
			return certificate;
		}

		public int getDaysToExpire() {
			return daysToExpire;
		}
	}
}
