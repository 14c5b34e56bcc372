package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveSessionCreateException;
import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maintains a pool of sessions per pool key
 *
 * Cycles through the list of sessions to return the next on available for use.
 */
public abstract class  UMSessionList {

	/**
	 * The pool key identifying this session group
	 */
	protected final UMSessionPoolKey poolKey;

	/**
	 * The pool of sessions
	 */
	protected CopyOnWriteArrayList<UMSession> sessionList;

	/**
	 * Round-robin cursor; read and reset only inside the synchronized getNextIndex.
	 */
	protected AtomicInteger nextIndex;

	protected boolean isClosed = false;

	/**
	 * The copy-on-write list lets getSession read without a lock while createSessions and cleanup
	 * change it under the instance lock.
	 */
	public UMSessionList (UMSessionPoolKey poolKey) {
		this.poolKey = poolKey;
		sessionList = new CopyOnWriteArrayList<UMSession>();
		nextIndex = new AtomicInteger();
		nextIndex.set(0);
	}

	public abstract void createSessions() throws IntegrationLiveSessionCreateException;

	/**
	 * Returns a session which can be used to publish/get a message.
	 *
	 * To get the sessions, the following algorithm is used -
	 * a) If the list is empty, the sessions are created first
	 * b) if there is only 1 session in list returns that
	 * c) else, cycle through the list and return a session
	 *
	 **/
	public UMSession getSession() throws IntegrationLiveSessionCreateException {

		// Sessions are created lazily on the first request or after the list was emptied.
		if (sessionList.size() == 0) {
			createSessions();
		}

		return getNextSession();
	}

	/**
	 * Picks the index and reads the session under the instance lock, so cleanup cannot empty
	 * the list in between.
	 */
	private synchronized UMSession getNextSession() throws IntegrationLiveSessionCreateException {
		if (sessionList.isEmpty()) {
			throw new IntegrationLiveSessionCreateException("No sessions available for account : " +
					poolKey.getUmConnection().getAlias());
		}
		// A single session is returned directly, leaving the cursor untouched.
		if (sessionList.size() == 1) {
			JournalLogger.logDebugPlus(5, 9999, 21,
					"Session list returning the 1 connection we have for account : " +
							poolKey.getUmConnection().getAlias());
			return sessionList.get(0);
		}
		final int nextIndex = getNextIndex();
		JournalLogger.logDebugPlus(5, 9999, 21,
				"Session list returning connection # " + nextIndex + " for account : " +
						poolKey.getUmConnection().getAlias());
		return sessionList.get(nextIndex);
	}

	/**
	 * Synchronized so the increment and the wrap reset cannot interleave. With 3 sessions it
	 * yields 0, 1, 2; the fourth call sees 3, sets the cursor to 1 and returns 0.
	 */
	private synchronized int getNextIndex() {
		final int index = nextIndex.getAndIncrement();
		if (index >= sessionList.size()) {
			nextIndex.set(1);
			return 0;
		}
		return index;

	}

	public synchronized void cleanup () {
		Iterator<UMSession> iterator = sessionList.stream().iterator();
		while (iterator.hasNext()) {
			try {
				// A failing close is logged and the loop goes on, so one bad session does not
				// leave the rest open.
				iterator.next().close();
			} catch (Exception ex) {
				if (JournalLogger.isLogEnabled(21, 4)) {
					JournalLogger.logInfo(9998, 21,
							Server.getErrorText(ex));
				}
			}
		}
		// Marked closed before clearing, so createSessions will not refill this list.
		isClosed = true;
		sessionList.clear();
	}

}
