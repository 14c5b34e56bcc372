package com.wm.security;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.util.security.WmSecureString;

/**
 * The server's outbound password store seen through the shared password manager API: a lookup by
 * handle answered from the server's OutboundPasswordManager.
 */
public final class OutboundPasswordStore {

    private OutboundPasswordStore() {
    }

    public static com.webmethods.sc.security.passman.PasswordManager getSCPasswordManager() {
        return handle -> {
            try {
                WmSecureString s = OutboundPasswordManager.retrievePassword(handle);
                return s == null ? null : new com.webmethods.sc.WmSecureString(s.toString());
            } catch (Exception e) {
                throw new IllegalStateException("Unable to retrieve outbound password for handle " + handle, e);
            }
        };
    }
}
