package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveSessionCreateException;
import com.wm.util.JournalLogger;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SessionPoolManager manages the session pools for an account
 *
 * On premise a session pool is a collection of sessions grouped by the size of the payloads in the message.
 *
 * Flow -
 * On some object access (like put/get), retrieve the per account session pool from the cache,
 * creating it if it is missing or closed
 * createSessionPool cleans up the session pool of an account and recreates it
 *
 */
public class UMSessionPoolManager {

	private static volatile UMSessionPoolManager _instance = null;

	/**
	 * Keyed by identity of UMSessionPoolKey, so callers must use the instance from
	 * getUMSessionPoolKey.
	 */
	private ConcurrentHashMap<UMSessionPoolKey, UMSessionPool> umSessionPools;

	/**
	 * Guards key creation only; pool creation uses the manager's own monitor.
	 */
	private Object SYNC_LOCK = new Object();

	private CopyOnWriteArraySet<UMSessionPoolKey> umSessionPoolKeys;

	public static UMSessionPoolManager getInstance() {
		if (_instance == null) {
			synchronized (UMSessionPoolManager.class) {
				if (_instance == null) {
					_instance = new UMSessionPoolManager();
				}
			}
		}
		return _instance;
	}

	private UMSessionPoolManager() {
		umSessionPools = new ConcurrentHashMap<UMSessionPoolKey, UMSessionPool>();
		umSessionPoolKeys = new CopyOnWriteArraySet<UMSessionPoolKey>();
	}

	/**
	 * Returns the session from the pool that is meant for use for payloads of the 'payloadSize'
	 * @param umSessionPoolKey
	 * @param payloadSize
	 * @return Session
	 */
	public UMSession getSession(UMSessionPoolKey umSessionPoolKey, long payloadSize) throws IntegrationLiveSessionCreateException {
		UMSessionPool umSessionPool = umSessionPools.get(umSessionPoolKey);
		// A closed pool has already been removed from the map by cleanup, so _createSessionPool
		// builds a new one instead of returning it. The flag only matters when a pool is created;
		// an existing pool is returned as it is.
		if (umSessionPool == null || umSessionPool.isClosed) {
			umSessionPool = _createSessionPool(umSessionPoolKey, true /* onprem */);
		}
		return umSessionPool.getSession(payloadSize);
	}

	/**
	 * Returns a session from pool that is not meant for use with payloads
	 * @param umSessionPoolKey
	 * @return Session
	 */
	public UMSession getSession(UMSessionPoolKey umSessionPoolKey) throws IntegrationLiveSessionCreateException {
		UMSessionPool umSessionPool = umSessionPools.get(umSessionPoolKey);
		if (umSessionPool == null || umSessionPool.isClosed) {
			umSessionPool = _createSessionPool(umSessionPoolKey, false /* cloud */);
		}
		return umSessionPool.getSessionByKey(UMSessionPool.CLOUD_LIST);
	}

	/**
	 * resets the session pool with new sessions
	 * @param umSessionPoolKey
	 */
	public synchronized void createSessionPool(UMSessionPoolKey umSessionPoolKey, boolean isOnprem) throws IntegrationLiveSessionCreateException {
		cleanup(umSessionPoolKey);
		_createSessionPool(umSessionPoolKey, isOnprem);
	}

	/**
	 * Cleans up the session pool
	 * @param umSessionPoolKey
	 */
	public synchronized void cleanup(UMSessionPoolKey umSessionPoolKey) {
		UMSessionPool umSessionPool = umSessionPools.remove(umSessionPoolKey);
		if (umSessionPool != null) {
			JournalLogger.logDebugPlus(5, 9999, 21,
					"UMSessionPoolMgr> cleaning up sessions for account: " + umSessionPoolKey.getUmConnection().getAlias());
			umSessionPool.cleanup();
		}
	}

	public UMSessionPoolKey getUMSessionPoolKey (UMConnection umConnection, String realmURLs, String userName) {
		UMSessionPoolKey umSessionPoolKey = _getUMSessionPoolKey(umConnection, realmURLs, userName);
		if (umSessionPoolKey != null) {
			return umSessionPoolKey;
		}

		// Rechecked under the lock so two threads asking for the same combination end up with one
		// key instance.
		synchronized (SYNC_LOCK) {
			umSessionPoolKey = _getUMSessionPoolKey(umConnection, realmURLs, userName);
			if (umSessionPoolKey == null) {
				umSessionPoolKey = new UMSessionPoolKey(umConnection, realmURLs, userName);
				umSessionPoolKeys.add(umSessionPoolKey);
			}

			return umSessionPoolKey;
		}
	}

	private UMSessionPoolKey _getUMSessionPoolKey (UMConnection umConnection, String realmURLs, String userName) {
		// Linear scan over a copy-on-write set, safe to run without the lock. The connection is
		// compared with equals, while realm and user may be null.
		for (UMSessionPoolKey umSessionPoolKey : umSessionPoolKeys) {
			if (umSessionPoolKey.getUmConnection().equals(umConnection) &&
					Objects.equals(umSessionPoolKey.getRealmUrl(), realmURLs) &&
					Objects.equals(umSessionPoolKey.getUserName(), userName)) {
				return umSessionPoolKey;
			}
		}
		return null;
	}


	private synchronized UMSessionPool _createSessionPool(UMSessionPoolKey umSessionPoolKey, boolean isOnprem) throws IntegrationLiveSessionCreateException {
		// Re-read under the lock so concurrent callers that all missed the pool create it only
		// once.
		UMSessionPool umSessionPool = umSessionPools.get(umSessionPoolKey);
		if (umSessionPool == null) {
			JournalLogger.logDebugPlus(5, 9999, 21,
					"UMSessionPoolMgr> creating session pool for account: " + umSessionPoolKey.getUmConnection().getAlias());
			umSessionPool = UMSessionPool.create(umSessionPoolKey, isOnprem);
			umSessionPools.put(umSessionPoolKey, umSessionPool);
		}
		return umSessionPool;
	}
}
