/*
 * Immutable private key path and passphrase, which GitRepoConfig.getAsMap writes as
 * private_key_path and passphrase.
 */
package com.zallador.is.wpm.config;

/**
 * SSH key credentials of a git repository alias.
 */
public class PrivateKeyConfig {

    private final String privateKeyPath;
    private final String passphrase;

    public PrivateKeyConfig(String privateKeyPath, String passphrase) {
        this.privateKeyPath = privateKeyPath;
        this.passphrase = passphrase;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public String getPassphrase() {
        return passphrase;
    }
}
