package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.io.Serializable;

/**
 * A client registered for OAuth: its id, name and version, type (confidential or public), the
 * scopes it may ask for, its redirect URIs, whether it is enabled, the lifetime of its tokens in
 * seconds (-1 for the server's default), how often a token may be refreshed, and the grants it may
 * use.
 */
public class ClientRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String clientId;
    private String name;
    private String version;
    private String type = "confidential";
    private String secret;
    private String notes;
    private String[] scopes = new String[0];
    private String[] redirectUris = new String[0];
    private boolean enabled = true;
    private int tokenLifetime = -1;
    private int tokenRefreshLimit;
    private boolean[] grantsAllowed = { true, false, false, false };
    private transient boolean update;

    public ClientRegistration(String clientId, String name, String version) {
        this.clientId = clientId;
        this.name = name;
        this.version = version;
    }

    /**
     * Reads client_id, client_name, client_version, type, client_secret, scopes, redirect_uris,
     * notes, enabled, token_lifetime, token_refresh_limit and the grants allowed (see {@link #GRANT_KEYS}).
     */
    public ClientRegistration(IDataMap data) {
        this(data.getAsString("client_id"), data.getAsString("client_name"), data.getAsString("client_version"));
        if (data.getAsString("type") != null)
            type = data.getAsString("type");
        secret = data.getAsString("client_secret");
        notes = data.getAsString("notes");
        scopes = OAuthData.split(data.getAsString("scopes"));
        redirectUris = OAuthData.split(data.getAsString("redirect_uris"));
        enabled = !"false".equalsIgnoreCase(data.getAsString("enabled"));
        Object lt = data.get("token_lifetime");
        tokenLifetime = lt == null ? -1 : (int) OAuthData.asLong(lt);
        tokenRefreshLimit = (int) OAuthData.asLong(data.get("token_refresh_limit"));
        for (int i = 0; i < GRANT_KEYS.length; i++) {
            if (data.getAsString(GRANT_KEYS[i]) != null)
                grantsAllowed[i] = "true".equalsIgnoreCase(data.getAsString(GRANT_KEYS[i]));
        }
    }

    /**
     * The keys of the grants a client may use, in the order of their bits: authorization code (1),
     * implicit (2), client credentials (4), resource owner password (8).
     */
    static final String[] GRANT_KEYS = { "authorization_code_allowed", "implicit_allowed", "client_credentials_allowed",
        "owner_credentials_allowed" };

    public void getAsMap(IDataMap map) {
        map.put("client_id", clientId);
        map.put("client_name", name);
        map.put("client_version", version);
        map.put("type", type);
        map.put("notes", notes);
        map.put("scopes", String.join(" ", scopes));
        map.put("redirect_uris", String.join(" ", redirectUris));
        map.put("enabled", String.valueOf(enabled));
        map.put("token_lifetime", Integer.valueOf(tokenLifetime));
        map.put("token_refresh_limit", Integer.valueOf(tokenRefreshLimit));
        for (int i = 0; i < GRANT_KEYS.length; i++)
            map.put(GRANT_KEYS[i], String.valueOf(grantsAllowed[i]));
    }

    /**
     * Whether the client may use a grant, by its bit (1 authorization code, 2 implicit, 4 client
     * credentials, 8 resource owner password); a registration allows the authorization code
     * grant alone unless it says otherwise.
     */
    public boolean isGrantAllowed(int grant) {
        for (int i = 0; i < GRANT_KEYS.length; i++) {
            if ((grant & (1 << i)) != 0 && !grantsAllowed[i])
                return false;
        }
        return true;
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

    public void setScopes(String[] scopes) {
        this.scopes = scopes == null ? new String[0] : scopes.clone();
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
        return tokenLifetime >= 0 ? tokenLifetime : com.wm.util.Config.getIntProperty(3600, "watt.server.oauth.token.defaultExpirySeconds");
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
