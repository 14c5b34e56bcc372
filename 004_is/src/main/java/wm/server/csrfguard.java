package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.util.Config;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * The server's built-in services of the folder wm.server.csrfguard: the CSRF guard settings
 * (isEnabled, excludedUserAgents, unprotectedURLs and landingPages one entry a line, denialAction),
 * kept in config/server.cnf as watt.server.csrfguard.*, and the session's secret token.
 */
public final class csrfguard {

    private static final String PREFIX = "watt.server.csrfguard.";
    private static final String[][] SETTINGS = {
        { "isEnabled", "enabled", "true" },
        { "excludedUserAgents", "excludedUserAgents", "" },
        { "unprotectedURLs", "unprotectedURLs", "" },
        { "landingPages", "landingPages", "" },
        { "denialAction", "denialAction", "ERROR" },
    };

    private csrfguard() {
    }

    public static void getCSRFGuardConfigDetails(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : SETTINGS) {
            p.put(s[0], Config.getProperty(s[2], PREFIX + s[1]));
        }
    }

    /** Stores the settings given; a list given as null is emptied. */
    public static void saveCSRFGuardSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : SETTINGS) {
            if (p.containsKey(s[0])) {
                Object v = p.get(s[0]);
                Config.setProperty(PREFIX + s[1], v == null ? "" : String.valueOf(v));
            }
        }
        access.saveSettings();
    }

    /** The secret token of the caller's session (TOKEN_VALUE), made on first use. */
    public static void getCSRFSecretToken(IData pipeline) {
        Session s = InvokeState.getCurrentSession();
        Object token = s == null ? null : s.get("csrfSecretToken");
        if (token == null) {
            byte[] b = new byte[24];
            new SecureRandom().nextBytes(b);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
            if (s != null) {
                s.put("csrfSecretToken", token);
            }
        }
        new IDataMap(pipeline).put("TOKEN_VALUE", token);
    }
}
