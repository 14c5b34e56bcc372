package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.io.Serializable;

/**
 * An access token: its id (the bearer value), the token (grant) it belongs to, when it was made and
 * when it expires (-1 for never), in milliseconds.
 */
public class AccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessTokenId;
    private String tokenId;
    private long createdTime;
    private long expireTime = -1;
    private boolean replaced;
    private transient Token baseToken;
    private transient boolean update;

    public AccessToken() {
    }

    /** Reads access_token_id (else access_token), token_id, created_time and expire_time. */
    public AccessToken(IDataMap data) {
        accessTokenId = data.getAsString("access_token_id", data.getAsString("access_token"));
        tokenId = data.getAsString("token_id");
        createdTime = OAuthData.asLong(data.get("created_time"));
        Object exp = data.get("expire_time");
        expireTime = exp == null ? -1 : OAuthData.asLong(exp);
    }

    public void getAsMap(IDataMap map) {
        map.put("access_token_id", accessTokenId);
        map.put("token_id", tokenId);
        map.put("access_token_created_time", Long.valueOf(createdTime));
        map.put("access_token_expire_time", Long.valueOf(expireTime));
    }

    public String getAccessTokenId() {
        return accessTokenId;
    }

    public void setAccessTokenId(String id) {
        accessTokenId = id;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String id) {
        tokenId = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long time) {
        createdTime = time;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long time) {
        expireTime = time;
    }

    public boolean isExpired() {
        return expireTime != -1 && expireTime <= System.currentTimeMillis();
    }

    /** True once a refresh has made a newer access token of the same grant. */
    public boolean isReplaced() {
        return replaced;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    /** The grant the token belongs to, when known. */
    public Token getBaseToken() {
        return baseToken;
    }

    public void setBaseToken(Token token) {
        baseToken = token;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }

    public String toString() {
        return "Access token of token " + tokenId;
    }
}
