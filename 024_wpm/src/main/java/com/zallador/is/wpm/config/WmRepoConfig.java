/*
 * Holds settings for a repository whose alias type is always WM_PRODUCT, adding optional
 * credentials to the alias name, location and working directory kept by BaseRepoConfig. Each
 * constructor sets at most one credential style: a username and password, or a private key path.
 * Fields for the style not supplied stay null, and their getters return null.
 */
package com.zallador.is.wpm.config;

public class WmRepoConfig extends BaseRepoConfig {

    private final String username;
    private final String password;
    private final String privateKeyPath;

    /**
     * No credentials: all three credential getters return null.
     */
    public WmRepoConfig(String aliasName, String location, String workingDir) {
        super(aliasName, location, workingDir);
        this.username = null;
        this.password = null;
        this.privateKeyPath = null;
    }

    public WmRepoConfig(String aliasName, String location, String workingDir, String username, String password) {
        super(aliasName, location, workingDir);
        this.username = username;
        this.password = password;
        this.privateKeyPath = null;
    }

    /**
     * The single string is stored as the key path, never as username or password.
     */
    public WmRepoConfig(String aliasName, String location, String workingDir, String privateKey) {
        super(aliasName, location, workingDir);
        this.username = null;
        this.password = null;
        this.privateKeyPath = privateKey;
    }

    public String getUser() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    /**
     * The constructor used has no effect on this value.
     */
    @Override
    public BaseRepoConfig.AliasType getAliasType() {
        return AliasType.WM_PRODUCT;
    }
}
