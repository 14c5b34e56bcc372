/*
 * Keeps a pool of messaging sessions for one connection and user, in two tiers: base sessions up
 * to minCount, and additional sessions up to maxCount minus minCount. getSession picks a session
 * round-robin through getNextIndex, and releaseSession must be paired with each successful call,
 * because both adjust inUseCount, which decides whether the rotation reaches into the additional
 * tier. Sessions found disconnected, or additional sessions left idle, are moved to
 * sessionsToBeClosed. A periodic sweepPool closes them once they are unused and tops the base tier
 * back up to minCount; cleanup closes everything.
 */
package com.zallador.is.integrationlive.connector.sessionpool;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.connector.um.UMSession;
import com.zallador.is.integrationlive.connector.um.UMSessionManager;
import com.wm.app.b2b.server.Server;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.StackTrace;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionPool
{
	public static final String ADDITIONAL_SESSIONS_STR = "additionalSessions";
	public static final String SESSIONS_STR = "sessions";
	
	private final SessionPoolKey poolKey;
	/**
	 * Base sessions; createSession refuses to grow this list past minCount.
	 */
	private final CopyOnWriteArrayList<SessionWrapper> sessions;
	/**
	 * Overflow sessions used only when the rotation index reaches minCount or beyond; capped at
	 * allowedAdditionalSessions.
	 */
	private final CopyOnWriteArrayList<SessionWrapper> additionalSessions;
	/**
	 * Sessions removed from both tiers and waiting to be closed; every access is made while
	 * holding this list's own monitor.
	 */
	private final ArrayList<SessionWrapper> sessionsToBeClosed;
	/**
	 * Round-robin cursor into the combined range 0..maxCount-1, reset by getNextIndex.
	 */
	protected AtomicInteger nextIndex = new AtomicInteger(0);
	/**
	 * Number of sessions handed out by getSession and not yet released.
	 */
	private AtomicInteger inUseCount = new AtomicInteger(0);
	private int minCount;
	private int maxCount;
	private int allowedAdditionalSessions;
	boolean isClosed = false;
	boolean isOnprem;
		
	public SessionPool(SessionPoolKey poolKey, boolean isOnprem)
	{
		this.poolKey = poolKey;
		this.sessions = new CopyOnWriteArrayList<SessionWrapper>();
		this.additionalSessions = new CopyOnWriteArrayList<SessionWrapper>();
		this.sessionsToBeClosed = new ArrayList<SessionWrapper>();
		this.isOnprem = isOnprem;

		if(isOnprem)
		{
			// Read from config
			this.minCount = Config.getIntProperty(3, "watt.wmcloud.sessionPool.minCount");
			this.maxCount = Config.getIntProperty(15, "watt.wmcloud.sessionPool.maxCount");
		}
		else
		{
			// Read from config
			this.minCount = Config.getIntProperty(3, "watt.wmcloudServer.sessionPool.minCount");
			this.maxCount = Config.getIntProperty(50, "watt.wmcloudServer.sessionPool.maxCount");
		}

		// With the on-prem defaults this is 15 - 3 = 12 additional sessions; with the other
		// defaults it is 50 - 3 = 47.
		allowedAdditionalSessions = maxCount - minCount;
	}
	
	/**
	 * Builds the pool and immediately fills the base tier up to minCount, so a new pool starts
	 * with sessions ready.
	 */
	protected static SessionPool create(SessionPoolKey poolKey, boolean isOnprem) throws IntegrationLiveException
	{
		SessionPool sessionPool = new SessionPool(poolKey, isOnprem);
		sessionPool.createPool();
		JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool #=%s> created session pool for account: %s. sessions.size=%s, additionalSessions.size=%s, sessionsToBeClosed.size=%s.", sessionPool.hashCode(), poolKey.getUmConnection().getAlias(), sessionPool.sessions.size(), sessionPool.additionalSessions.size(), sessionPool.sessionsToBeClosed.size()));
		return sessionPool;
	}
	
	/**
	 * Tries up to sessions+additionalSessions+2 picks (loopCount+1 passes). Each disconnected pick
	 * is flagged as a communication failure, removed from its tier and queued for closing, so
	 * later picks do not return it.
	 */
	public SessionWrapper getSession() throws IntegrationLiveException
	{
		int i = 0;
		SessionWrapper sessionWrapper = null;
		int loopCount = sessions.size()+additionalSessions.size()+1;
		
		while(i++ <= loopCount)
		{
			sessionWrapper = doGetSession();
			if(isSessionConnected(sessionWrapper))
				break;
			else
			{
				sessionWrapper.setCommFailure(true);
				if(sessionWrapper.isAdditional())
					additionalSessions.remove(sessionWrapper);
				else
					sessions.remove(sessionWrapper);
				synchronized(sessionsToBeClosed)
				{
					sessionsToBeClosed.add(sessionWrapper);
				}
				// Cleared so that, if every attempt fails, the null check below throws instead of
				// returning a dead session.
				sessionWrapper = null;
			}
		}
		
		if(sessionWrapper == null)
			throw new IntegrationLiveException("Unable to get a session from the pool");
		
		// Marks the session as in use and raises inUseCount; releaseSession undoes both.
		sessionWrapper.useSession();
		inUseCount.incrementAndGet();
		return sessionWrapper;
	}
	
	private SessionWrapper doGetSession() throws IntegrationLiveException
	{
		SessionWrapper sessionWrapper;
		
		// Refills the base tier if it was emptied, for example by cleanup or by disconnect
		// removals.
		if(sessions.isEmpty())
			createPool();
		
		// With one base session the rotation is skipped and nextIndex is not advanced.
		if(sessions.size() == 1)
		{
			JournalLogger.logDebugPlus(5, 9999, 21, "SessionPool> returning the 1 connection we have for account : " + poolKey.getUmConnection().getAlias());
			sessionWrapper = sessions.get(0);
		}
		else
		{
			// Get "next" connection from pool in sequential order using the nextIndex
			int poolIndex = getNextIndex();
			boolean isAdditional = false;
			
			// Indexes at or above minCount map into the additional tier: with minCount 3, index 5
			// becomes additional index 2, which needs at least 3 additional sessions.
			if(poolIndex >= minCount)
			{
				poolIndex -= minCount;
				
				// Need this in case the connection at poolIndex was removed.
				ensureRequiredConnectionsExist(additionalSessions, poolIndex + 1, true);
				
				// Thrown when createSession refused or failed, which leaves the tier shorter than
				// the index.
				if(additionalSessions.size() <= poolIndex)
					throw new IntegrationLiveException("Unable to create an additional session for the pool");
				
				sessionWrapper = additionalSessions.get(poolIndex);
				isAdditional = true;
			}
			else
			{
				// Need this in case the connection at poolIndex was removed.
				ensureRequiredConnectionsExist(sessions, poolIndex + 1, false);
				
				if(sessions.size() <= poolIndex)
					throw new IntegrationLiveException("Unable to create a session for the pool");
				
				sessionWrapper = sessions.get(poolIndex);
			}
			JournalLogger.logDebugPlus(5, 9999, 21, String.format("SessionPool#=%s> returning sessionw#=%s, pool index=%s, account=%s from the %s list. inUseCount=%s; activeUsageCount=%s", hashCode(), sessionWrapper.hashCode(), poolIndex, poolKey.getUmConnection().getAlias(), isAdditional ? ADDITIONAL_SESSIONS_STR:SESSIONS_STR, inUseCount, sessionWrapper.getActiveUsageCount()));
		}
		return sessionWrapper;
	}
	
	/**
	 * A missing underlying session, or any exception from isConnected, counts as disconnected.
	 */
	private boolean isSessionConnected(SessionWrapper sessionWrapper) 
	{
		boolean isConnected = false;
		if(sessionWrapper.getNSession() == null)
			return false;
		
		try 
		{
			isConnected = sessionWrapper.getNSession().isConnected();
		} 
		catch (Exception e)
		{
			isConnected = false;
		}
		
		return isConnected;
	}
	
	/**
	 * Must be called once for each session returned by getSession; it does not return the session
	 * to a list, only lowers the counters.
	 */
	public void releaseSession(SessionWrapper sessionWrapper)
	{		
		inUseCount.decrementAndGet();
		sessionWrapper.releaseSessionWrapper();
		JournalLogger.logDebugPlus(5, 9999, 21, String.format("SessionPool#=%s> release sessionw#=%s, inUseCount=%s; session activeUsageCount=%s. sessions.size=%s, additionalSessions.size=%s.", hashCode(), sessionWrapper.hashCode(), inUseCount, sessionWrapper.getActiveUsageCount(), sessions.size(), additionalSessions.size()));
	}
	
	/**
	 * Closes both tiers and then the pending-close list; a failure closing one session is logged
	 * and the rest are still closed.
	 */
	protected synchronized void cleanup()
	{
		JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool> cleaning up session pool #=%s for account: %s. sessions.size=%s, additionalSessions.size-%s", hashCode(), poolKey.getUmConnection().getAlias(), sessions.size(), additionalSessions.size()));
		cleanupSessions(additionalSessions);
		cleanupSessions(sessions);		
		synchronized(sessionsToBeClosed)
		{
			for(SessionWrapper sessionWrapper:sessionsToBeClosed)
			{
				try
				{
					sessionWrapper.close();
				}
				catch(Exception ex)
				{
					if(JournalLogger.isLogEnabled(21, 4))
						JournalLogger.logInfo(9998, 21, Server.getErrorText(ex));
				}
			}
			sessionsToBeClosed.clear();
		}
	}
	
	public AtomicInteger getInUseCount()
	{
		return inUseCount;
	}
	
	public AtomicInteger getCurrentNextIndex()
	{
		return nextIndex;
	}
	
	private void cleanupSessions(CopyOnWriteArrayList<SessionWrapper> list)
	{
		if(list == null || list.isEmpty())
			return;
		
		// The copy-on-write list gives an iterator over a snapshot, so close calls happen over a
		// fixed set before the list is cleared.
		for(Iterator<SessionWrapper> iterator = list.stream().iterator(); iterator.hasNext();)
		{
			try
			{
				iterator.next().close();
			}
			catch(Exception ex)
			{
				if(JournalLogger.isLogEnabled(21, 4))
					JournalLogger.logInfo(9998, 21, Server.getErrorText(ex));
			}
		}		
		list.clear();
	}
	
	/**
	 * interval is in seconds. Only additional sessions are retired here; base sessions leave their
	 * list only through getSession's disconnect handling or cleanup.
	 */
	protected void sweepPool(int interval)
	{
		JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool#=%s> sweeping session pool for account: %s. sessions.size=%s, additionalSessions.size=%s, sessionsToBeClosed.size=%s.", hashCode(), poolKey.getUmConnection().getAlias(), sessions.size(), additionalSessions.size(), sessionsToBeClosed.size()));
		// Close only empty additional sessions if idle for <interval> seconds.
		// sessions to be closed is handled later
		
		if(!additionalSessions.isEmpty())
		{
			for(SessionWrapper sessionWrapper:additionalSessions.toArray(new SessionWrapper[0]))
			{
				try
				{					
					// Idle means no active users and last use older than interval seconds; with
					// interval 60 that is more than 60000 ms.
					if(sessionWrapper.getActiveUsageCount().get() <= 0 && (System.currentTimeMillis() - sessionWrapper.lastUsedTime) > interval * 1000L) 
					{
						additionalSessions.remove(sessionWrapper);
						// Sets the time from which closeMarkedSessions measures its own interval
						// wait.
						sessionWrapper.setReadyToClose(true);						
						synchronized(sessionsToBeClosed)
						{
							sessionsToBeClosed.add(sessionWrapper);
						}
						JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool-Sweeper> moved sessionw # %s, InUseCount=%s, sessionsToBeClosed.size=%s",sessionWrapper.hashCode(), inUseCount, sessionsToBeClosed.size()));
					}
				}
				catch(Exception ex)
				{
					if(JournalLogger.isLogEnabled(21, 3))
						JournalLogger.logInfo(9998, 21, Server.getErrorText(ex));
				}
			}
		}
		
		// Closing runs before the top-up, so sessions removed by getSession as disconnected are
		// replaced on this sweep.
		closeMarkedSessions(interval);
		
		// Top up the normal sessions to minCount
		ensureRequiredConnectionsExist(sessions, minCount, false);
	}

	/**
	 * Works on a snapshot taken under the lock so closing does not hold the monitor; each removal
	 * locks again.
	 */
	private void closeMarkedSessions(int interval) 
	{
		if(sessionsToBeClosed.isEmpty())
			return;
		
		int count = 0;

		SessionWrapper[] markedSessions;
		synchronized(sessionsToBeClosed)
		{
			markedSessions = sessionsToBeClosed.toArray(new SessionWrapper[0]);
		}
		for(SessionWrapper sessionWrapper:markedSessions)
		{
			try
			{
				// ready to close for a long time
				if(sessionWrapper.isCommFailure() ||  (System.currentTimeMillis() - sessionWrapper.readyToCloseTime) > interval * 1000L) 
				{
					// A session still borrowed stays queued and is retried on a later sweep.
					if(sessionWrapper.getActiveUsageCount().get() > 0)
					{
						// still being used.. continue
						JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool-Sweeper> not removing sessionw # %s; still being used, InUseCount=%s, sessionsToBeClosed.size=%s", sessionWrapper.hashCode(), inUseCount, sessionsToBeClosed.size()));
						continue;
					}
					sessionWrapper.close();					
					synchronized(sessionsToBeClosed)
					{
						sessionsToBeClosed.remove(sessionWrapper);
					}
					count++;
				}
				else
				{
					JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool-Sweeper> not removing sessionw # %s, InUseCount=%s, sessionsToBeClosed.size=%s, readyToCloseTime=%s", sessionWrapper.hashCode(), inUseCount, sessionsToBeClosed.size(), (new Timestamp(sessionWrapper.readyToCloseTime)).toString()));
				}
			}
			catch(Exception ex)
			{
				if(JournalLogger.isLogEnabled(21, 5))
					JournalLogger.logDebugPlus(9998, 21, Server.getErrorText(ex));
			}
		}
		JournalLogger.logDebugPlus(9999, 21, String.format("SessionPool-Sweeper> closed %s sessions from sessionsToBeClosed list. List size is %s. InUseCount=%s.", count, sessionsToBeClosed.size(), inUseCount));
	}
	
	/**
	 * list is used only for its size; new sessions go to additionalSessions or sessions according
	 * to isAdditional, so callers must pass the matching list. The loop stops early when
	 * createSession returns null or throws, leaving the list short.
	 */
	private void ensureRequiredConnectionsExist(CopyOnWriteArrayList<SessionWrapper> list, int requiredSize, boolean isAdditional)
	{
		while(list.size() < requiredSize)
		{
			try
			{
				UMSession umSession = createSession(isAdditional);
				if(umSession != null)
				{					
					if(isAdditional)
					{						
						// Add to the end of the list
						additionalSessions.add(new SessionWrapper(umSession, true));
					}
					else
					{						
						// Add to the end of the list
						sessions.add(new SessionWrapper(umSession, false));
					}
				}
				else
					break;
			}
			catch(IntegrationLiveException e)
			{
				JournalLogger.logInfo(9998, 21, StackTrace.getStackTrace(e));
				// Stop trying once a session cannot be created
				break;
			}
		}
	}
	
	protected void printPool()
	{
		logMessage(String.format("SessionPool #=%s> printing session pool for account: %s. inUseCount=%s, sessions.size=%s, additionalSessions.size=%s. SessionsToBeClosed.size=%s.", hashCode(), poolKey.getUmConnection().getAlias(), inUseCount, sessions.size(), additionalSessions.size(), sessionsToBeClosed.size()));
		printList(sessions, SESSIONS_STR);
		printList(additionalSessions, ADDITIONAL_SESSIONS_STR);
	}
	
	private void printList(CopyOnWriteArrayList<SessionWrapper> list, String listName)
	{
		logMessage("Printing list "+listName+"...");
		StringBuilder sb = new StringBuilder("(");
		int i = 0;
		for(SessionWrapper session:list.toArray(new SessionWrapper[0]))
		{
			sb.append(i++).append(")")
				.append(" (activeUsageCount=").append(session.activeUsageCount.get()).append(")")
				.append(", (last used time=").append(session.lastUsedTime > 0 ? new Timestamp(session.lastUsedTime) : 0).append(")")
				.append(", (readyToClose=").append(session.readyToClose).append(")")
				.append(", (readyToCloseTime=").append(session.readyToCloseTime > 0 ? new Timestamp(session.readyToCloseTime) : 0).append(")");
			
			logMessage(sb.toString());
			sb = new StringBuilder("(");
		}		
	}
	
	private void logMessage(String message)
	{
		JournalLogger.logDebugPlus(9999, 21, message);
	}
	
	/**
	 * Stops early when createSession returns null; an exception from session creation propagates
	 * to the caller.
	 */
	private void createPool() throws IntegrationLiveException
	{
		JournalLogger.logDebugPlus(9999, 21, "Sessionpool> creating or updating session pool for " + poolKey.getUmConnection().getAlias() + " with " + minCount + " sessions.");
		while(sessions.size() < minCount)
		{
			UMSession umSession = createSession(false);
			
			// If we're not allowed to create any more sessions, then break
			if(umSession == null)
				break;
			
			sessions.add(new SessionWrapper(umSession, false));
		}	
		JournalLogger.logDebugPlus(9999, 21, "Sessionpool> created session pool for " + poolKey.getUmConnection().getAlias() + ", and its size is " + sessions.size() + " and minCount is " + minCount);
	}
	
	private UMSession createSession(boolean isAdditional) throws IntegrationLiveException
	{
		// Base sessions may always be created below minCount; additional ones only while that tier
		// is under its cap. A request for an additional session is also allowed while the base
		// tier is short.
		boolean allowedToCreate = (sessions.size() < minCount || (isAdditional && additionalSessions.size() < allowedAdditionalSessions));
		
		if(!allowedToCreate)
			return null;
		
		UMSessionManager sessionMgr = UMSessionManager.instance();
		
		try
		{
			UMSession session;
			// On-prem sessions are created from the connection object; otherwise from its key and
			// the pool's user name.
			if (isOnprem)
			{
				session = sessionMgr.createSession(poolKey.getUmConnection());
			}
			else
			{
				session = sessionMgr.createSession(poolKey.getUmConnection().getKey(), poolKey.getUserName(), true);
			}
			return session;
		}
		catch(IOException e)
		{
			throw new IntegrationLiveException(e);
		}
	}
	
	// Sequentially iterate through minCount (0..minCount-1) and round-robin through the
	// Additional sessions after that (minCount...maxCount-1).
	private int getNextIndex()
	{
		// Example with minCount 3 and maxCount 15: while inUseCount is 3 or less the picks run
		// 0,1,2,0,1,2; once more than 3 are in use, they run up to 14 before wrapping.
		int index = nextIndex.getAndIncrement();
				
		if(inUseCount.get() <= minCount)
		{
			if(index >= minCount)
			{
				// Sets 1 rather than 0 because this call itself returns index 0.
				nextIndex.set(1);
				index = 0;
			}
		}
		else
		{
			if(index >= maxCount)
			{
				nextIndex.set(1);
				index = 0;
			}
		}

		return index;
	}
}
