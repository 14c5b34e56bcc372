/*
 * Builds and owns the UM session lists for one pool key, stored in a map keyed by size threshold.
 * On premise, a comma-separated "threshold:count" property is parsed into configs, with one
 * PayloadSizeBoundSessionList per config plus a catch-all -1 list, and getSession(payloadSize)
 * picks the smallest threshold that covers the payload. On cloud, a single DefaultSessionList
 * sized from server properties sits under CLOUD_LIST and is read through getSessionByKey. create
 * builds and fills a pool in one step, and cleanup closes every list and marks the pool closed so
 * it is not filled again.
 */
package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveSessionCreateException;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * SessionPool containing the sessions per um account.
 * This pool is responsible to create/cache a list of sessions with an account.
 * On premise it uses PayloadSizeBoundSessionList, on cloud a DefaultSessionList.
 */
public class UMSessionPool {

	/**
	 * Key to store the session which is not using any payload size
	 */
	public static final Long CLOUD_LIST = -2L;

	/**
	 * Key of the catch-all list, used for payloads larger than every positive threshold.
	 */
	private static final Long MINUS_ONE = -1L;

	private UMSessionPoolKey poolKey;

	/**
	 * The TreeMap iterates keys in ascending order, which is what lets getSessionList return the
	 * smallest threshold that covers a payload.
	 */
	private TreeMap<Long, UMSessionList> sessionListMap;

	private String userName;

	private Vector<UMSessionPoolConfig> umSessionPoolConfigs;

	/**
	 * Last config string that was parsed; starts null so the first createPoolForOnprem always
	 * parses.
	 */
	private String previousPoolConfigString = null;

	/**
	 * Set by cleanup; a closed pool ignores createPool.
	 */
	boolean isClosed = false;

	boolean isOnprem = true;

	public UMSessionPool(UMSessionPoolKey poolKey, boolean isOnprem) {
		this.poolKey = poolKey;
		sessionListMap = new TreeMap<Long, UMSessionList>();
		this.isOnprem = isOnprem;
	}

	/**
	 * If filling fails, the sessions already opened are closed before the exception is rethrown.
	 */
	public static UMSessionPool create(UMSessionPoolKey poolKey, boolean isOnprem) throws IntegrationLiveSessionCreateException {
		UMSessionPool umSessionPool = new UMSessionPool(poolKey, isOnprem);
		try {
			umSessionPool.createPool();
		} catch (IntegrationLiveSessionCreateException e) {
			umSessionPool.cleanup();
			throw e;
		}
		return umSessionPool;
	}

	/**
	 * Returns the next available session from a pre created list based on payloadSize
	 * @param payloadSize
	 * @return UMSession
	 */
	public UMSession getSession(long payloadSize) throws IntegrationLiveSessionCreateException {
		// On-prem lists are all PayloadSizeBoundSessionList, which this cast relies on.
		PayloadSizeBoundSessionList sessionList = (PayloadSizeBoundSessionList)getSessionList(payloadSize);
		JournalLogger.logDebugPlus(5, 9999, 21,
				"UMSessionPool> getSessionList returned payload threshold " + sessionList.getSizeThreshold() +
						" kb for the payload size " + payloadSize + " (account : " + poolKey.getUmConnection().getAlias() + ")");
		return sessionList.getSession();
	}

	/**
	 * Returns the next session from the list stored under the given key
	 * @param lookupKey
	 * @return UMSession
	 */
	public UMSession getSessionByKey(Long lookupKey) throws IntegrationLiveSessionCreateException {
		// Cloud pools store their only list under CLOUD_LIST.
		final UMSessionList sessionList = sessionListMap.get(lookupKey);
		return sessionList.getSession();
	}

	/**
	 * Gets the sessionList based on the payloadSize
	 * @param payloadSize
	 * @return the first list whose threshold covers the payload, else the -1 list
	 */
	private UMSessionList getSessionList (long payloadSize) {
		// With config "100:2,500:3", a payload of 50000 gets list 100, 200000 gets list 500
		// because it is larger than 100*1000, and 600000 passes both and falls to the -1 list.
		Set<Long> longs = sessionListMap.keySet();
		for (Long l : longs) {
			long threshold = l;
			if (threshold == -1) {
				continue;
			}

			// The threshold is scaled by 1000 before it is compared with the payload size.
			if (payloadSize > (threshold * 1000) ) {
				continue;
			}

			return sessionListMap.get(threshold);
		}
		return sessionListMap.get(MINUS_ONE);
	}

	/**
	 * Synchronized so that concurrent fills of the same pool do not interleave map updates.
	 */
	private synchronized void createPool() throws IntegrationLiveSessionCreateException {
		if (isClosed) {
			JournalLogger.logDebugPlus(5, 9999, 21,
					"UMSessionpool> Error: attempting to create pool on closed instance " +
							poolKey.getUmConnection().getAlias());
			return;
		}

		if (isOnprem) {
			createPoolForOnprem();
		} else {
			createPoolForCloudIS();
		}
	}

	private void createPoolForCloudIS () throws IntegrationLiveSessionCreateException {
		// Defaults to 3 and 50 sessions when the properties are unset.
		int poolMin = Config.getIntProperty(3, "watt.server.wmcloud.um.sessionpool.min");
		int poolMax = Config.getIntProperty(50, "watt.server.wmcloud.um.sessionpool.max");
		createCloudSessionList(poolKey, poolMin, poolMax);
	}

	private void createPoolForOnprem () throws IntegrationLiveSessionCreateException {

		String poolConfigString = Config.getProperty("watt.wmcloud.um.sessionPool.config");

		// With no config set, one catch-all list is used; maxCount 3 gives "-1:3".
		if (Strings.isEmpty(poolConfigString)) {
			final int maxCount = Config.getIntProperty(3, "watt.wmcloud.um.sessionPool.maxCount");
			poolConfigString = "-1:" + maxCount;
		}

		boolean configRefresh = false;

		if (!poolConfigString.equals(previousPoolConfigString)) {
			configRefresh = true;
		}

		if (configRefresh) {
			umSessionPoolConfigs = parseSessionPoolConfig(poolConfigString);
			previousPoolConfigString = poolConfigString;
		}

		// When the config is unchanged and each config already has a list, nothing is rebuilt.
		if (!configRefresh && (sessionListMap.size() >= umSessionPoolConfigs.size())) {
			return;
		}

		JournalLogger.logDebugPlus(5, 9999, 21,
				"UMSessionpool> creating a session pool for " + poolKey.getUmConnection().getAlias());

		UMSessionManager.instance();

		for (UMSessionPoolConfig umSessionPoolConfig : umSessionPoolConfigs) {
			createSessionList(poolKey, umSessionPoolConfig.getSizeThreshold(), umSessionPoolConfig.getNumberOfConnections());
		}

		// Ensures there is always a list for oversized payloads, with a single session.
		if (!sessionListMap.containsKey(MINUS_ONE)) {
			createSessionList(poolKey, MINUS_ONE, 1);
		}
	}

	/**
	 * The list is added to the map before its sessions are created, so if creation fails, the
	 * cleanup in create still reaches and closes the sessions that were opened.
	 */
	private void createSessionList (UMSessionPoolKey poolKey, Long sizeThreshold, int numberOfConnections) throws IntegrationLiveSessionCreateException {
		PayloadSizeBoundSessionList sessionList = new PayloadSizeBoundSessionList(poolKey, sizeThreshold, numberOfConnections);
		sessionListMap.put(sizeThreshold, sessionList);
		sessionList.createSessions();
	}

	private void createCloudSessionList (UMSessionPoolKey poolKey, int minCount, int maxCount) throws IntegrationLiveSessionCreateException {
		DefaultSessionList sessionList = new DefaultSessionList(poolKey, minCount, maxCount);
		sessionListMap.put(CLOUD_LIST, sessionList);
		sessionList.createSessions();
	}


	private Vector<UMSessionPoolConfig> parseSessionPoolConfig(String poolConfigString) throws IntegrationLiveSessionCreateException {
		// StringTokenizer skips empty tokens, so "100:2,,500:3" yields two configs.
		StringTokenizer tokenizer = new StringTokenizer(poolConfigString, ",") ;
		Vector<UMSessionPoolConfig> poolConfigs = new Vector<UMSessionPoolConfig>();
		boolean minusOneFound = false;
		while (tokenizer.hasMoreTokens()) {
			final String token = tokenizer.nextToken();
			UMSessionPoolConfig config = createConfig(token);
			// The Long is unboxed here, so the comparison is by value; an unparsable threshold
			// that createConfig turns into -1 also counts as the catch-all.
			if (config.getSizeThreshold() == MINUS_ONE) {
				minusOneFound = true;
			}
			poolConfigs.add(config);
		}
		// For example, "100:2" becomes (100,2) and (-1,1).
		if (!minusOneFound) {
			// default for rest of the message sizes
			poolConfigs.add(createConfig("-1:1"));
		}
		return poolConfigs;
	}

	/**
	 * Parses "threshold:count". A non-numeric threshold becomes -1, and a missing or bad count
	 * becomes 1. Counts above 50 are capped with a warning, so "abc:80" yields (-1,50).
	 */
	private UMSessionPoolConfig createConfig (String token) {
		String[] strings = token.split(":");

		long sizeThreshold;
		try {
			sizeThreshold = Long.parseLong(strings[0]);
		} catch (NumberFormatException numberFormatException) {
			sizeThreshold = -1;
		}

		int numberOfConnections;
		try {
			numberOfConnections = strings.length > 1 ? Integer.parseInt(strings[1]) : 1;
		} catch (NumberFormatException numberFormatException) {
			numberOfConnections = 1;
		}
		if (numberOfConnections > 50) {
			JournalLogger.logWarning(ILiveMsgBundle.SESSION_POOL_SIZE_MAX, 21,
					String.valueOf(50), token);
			numberOfConnections = 50;
		}

		return new UMSessionPoolConfig(sizeThreshold, numberOfConnections);

	}

	/**
	 * After this the map is empty and isClosed is true, so a later createPool on this instance
	 * logs and returns.
	 */
	public synchronized void cleanup () {
		JournalLogger.logDebugPlus(5, 9999, 21,
				"UMSessionPool> cleaning up session pool for account: " + poolKey.getUmConnection().getAlias());
		for (UMSessionList umSessionList : sessionListMap.values()) {
			umSessionList.cleanup();
		}
		isClosed = true;
		sessionListMap.clear();
	}

}
