/*
 * Authenticates HTTP(S) Git connections with a bearer token sent in request headers, alongside an
 * X-Git-Operation header fixed to PUSH. Non-HTTP transports are left as they are, and no
 * credentials provider is returned, so the headers set by the callback are the only credentials
 * given.
 */
package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.TransportHttp;

/**
 * Bearer token authentication over http.
 */
public class GitAuthStrategyOAuth implements GitAuthStrategy {

	private String token;

	public GitAuthStrategyOAuth(String token) {
		this.token = token;
	}

	@Override
	public AuthStrategyType getType() {
		return AuthStrategyType.JWT;
	}

	public TransportConfigCallback getTransportConfigCallback()
			throws WpmAuthException {
		return transport -> {
			if (transport instanceof TransportHttp) {
				/*
				 * Required headers are: 
				 * Authorization: Bearer <access-token>
				 * X-Git-Operation: PUSH
				 */
				Map<String, String> additionalHeaders = new HashMap<String, String>();
				additionalHeaders.put("Authorization", "Bearer " + token);
				// The operation header is always PUSH, whatever command the transport serves.
				additionalHeaders.put("X-Git-Operation", "PUSH");

				TransportHttp trans = (TransportHttp) transport;
				trans.setAdditionalHeaders(additionalHeaders);
			}
		};
	}

	@Override
	public CredentialsProvider getCredentialsProvider() {
		return null;
	}

}
