package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.io.Serializable;

/**
 * A client registered for OAuth: its id, name and version, type (confidential or public), the
 * scopes it may ask for, its redirect URIs, whether it is enabled, the lifetime of its tokens in
 * seconds (-1 for the server's default) and how often a token may be refreshed.
 */
public class ClientRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String clientId;
    private String name;
    private String version;
    private String type = "confidential";
    private String secret;
    private String[] scopes = new String[0];
    private String[] redirectUris = new String[0];
    private boolean enabled = true;
    private int tokenLifetime = -1;
    private int tokenRefreshLimit;
    private transient boolean update;

    public ClientRegistration(String clientId, String name, String version) {
        this.clientId = clientId;
        this.name = name;
        this.version = version;
    }

    /** Reads client_id, client_name, client_version, type, client_secret, scopes, redirect_uris, enabled, token_lifetime and token_refresh_limit. */
    public ClientRegistration(IDataMap data) {
        this(data.getAsString("client_id"), data.getAsString("client_name"), data.getAsString("client_version"));
        if (data.getAsString("type") != null)
            type = data.getAsString("type");
        secret = data.getAsString("client_secret");
        scopes = OAuthData.split(data.getAsString("scopes"));
        redirectUris = OAuthData.split(data.getAsString("redirect_uris"));
        enabled = !"false".equalsIgnoreCase(data.getAsString("enabled"));
        Object lt = data.get("token_lifetime");
        tokenLifetime = lt == null ? -1 : (int) OAuthData.asLong(lt);
        tokenRefreshLimit = (int) OAuthData.asLong(data.get("token_refresh_limit"));
    }

    public void getAsMap(IDataMap map) {
        map.put("client_id", clientId);
        map.put("client_name", name);
        map.put("client_version", version);
        map.put("type", type);
        map.put("scopes", String.join(" ", scopes));
        map.put("redirect_uris", String.join(" ", redirectUris));
        map.put("enabled", String.valueOf(enabled));
        map.put("token_lifetime", Integer.valueOf(tokenLifetime));
        map.put("token_refresh_limit", Integer.valueOf(tokenRefreshLimit));
    }

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public String getSecret() {
        return secret;
    }

    public String[] getScopes() {
        return scopes.clone();
    }

    public String[] getRedirectUris() {
        return redirectUris.clone();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTokenLifetime() {
        return tokenLifetime;
    }

    /** The lifetime of the client's tokens in seconds: its own, else watt.server.oauth.token.defaultExpirySeconds (3600). */
    public int getEffectiveTokenLifetime() {
        return tokenLifetime >= 0 ? tokenLifetime : Integer.getInteger("watt.server.oauth.token.defaultExpirySeconds", 3600);
    }

    public int getTokenRefreshLimit() {
        return tokenRefreshLimit;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
