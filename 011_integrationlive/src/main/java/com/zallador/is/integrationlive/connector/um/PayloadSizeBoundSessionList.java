/*
 * Holds one group of UM sessions for a payload size threshold and fills it on demand up to a fixed
 * session count. Sessions go into the inherited list, where the base class creates them when it is
 * empty and hands them out round robin.
 */
package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveSessionCreateException;
import com.wm.util.JournalLogger;

/**
 * Session list used for payloads up to a given size threshold (in kb).
 */
public class PayloadSizeBoundSessionList extends UMSessionList {

	private final long sizeThreshold;

	/**
	 * Target size for the list; createSessions only tops up to this count and never shrinks the
	 * list.
	 */
	private final int numberOfSessions;

	public PayloadSizeBoundSessionList(UMSessionPoolKey poolKey, long sizeThreshold, int numberOfSessions) {
		super(poolKey);
		this.sizeThreshold = sizeThreshold;
		this.numberOfSessions = numberOfSessions;
	}

	@Override
	public synchronized void createSessions() throws IntegrationLiveSessionCreateException {
		if (isClosed) {
			JournalLogger.logDebugPlus(5, 9999, 21,
					"PayloadSizeBoundSessionList> Error: attempting to create pool on closed instance " +
							poolKey.getUmConnection().getAlias());
			return;
		}

		// Repeated calls, such as from getSession when the list is empty, create nothing once the
		// target is reached.
		if (sessionList.size() >= numberOfSessions) {
			return; // session pool size is already at or above requirement
		}

		JournalLogger.logDebugPlus(5, 9999, 21,
				"PayloadSizeBoundSessionList> creating sessions map with " + numberOfSessions + " session(s)" +
						" for size threshold " + sizeThreshold + " kb (account : " + poolKey.getUmConnection().getAlias() + ")");

		UMSessionManager sessionMgr = UMSessionManager.instance();
		// Starts from the current size so only missing sessions are added; with 1 existing session
		// and a target of 3, two are created.
		for (int i = sessionList.size(); i < numberOfSessions; i++) {
			sessionList.add(sessionMgr.createSession(poolKey.getUmConnection()));
		}
	}

	public long getSizeThreshold() {
		return this.sizeThreshold;
	}

}
