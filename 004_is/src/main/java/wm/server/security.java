/*
 * Manages keystore and truststore aliases through ISKeyStoreManager, and mappings of X.509 client
 * certificates to users kept in config/certmap.cnf. createStore checks an alias before saving it:
 * it loads the file with the given password and opens each listed private key, and any failure is
 * answered as isError and message rather than thrown. record builds the alias view that the list
 * and get services return, and saml.listTruststoresAndAliases reads it too. The certificate
 * services store their mappings through cnf under the key issuer#serialNum#usage. Each change
 * loads the whole file, alters one entry and writes the whole file back.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's built-in services of the folder wm.server.security: keystore and truststore aliases
 * over real keystore files (kept in config/security/keystore, see ISKeyStoreManager), and the
 * mappings of client certificates to users (config/certmap.cnf).
 */
public final class security {

    private security() {
    }

    /** The aliases of keystore (type key) and truststore (type trust) files. */
    public static final class keystore {

        private keystore() {
        }

        /**
         * Adds (mode edit_add) or changes (mode edit_edit) the alias keyStoreName of type over the file
         * keyStoreLocation read with keyStoreType, keyStoreProvider and keyStorePassword; a keystore's
         * key aliases pkAliases with their pkPasswords (parted by commas) must open private keys of
         * the file. Answers message, or isError and message.
         */
        public static void createStore(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            // Any type other than "trust", including a missing one, is treated as a keystore.
            String type = type(p);
            String name = p.getAsNonEmptyString("keyStoreName");
            // A missing or unknown mode counts as an add, so only the exact value edit_edit edits
            // an existing alias.
            boolean add = !"edit_edit".equals(p.getAsString("mode"));
            String password = p.getAsString("keyStorePassword");
            // On an edit, a blank password keeps the stored one, or "" when none is stored, so a
            // form can leave the field empty.
            if (!add && (password == null || password.isEmpty()))
                password = ISKeyStoreManager.setting(type, name, "password", "");
            // A non-empty input wins over the stored setting. For a new alias there is usually no
            // stored location, so location stays null until the check inside the try.
            String location = p.getAsNonEmptyString("keyStoreLocation", ISKeyStoreManager.setting(type, name, "location", null));
            String storeType = p.getAsNonEmptyString("keyStoreType", ISKeyStoreManager.setting(type, name, "type", KeyStore.getDefaultType()));
            String provider = p.getAsNonEmptyString("keyStoreProvider", ISKeyStoreManager.setting(type, name, "provider", ""));
            // Both lists are read before the next two lines take the passwords out of the
            // pipeline, which keeps the secrets out of the service's output.
            String[] keys = split(pipeline, "pkAliases");
            String[] keyPasswords = split(pipeline, "pkPasswords");
            p.remove("keyStorePassword");
            p.remove("pkPasswords");
            try {
                // This check sits inside the try, so a missing name or location is answered with
                // isError and message, not thrown.
                if (name == null || location == null)
                    throw new ServerException("keyStoreName and keyStoreLocation are required");
                // Opening the file with the password is what checks both the location and the
                // password before anything is saved.
                KeyStore ks = ISKeyStoreManager.load(location, storeType, provider, password);
                List<String[]> keySettings = new ArrayList<>();
                // The loop runs only for keystores, so any pkAliases given for a truststore are
                // ignored. Passwords pair with aliases by position.
                for (int i = 0; i < keys.length && "key".equals(type); i++) {
                    // With pkAliases "a, b" and pkPasswords "x", a is tried with x. b falls back
                    // to its stored b.password setting, or to the keystore password.
                    String kp = i < keyPasswords.length && !keyPasswords[i].isEmpty() ? keyPasswords[i]
                        : ISKeyStoreManager.setting(type, name, keys[i] + ".password", password);
                    // getKey with a wrong password throws a GeneralSecurityException, which the
                    // catch turns into isError.
                    if (!ks.isKeyEntry(keys[i]))
                        throw new ServerException("The keystore file holds no private key named " + keys[i]);
                    ks.getKey(keys[i], kp.toCharArray());
                    keySettings.add(new String[] { keys[i], kp });
                }
                // A LinkedHashMap keeps the settings in the order they are put.
                Map<String, String> settings = new LinkedHashMap<>();
                settings.put("location", location);
                settings.put("type", storeType);
                settings.put("provider", provider);
                settings.put("password", password);
                settings.put("description", p.getAsString("keyStoreDescription", ""));
                Map<String, String> keyPass = new LinkedHashMap<>();
                // Only keystores get the hsm flag and key passwords. For a truststore keyPass
                // stays empty.
                if ("key".equals(type)) {
                    settings.put("hsm", p.getAsString("isHsm", "false"));
                    for (String[] k : keySettings)
                        keyPass.put(k[0], k[1]);
                }
                ISKeyStoreManager.save(type, name, settings, keyPass);
                p.put("message", (add ? "Created " : "Updated ") + kind(type) + " alias " + name);
            } catch (ServerException | GeneralSecurityException e) {
                p.put("isError", "true");
                p.put("message", e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        /** Removes the alias keyStoreName of type (the keystore file stays). */
        public static void deleteStore(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String pre = ISKeyStoreManager.prefix(type(p), p.getAsNonEmptyString("keyStoreName"));
            // stringPropertyNames returns a copy of the names, so removing properties inside this
            // loop does not disturb the iteration.
            for (String k : Config.getProperties().stringPropertyNames()) {
                // Every property under the alias prefix is dropped, along with the alias's per-key
                // password settings.
                if (k.startsWith(pre))
                    Config.getProperties().remove(k);
            }
            // The settings are saved before the manager's delete runs. A failing delete therefore
            // still leaves the properties removed.
            access.saveSettings();
            try {
                ISKeyStoreManager.delete(type(p), p.getAsNonEmptyString("keyStoreName"));
            } catch (ServerException e) {
                throw new ServiceException(e.getMessage());
            }
            p.put("message", "Deleted " + kind(type(p)) + " alias " + p.getAsString("keyStoreName"));
        }

        /** The alias keyStoreName of type as keyStore, left out when there is none. */
        public static void getKeyStore(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            // A missing name or unknown alias gives null from record, and then keyStore is left
            // out.
            IData store = record(type(p), p.getAsNonEmptyString("keyStoreName"));
            if (store != null)
                p.put("keyStore", store);
        }

        /** Reads the file of the alias keyStoreName again; answers message. */
        public static void refreshStore(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            try {
                // A failing reload is rethrown as a ServiceException carrying the same message.
                ISKeyStoreManager.getInstance().load(type(p), p.getAsNonEmptyString("keyStoreName"));
            } catch (ServerException e) {
                throw new ServiceException(e.getMessage());
            }
            p.put("message", "Reloaded " + kind(type(p)) + " alias " + p.getAsString("keyStoreName"));
        }

        /** The configuredKeyAliases and all private keyAliases of the keystore alias keyStoreName. */
        public static void listKeyAliases(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsNonEmptyString("keyStoreName");
            // configuredKeyAliases lists only what the settings name. keyAliases comes from the
            // file itself, so the two can differ.
            p.put("configuredKeyAliases", ISKeyStoreManager.getInstance().listKeyAliases(name));
            try {
                p.put("keyAliases", ISKeyStoreManager.aliases(ISKeyStoreManager.getInstance().load("key", name), true));
            } catch (ServerException e) {
                throw new ServiceException(e.getMessage());
            }
        }

        /** Every keystore alias, as keyStores; its configuredKeyAliases as records of keyAlias. */
        public static void listKeyStores(IData pipeline) {
            IData[] stores = records("key");
            for (IData store : stores) {
                IDataMap m = new IDataMap(store);
                List<IData> keyAliases = new ArrayList<>();
                // A record without configuredKeyAliases yields an empty array here, not a failure.
                for (String a : m.getAsStringArray("configuredKeyAliases", new String[0]))
                    keyAliases.add(new IDataMap("keyAlias", a).getIData());
                // The string array is replaced in place by records: ["a","b"] becomes
                // [{keyAlias:a},{keyAlias:b}] inside the record that is returned.
                m.put("configuredKeyAliases", keyAliases.toArray(new IData[0]));
            }
            new IDataMap(pipeline).put("keyStores", stores);
        }

        /** Every truststore alias, as trustStores. */
        public static void listTrustStores(IData pipeline) {
            new IDataMap(pipeline).put("trustStores", records("trust"));
        }

        /** The names of every truststore alias, as trustStoreAliasNames. */
        public static void listTrustStoreAliases(IData pipeline) {
            new IDataMap(pipeline).put("trustStoreAliasNames", ISKeyStoreManager.getInstance().listAliases("trust").toArray(new String[0]));
        }

        /** Each keystore alias as keyStoreName with its configured keyAliases, as keyStoresAndConfiguredKeyAliases. */
        public static void listKeyStoresAndConfiguredKeyAliases(IData pipeline) throws ServiceException {
            try {
                new IDataMap(pipeline).put("keyStoresAndConfiguredKeyAliases",
                    ISKeyStoreManager.getInstance().listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(null, null, false));
            } catch (ServerException e) {
                throw new ServiceException(e.getMessage());
            }
        }

        /**
         * Builds one record per alias in the order listAliases gives them.
         */
        private static IData[] records(String type) {
            List<IData> out = new ArrayList<>();
            for (String a : ISKeyStoreManager.getInstance().listAliases(type))
                out.add(record(type, a));
            return out.toArray(new IData[0]);
        }

        /**
         * An alias with the aliases of its file: a keystore's configuredKeyAliases,
         * nonConfiguredKeyAliases and certficateAliases, a truststore's configuredAliases and certficateAliases
         * (its certificates); isLoaded tells whether the file could be read.
         */
        static IData record(String type, String alias) {
            // A null alias returns null without asking the manager.
            IData d = alias == null ? null : ISKeyStoreManager.getInstance().getStoreAsIData(type, alias);
            if (d == null)
                return null;
            // Values are put through m but d itself is returned, so the added fields reach callers
            // only because m writes into d.
            IDataMap m = new IDataMap(d);
            try {
                KeyStore ks = ISKeyStoreManager.getInstance().load(type, alias);
                if ("key".equals(type)) {
                    List<String> configured = Arrays.asList(ISKeyStoreManager.getInstance().listKeyAliases(alias));
                    // With key entries a, b and c in the file and a configured,
                    // nonConfiguredKeyAliases becomes b and c. removeAll drops every occurrence of
                    // a.
                    List<String> other = new ArrayList<>(Arrays.asList(ISKeyStoreManager.aliases(ks, true)));
                    other.removeAll(configured);
                    m.put("configuredKeyAliases", configured.toArray(new String[0]));
                    m.put("nonConfiguredKeyAliases", other.toArray(new String[0]));
                    m.put("certficateAliases", ISKeyStoreManager.aliases(ks, false));
                } else {
                    // For a truststore both keys get the same list of the file's certificate
                    // aliases.
                    m.put("configuredAliases", ISKeyStoreManager.aliases(ks, false));
                    m.put("certficateAliases", ISKeyStoreManager.aliases(ks, false));
                }
                m.put("isLoaded", "true");
            } catch (ServerException e) {
                // A file that cannot be read still yields the record with its settings, flagged
                // isLoaded false and without the alias lists.
                m.put("isLoaded", "false");
            }
            return d;
        }

        private static String type(IDataMap p) {
            return "trust".equals(p.getAsString("type")) ? "trust" : "key";
        }

        private static String kind(String type) {
            return "trust".equals(type) ? "truststore" : "keystore";
        }

        private static String[] split(IData pipeline, String key) {
            String v = new IDataMap(pipeline).getAsString(key);
            // " a , b " gives ["a","b"], and a null or blank value gives an empty array. "a,,b"
            // keeps an empty middle entry, which createStore treats as no password given.
            return v == null || v.trim().isEmpty() ? new String[0] : v.trim().split("\\s*,\\s*");
        }
    }

    /**
     * The mappings of client certificates to the server's users, one a certificate and usage, kept
     * in config/certmap.cnf.
     */
    public static final class certificate {

        private certificate() {
        }

        /**
         * Maps the X.509 certificate of the file certificatePath (PEM or DER) to certificateUser for
         * certificateUsage; answers message.
         */
        public static void importCertificate(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            // A missing path becomes "", so opening the stream fails and the read-failure message
            // answers it.
            String path = p.getAsNonEmptyString("certificatePath", "");
            X509Certificate cert;
            // A certificate that cannot be read, in PEM or DER, is answered with message and no
            // exception, and nothing is stored.
            try (InputStream in = new FileInputStream(path)) {
                // Only the first certificate of the stream is read.
                cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            } catch (IOException | GeneralSecurityException e) {
                p.put("message", "Cannot read the certificate " + path + ": " + e.getMessage());
                return;
            }
            // The user is checked only after the certificate has been read, so a bad file is
            // reported first.
            String user = p.getAsNonEmptyString("certificateUser");
            if (com.wm.app.b2b.server.UserManager.getUser(user) == null) {
                p.put("message", "No user named " + user);
                return;
            }
            IDataMap m = new IDataMap();
            // subjectCN and issuerCN hold the full distinguished names, not only their CN parts.
            // issuer repeats issuerCN because it forms part of the mapping key.
            m.put("subjectCN", cert.getSubjectX500Principal().getName());
            m.put("issuerCN", cert.getIssuerX500Principal().getName());
            m.put("issuer", cert.getIssuerX500Principal().getName());
            m.put("serialNum", cert.getSerialNumber().toString());
            m.put("user", user);
            m.put("usage", p.getAsString("certificateUsage"));
            try {
                // The DER bytes are kept in Base64 so getDetailedInfo can rebuild the certificate
                // later. getEncoded fails with a CertificateEncodingException, which is a
                // GeneralSecurityException.
                m.put("encoded", java.util.Base64.getEncoder().encodeToString(cert.getEncoded()));
            } catch (GeneralSecurityException e) {
                throw new ServiceException(e.getMessage());
            }
            IDataMap all = cnf.load(FILE);
            // The same issuer, serial number and usage replace any earlier mapping. Issuer
            // "CN=Root", serial 42 and usage "SSL" give the key "CN=Root#42#SSL".
            all.put(key(m.getAsString("issuer"), m.getAsString("serialNum"), m.getAsString("usage")), m.getIData());
            cnf.save(FILE, all);
            p.put("message", "Success: certificate " + m.getAsString("subjectCN") + " mapped to " + user);
        }

        /** Every mapping, as mappings (subjectCN, issuerCN, issuer, serialNum, user, usage). */
        public static void listMappings(IData pipeline) throws ServiceException {
            List<IData> out = new ArrayList<>();
            IDataMap all = cnf.load(FILE);
            for (String k : all.keySet()) {
                IDataMap m = new IDataMap(all.getAsIData(k));
                // The stored certificate bytes are left out of the list. Only the identifying
                // fields, user and usage are returned.
                m.remove("encoded");
                out.add(m.getIData());
            }
            new IDataMap(pipeline).put("mappings", out.toArray(new IData[0]));
        }

        /**
         * The mapping of issuer, serialNum and usage: user, usage and certifcateInfo (version,
         * serialNum, signature, subjectPublicKeyAlgorithm, issuer, subject, validity); an error when none.
         */
        public static void getDetailedInfo(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            // find throws when nothing is mapped, so the decode below always has a stored record.
            IDataMap m = find(p, "usage");
            X509Certificate c;
            try {
                c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(m.getAsString("encoded"))));
            } catch (GeneralSecurityException e) {
                throw new ServiceException(e.getMessage());
            }
            IDataMap info = new IDataMap();
            info.put("version", String.valueOf(c.getVersion()));
            info.put("serialNum", c.getSerialNumber().toString());
            info.put("signature", c.getSigAlgName());
            info.put("subjectPublicKeyAlgorithm", c.getPublicKey().getAlgorithm());
            info.put("issuer", new IDataMap("name", c.getIssuerX500Principal().getName()).getIData());
            info.put("subject", new IDataMap("name", c.getSubjectX500Principal().getName()).getIData());
            // notBefore and notAfter are put as Date objects, not formatted strings.
            IDataMap validity = new IDataMap("notBefore", c.getNotBefore());
            validity.put("notAfter", c.getNotAfter());
            info.put("validity", validity.getIData());
            p.put("user", m.getAsString("user"));
            p.put("usage", m.getAsString("usage"));
            p.put("certifcateInfo", info.getIData());
        }

        /** Maps the certificate of issuer, serialNum and oldUsage to user for usage; answers message. */
        public static void updateMapping(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            // The old mapping must exist before anything changes. An unknown user is then answered
            // with message, and the file stays untouched.
            IDataMap m = find(p, "oldUsage");
            if (com.wm.app.b2b.server.UserManager.getUser(p.getAsString("user")) == null) {
                p.put("message", "No user named " + p.getAsString("user"));
                return;
            }
            IDataMap all = cnf.load(FILE);
            // The old key is removed before the new one is put, so a mapping whose usage is
            // unchanged simply gets its user replaced under the same key.
            all.remove(key(p.getAsString("issuer"), p.getAsString("serialNum"), p.getAsString("oldUsage")));
            // The certificate fields and encoded bytes of the old record carry over, and only user
            // and usage change.
            m.put("user", p.getAsString("user"));
            m.put("usage", p.getAsString("usage"));
            all.put(key(p.getAsString("issuer"), p.getAsString("serialNum"), p.getAsString("usage")), m.getIData());
            cnf.save(FILE, all);
            p.put("message", "Success: mapping updated");
        }

        /** Removes the mapping of issuer, serialNum and usage; answers message. */
        public static void deleteMapping(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            // The lookup only makes the service fail with an error when no such mapping exists.
            find(p, "usage");
            IDataMap all = cnf.load(FILE);
            all.remove(key(p.getAsString("issuer"), p.getAsString("serialNum"), p.getAsString("usage")));
            cnf.save(FILE, all);
            p.put("message", "Success: mapping deleted");
        }

        private static final String FILE = "certmap.cnf";

        /**
         * usage names the pipeline key that holds the usage, usage or oldUsage, so one lookup
         * serves both getDetailedInfo and updateMapping.
         */
        private static IDataMap find(IDataMap p, String usage) throws ServiceException {
            IData m = cnf.load(FILE).getAsIData(key(p.getAsString("issuer"), p.getAsString("serialNum"), p.getAsString(usage)));
            if (m == null)
                throw new ServiceException("No certificate of issuer " + p.getAsString("issuer") + " and serial number "
                    + p.getAsString("serialNum") + " is mapped for " + p.getAsString(usage));
            return new IDataMap(m);
        }

        /**
         * The three parts are joined with '#' to form the one key each mapping is stored under.
         */
        private static String key(String issuer, String serial, String usage) {
            return issuer + "#" + serial + "#" + usage;
        }
    }

    /** Settings records kept as XML files under the server's config directory. */
    static final class cnf {

        private cnf() {
        }

        static IDataMap load(String name) throws ServiceException {
            File f = new File(Server.getConfDir(), name);
            try {
                // A missing file reads as an empty record, so the first save creates it.
                return new IDataMap(f.isFile() ? new IDataXMLCoder().readFromFile(f) : com.wm.data.IDataFactory.create());
            } catch (IOException e) {
                throw new ServiceException("Cannot read " + f + ": " + e.getMessage());
            }
        }

        static void save(String name, IDataMap data) throws ServiceException {
            File f = new File(Server.getConfDir(), name);
            try {
                // The whole record replaces the file's content. Entries removed from data are gone
                // once this is written.
                new IDataXMLCoder().writeToFile(f, data.getIData());
            } catch (IOException e) {
                throw new ServiceException("Cannot write " + f + ": " + e.getMessage());
            }
        }
    }
}
