/*
 * Defines the two JGit hooks each Git authentication strategy supplies: a callback that configures
 * a transport before connecting, and a credentials provider.
 */
package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.IAuthStrategy;
import com.zallador.is.wpm.security.WpmAuthException;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.CredentialsProvider;

/**
 * Interface for all Git authentication strategies.
 */
public interface GitAuthStrategy extends IAuthStrategy {
	public TransportConfigCallback getTransportConfigCallback() throws WpmAuthException;
	/**
	 * The header-based and no-auth strategies in this package return null here.
	 */
	public CredentialsProvider getCredentialsProvider() throws WpmAuthException;
}
