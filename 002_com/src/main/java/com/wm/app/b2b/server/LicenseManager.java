package com.wm.app.b2b.server;

/** The server's licensing: the licence key file (config/licenseKey.xml) is checked by lic.LicUtil. */
public final class LicenseManager {

    private LicenseManager() {
    }

    /** Licensing is always in force on this server: licence settings may be changed and are checked. */
    public static boolean isLicenseEnabled() {
        return true;
    }
}
