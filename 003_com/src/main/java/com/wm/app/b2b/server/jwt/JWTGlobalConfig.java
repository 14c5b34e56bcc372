package com.wm.app.b2b.server.jwt;

/** The settings that apply to every JWT: the audience it must name and the clock skew allowed. */
public class JWTGlobalConfig {

    private String audience;
    private Integer maxGlobalSkew;

    /** The audience a token must name; empty or null when any is accepted. */
    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    /** The seconds by which the not-before and expiration times of a token may be missed. */
    public Integer getMaxGlobalSkew() {
        return maxGlobalSkew;
    }

    public void setMaxGlobalSkew(Integer maxGlobalSkew) {
        this.maxGlobalSkew = maxGlobalSkew;
    }
}
