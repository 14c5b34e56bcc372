package com.zallador.is.integrationlive.connector.um;

import com.pcbsys.nirvana.client.nAsyncExceptionListener;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nConstants;
import com.pcbsys.nirvana.client.nRealmUnreachableException;
import com.pcbsys.nirvana.client.nReconnectHandler;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.is.alert.AlertConstants;
import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveSessionCreateException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.scaffolding.cloud.CloudStateManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.auth.saml.SAMLOSGiManager;
import com.wm.app.b2b.server.dispatcher.wmmessaging.UMClientAuthSettings;
import com.wm.app.b2b.server.ilive.ILiveUtil;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;

import java.io.IOException;
import java.security.SecureRandom;

public class UMSessionManager
{
	private static UMSessionManager instance = null;
	private SecureRandom random = new SecureRandom();
	/**
	 * The one shared counter is handed to every UMSession built here.
	 */
	private HybridSessionCounter hybridSessionCounter = HybridSessionCounter.getInstance();
	
	// not allowing creation of new objects
	private UMSessionManager()
	{
	}

	/**
	 * Lazy singleton under the class lock. The first call also sets the process-wide nConstants
	 * reconnect behaviour, which applies to every session.
	 */
	public static synchronized UMSessionManager instance()
	{
		if (instance == null)
		{
			instance = new UMSessionManager();
			
			// make connections to reconnect immediately after a network break up
			nConstants.setReconnectImmediately(true);
			// 2 * 1000 gives a reconnect interval of 2000 ms.
			nConstants.setReconnectInterval(2 * 1000);
		} 
		return instance;
	}

	public UMSession createSession(UMConnectionKey umConnectionKey, String userName, boolean generateToken, long timeToLive) throws IntegrationLiveException, IOException {
		return createUMSession(umConnectionKey, timeToLive, generateToken, userName);
	}
	
	
	public UMSession createSession(UMConnectionKey umConnectionKey, String userName, boolean generateToken) throws IntegrationLiveException, IOException {
		return createUMSession(umConnectionKey, 0, generateToken, userName);
	}
	
	private UMSession createUMSession(UMConnectionKey umConnectionKey, long timeToLive, boolean generateToken, String userName) throws IntegrationLiveException {
		UMConnectionManager connMgr = UMConnectionManager.instance();
		UMConnection umConnection = connMgr.getConnection(umConnectionKey);
		if (umConnection == null)
		{
        // An unknown connection key fails with 21.8001 before any session is created.
        throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.8001", umConnectionKey.toString()));
		} 
		return createSession(umConnection, userName, generateToken);
	}
	

	/**
	 * Creates a new session for the given connection without a user name and without generating a token.
	 * 
	 * @param umConnection
	 * @return
	 * @throws IntegrationLiveSessionCreateException
	 */
	public UMSession createSession(UMConnection umConnection) throws IntegrationLiveSessionCreateException
	{
		// Set the generateToken flag to false so that the UMSession is created using the hybrid model
		return createSession(umConnection, null, false);
	}

	/**
	 * In webMethods Cloud the watt.server.wmcloud.authenticate.um property decides (default true).
	 * Otherwise the matching wm cloud account decides, and false is returned if no account is found.
	 * 
	 * @param tenantAlias
	 * @return
	 */
	public static boolean sendAuthCredentials(String tenantAlias)
	{
		if (Server.inILive())
		{
			// Any value other than "true" (case-insensitive) gives false. The property defaults to
			// "true".
			return Boolean.valueOf(Config.getProperty("true", "watt.server.wmcloud.authenticate.um"));
		}
		
		IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
		IntegrationLiveAccountInfo accountInfo = accounts.getAccount(tenantAlias);
		
		if (accountInfo != null)
		{
			return accountInfo.sendAuthCredentials();
		}
		return false;
 	}

	/**
	 * Generate a new Cloud SAML token and return it as base64 encoded
	 * string.
	 *
	 * @param passedUserName the user name to have the token generated for
	 *
	 * @return the generated SAML token as a base64 encoded string with format
	 * SAMLAssertion=<SAML token>.
	 *
	 * @throws Exception if a problem generating the token
	 */
	public static String generateAssertion(String passedUserName) throws Exception
	{
		JournalLogger.logDebugPlus(5, ILiveMsgBundle.SESSION_GENERATE_ASSERTION, 21, new Object[]{passedUserName});

		SAMLOSGiManager samlManager = SAMLOSGiManager.instance();
		String assertion = samlManager.generateAssertion(passedUserName);

		// The assertion is Base64-encoded after the "SAMLAssertion=" prefix. The debug log below
		// masks it.
		String modAssertion = "SAMLAssertion=" + Base64.encodeUTF8(assertion, false);

		JournalLogger.logDebugPlus(5, ILiveMsgBundle.SESSION_GENERATED_ASSERTION, 21, new Object[]{passedUserName, "SAMLAssertion=********"});

		return modAssertion;
	}
	
	/**
	 * A null session is ignored. Any failure while closing is wrapped in IntegrationLiveException.
	 */
	public void releaseOrCloseUMSession(UMSession umSession) throws IntegrationLiveException 
	{
		if (umSession == null) 
		{  
			return;
		}
		try 
		{
			umSession.close();  
		} catch (Exception ex) 
		{
			throw new IntegrationLiveException(ex);
		}
	}
	
	
	public UMSession createSession(UMConnection umConnection, String passedUserName, boolean generateToken) throws IntegrationLiveSessionCreateException 
	{
		// Whether the session counts as on-prem depends only on generateToken. Requesting a token
		// means a cloud connection.
		boolean isOnPrem = !generateToken;
		String[] realmDetails = null;
		
		if (isOnPrem)
		{
			// not using cloud session
			realmDetails = umConnection.getRnameURLs(true);
		} else
		{
			realmDetails = umConnection.getRnameURLs(false);
		}
	
		// No realm URLs means no session can be built, so this fails before the factory is called.
		if(realmDetails == null || realmDetails.length == 0)
		{
			String alias = umConnection == null ? "unknown" : umConnection.getAlias();
			JournalLogger.logDebugPlus(4, ILiveMsgBundle.ERROR_CREATING_UM_SESSION, 21, new Object[]{alias, passedUserName});
			throw new IntegrationLiveSessionCreateException(IntegrationLiveUtils.getMessage("21.8035"));
		}
		
		String realmUrlsAsString = UMConnectorUtils.getRNameURLsAsString(realmDetails);
	
		JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_CONNECT, 21, realmUrlsAsString);
	
		// Create an event session - Connect to the agent via URL
		nSession session = null;
		try
		{
			// This value, default 5, is used both as the session's reconnect attempts and as the
			// handler's limit. retryInitSession reads the same property again.
			long maxReconnectAttempts = Config.getPositiveIntProperty(5, "watt.server.wmcloud.umSession.retryCount");
			nSessionAttributes nsa = new nSessionAttributes(realmUrlsAsString, maxReconnectAttempts);
	
			nsa.setFollowTheMaster(Config.getBooleanProperty(false, "watt.server.wmcloud.um.followTheMaster"));
	
			// For alias "A", server "S" and instance "I", a cloud session is named "c_A:S::I" and
			// any other session "A:S::I".
			String sessionPrefix = generateToken ? "c_" : "";
			nsa.setName(sessionPrefix + umConnection.getAlias() + ":" + ServerAPI.getServerName() + "::" + ServerAPI.getInstanceName());
	
			if (generateToken)
			{
				if (sendAuthCredentials(umConnection.getTenantAlias()))
				{
					JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CREATE_WITH_ASSERTION, 21, new Object[]{passedUserName});
					// OAuth2 bearer tokens are used only when running in the origin with useSAML
					// off. Every other token case sends a SAML assertion.
					if (ILiveUtil.inOrigin() && !Config.getBooleanProperty(false, "watt.wmcloudServer.umconnection.useSAML")) // Use OAuth only on hybrid - on prem with cloud connection option
					{
						JournalLogger.logDebugPlus(4, 9999, 21, "***** UM connection is using OAuth2 token");
						session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts), passedUserName, "Bearer " + CloudStateManager.getAccessToken());
					} else // Use SAML
					{
						JournalLogger.logDebugPlus(9999, 21, "***** UM connection is using SAML");
						// This is the only handler built with stopAfterMaxAttempt set to true.
						// Every other session built here keeps reconnecting without limit.
						session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts, generateToken), passedUserName, generateAssertion(passedUserName));	
					}
				} else
				{
					JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CONNECT_ILIVE_NO_CREDENTIALS, 21);
					// In the cloud branch, SSL attributes are set only when no credentials are
					// sent. The on-prem branch always sets them.
					setSSLAttributes(nsa, umConnection);
					session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts));
				} 
			} else
			{
				setSSLAttributes(nsa, umConnection);
				if (sendAuthCredentials(umConnection.getTenantAlias()))
				{
					String userName = umConnection.getUserName();
					// Outside webMethods Cloud, sendAuthCredentials returns true only when an
					// account exists for this tenant alias.
					IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(umConnection.getTenantAlias());
					if (userName != null)
					{
						if (account == null || !account.isEdgeRuntime())
						{
							JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_CREDENTIALS, 21, new Object[]{userName});
							session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts), userName, umConnection.getPassword());
						}
						else
						{
							/*
							 * When connecting from IS on Edge Runtime, use the origin tenant password from
							 * IntegrationLiveAccountInfo if both its username and password are available.
							 * Otherwise authenticate to the Edge UM with the oauth2 access token
							 * (or the watt.edge.basicAuth value, if set for a plain http edge server).
							 */
							String username = account.getOriginTenantUserInfo("username");
							String password = account.getOriginTenantUserInfo("password");

							if (!Strings.isEmpty(username) && !Strings.isEmpty(password))
							{
								JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_CREDENTIALS, 21, new Object[]{userName});
								// The user name stays the connection's own. Only the password
								// comes from the origin tenant info.
								session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts), userName, password);
							}
							else
							{
								JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_CREDENTIALS, 21, new Object[]{"bearer"});
								if ((System.getProperty("watt.edge.basicAuth") != null) && (account.getAgentName().equals("IS_EDGE_SRV1")) && (account.getiLiveURL().startsWith("http://")))
									session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts), userName, System.getProperty("watt.edge.basicAuth"));
								else
									session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts), userName, "Bearer " + account.getAccessToken());
							}
						}
					} else
					{
						JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_NO_CREDENTIALS_NO_USERNAME, 21);
						session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts));
					}
				} else
				{
					JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_NO_CREDENTIALS, 21);
					session = nSessionFactory.create(nsa, new ReconnectHandler(umConnection.getAliasName(), maxReconnectAttempts));
				}
			}
			
			// Init must succeed before the listener is attached and the session is wrapped. If it
			// throws, the handlers below close the half-built session.
			initSession(session, umConnection, generateToken);
	
			session.addAsyncExceptionListener(new AsyncExceptionHandler(umConnection, isOnPrem));
	
			JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_CREATED_SUCCESSFULLY, 21, new Object[]{Long.toHexString(session.getSessionConnectionId())});
			
			return new UMSession(session, umConnection, isOnPrem, hybridSessionCounter);
	
		} catch (nSecurityException sec)
		{
			// session is still null when the factory itself threw. In that case there is nothing
			// to close.
			if (session != null)
			{
				session.close();
			}
			throw new IntegrationLiveSessionCreateException(sec);
		} catch (nRealmUnreachableException rue)
		{
			if (session != null)
			{
				session.close();
			}
			throw new IntegrationLiveSessionCreateException(rue);
		} catch (nSessionNotConnectedException snce)
		{
			if (session != null)
			{
				session.close();
			}
			throw new IntegrationLiveSessionCreateException(snce);
		} catch (Exception ex)
		{
			if (session != null)
			{
				session.close();
			}
			throw new IntegrationLiveSessionCreateException(ex);
		}
	} 
	
	
	/**
	 * Failed inits are retried only for cloud sessions. For on-prem sessions the error is rethrown
	 * unchanged.
	 */
	private void initSession(nSession session, UMConnection umConnection, boolean generateToken) throws nBaseClientException
	{
		try
		{
			session.init();
		} catch (nRealmUnreachableException | nSessionNotConnectedException | nSecurityException e)
		{
			// Retry initializing the session only if the connection is going to webMethods Cloud
			if (!generateToken)
			{
				throw e;
			}
			
			retryInitSession(umConnection, session, e);
		}
	}
	
	
	private void retryInitSession(UMConnection umConnection, nSession session, nBaseClientException ex) throws nBaseClientException
	{
		/*	
		 *  It is unlikely that this kind of exception is related to webMethods Cloud.
		 *  Therefore, we will throw the exception.
		 */
		if (ex instanceof nSecurityException && !isConnectionLimitReached(ex))
		{
			throw ex;
		}
		
		boolean sessionInitialized = false;
		long retryCount = Config.getPositiveIntProperty(5, "watt.server.wmcloud.umSession.retryCount");
		// Deadline for retrying. If the connection has no positive time to live, it defaults to
		// 120000 ms, which is two minutes from now.
		long requestTTL = umConnection.getTimeToLive() > 0 ? System.currentTimeMillis() + umConnection.getTimeToLive() : System.currentTimeMillis() + 120000;
		int waitTime = 0;
		int count = 1;
		int cumulativeWaitTime = 0;
		long waitStartTime = System.currentTimeMillis();
		
		// The loop stops on success, on the request deadline, on an interrupt or once count passes retryCount.
		// count grows only on unreachable or not-connected errors and on connection-limit security
		// errors. Any other security error, or a session that is initialised but not connected,
		// does not raise it, so such cases run until the deadline.
		while (!sessionInitialized && requestTTL > System.currentTimeMillis() && count <= retryCount)
		{
			// Wait from five to nine seconds between the retry attempts. Choose a different time for every retry.
			waitTime = 5000 + (random.nextInt(5) * 1000);
			cumulativeWaitTime += waitTime;
			JournalLogger.logDebugPlus(9999, 21, String.format("Failed to initialize session with webMethods Cloud due to the %s error. " +
					"Retrying initialization. Waiting for %s ms before the next attempt. The retry count is %s.", ex.getMessage(), waitTime, count));
			
			try
			{
				Thread.sleep(waitTime);
			} catch (InterruptedException e)
			{
				// Restore the interrupt status and stop retrying
				Thread.currentThread().interrupt();
				break;
			}
			
			if (session != null)
			{
				// An uninitialised session is still reconnecting, so init is tried again. An
				// initialised, connected session needs no further work.
				if (!session.isInitialised()) // Session is reconnecting
				{
					try
					{
						session.init();
						sessionInitialized = true;
						JournalLogger.logDebugPlus(9999, 21, String.format("Successfully initialized session with webMethods Cloud after %s retry attempt(s). " + 
								"The cumulative waiting time is %s ms. Total waiting time %s ms", count, cumulativeWaitTime, System.currentTimeMillis() - waitStartTime));
					} catch (nRealmUnreachableException | nSessionNotConnectedException e)
					{
						/*	Ignore and continue with retry if connection is not reachable or 
						 *  session connector is not connected.
						 */
						count++;
					} catch (nSecurityException nse)
					{
						if (isConnectionLimitReached(nse)) // Count the attempt only if max conn count has been reached 
						{
							count++;
						}
					}
				}
				else if (session.isConnected()) // Ideal case. The session is already connected
				{
					sessionInitialized = true;
					JournalLogger.logDebugPlus(9999, 21, String.format("Successfully initialized session with webMethods Cloud after %s retry attempt(s). " + 
							"The cumulative waiting time is %s ms. Total waiting time %s ms", count, cumulativeWaitTime, System.currentTimeMillis() - waitStartTime));
				}
			}
		}
		
		if (!sessionInitialized)
		{
			JournalLogger.logDebugPlus(9999, 21, String.format("Terminating retry process for webMethods Cloud session initialization either due to the " + 
					"expired request TTL or reaching the maximum retry attempts. Retrying occurred for a duration of %s ms. The total retry count is %s. Total waiting time %s ms", 
					cumulativeWaitTime, count - 1, System.currentTimeMillis() - waitStartTime));
			// The original exception from the first init is rethrown, not the last one seen during
			// the retries.
			throw ex; 
		}
	}
	
	
	private boolean isConnectionLimitReached(nBaseClientException ex)
	{
		// Matches both the "maximum allowable connections" and the "maximum allowable global
		// connections" rejection text. A null message never matches.
		return ex.getMessage() != null && ex.getMessage().matches(".*Server has rejected the connection due to reaching maximum allowable( global)? connections.*");
	}
	

	/**
	 * Truststore and keystore are set only when their location is non-empty. Each password is
	 * looked up by the same alias as its location.
	 */
	private void setSSLAttributes(nSessionAttributes nsa, UMConnection umConnection)  throws ServerException
	{
		String keyStore = UMClientAuthSettings.getKeyStoreLocation(umConnection.getKeyStoreAlias());
		String keyStorePassword = UMClientAuthSettings.getStorePassword(umConnection.getKeyStoreAlias());
		String trustStore = UMClientAuthSettings.getTrustStoreLocation(umConnection.getTrustStoreAlias());
        String trustStorePassword = UMClientAuthSettings.getStorePassword(umConnection.getTrustStoreAlias());

		if(!ValidationsUtil.isNullOREmpty(trustStore))
       	{
            nsa.setTruststore(trustStore,trustStorePassword);
        }
       	
       	if(!ValidationsUtil.isNullOREmpty(keyStore))
       	{
             nsa.setKeystore(keyStore, keyStorePassword, umConnection.getKeyAlias());
        }
	}

	/**
	 * Builds an admin realm node. An assertion is generated only when credentials are to be sent
	 * and a user name is given.
	 */
	public nRealmNode getRealmNode(UMSession umSession, String passedUserName) throws IntegrationLiveSessionCreateException
	{
		nRealmNode node = null;
		try
		{
			nSessionAttributes attr = null;
			String[] realmUrls = umSession.getUmConnection().getRnameURLs();
			String realmUrlsAsString = UMConnectorUtils.getRNameURLsAsString(realmUrls);

			// Create an event session - Connect to the agent via URL
			attr = new nSessionAttributes(realmUrlsAsString);

			attr.setFollowTheMaster(Config.getBooleanProperty(false, "watt.server.wmcloud.um.followTheMaster"));

			JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_REALM_NODE_CONNECT, 21, realmUrlsAsString);

			if (sendAuthCredentials(umSession.getUmConnection().getTenantAlias()))
			{
				// Generate assertion for user
				if (passedUserName != null)
				{
					JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_REALM_NODE_CREATE_WITH_ASSERTION, 21, new Object[]{passedUserName});
					node = new nRealmNode(attr, passedUserName, UMSessionManager.generateAssertion(passedUserName));
				} else
				{
					JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_REALM_NODE_CREATE_ON_PREMISE_NO_CREDENTIALS_NO_USERNAME, 21);
					node = new nRealmNode(attr);
				}
			} else
			{
				JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_REALM_NODE_CREATE_ON_PREMISE_NO_CREDENTIALS, 21);
				node = new nRealmNode(attr);
			}

			// An unauthorised node fails with 21.2002 before waiting for the namespace.
			if (!node.isAuthorised())
			{
				throw new IntegrationLiveSessionCreateException(IntegrationLiveUtils.getMessage("21.2002", passedUserName));
			}

			// No point in continuing unless we can get the namespace that should be used in subscription operations...
			node.waitForNameSpace();

			JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_REALM_NODE_CREATED_SUCCESSFULLY, 21);

			return node;
		} 
		catch (Exception e)
		{
			if (node != null)
			{
				node.close();
			}
			// A NullPointerException may carry no message, so its class name is reported instead.
			throw new IntegrationLiveSessionCreateException(IntegrationLiveUtils.getMessage("21.2001", e instanceof NullPointerException ? e.getClass().toString() : e.getMessage()), e);
		}
	}


	/**
	 * Returns the number of sessions related to the key provided
	 * 
	 * @param key
	 * @return 
	 */
	public int getSessionCount(String key)
	{
		return hybridSessionCounter.getSessionCount(key);
	}
	
	
	/**
	 * Initialize the session count for the key provided
	 * 
	 * @param key
	 */
	public void initSessionCount(String key)
	{
		hybridSessionCounter.initSessionCount(key);
	} 

	/**
	 * ReconnectHandler handles re-connection of a session.
	 */
	private class ReconnectHandler implements nReconnectHandler
	{
		private String aliasName = null;
		private long reconnectAttempts = 0;
		private long maxReconnectAttempts;
		private SecureRandom random = new SecureRandom();
		private boolean stopAfterMaxAttempt;
		private long tryAgainStartTime = 0;

		private ReconnectHandler(String name, long maxReconnectAttempts)
		{
			this.aliasName = name;
			// A non-positive maximum falls back to 5 attempts.
			this.maxReconnectAttempts = maxReconnectAttempts > 0 ? maxReconnectAttempts : (long) 5;
		}
		
		private ReconnectHandler(String name, long maxReconnectAttempts, boolean stopAfterMaxAttempt)
		{
			this.aliasName = name;
			this.maxReconnectAttempts = maxReconnectAttempts > 0 ? maxReconnectAttempts : (long) 5;
			this.stopAfterMaxAttempt = stopAfterMaxAttempt;
		}

		public void disconnected(nSession session)
		{
			try
			{
				JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_DISCONNECTED, 21, new String[]{ aliasName, Long.toHexString(session.getSessionConnectionId())});
				IntegrationLiveUtils.notifyUser(session.getSessionConnectionId(), AlertConstants.Severity.Error, "Disconnected", aliasName);
			} catch (Exception ex)
			{
				JournalLogger.logError(ILiveMsgBundle.ERROR_SENDING_DISCONNECTED_MAIL, 21, new String[]{Long.toHexString(session.getSessionConnectionId()), ex.getMessage()});
			}

		}

		public void reconnected(nSession session)
		{
			try
			{
				// Clearing both fields means the next disconnect starts a new count and a new
				// two-minute fast-retry window.
				reconnectAttempts = 0;
				tryAgainStartTime = 0;
				JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_RECONNECTED, 21, new String[]{ aliasName, Long.toHexString(session.getSessionConnectionId())});

				IntegrationLiveUtils.notifyUser(session.getSessionConnectionId(), AlertConstants.Severity.Information, "Connected", aliasName);

			} catch (Exception ex)
			{
				JournalLogger.logError(ILiveMsgBundle.ERROR_SENDING_RECONNECTED_MAIL, 21, new String[]{Long.toHexString(session.getSessionConnectionId()), ex.getMessage()});
			}
		}

		/**
		 * The first call after a reset records when this run of retries began.
		 */
		public boolean tryAgain(nSession session)
		{			
			if(reconnectAttempts == 0)
			{
				tryAgainStartTime = System.currentTimeMillis();
			}
			
			reconnectAttempts++;
			// The limit applies only when stopAfterMaxAttempt is set. With a maximum of 5, the
			// sixth call returns false. Otherwise this always returns true.
			if(reconnectAttempts > maxReconnectAttempts && stopAfterMaxAttempt)
			{
				return false;
			}

			int waitTime;
			// For two minutes after the first failed attempt, the wait is 100 to 9100 ms. After
			// that it is 30000 to 59000 ms.
			if(System.currentTimeMillis() - tryAgainStartTime < 2 * 60 * 1000) // for first two minutes retry in every 100 ms + a random second
			{
				waitTime = (random.nextInt(10) * 1000) + 100;
			} else
			{
				// after two minutes retry every 30 + a random second
				waitTime = 30 * 1000 + (random.nextInt(30) * 1000); 
			}

			JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_RETRY, 21, new Object[]{ aliasName, Long.toHexString(session.getSessionConnectionId()), reconnectAttempts, waitTime});

			try
			{
				// The wait runs on the thread that calls tryAgain. An interrupt only cuts it
				// short.
				Thread.sleep(waitTime);
			} catch (InterruptedException e)
			{
				
			}

			return true;
		}
	}


	static class AsyncExceptionHandler implements nAsyncExceptionListener
	{
		UMConnection umConnection = null;
		boolean isOnPrem = false;

		public AsyncExceptionHandler(UMConnection umConnection, boolean onprem)
		{
			this.umConnection = umConnection;
			isOnPrem = onprem;
		}

		public void handleException(nBaseClientException ex)
		{
			if(ex != null)
			{
				JournalLogger.logDebugPlus(4, 8899, 21, "Async exception handler for account " + umConnection.getKey().toString() + " receiving an exception with ID: " + ex.getID() + ". Exception: " + Server.getErrorText(ex));
			}

			// When using on-prem, the connection can time out after a long period. In that case we try to restart the listeners.
			if (ex != null && isOnPrem && ex.getID() == 38)
			{
				// Error ID 38 on an on-prem session triggers a stop and restart of this
				// connection's listeners.
				JournalLogger.logError(ILiveMsgBundle.LISTENER_ASYNC_EXP_QUEUE_DELETE, 21, umConnection.getKey().toString(), ex.getMessage());

				// ok, so now let's try to stop and start listeners for this connection again...
				try
				{
					umConnection.getListenersAdmin().stopListener(umConnection);
				} catch (IntegrationLiveException ex1)
				{
					JournalLogger.logError(9998, 21, Server.getErrorText(ex1));
					JournalLogger.logDebugPlus(4, 9998, 21, Server.getErrorText(ex1));
				}
		   	    
				// now let's try to start it again, with a time out
				int i = 0;
				boolean success = false;
				// Up to 5 start attempts, each after a 10 s pause, so this callback can block for
				// about 50 s. Only the fifth failure is logged.
				while (i < 5)
				{
					
					try
					{
						Thread.sleep(10000);
					} catch (InterruptedException ie)
					{
						Thread.currentThread().interrupt();
						break;
					}
		    	    	
					// got the chance to get this connection to realize that it has access and then try to start up the listener...
					try
					{
						umConnection.getListenersAdmin().startListener(umConnection);
						JournalLogger.log(ILiveMsgBundle.LISTENER_RESTARTED_AFTER_QUEUE_DELETE, 21, 5, umConnection.getKey().toString());
						success = true;
						break;
					} catch (Exception ex2)
					{										
						if (i == 4)
						{
							JournalLogger.logError(ILiveMsgBundle.ERROR_RESTARTING_LISTENER_AFTER_QUEUE_DELETE, 21, umConnection.getKey().toString(), ex2.getMessage());
							JournalLogger.logDebugPlus(4, 9998, 21, Server.getErrorText(ex2));
						}
					}
					i++;
				}
				       	        
				// If every start attempt failed, the listener monitor is asked to take over.
				if (!success)
				{
					// something wrong with the listener, so let's call checkAndStartMonitor and hope that one will solve it...
					try
					{
						umConnection.getListenersAdmin().checkAndStartMonitor();
					} catch (IntegrationLiveException ex3)
					{
						JournalLogger.logError(9998, 21, Server.getErrorText(ex3));
					}
				}
			} else if (ex != null)
			{
				// Any other exception is only logged, with a message ID that depends on the mode.
				JournalLogger.logError(isOnPrem ? 8058 : 8059, 21, umConnection.getKey().toString(), ex.getMessage());
			}
		}
	}
}
