/*
 * Leaves Git connections unauthenticated: the transport callback does nothing and no credentials
 * provider is supplied.
 */
package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.CredentialsProvider;

/**
 * Default no authentication.
 */

public class GitAuthStrategyNone implements GitAuthStrategy {

	@Override
	public AuthStrategyType getType() {
		return AuthStrategyType.NONE;
	}

	@Override
	public TransportConfigCallback getTransportConfigCallback()
			throws WpmAuthException {
		// A no-op callback is returned instead of null, so applying it to any transport changes
		// nothing.
		return transport -> {
		};
	}

	@Override
	public CredentialsProvider getCredentialsProvider() {
		return null;
	}

}
