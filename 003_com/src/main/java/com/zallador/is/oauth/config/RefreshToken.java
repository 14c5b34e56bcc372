/*
 * Carries one refresh token between its map form and the caches. The constructor reads it from a
 * data map and getAsMap writes it back, while the remaining-refresh count and the last refresh
 * time change in place through setters. The update flag is transient, so it is not serialized and
 * reads false after deserialization.
 */
package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.io.Serializable;

/** A refresh token: its id, the token (grant) it belongs to, and how many refreshes remain. */
public class RefreshToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String refreshTokenId;
    private String tokenId;
    private long createdTime;
    /**
     * Zero until setLastRefreshedTime is called, because the constructor never reads it.
     */
    private long lastRefreshedTime;
    private int remainingRefreshes;
    private transient boolean update;

    /** Reads refresh_token_id (else refresh_token), token_id, created_time and remaining_refreshes. */
    public RefreshToken(IDataMap data) {
        refreshTokenId = data.getAsString("refresh_token_id", data.getAsString("refresh_token"));
        tokenId = data.getAsString("token_id");
        createdTime = OAuthData.asLong(data.get("created_time"));
        // asLong yields 0 for an absent or non-numeric value, so a map without remaining_refreshes
        // gives a count of 0. The cast narrows the long to int.
        remainingRefreshes = (int) OAuthData.asLong(data.get("remaining_refreshes"));
    }

    public void getAsMap(IDataMap map) {
        map.put("refresh_token_id", refreshTokenId);
        map.put("token_id", tokenId);
        map.put("refresh_token_created_time", Long.valueOf(createdTime));
        map.put("remaining_refreshes", Integer.valueOf(remainingRefreshes));
        // A token whose last refresh time is still 0 leaves last_refreshed_time out of the map.
        if (lastRefreshedTime > 0)
            map.put("last_refreshed_time", Long.valueOf(lastRefreshedTime));
    }

    public String getRefreshTokenId() {
        return refreshTokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getRemainingRefreshes() {
        return remainingRefreshes;
    }

    public void setRemainingRefreshes(int remaining) {
        remainingRefreshes = remaining;
    }

    public long getLastRefreshedTime() {
        return lastRefreshedTime;
    }

    public void setLastRefreshedTime(long time) {
        lastRefreshedTime = time;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
