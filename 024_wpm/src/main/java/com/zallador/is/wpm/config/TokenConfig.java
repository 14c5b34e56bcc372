package com.zallador.is.wpm.config;

/**
 * Token credentials of a git repository alias.
 */
public class TokenConfig {

    private final String token;

    public TokenConfig(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
