/*
 * Holds the connection, realm URL and user name that identify one session pool; SessionPool reads
 * the connection for its alias and for creating sessions, and reads the user name for sessions
 * that are not on-prem.
 */
package com.zallador.is.integrationlive.connector.sessionpool;

import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.wm.util.JournalLogger;

public class SessionPoolKey
{
	private UMConnection umConnection;
	private String realmUrl;
	private String userName;
	
	public SessionPoolKey(UMConnection umConnection, String realmUrl, String userName)
	{
		// Logs every key creation at info level; umConnection must be non-null, since its alias is
		// read here.
		JournalLogger.logInfo(9999, 21, String.format("Creating new session pool key for (UMConnection: %s#%s) (realmUrl: %s) (userName: %s)", umConnection.getAlias(), umConnection.hashCode(), realmUrl, userName));
		this.umConnection = umConnection;
		this.realmUrl = realmUrl;
		this.userName = userName;
	}
	
	public UMConnection getUmConnection()
	{
		return umConnection;
	}
	
	public String getRealmUrl()
	{
		return realmUrl;
	}
	
	public String getUserName()
	{
		return userName;
	}
}
