package com.zallador.is.integrationlive.connector.sessionpool;

import com.pcbsys.nirvana.client.nSession;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.connector.um.UMSession;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wrapper for a session that may be pooled. The session may be a regular pool member or an additional session.
 * 
 *
 */
public class SessionWrapper {
	private UMSession umSession;
	
	// usage count
	AtomicInteger activeUsageCount = new AtomicInteger(0);

	long lastUsedTime;
	
	// Indicates whether this is an additional session rather than a regular pool member.
	boolean additional; 
	boolean readyToClose = false;
	
	// Timestamp when session was marked readyToClose.
	long readyToCloseTime;
	
	// Indicates whether the underlying session is pooled by the session pool
	// Set to true to allow the wrapper to be returned to the pool when released.
	boolean pooled;
	
	// If we've had a communication failure, the session is dead
	boolean commFailure;

	public SessionWrapper(UMSession umSession, boolean additional) {
		this.umSession = umSession;
		this.additional = additional;
		// New wrappers start pooled. After setPooled(false), SessionPoolManager.releaseSession
		// closes the session instead of returning it.
		this.pooled = true;
	}
	
	public UMSession getUmSession() {
		return umSession;
	}

	public nSession getNSession() {
		return umSession.getSession();
	}
	
	// Use the session for a period
	public void useSession() {
		// The count may rise above one while the session is shared. The timestamp is set on both
		// use and release, so idle time runs from the last activity.
		activeUsageCount.incrementAndGet();
		lastUsedTime = System.currentTimeMillis();
	}
	
	// Release the session for others to use
	public void releaseSessionWrapper  () {
		activeUsageCount.decrementAndGet();
		lastUsedTime = System.currentTimeMillis();
	}

	public AtomicInteger getActiveUsageCount() {
		return activeUsageCount;
	}
		
	/**
	 * Indicates when the wrapped session must be closed.
	 *
	 * @param readyToClose the readyToClose to set
	 */
	public void setReadyToClose(boolean readyToClose) {
		this.readyToClose = readyToClose;
		
		if( readyToClose) {
			// readyToCloseTime is nonzero only while the flag is set, so it can measure how long
			// the session has waited to close.
			this.readyToCloseTime = System.currentTimeMillis();
		} else {
			this.readyToCloseTime = 0;
		}
	}

	/**
	 * If this flag is set to true then the wrapped session may need to be closed.
	 * @return the readyToClose
	 */
	public boolean isReadyToClose() {
		return readyToClose;
	}

	/**
	 * @return the pooled
	 */
	public boolean isPooled() {
		return pooled;
	}

	/**
	 * @param pooled the pooled to set
	 */
	public void setPooled(boolean pooled) {
		this.pooled = pooled;
	}

	/**
	 * @return the additional
	 */
	public boolean isAdditional() {
		return additional;
	}

	public boolean isCommFailure() {
		return commFailure;
	}

	public void setCommFailure(boolean commFailure) {
		this.commFailure = commFailure;
	}

	/**
	 * Closes the wrapped session, if any.
	 * @throws IntegrationLiveException
	 */
	public void close() throws IntegrationLiveException {
		if (umSession != null) {
			try {
				// Only IllegalArgumentException from close is swallowed. Other exceptions reach
				// the caller.
				umSession.close();
			} catch (IllegalArgumentException e) {
				// ignored
			}
		}
	}
}
