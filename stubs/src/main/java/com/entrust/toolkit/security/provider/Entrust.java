// Stand-in for the Entrust provider, which no registry serves: its random source is the JVM's.
package com.entrust.toolkit.security.provider;

import java.security.SecureRandom;

public final class Entrust {

    private Entrust() {
    }

    public static SecureRandom getDefaultSecureRandomInstance() {
        return new SecureRandom();
    }
}
