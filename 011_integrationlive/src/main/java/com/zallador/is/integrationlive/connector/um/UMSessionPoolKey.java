/*
 * Identifies one session pool by connection, realm URL and user name. It does not override equals
 * or hashCode, so the key instance itself acts as the map key.
 */
package com.zallador.is.integrationlive.connector.um;

import com.wm.util.JournalLogger;

/**
 * Pool key to key the cache for session pools
 */
public class UMSessionPoolKey {

	private UMConnection umConnection;

	private String realmUrl;

	private String userName;

	public UMSessionPoolKey(UMConnection umConnection, String realmUrl, String userName) {

		// Logs every key creation at info level. umConnection must not be null, since getAlias is
		// called on it here.
		JournalLogger.logInfo(9999, 21, String.format("Creating new um session pool key for (UMConnection: %s#%s) (realmUrl: %s) (userName: %s)",
				umConnection.getAlias(), umConnection.hashCode(), realmUrl, userName));

		this.umConnection = umConnection;
		this.realmUrl = realmUrl;
		this.userName = userName;
	}

	public UMConnection getUmConnection() {
		return umConnection;
	}

	public String getRealmUrl() {
		return realmUrl;
	}

	public String getUserName() {
		return userName;
	}
}
