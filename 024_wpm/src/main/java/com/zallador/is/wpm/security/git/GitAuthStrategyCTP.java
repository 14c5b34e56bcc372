package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.TransportHttp;

/**
 * Authentication strategy used when connecting to CTP Git repos. 
 */
public class GitAuthStrategyCTP implements GitAuthStrategy {

	private String wmioUsername;
	private String wmioGithubAccount;
	private String token;

	public GitAuthStrategyCTP(String wmioUsername, String wmioGithubAccount, String token) {
		this.wmioUsername = wmioUsername;
		this.wmioGithubAccount = wmioGithubAccount;
		this.token = token;
	}

	@Override
	public AuthStrategyType getType() {
		return AuthStrategyType.CTP;
	}

	public TransportConfigCallback getTransportConfigCallback() throws WpmAuthException {
		 return transport -> {
			// Non-HTTP transports are left unconfigured, so this strategy adds nothing over SSH.
			if (transport instanceof TransportHttp) {
				// We're authenticating over http to CTP. Add the required additional headers
				// Required headers are:
				// Authorization: Bearer <CTP-access-token>
				// wmio-username: <link-username>
				// wmio-gh-account: <modified-github-account-linked>
				// X-Git-Operation: PUSH (required to push)
				Map<String, String> additionalHeaders = new HashMap<String, String>();
				// String concatenation turns a null token into the literal value "Bearer null".
				additionalHeaders.put("Authorization", "Bearer " + token);
				additionalHeaders.put("wmio-username", wmioUsername);
				additionalHeaders.put("wmio-gh-account", wmioGithubAccount);
				// The PUSH operation header goes on every HTTP transport this callback configures,
				// whatever the Git operation.
				additionalHeaders.put("X-Git-Operation", "PUSH");
				
				TransportHttp trans = (TransportHttp) transport;
				trans.setAdditionalHeaders(additionalHeaders);
			}
		};
	}

	@Override
	public CredentialsProvider getCredentialsProvider() {
		// Null because authentication travels only in the headers set by the callback.
		return null;
	}
	
}
