package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.io.Serializable;

/**
 * A grant of access: the client it was issued to, the resource owner, its scopes, and the ids of
 * its current access token and refresh token. Read from and written to the keys token_id,
 * client_id, owner_id, scope (names parted by spaces), grant_type, auth_code, access_token_id,
 * refresh_token_id, created_time and remaining_refreshes.
 */
public class Token implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenId;
    private String clientId;
    private String ownerId;
    private String[] scopes = new String[0];
    private String grantType;
    private String authCode;
    private String accessTokenId;
    private String refreshTokenId;
    private long createdTime;
    private int remainingRefreshes;
    private transient boolean update;
    private transient boolean dbUpdatePending;

    public Token(IDataMap data) {
        tokenId = data.getAsString("token_id");
        clientId = data.getAsString("client_id");
        ownerId = data.getAsString("owner_id");
        String scope = data.getAsString("scope");
        scopes = scope == null || scope.trim().isEmpty() ? new String[0] : scope.trim().split("\\s+");
        grantType = data.getAsString("grant_type");
        authCode = data.getAsString("auth_code");
        accessTokenId = data.getAsString("access_token_id", data.getAsString("access_token"));
        refreshTokenId = data.getAsString("refresh_token_id", data.getAsString("refresh_token"));
        createdTime = OAuthData.asLong(data.get("created_time"));
        remainingRefreshes = (int) OAuthData.asLong(data.get("remaining_refreshes"));
    }

    /** Writes the token's keys into the map; its scopes under "scopes". */
    public void getAsMap(IDataMap map) {
        map.put("token_id", tokenId);
        map.put("client_id", clientId);
        map.put("owner_id", ownerId);
        map.put("scopes", String.join(" ", scopes));
        map.put("grant_type", grantType);
        if (authCode != null)
            map.put("auth_code", authCode);
        map.put("access_token_id", accessTokenId);
        map.put("refresh_token_id", refreshTokenId);
        map.put("created_time", Long.valueOf(createdTime));
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getClientId() {
        return clientId;
    }

    /** The resource owner the token acts for. */
    public String getOwnerId() {
        return ownerId;
    }

    public String[] getScopes() {
        return scopes.clone();
    }

    public String getGrantType() {
        return grantType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAccessTokenId() {
        return accessTokenId;
    }

    public void setAccessTokenId(String id) {
        accessTokenId = id;
    }

    public String getRefreshTokenId() {
        return refreshTokenId;
    }

    public void setRefreshTokenId(String id) {
        refreshTokenId = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getRemainingRefreshes() {
        return remainingRefreshes;
    }

    /** Marks the token as changed since it was last stored. */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setDbUpdatePending(boolean pending) {
        dbUpdatePending = pending;
    }

    public boolean isDbUpdatePending() {
        return dbUpdatePending;
    }

    public String toString() {
        return "Token " + tokenId + " of client " + clientId;
    }
}
