package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.security.keystore.ISKeyStoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.saml: the trusted issuers of SAML tokens
 * (IssuerName, TruststoreAlias, CertAlias, ClockSkew), kept in config/saml.cnf.
 */
public final class saml {

    private static final String FILE = "saml.cnf";

    private saml() {
    }

    /** The issuers, as the record issuers keyed by issuer name. */
    public static void listIssuers(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put("issuers", security.cnf.load(FILE).getIData());
    }

    /** Adds (action add) or changes (action edit, the issuer oldIssuerName) the issuer IssuerName; answers message. */
    public static void addIssuer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("IssuerName");
        if (name == null)
            throw new ServiceException("An issuer name is required");
        IDataMap all = security.cnf.load(FILE);
        if ("edit".equals(p.getAsString("action"))) {
            if (all.getAsIData(p.getAsString("oldIssuerName")) == null)
                throw new ServiceException("No SAML issuer " + p.getAsString("oldIssuerName"));
            if (!name.equals(p.getAsString("oldIssuerName")) && all.getAsIData(name) != null)
                throw new ServiceException("The SAML issuer " + name + " exists already");
            all.remove(p.getAsString("oldIssuerName"));
        } else if (all.getAsIData(name) != null) {
            throw new ServiceException("The SAML issuer " + name + " exists already");
        }
        IDataMap rec = new IDataMap("IssuerName", name);
        rec.put("TruststoreAlias", p.getAsString("TruststoreAlias"));
        rec.put("CertAlias", p.getAsString("CertAlias"));
        rec.put("ClockSkew", String.valueOf(p.getAsInteger("ClockSkew", 0)));
        all.put(name, rec.getIData());
        security.cnf.save(FILE, all);
        p.put("message", "SAML issuer " + name + " saved");
    }

    /** Removes the issuer IssuerName. */
    public static void deleteIssuer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap all = security.cnf.load(FILE);
        all.remove(p.getAsString("IssuerName"));
        security.cnf.save(FILE, all);
    }

    /** Each truststore alias as trustStoreName with the certAliases of its file, as trustStoresAndConfiguredCertAliases. */
    public static void listTruststoresAndAliases(IData pipeline) {
        List<IData> out = new ArrayList<>();
        for (String ts : ISKeyStoreManager.getInstance().listAliases("trust")) {
            IDataMap store = new IDataMap(security.keystore.record("trust", ts));
            IDataMap m = new IDataMap("trustStoreName", ts);
            String[] certs = store.getAsStringArray("configuredAliases");
            m.put("certAliases", certs == null ? new String[0] : certs);
            out.add(m.getIData());
        }
        new IDataMap(pipeline).put("trustStoresAndConfiguredCertAliases", out.toArray(new IData[0]));
    }
}
