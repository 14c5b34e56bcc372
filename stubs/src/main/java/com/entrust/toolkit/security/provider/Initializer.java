// Stand-in for the Entrust toolkit's provider initializer, which no registry serves. The JVM's own
// JCA providers do the work, so there is nothing to register.
package com.entrust.toolkit.security.provider;

import java.security.NoSuchAlgorithmException;
import javax.crypto.Cipher;

public final class Initializer {

    private static final Initializer instance = new Initializer();

    private int mode;

    private Initializer() {
    }

    public static Initializer getInstance() {
        return instance;
    }

    /** The mode the providers were set up in; the JVM's providers stay in place. */
    public void setProviders(int mode) {
        this.mode = mode;
    }

    /** Throws when the JVM limits AES keys to less than 256 bits. */
    public static void assertVeryStrongCryptoAllowed() throws NoSuchAlgorithmException {
        if (Cipher.getMaxAllowedKeyLength("AES") < 256)
            throw new SecurityException("Very strong cryptography is not allowed");
    }
}
