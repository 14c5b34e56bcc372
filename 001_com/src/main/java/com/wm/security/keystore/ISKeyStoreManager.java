package com.wm.security.keystore;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.ServerException;

import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The server's keystore and truststore aliases, and the listeners of each truststore alias. An alias
 * is kept in config/security/keystore/ALIAS_ks_config.xml (ALIAS_ts_config.xml for a truststore;
 * ALIAS in lower case): its keyStoreProviderClass and its securityConfigParams, a document whose
 * keystore (or truststore) element holds the attributes name, location, type, provider,
 * description, hsm and handle, the handle of its password in the outbound password store, and, for
 * a keystore, aliasHandles with a handle (alias, value) for each configured key alias. An alias
 * without such a file is read from the settings watt.security.keyStore.ALIAS.location (or
 * trustStore), .type, .provider, .password, .description, .hsm, .keyAliases (parted by commas) and
 * .KEY.password.
 */
public class ISKeyStoreManager {

	private static final ISKeyStoreManager instance = new ISKeyStoreManager();

	private final Map<String, List<ISTruststoreListenerIf>> truststoreListeners = new ConcurrentHashMap<>();

	public static ISKeyStoreManager getInstance() {
		return instance;
	}

	/**
	 * The certificate of an alias in the truststore of a truststore alias, read as load reads the
	 * alias, with its location, type, provider and password.
	 * @throws ServerException when there is no such alias or certificate, or the store cannot be read
	 */
	public Certificate getCertifcate(String trustStoreAlias, String certificateAlias) throws ServerException {
		String location = setting("trust", trustStoreAlias, "location", null);
		if (location == null)
			throw new ServerException("No truststore alias " + trustStoreAlias);
		try {
			KeyStore ks = load("trust", trustStoreAlias);
			Certificate c = ks.getCertificate(certificateAlias);
			if (c == null)
				throw new ServerException("No certificate " + certificateAlias + " in truststore alias " + trustStoreAlias);
			return c;
		} catch (GeneralSecurityException e) {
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

	/**
	 * The setting of an alias: location, type, provider, password, description, hsm, keyAliases or
	 * KEY.password; dflt when it is not set.
	 */
	public static String setting(String type, String alias, String name, String dflt) {
		Element e = element(type, alias);
		if (e == null)
			return Config.getProperty(dflt, prefix(type, alias) + name);
		String v = e.hasAttribute(name) ? e.getAttribute(name) : null;
		List<String> keys = new ArrayList<>();
		NodeList handles = e.getElementsByTagName("handle");
		for (int i = 0; i < handles.getLength(); i++) {
			Element h = (Element) handles.item(i);
			keys.add(h.getAttribute("alias"));
			if (name.equals(h.getAttribute("alias") + ".password"))
				v = password(h.getAttribute("value"));
		}
		if ("password".equals(name))
			v = password(e.getAttribute("handle"));
		else if ("keyAliases".equals(name))
			v = String.join(",", keys);
		return v == null ? dflt : v;
	}

	/**
	 * Writes the file of an alias with the given settings (password apart) and keeps its password and
	 * those of its key aliases (by name) in the outbound password store.
	 */
	public static void save(String type, String alias, Map<String, String> settings, Map<String, String> keyPasswords) throws ServerException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element e = doc.createElement("trust".equals(type) ? "truststore" : "keystore");
			doc.appendChild(doc.createElement("config")).appendChild(e);
			e.setAttribute("name", alias);
			String handle = handle(type, alias);
			for (Map.Entry<String, String> s : settings.entrySet()) {
				if (!"password".equals(s.getKey()))
					e.setAttribute(s.getKey(), s.getValue() == null ? "" : s.getValue());
			}
			e.setAttribute("handle", handle);
			com.wm.app.b2b.server.OutboundPasswordManager.storePassword(handle, new com.wm.util.security.WmSecureString(settings.getOrDefault("password", "")));
			if (!"trust".equals(type)) {
				Element handles = (Element) e.appendChild(doc.createElement("aliasHandles"));
				for (Map.Entry<String, String> k : keyPasswords.entrySet()) {
					Element h = (Element) handles.appendChild(doc.createElement("handle"));
					h.setAttribute("alias", k.getKey());
					h.setAttribute("value", handle + "." + k.getKey());
					com.wm.app.b2b.server.OutboundPasswordManager.storePassword(handle + "." + k.getKey(), new com.wm.util.security.WmSecureString(k.getValue()));
				}
			}
			String provider = settings.get("provider");
			java.security.Provider jca = provider == null || provider.isEmpty() ? null : java.security.Security.getProvider(provider);
			File f = file(type, alias);
			f.getParentFile().mkdirs();
			new XMLCoder(true).writeToFile(f, new Values(new Object[][] { { "keyStoreProviderClass", jca == null ? "" : jca.getClass().getName() },
				{ "securityConfigParams", com.wm.dom.DOMUtil.docToString(doc) } }));
		} catch (Exception x) {
			throw new ServerException("The " + ("trust".equals(type) ? "truststore" : "keystore") + " alias " + alias + " cannot be saved: " + x.getMessage());
		}
	}

	/** Removes the file of an alias and its passwords. */
	public static void delete(String type, String alias) throws ServerException {
		String keys = setting(type, alias, "keyAliases", "");
		try {
			com.wm.app.b2b.server.OutboundPasswordManager.removePassword(handle(type, alias));
			for (String k : keys.isEmpty() ? new String[0] : keys.split(","))
				com.wm.app.b2b.server.OutboundPasswordManager.removePassword(handle(type, alias) + "." + k);
		} catch (com.wm.passman.PasswordManagerException x) {
			throw new ServerException(x.getMessage());
		}
		File f = file(type, alias);
		if (f != null)
			f.delete();
	}

	private static String handle(String type, String alias) {
		return "wm.is.admin." + ("trust".equals(type) ? "truststore." : "keystore.") + alias;
	}

	/** The file of an alias; null outside a server. */
	private static File file(String type, String alias) {
		com.wm.app.b2b.server.Resources r = com.wm.app.b2b.server.Server.getResources();
		return r == null || alias == null ? null
			: new File(new File(r.getSecurityDir(), "keystore"), alias.toLowerCase() + ("trust".equals(type) ? "_ts_config.xml" : "_ks_config.xml"));
	}

	/** The keystore (or truststore) element of the file of an alias; null when there is none. */
	private static Element element(String type, String alias) {
		File f = file(type, alias);
		if (f == null || !f.isFile())
			return null;
		try {
			String xml = new XMLCoder(true).readFromFile(f).getString("securityConfigParams");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			NodeList l = doc.getElementsByTagName("trust".equals(type) ? "truststore" : "keystore");
			return l.getLength() == 0 ? null : (Element) l.item(0);
		} catch (Exception x) {
			return null;
		}
	}

	private static String password(String handle) {
		try {
			com.wm.util.security.WmSecureString s = handle == null || handle.isEmpty() ? null : com.wm.app.b2b.server.OutboundPasswordManager.retrievePassword(handle);
			return s == null ? null : s.toString();
		} catch (com.wm.passman.PasswordManagerException x) {
			throw new IllegalStateException("Unable to retrieve outbound password for handle " + handle, x);
		}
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
		File dir = file(type, "x") == null ? null : file(type, "x").getParentFile();
		String[] files = dir == null ? null : dir.list();
		for (String f : files == null ? new String[0] : files) {
			String suffix = "trust".equals(type) ? "_ts_config.xml" : "_ks_config.xml";
			Element e = f.endsWith(suffix) ? element(type, f.substring(0, f.length() - suffix.length())) : null;
			if (e != null)
				names.add(e.getAttribute("name"));
		}
		return new ArrayList<>(names);
	}

	/**
	 * The file of an alias, loaded with its type, provider and password; a provider that the JVM
	 * lacks is first added from the alias's keyStoreProviderClass.
	 */
	public KeyStore load(String type, String alias) throws ServerException {
		String location = setting(type, alias, "location", null);
		if (location == null)
			throw new ServerException("No " + ("trust".equals(type) ? "truststore" : "keystore") + " alias " + alias);
		String provider = setting(type, alias, "provider", null);
		File f = file(type, alias);
		if (provider != null && !provider.isEmpty() && java.security.Security.getProvider(provider) == null && f != null && f.isFile()) {
			try {
				String cls = new XMLCoder(true).readFromFile(f).getString("keyStoreProviderClass");
				java.security.Security.addProvider((java.security.Provider) Class.forName(cls).getDeclaredConstructor().newInstance());
			} catch (Exception x) {
				// the load below then names the missing provider
			}
		}
		return load(location, setting(type, alias, "type", KeyStore.getDefaultType()), provider, setting(type, alias, "password", ""));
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
		String v = setting("key", keyStoreAlias, "keyAliases", "").trim();
		return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
	}

	/** An alias as keyStoreName, keyStoreDescription, keyStoreType, keyStoreProvider, keyStoreLocation and isHsm. */
	public IData getStoreAsIData(String type, String alias) {
		if (setting(type, alias, "location", null) == null)
			return null;
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		IDataUtil.put(c, "keyStoreName", alias);
		IDataUtil.put(c, "keyStoreDescription", setting(type, alias, "description", ""));
		IDataUtil.put(c, "keyStoreType", setting(type, alias, "type", KeyStore.getDefaultType()));
		IDataUtil.put(c, "keyStoreProvider", setting(type, alias, "provider", ""));
		IDataUtil.put(c, "keyStoreLocation", setting(type, alias, "location", null));
		IDataUtil.put(c, "isHsm", setting(type, alias, "hsm", "false"));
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
