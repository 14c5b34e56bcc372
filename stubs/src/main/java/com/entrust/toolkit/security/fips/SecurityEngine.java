// Stand-in for the Entrust toolkit's security engine, which no registry serves. The JVM's own
// providers are used, so FIPS mode is on only when watt.security.fips.mode is set.
package com.entrust.toolkit.security.fips;

public final class SecurityEngine {

    private SecurityEngine() {
    }

    private static volatile boolean fips;

    public static boolean isInFIPSMode() {
        return fips || Boolean.getBoolean("watt.security.fips.mode");
    }

    /** Turns FIPS mode on or off; the JVM's providers stay in place. */
    public static void initialize(boolean fipsMode) {
        fips = fipsMode;
    }
}
