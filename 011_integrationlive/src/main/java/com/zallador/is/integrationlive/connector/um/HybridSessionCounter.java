package com.zallador.is.integrationlive.connector.um;

import com.pcbsys.nirvana.client.nSession;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import com.zallador.is.integrationlive.ILiveMsgBundle;

public class HybridSessionCounter {

	private final ConcurrentHashMap<String, AtomicInteger> hybrid_session_map = new ConcurrentHashMap<String, AtomicInteger>();

	private AtomicInteger umSessionCount;
	
	public static final int DEFAULT_CONNECTION_COUNT = 4;

	// Static own instance, Thread-Safe
	private static final HybridSessionCounter instance = new HybridSessionCounter();
	
	/**
	 * Private Constructor
	 *
	 */
	private HybridSessionCounter() {
	}
	
	public static HybridSessionCounter getInstance() {
		return instance;
	}
	
	/**
	 * Increment the current count
	 *
	 * @param umConnection
	 * @param key
	 * @param nsession
	 */
	public void increment(UMConnection umConnection, String key, nSession nsession) {

		// capture the session connection id as hex (unique id for debugging)
		String sessIdString = "unknown";
		try {
			// The id appears only in log entries, and any failure reading it leaves "unknown".
			sessIdString = Long.toHexString(nsession.getSessionConnectionId());
		} catch (Throwable ex) {
			// ignore
		}

		// putIfAbsent followed by get means concurrent first increments for a key share one
		// counter.
		hybrid_session_map.putIfAbsent(key, new AtomicInteger(0));
		int sessionCount = hybrid_session_map.get(key).incrementAndGet();
		
		// The limit is read on each call and defaults to 4. Going over it only logs a warning; the
		// fifth session with the default gives count 5 and is still counted.
		int max = Config.getIntProperty(DEFAULT_CONNECTION_COUNT, "watt.wmcloud.umsession.maxlimit");
		
		if (sessionCount > max) {
			JournalLogger.logWarning(ILiveMsgBundle.SESSION_LEAK, 21,
					new Object[] { umConnection.getTenantAlias(), umConnection.getAlias(), umConnection.getStage(), sessionCount,
							sessIdString });

		}

		JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_COUNT_INCREMENTED, 21,
				new Object[] { umConnection.getTenantAlias(), umConnection.getAlias(), umConnection.getStage(), sessionCount, sessIdString });

	}
	
	/**
	 * Decrement sessionCount when an unpooled session has been released to be closed.
	 *
	 * @param key
	 * @param id
	 * @param umConnection
	 */
	public void decrement(String key, String id, UMConnection umConnection) {

		// The key must have been set up by increment or initSessionCount before this call.
		int umSessionCount = hybrid_session_map.get(key).decrementAndGet();
		
		// A negative count is clamped to zero, but the log below reports the value before
		// clamping.
		if (umSessionCount < 0) {
			// Reset
			hybrid_session_map.get(key).set(0);
		}

		JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_COUNT_DECREMENTED, 21,
				new Object[] { umConnection.getTenantAlias(), umConnection.getAlias(), umConnection.getStage(), umSessionCount, id });

	}
	
	/**
	 * Returns the current Session count
	 * 
	 * @param key
	 */
	
	public int getSessionCount(String key ) {	
		// An unknown key reports 0 and adds no entry.
		if (!hybrid_session_map.containsKey(key)) {
			return 0;
		}
		return  (hybrid_session_map.get(key)).get();
	}
	
	/**
	 * Initializes the Session count
	 *
	 * @param key
	 */
	
	public void initSessionCount(String key ) {
		// This replaces any existing counter and discards its count.
		hybrid_session_map.put(key, new AtomicInteger(0));
	}
	
}
