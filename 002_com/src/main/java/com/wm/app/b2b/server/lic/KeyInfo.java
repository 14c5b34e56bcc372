package com.wm.app.b2b.server.lic;

import com.wm.app.b2b.server.Server;

import java.io.File;

/**
 * What the server's licence key (config/licenseKey.xml) grants. No licence verifies on this server
 * (see LicUtil), so it names no product and sets no component limits.
 */
public final class KeyInfo {

    private KeyInfo() {
    }

    /** The licensed product code; null, as no licence verifies. */
    public static String getISProductCode() {
        return null;
    }

    public static String getLicenseKeyFile() {
        return new File(Server.getResources().getConfigDir(), "licenseKey.xml").getPath();
    }

    public static ComponentInfo getISComponentInfo() {
        return new ComponentInfo(-1);
    }

    /** The licensed settings of the server component. */
    public static final class ComponentInfo {
        private final int txnTimer;

        ComponentInfo(int txnTimer) {
            this.txnTimer = txnTimer;
        }

        /** The transaction period in seconds; negative when the licence sets none. */
        public int getTxnTimer() {
            return txnTimer;
        }
    }
}
