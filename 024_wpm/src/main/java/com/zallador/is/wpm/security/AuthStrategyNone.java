/*
 * Authentication strategy that performs no authentication and reports its type as NONE.
 */
package com.zallador.is.wpm.security;

import com.zallador.is.wpm.api.AuthStrategyType;

/**
 * No authentication.
 */
public class AuthStrategyNone extends AuthStrategy {

    @Override
    public AuthStrategyType getType() {
        return AuthStrategyType.NONE;
    }
}
