package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;

import java.io.File;

/**
 * The server's built-in services of the folder wm.server.kerberossettings: the Kerberos realm, KDC,
 * configuration file and subject credentials switch, kept in config/server.cnf and handed to the
 * JVM's Kerberos login as its system properties.
 */
public final class kerberossettings {

    private static final String[][] KEYS = { { "kerberosRealm", "watt.security.kerberos.realm", "java.security.krb5.realm" },
        { "kerberosKDC", "watt.security.kerberos.kdc", "java.security.krb5.kdc" },
        { "kerberosConfig", "watt.security.kerberos.config", "java.security.krb5.conf" },
        { "useSubjectCreds", "watt.security.kerberos.useSubjectCredsOnly", "javax.security.auth.useSubjectCredsOnly" } };

    private kerberossettings() {
    }

    /** kerberosRealm, kerberosKDC, kerberosConfig and useSubjectCreds. */
    public static void readKerberosSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String[] k : KEYS)
            p.put(k[0], Config.getProperty("", k[1]));
        p.put("useSubjectCreds", Boolean.valueOf(Config.getProperty("true", KEYS[3][1])));
    }

    /**
     * Sets kerberosRealm and kerberosKDC (both or neither), kerberosConfig (an existing file, or
     * empty) and useSubjectCreds; answers message.
     */
    public static void writeKerberosSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String realm = p.getAsString("kerberosRealm", "").trim();
        String kdc = p.getAsString("kerberosKDC", "").trim();
        String conf = p.getAsString("kerberosConfig", "").trim();
        if (realm.isEmpty() != kdc.isEmpty()) {
            p.put("message", "The Kerberos realm and KDC host must be given together.");
            return;
        }
        if (!conf.isEmpty() && !new File(conf).isFile()) {
            p.put("message", "The Kerberos configuration file " + conf + " does not exist.");
            return;
        }
        String[] values = { realm, kdc, conf, String.valueOf(!"false".equalsIgnoreCase(p.getAsString("useSubjectCreds"))) };
        for (int i = 0; i < KEYS.length; i++) {
            Config.setProperty(KEYS[i][1], values[i]);
            if (values[i].isEmpty())
                System.clearProperty(KEYS[i][2]);
            else
                System.setProperty(KEYS[i][2], values[i]);
        }
        access.saveSettings();
        p.put("message", "Kerberos settings saved.");
    }
}
