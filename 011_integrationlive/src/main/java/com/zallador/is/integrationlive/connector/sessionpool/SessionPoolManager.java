package com.zallador.is.integrationlive.connector.sessionpool;

import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.StackTrace;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Responsible for creating and managing the lifecycle of the session pools.
 *
 */
public class SessionPoolManager {

	/** Singleton instance */
	private static SessionPoolManager instance;
	
	/** Session pool sweeper thread that manages the pool sessions.*/
	private static SessionPoolSweeper sessionPoolSweeper;
	
	/** Thread safe map of session pool keys and session pools*/
	private final ConcurrentHashMap<SessionPoolKey, SessionPool> sessionPools = new ConcurrentHashMap<>();
	
	/** Thread safe set of the existing session pool keys.*/
	private final CopyOnWriteArraySet<SessionPoolKey> sessionPoolKeys = new CopyOnWriteArraySet<>();

	/**
	 * Thread-safe singleton accessor. 
	 * 
	 * @return instance
	 */
	public static SessionPoolManager getInstance() {
		
		if(instance == null) {
			synchronized (SessionPoolManager.class) {
				if(instance == null) {
					instance = new SessionPoolManager();
				}
			}
		}
		
		return instance;
	}

	/**
	 * A singleton enforcing private constructor.
	 */
	private SessionPoolManager() {
		super();
	}

	/**
	 * Returns a session from the pool for a given key, if a pool exists. 
	 * If a session pool doesn't exist for the requested key, this method will create it.
	 * 
	 * @param sessionPoolKey
	 * @param isOnprem
	 * @return
	 * @throws IntegrationLiveException
	 */
	public SessionWrapper getSession(SessionPoolKey sessionPoolKey, boolean isOnprem) throws IntegrationLiveException{
		/**
		 * The pool can get closed and removed if the connection goes down.
		 * So see if the pool is closed or always create an empty pool if it doesn't exist for the key.
		 */
		SessionPool sessionPool = sessionPools.get(sessionPoolKey);
		// A pool flagged closed is treated like a missing one. doCreateSessionPool checks the map
		// again under the lock, so callers racing on a missing key all get the same pool.
		if(sessionPool == null || sessionPool.isClosed) {
			sessionPool = doCreateSessionPool(sessionPoolKey, isOnprem);
		}
		return sessionPool.getSession();
	}	
	
	/**
	 * Releases the session wrapper directly to the pool if the session wrapper is pooled. 
	 * Otherwise, the session is closed.
	 * 
	 * @param sessionPoolKey
	 * @param sessionWrapper
	 * @throws IntegrationLiveException
	 */
	public void releaseSession(SessionPoolKey sessionPoolKey, SessionWrapper sessionWrapper) throws IntegrationLiveException {
		if (sessionWrapper == null) {
			return;
		}
		// A pooled wrapper goes back only to the pool now registered for the key. With a null key,
		// or after cleanup removed the pool, the session is closed.
		if(sessionWrapper.isPooled() && sessionPoolKey != null){
			SessionPool sessionPool;
			if((sessionPool = sessionPools.get(sessionPoolKey)) != null) {
				sessionPool.releaseSession(sessionWrapper);
			} else {
				sessionWrapper.close();
			}
		} else {
			sessionWrapper.close();
		}
	}
	
	/**
	 * Creates a session pool for the specified key, replacing any existing one.
	 *
	 * @param sessionPoolKey	The SessionPool key of this sessions
	 * @param isOnprem			whether the pool is for on-prem
	 * @throws  IntegrationLiveException if the underlying session resources or the pool cannot be created.
	 */
	public synchronized void createSessionPool(SessionPoolKey sessionPoolKey, boolean isOnprem) throws IntegrationLiveException {
		// Cleanup existing session pool.
		cleanup(sessionPoolKey);
		// Create a new one.
		doCreateSessionPool(sessionPoolKey, isOnprem);
	}
	
	/**
	 * Cleanup associated session pool and sessions.
	 *
	 * @param sessionPoolKey	The SessionPool key of this sessions
	 */
	public synchronized void cleanup(SessionPoolKey sessionPoolKey ) {
		// Cleanup existing session pool.
		SessionPool sessionPool = sessionPools.remove(sessionPoolKey);	
		if(sessionPool != null ) {
			// The pool leaves the map before its sessions are cleaned up, so concurrent getSession
			// calls build a fresh pool rather than reuse this one.
			JournalLogger.logDebugPlus(5, 9999, 21, "SessionPoolMgr> cleaning up sessions for account: " + sessionPoolKey.getUmConnection().getAlias());
			sessionPool.cleanup();
		}

	}

	/**
	 * Get the key from the pool, create it if it doesn't exist
	 * @param umConnection
	 * @param realmURLs
	 * @param userName
	 * @return
	 */
	public synchronized SessionPoolKey getSessionPoolKey(UMConnection umConnection, String realmURLs, String userName) {
		// Keys match on connection, realm URLs and user name, with null matching null. Returning
		// the stored instance keeps one key object per identity for the pool map.
		for (SessionPoolKey sessionPoolKey : sessionPoolKeys) {
			if (sessionPoolKey.getUmConnection().equals(umConnection) && Objects.equals(sessionPoolKey.getRealmUrl(), realmURLs) && Objects.equals(sessionPoolKey.getUserName(), userName)) {
				return sessionPoolKey;
			}
		}
		SessionPoolKey poolKey = new SessionPoolKey(umConnection, realmURLs, userName);
		// Keys are never removed from this set, so a pool rebuilt after cleanup keeps using the
		// same key object.
		sessionPoolKeys.add(poolKey);
		return poolKey;
	}


	public SessionPool getSessionPool (SessionPoolKey sessionPoolKey) {
		return sessionPools.get(sessionPoolKey);
	}

	/**
	 * Returns the session pool for the key, creating and registering it if none exists or it is closed.
	 * 
	 * @param sessionPoolKey	The SessionPool key of this sessions
	 * @param isOnprem			whether the pool is for on-prem
	 * @return SessionPool
	 * @throws  IntegrationLiveException if the underlying session resources or the pool cannot be created.
	 */
	private synchronized SessionPool doCreateSessionPool(SessionPoolKey sessionPoolKey, boolean isOnprem) throws IntegrationLiveException {
		// This method is synchronized on the instance, so this second lookup stops two callers
		// from creating and registering two pools for one key.
		SessionPool sessionPool = sessionPools.get(sessionPoolKey);
		if(sessionPool == null || sessionPool.isClosed) {
			JournalLogger.logDebugPlus(5, 9999, 21, "SessionPoolMgr> creating session pool for account: " + sessionPoolKey.getUmConnection().getAlias());
			sessionPool = SessionPool.create(sessionPoolKey,isOnprem);
			sessionPools.put(sessionPoolKey, sessionPool);
			// The sweeper starts only after the pool is in the map, so its first pass sees at
			// least one pool.
			checkAndStartSessionPoolSweeper(isOnprem);
		}
		return sessionPool;
	}

	/**
	* Logs all session pools. 
	*/
	public static void printPools() {
		SessionPoolManager spm = SessionPoolManager.getInstance();
		if( spm.sessionPools.isEmpty() ) {
			JournalLogger.logDebugPlus(5, 9999, 21, "Aborting the printing of pools because there are no session pools; nothing to do!.");
			return;
		}
		JournalLogger.logDebugPlus(5, 9999, 21, "--------------------------------------------");
		JournalLogger.logDebugPlus(5, 9999, 21, String.format("Printing session pools. There are are %s pool(s).", spm.sessionPools.size()));
		for (SessionPool pool : spm.sessionPools.values()) {
			pool.printPool();
		}
		JournalLogger.logDebugPlus(5, 9999, 21, "--------------------------------------------");
	}
	
	/**
	 * Sweeping thread that runs at a regular interval and sweeps each session pool.
	 *
	 */
	public class SessionPoolSweeper extends Thread {
		
		boolean isOnPrem;


		public SessionPoolSweeper(boolean isOnPrem) {
			this.isOnPrem = isOnPrem;
		}

		public void run() {

			// This name replaces the generic one set at start and records which mode the thread
			// serves.
			Thread.currentThread().setName("Session pool sweeper thread for " + ( isOnPrem ? "on-prem" : "cloud" ));
			int noopCount = 0;
			int sleepTimeSecs;
			while (true) {

				// The interval property depends on whether this sweeper is on-prem or cloud.
				if (isOnPrem) {
					// The interval is read again on every cycle, so a changed property applies
					// from the next sleep. The default is 60 seconds.
					sleepTimeSecs = Config.getIntProperty(60, "watt.wmcloud.sessionPool.sweeperInterval");
				} else {
					sleepTimeSecs = Config.getIntProperty(60, "watt.wmcloudServer.sessionPool.sweeperInterval");
				}
				try {
					// Casting before multiplying keeps large intervals out of int range, e.g. 60
					// becomes 60000 ms.
					Thread.sleep((long) sleepTimeSecs * 1000); // sleep for some time
				} catch (InterruptedException e) {
					JournalLogger.log(ILiveMsgBundle.SESSION_POOL_SWEEPER_THREAD_INTERRUPTED, 21, 5);
					// The interrupt flag is restored and the loop ends, so an interrupt stops this
					// sweeper for good.
					Thread.currentThread().interrupt();
					break;
					
				}catch(Exception e){
					// Any other failure is only logged, and the sweep still runs for this cycle.
					JournalLogger.logInfo(9998, 21, StackTrace.getStackTrace(e));
				}

				if (!sessionPools.isEmpty()) {

					if(JournalLogger.isLogEnabled(21, 9)) {
						JournalLogger.logDebugPlus(5, 9999, 21, String.format("%s Session pool sweeper thread resumes; there are %s pool(s).", (isOnPrem ? "On-Prem" : "Cloud" ) , sessionPools.size()));
						printPools();
					}
					for (SessionPool sessionPool : sessionPools.values()) {
						// Each pool receives the interval in seconds, not milliseconds.
						sessionPool.sweepPool(sleepTimeSecs);
					}

				} else {
					JournalLogger.logDebugPlus(5, 9999, 21, "Session pool sweeper thread skipping execution because there are no session pools; nothing to do!");
					// The count is checked before it is incremented and never reset, so the thread
					// exits on its fifth empty cycle over its whole life. With the default
					// interval that is about five minutes of empty cycles.
					if(noopCount++ > 3) {
						// kill sweeper if running with no pools.
						break;
					}
				}
			}
			JournalLogger.logDebugPlus(5, 9999, 21, String.format("%s Session pool sweeper thread stopped; there are %s pool(s).",(isOnPrem ? "On-Prem" : "Cloud" ), sessionPools.size()));
		}
	}

	private synchronized void checkAndStartSessionPoolSweeper(boolean isOnPrem) {
		// If it's already running do nothing
		if (sessionPoolSweeper != null && sessionPoolSweeper.isAlive()) {
			return;
		}
		// Otherwise create a new sweeperThread
		sessionPoolSweeper = new SessionPoolSweeper(isOnPrem);
		// As a daemon, the sweeper does not keep the JVM alive at shutdown.
		sessionPoolSweeper.setDaemon(true);
		sessionPoolSweeper.setName("Session pool sweeper thread");
		sessionPoolSweeper.start();
	}
}
