/*
 * Reads and edits the JWT validation settings held by JWTConfigManager. Each service fetches the
 * settings map, changes a field, an issuer entry or one of the two arrays, and writes the whole
 * map back through save. The arrays are rebuilt rather than edited in place: list copies one into
 * a new list, and without filters entries out by issuer and, optionally, by truststore and
 * certificate alias. issuer() looks up an issuer by its exact name and throws when none matches,
 * so edits aimed at an unknown issuer fail before anything is saved.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.jwt.JWTConfigManager;
import com.wm.data.IData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.jwt: the settings of JWT validation kept
 * by JWTConfigManager in config/jwt.cnf (audience, maxGlobalSkew, trustedIssuers,
 * issuerCertificateMappings).
 */
public final class jwt {

    /**
     * Key of the array of issuer entries, each with issuer, description and, when set,
     * maxIssuerSkew.
     */
    private static final String ISSUERS = "trustedIssuers";
    /**
     * Key of the array of issuer, truststoreAlias and certificateAlias triples.
     */
    private static final String MAPPINGS = "issuerCertificateMappings";

    private jwt() {
    }

    /** audience and maxGlobalSkew. */
    public static void getGlobalSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        p.put("audience", s.getAsString("audience"));
        // A missing maxGlobalSkew is reported as 0.
        p.put("maxGlobalSkew", s.getAsInteger("maxGlobalSkew", 0));
    }

    /** Sets audience and maxGlobalSkew. */
    public static void updateGlobalSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        // A missing audience is saved as an empty string, and a missing skew as "0".
        s.put("audience", p.getAsString("audience", ""));
        s.put("maxGlobalSkew", String.valueOf(p.getAsInteger("maxGlobalSkew", 0)));
        save(s);
    }

    /** The trusted issuers (issuer, description) as trustedIssuers. */
    public static void listIssuers(IData pipeline) {
        // An absent array is listed as an empty one.
        new IDataMap(pipeline).put(ISSUERS, list(JWTConfigManager.getInstance().getSettings(), ISSUERS).toArray(new IData[0]));
    }

    /** The issuer and description of issuer, else an error. */
    public static void getIssuer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // An unknown issuer throws ISS.0163.9004.
        IDataMap i = issuer(JWTConfigManager.getInstance().getSettings(), p.getAsString("issuer"));
        p.put("issuer", i.getAsString("issuer"));
        p.put("description", i.getAsString("description"));
    }

    /** The maxIssuerSkew of issuer, left out when it has none. */
    public static void getSkewForIssuer(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // The skew comes from the manager's own lookup, not from the settings map.
        Integer skew = JWTConfigManager.getInstance().getSkewForIssuer(p.getAsString("issuer"));
        if (skew != null)
            p.put("maxIssuerSkew", skew);
    }

    /** Every issuerCertificateMappings (issuer, truststoreAlias, certificateAlias). */
    public static void listCertMapping(IData pipeline) {
        new IDataMap(pipeline).put(MAPPINGS, list(JWTConfigManager.getInstance().getSettings(), MAPPINGS).toArray(new IData[0]));
    }

    /** Adds the trusted issuer with its description. */
    public static void addIssuer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("issuer");
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        if (name == null)
            throw new ServiceException("[ISS.0163.9003] An issuer name is required");
        // Existence is checked through the manager; a new issuer is appended at the end of
        // trustedIssuers.
        if (JWTConfigManager.getInstance().issuerExists(name))
            throw new ServiceException("[ISS.0163.9005] Issuer " + name + " already exists");
        List<IData> l = list(s, ISSUERS);
        IDataMap i = new IDataMap("issuer", name);
        i.put("description", p.getAsString("description", ""));
        l.add(i.getIData());
        s.put(ISSUERS, l.toArray(new IData[0]));
        save(s);
    }

    /** Changes the description of issuer. */
    public static void updateIssuer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        // The description is changed on the entry that issuer() found, and then the whole settings
        // map is saved.
        issuer(s, p.getAsString("issuer")).put("description", p.getAsString("description", ""));
        save(s);
    }

    /** Removes issuer with its skew and certificate mappings. */
    public static void removeIssuer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("issuer");
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        // Called only so that an unknown issuer fails before anything is removed.
        issuer(s, name);
        // With no truststore or certificate alias, without drops every entry of the issuer, so its
        // skew, stored on the issuer entry, goes too.
        s.put(ISSUERS, without(s, ISSUERS, name, null, null));
        s.put(MAPPINGS, without(s, MAPPINGS, name, null, null));
        save(s);
    }

    /** Sets the maxIssuerSkew (seconds) of issuer. */
    public static void addIssuerSkewMapping(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        // A missing maxIssuerSkew is stored as "0".
        issuer(s, p.getAsString("issuer")).put("maxIssuerSkew", String.valueOf(p.getAsInteger("maxIssuerSkew", 0)));
        save(s);
    }

    /** Removes the maxIssuerSkew of issuer. */
    public static void removeIssuerSkewMapping(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        issuer(s, p.getAsString("issuer")).remove("maxIssuerSkew");
        save(s);
    }

    /** Lets the certificate certificateAlias of the truststore alias truststoreAlias sign the tokens of issuer. */
    public static void addIssuerCertMapping(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        String name = p.getAsString("issuer");
        issuer(s, name);
        String ts = p.getAsString("truststoreAlias");
        String cert = p.getAsString("certificateAlias");
        // The truststore alias must exist and list cert among its configuredAliases before the
        // mapping is stored.
        IData store = security.keystore.record("trust", ts);
        if (store == null)
            throw new ServiceException("[ISS.0163.9006] No truststore alias " + ts);
        if (!Arrays.asList(new IDataMap(store).getAsStringArray("configuredAliases")).contains(cert))
            throw new ServiceException("[ISS.0163.9007] The truststore alias " + ts + " holds no certificate " + cert);
        // Any identical triple is removed before the new one is appended, so adding the same
        // mapping twice keeps a single entry.
        List<IData> l = new ArrayList<>(Arrays.asList(without(s, MAPPINGS, name, ts, cert)));
        IDataMap m = new IDataMap("issuer", name);
        m.put("truststoreAlias", ts);
        m.put("certificateAlias", cert);
        l.add(m.getIData());
        s.put(MAPPINGS, l.toArray(new IData[0]));
        save(s);
    }

    /** Removes the mapping of issuer, truststoreAlias and certificateAlias. */
    public static void removeCertMapping(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = JWTConfigManager.getInstance().getSettings();
        // The issuer is not checked here. A missing truststoreAlias or certificateAlias matches
        // any value, so giving only the issuer removes all of its mappings, while a missing issuer
        // removes nothing.
        s.put(MAPPINGS, without(s, MAPPINGS, p.getAsString("issuer"), p.getAsString("truststoreAlias"), p.getAsString("certificateAlias")));
        save(s);
    }

    /**
     * A missing array yields an empty, modifiable list.
     */
    private static List<IData> list(IDataMap s, String key) {
        IData[] a = s.getAsIDataArray(key);
        return new ArrayList<>(Arrays.asList(a == null ? new IData[0] : a));
    }

    private static IDataMap issuer(IDataMap s, String name) throws ServiceException {
        for (IData d : list(s, ISSUERS)) {
            // A null name never matches, so it always ends in ISS.0163.9004.
            if (name != null && name.equals(new IDataMap(d).getAsString("issuer")))
                return new IDataMap(d);
        }
        throw new ServiceException("[ISS.0163.9004] Issuer " + name + " does not exist");
    }

    /** The entries of key less those of issuer (and of that truststore and certificate alias when given). */
    private static IData[] without(IDataMap s, String key, String issuer, String ts, String cert) {
        List<IData> out = new ArrayList<>();
        for (IData d : list(s, key)) {
            IDataMap m = new IDataMap(d);
            // For example, with issuer "a" and both aliases null, every entry whose issuer is "a"
            // matches and is dropped.
            boolean match = issuer != null && issuer.equals(m.getAsString("issuer")) && (ts == null || ts.equals(m.getAsString("truststoreAlias")))
                && (cert == null || cert.equals(m.getAsString("certificateAlias")));
            if (!match)
                out.add(d);
        }
        return out.toArray(new IData[0]);
    }

    private static void save(IDataMap s) throws ServiceException {
        try {
            // An IOException from writing is rethrown as a ServiceException.
            JWTConfigManager.getInstance().saveSettings(s);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
