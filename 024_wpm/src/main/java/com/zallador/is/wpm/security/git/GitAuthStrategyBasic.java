package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * User / password authentication used when connecting remotely. 
 */
public class GitAuthStrategyBasic implements GitAuthStrategy {

	private String username;
	private String password;

	public GitAuthStrategyBasic(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public AuthStrategyType getType() {
		return AuthStrategyType.BASIC_AUTH;
	}

	public TransportConfigCallback getTransportConfigCallback() throws WpmAuthException {
		 // Only HTTP(S) transports receive the username and password; any other transport passes
		 // through unchanged.
		 return transport -> {
			if (transport instanceof TransportHttp) {
				// If remote repo is http(s), then we use a provider to return the username and password to the Http transport
				TransportHttp http = (TransportHttp) transport;
				http.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password));
			}
		};
	}

	@Override
	public CredentialsProvider getCredentialsProvider() {
		// Each call builds a new provider from the stored username and password.
		return new UsernamePasswordCredentialsProvider(username, password);
	}
	
}
