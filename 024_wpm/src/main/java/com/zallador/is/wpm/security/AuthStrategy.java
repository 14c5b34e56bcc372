/*
 * Abstract base that leaves each concrete authentication strategy to report its own
 * AuthStrategyType.
 */
package com.zallador.is.wpm.security;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.api.IAuthStrategy;

public abstract class AuthStrategy implements IAuthStrategy {
    @Override
    public abstract AuthStrategyType getType();
}
