/*
 * Git repository alias whose constructor picks one kind of credentials, or none: user and
 * password, a token, or a private key with passphrase. getAsMap adds a creds map to the base keys
 * only when a credential is set.
 */
package com.zallador.is.wpm.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A repository alias of type git: no credentials, user and password, a token or an SSH key.
 */
public class GitRepoConfig extends BaseRepoConfig {

    /**
     * Each credential field is set only by its own constructor; the others stay null.
     */
    private String user;
    private String password;
    private TokenConfig tokenConfig;
    private PrivateKeyConfig privateKeyConfig;

    public GitRepoConfig(String alias, String location, String workingDir) {
        super(alias, location, workingDir);
    }

    public GitRepoConfig(String alias, String location, String workingDir, String user, String password) {
        this(alias, location, workingDir);
        this.user = user;
        this.password = password;
    }

    public GitRepoConfig(String alias, String location, String workingDir, TokenConfig tokenConfig) {
        this(alias, location, workingDir);
        this.tokenConfig = tokenConfig;
    }

    public GitRepoConfig(String alias, String location, String workingDir, PrivateKeyConfig privateKeyConfig) {
        this(alias, location, workingDir);
        this.privateKeyConfig = privateKeyConfig;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public TokenConfig getTokenConfig() {
        return tokenConfig;
    }

    public PrivateKeyConfig getPrivateKeyConfig() {
        return privateKeyConfig;
    }

    @Override
    public AliasType getAliasType() {
        return AliasType.GIT;
    }

    @Override
    public Map<String, Object> getAsMap() {
        // The base map already holds type, location and working dir; creds is added after them in
        // insertion order.
        Map<String, Object> map = super.getAsMap();
        Map<String, Object> creds = new LinkedHashMap<>();
        // Checks token, then private key, then user, and writes only the first one that is set; a
        // user with no password is written with a null password.
        if (tokenConfig != null) {
            creds.put("jwttoken", tokenConfig.getToken());
        } else if (privateKeyConfig != null) {
            creds.put("private_key_path", privateKeyConfig.getPrivateKeyPath());
            creds.put("passphrase", privateKeyConfig.getPassphrase());
        } else if (user != null) {
            creds.put("user", user);
            creds.put("password", password);
        }
        // With no credentials the creds key is left out rather than written empty.
        if (!creds.isEmpty()) {
            map.put(CoreConfigConstants.REPO_CREDS_KEY, creds);
        }
        return map;
    }
}
