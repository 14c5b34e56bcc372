package com.wm.app.b2b.server.csrfguard;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Session;
import com.wm.util.Config;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * The server's CSRF guard: whether it is on (watt.server.csrfguard.enabled, on by default) and the
 * secret token of the caller's session, made on first use (the token the wm.server.csrfguard
 * services hand out).
 */
public final class CSRFGuardManager {

    private static final CSRFGuardManager INSTANCE = new CSRFGuardManager();

    private CSRFGuardManager() {
    }

    public static CSRFGuardManager getInstance() {
        return INSTANCE;
    }

    public boolean isCSRFGuardEnabled() {
        return Config.getBooleanProperty(true, "watt.server.csrfguard.enabled");
    }

    /** The token of the current session; null without a session. */
    public String getTokenValue() {
        Session s = InvokeState.getCurrentSession();
        if (s == null)
            return null;
        synchronized (s) {
            Object token = s.get("csrfSecretToken");
            if (token == null) {
                byte[] b = new byte[24];
                new SecureRandom().nextBytes(b);
                token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
                s.put("csrfSecretToken", token);
            }
            return String.valueOf(token);
        }
    }
}
