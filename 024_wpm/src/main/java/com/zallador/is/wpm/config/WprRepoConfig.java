/*
 * Registry repository alias that adds a registry name and credentials to the base settings: none,
 * a token, or a user with a password. The token and password are wrapped in WmSecureString when
 * they arrive and are written back with toString only when getAsMap builds the config map.
 */
package com.zallador.is.wpm.config;

import com.wm.util.security.WmSecureString;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A repository alias of type wpr: a registry on a package registry server, reached anonymously,
 * with a token, or with user and password.
 */
public class WprRepoConfig extends BaseRepoConfig {

    private final String registry;
    private String user;
    private WmSecureString password;
    /**
     * Null stays null: each constructor wraps a value only when one is given.
     */
    private WmSecureString token;

    public WprRepoConfig(String alias, String location, String workingDir, String registry) {
        super(alias, location, workingDir);
        this.registry = registry;
    }

    public WprRepoConfig(String alias, String location, String workingDir, String registry, String token) {
        this(alias, location, workingDir, registry);
        this.token = token == null ? null : new WmSecureString(token);
    }

    public WprRepoConfig(String alias, String location, String workingDir, String registry, String user, String password) {
        this(alias, location, workingDir, registry);
        this.user = user;
        this.password = password == null ? null : new WmSecureString(password);
    }

    public String getRegistry() {
        return registry;
    }

    public String getUser() {
        return user;
    }

    public WmSecureString getPassword() {
        return password;
    }

    public WmSecureString getToken() {
        return token;
    }

    @Override
    public AliasType getAliasType() {
        return AliasType.WPR;
    }

    @Override
    public Map<String, Object> getAsMap() {
        Map<String, Object> map = super.getAsMap();
        // The registry key is written after the base keys, even when registry is null.
        map.put(CoreConfigConstants.REGISTRY_KEY, registry);
        Map<String, Object> creds = new LinkedHashMap<>();
        // A token takes precedence over a user; with neither, no creds key is added, as for an
        // anonymous registry.
        if (token != null) {
            creds.put("token", token.toString());
        } else if (user != null) {
            creds.put("user", user);
            // A user given with no password is written with a null password.
            creds.put("password", password == null ? null : password.toString());
        }
        if (!creds.isEmpty()) {
            map.put(CoreConfigConstants.REPO_CREDS_KEY, creds);
        }
        return map;
    }
}
