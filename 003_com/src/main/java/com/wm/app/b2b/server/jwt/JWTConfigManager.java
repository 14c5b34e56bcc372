package com.wm.app.b2b.server.jwt;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's JWT settings, kept in config/jwt.cnf: audience, maxGlobalSkew (seconds, 0 when not
 * set), the trusted issuers (trustedIssuers: issuer, description, maxIssuerSkew) and the
 * certificates that sign their tokens (issuerCertificateMappings: issuer, truststoreAlias,
 * certificateAlias). The file is read again when it changes.
 */
public final class JWTConfigManager {

    private static final JWTConfigManager instance = new JWTConfigManager();

    private long loaded = -1;
    private IDataMap settings = new IDataMap();

    private JWTConfigManager() {
    }

    public static JWTConfigManager getInstance() {
        return instance;
    }

    private synchronized IDataMap settings() {
        File f = Server.getResources().getConfigFile("jwt.cnf");
        long modified = f.isFile() ? f.lastModified() : 0;
        if (modified != loaded) {
            try {
                settings = modified == 0 ? new IDataMap() : new IDataMap(new XMLCoder(true).readFromFile(f));
            } catch (IOException e) {
                Server.logError(e);
                settings = new IDataMap();
            }
            loaded = modified;
        }
        return settings;
    }

    /** The certificates that may sign the tokens of the issuer. */
    public List<JWTIssuerCertificateMapping> getMappingsForIssuer(String issuer) {
        List<JWTIssuerCertificateMapping> list = new ArrayList<>();
        IData[] mappings = settings().getAsIDataArray("issuerCertificateMappings");
        if (mappings != null) {
            for (IData d : mappings) {
                IDataMap m = new IDataMap(d);
                if (issuer != null && issuer.equals(m.getAsString("issuer")))
                    list.add(new JWTIssuerCertificateMapping(issuer, m.getAsString("truststoreAlias"), m.getAsString("certificateAlias")));
            }
        }
        return list;
    }

    /** The skew set for a trusted issuer, or null when it has none. */
    public Integer getSkewForIssuer(String issuer) {
        IData[] issuers = settings().getAsIDataArray("trustedIssuers");
        if (issuers != null) {
            for (IData d : issuers) {
                IDataMap m = new IDataMap(d);
                if (issuer != null && issuer.equals(m.getAsString("issuer")))
                    return m.getAsInteger("maxIssuerSkew");
            }
        }
        return null;
    }

    public String getAudienceValue() {
        return settings().getAsString("audience");
    }

    public Integer getMaxGlobalSkew() {
        return settings().getAsInteger("maxGlobalSkew", 0);
    }

    public boolean issuerExists(String issuer) {
        IData[] issuers = settings().getAsIDataArray("trustedIssuers");
        for (IData d : issuers == null ? new IData[0] : issuers) {
            if (issuer != null && issuer.equals(new IDataMap(d).getAsString("issuer")))
                return true;
        }
        return false;
    }

    /** A copy of the settings, to change and hand to {@link #saveSettings}. */
    public synchronized IDataMap getSettings() {
        return new IDataMap(IDataUtil.deepClone(settings().getIData()));
    }

    /** Writes the settings to config/jwt.cnf; they are in force at once. */
    public synchronized void saveSettings(IDataMap changed) throws IOException {
        File f = Server.getResources().getConfigFile("jwt.cnf");
        new XMLCoder(true).writeToFile(f, Values.use(changed.getIData()));
        settings = new IDataMap(IDataUtil.deepClone(changed.getIData()));
        loaded = f.lastModified();
    }
}
