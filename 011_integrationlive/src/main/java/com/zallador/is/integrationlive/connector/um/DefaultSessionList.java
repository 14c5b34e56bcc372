package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveSessionCreateException;
import com.wm.util.JournalLogger;

/**
 * DefaultSessionList
 * 
 * Default session pool will contain a predefined number of sessions per account.
 * It distributes sessions whenever a client requests for one by cycling through
 * the list of sessions per account.
 */
public class DefaultSessionList extends UMSessionList {

	/**
	 * Target size; createSessions tops the list up to this many sessions.
	 */
	private final int minimumCount;

	/**
	 * Only stored and exposed through getMaximumCount; createSessions never grows the list past
	 * minimumCount.
	 */
	private final int maximumCount;

	public DefaultSessionList(UMSessionPoolKey poolKey, int minCount, int maxCount) {
		super(poolKey);
		this.minimumCount = minCount;
		this.maximumCount = maxCount;
	}

	@Override
	public synchronized void createSessions() throws IntegrationLiveSessionCreateException {
		// A list already cleaned up stays empty; new sessions are not opened on it.
		if (isClosed) {
			JournalLogger.logDebugPlus(5, 9999, 21,
					"DefaultSessionList> Error: attempting to create pool on closed instance " +
							poolKey.getUmConnection().getAlias());
			return;
		}

		if (sessionList.size() >= minimumCount) {
			return;
		}

		JournalLogger.logDebugPlus(5, 9999, 21,
				"DefaultSessionList> creating sessions list with " + sessionList.size() + " session(s)" +
						" for account : " + poolKey.getUmConnection().getAlias() + ")");
		UMSessionManager sessionMgr = UMSessionManager.instance();
		// Starts from the current size, so only the missing sessions are added, e.g. 1 existing
		// and minimumCount 3 adds 2.
		for (int i = sessionList.size(); i < minimumCount; i++) {
			sessionList.add(sessionMgr.createSession(poolKey.getUmConnection(), poolKey.getUserName(), true));
		}
	}

	public int getMinimumCount() {
		return minimumCount;
	}

	public int getMaximumCount() {
		return maximumCount;
	}

}
