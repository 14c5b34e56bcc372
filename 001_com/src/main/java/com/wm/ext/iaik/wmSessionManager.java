/*
 * Caches SSL sessions per remote peer so the SSL library's SessionManager hooks can find them
 * again, and sweeps expired ones in the background. Loading the class runs init, which installs a
 * new instance as the library default. Each instance's constructor builds a ConcurrentHashMap
 * keyed by the peer id's string form and starts a daemon sweeper thread. cacheSession and
 * getSession first check two Config properties chosen by socket mode, then add to or read from the
 * peer's wmSSLSessionList. Meanwhile the sweeper periodically drops expired sessions and empty
 * lists, so the map is shared between handshake threads and the sweeper.
 */
package com.wm.ext.iaik;

import com.wm.util.Config;
import com.wm.util.Strings;

import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;
import iaik.security.ssl.SessionManager;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class wmSessionManager extends SessionManager{
	/**
	 * System property giving the sweeper's wait between passes in milliseconds; it is read once
	 * per instance in initProperties.
	 */
	final static String CLIENT_CACHE_SWEEPER_INTERVAL= "watt.security.ssl.cachedClientSessions.sweeperInterval";
	final static String SSL_SESSION_EXPIRY_DURATION = "watt.security.ssl.cachedSessionExpiry";
	// maps the remote client ID to a list of sessions for that client
    Map<String,wmSSLSessionList> _localCachedSession;
    LocalCacheSessionExpiryMgr   _localSessionExpiryMgr;
    /**
     * The default sweep interval is 10 * 60 * 1000 = 600000 ms, ten minutes. Object.wait treats 0
     * as waiting until notified and throws IllegalArgumentException on a negative value, so a
     * configured value needs to be positive.
     */
    private long _interval = (10 * 60 *1000); // value in milliseconds
    /**
     * Static, so it is shared by all instances; the default is 20 * 60 = 1200 seconds.
     */
    private static long _sessionExpiryTime = (20 * 60); // value in seconds. By default, expire
														// all sessions after 20 mins
    static boolean DEBUG;
    
    static {
    	init();
    }
    
    public static final void init(){
        // Each call to init installs a fresh instance and so starts another sweeper thread.
        SessionManager.setDefault(new wmSessionManager());    	
    	DEBUG = Boolean.getBoolean("watt.security.ssl.wmSessionManager.debug");

    	String sessionExpiryTimeprop = System.getProperty (SSL_SESSION_EXPIRY_DURATION);
    	// A non-numeric value makes Long.parseLong throw NumberFormatException; from the static
    	// initializer that surfaces as an ExceptionInInitializerError when the class loads.
    	if (!Strings.isEmpty(sessionExpiryTimeprop))
    		_sessionExpiryTime = Long.parseLong(sessionExpiryTimeprop);
    }
    
    public  wmSessionManager() {
    	initProperties();
    }
            
    protected void initProperties() {
        _localCachedSession = new ConcurrentHashMap<String,wmSSLSessionList>();
        String LocalCacheSessionExpiryMgrWaitTime = System.getProperty(CLIENT_CACHE_SWEEPER_INTERVAL); 
        if (LocalCacheSessionExpiryMgrWaitTime != null && LocalCacheSessionExpiryMgrWaitTime.trim().length() != 0) {
            // Blank or missing values keep the 600000 ms default; a non-numeric value throws
            // NumberFormatException out of the constructor.
            _interval = (new Long(LocalCacheSessionExpiryMgrWaitTime)).longValue();
        }       	
        // Runs last so the map exists before the sweeper's first pass touches it.
        initLocalCacheSessionExpiryMgr();
    }

    /**
     * Get the time in seconds that a session should expire from cache.
     * 
     * @return session expiry time in seconds.
     */
    public static long getSessionExpiryTime() {	   
       return _sessionExpiryTime;
    }
    
    /**
     * Cache session in local cache. If server has been configured to use in
     * memory sessions cache, then also cache the session in in-memory cache.
     * We cache based on unique Peer Id.
     */
    public void cacheSession(SSLTransport socket, Session session)
    {        
        if (socket == null)
            return;        
        //are cached sessions resumed

        boolean resumeSession = Config.getBooleanProperty(false, "watt.security.ssl.resumeClientSessions");
        // "watt.security.ssl.cacheClientSessions" is checked separately
        // from "watt.security.ssl.resumeClientSessions".
        boolean cacheClientSession = Config.getBooleanProperty(false, "watt.security.ssl.cacheClientSessions");

        // Client sockets are gated by resumeClientSessions and server sockets by
        // cacheClientSessions, both defaulting to false. For example, a server socket with only
        // resumeClientSessions=true returns below without caching anything.
        if (socket.getUseClientMode()) // the SSL socket is a client
          {
            // hook in for client sessions
            if (!resumeSession) 
            {
              if (DEBUG) debug("cacheSession-> resume client session is not enabled");
              return;
            }
          }
        else // the SSL socket is a server
          {
            // hook in for server sessions
            if (!cacheClientSession) 
            {
              if (DEBUG) debug("cacheSession-> sessions caching is not enabled");
              return;
            }
          }
        
        // A session whose socket has no peer id cannot be keyed and is silently not cached.
        Object remotePeerId = socket.getRemotePeerId();
        if(remotePeerId == null)
            return;

        String key = remotePeerId.toString();
        if(DEBUG)
            debug("cacheSession->caching session : " + session.getID() + ", Key:" + key);
        wmSSLSessionList sessionList = _localCachedSession.get(key);
        // The get-then-putIfAbsent sequence lets two threads race on a new peer without losing a
        // list: the loser adopts the winner's list instead of overwriting it.
        if(sessionList == null) {
            sessionList = new wmSSLSessionList();
            wmSSLSessionList existing = _localCachedSession.putIfAbsent(key, sessionList);
            if(existing != null)
                sessionList = existing;
        }
        wmSSLSessionWrapper sessionwrapper = new wmSSLSessionWrapper(session);
        sessionList.addSession(socket.getUseClientMode(), sessionwrapper);
        // Storing the list again puts the key back if the sweeper removed it as empty between the
        // lookup above and this point.
        _localCachedSession.put(key, sessionList);
    }
        
    public Session getSession(SSLTransport socket, Object sessionID)
    {
    	// Built unconditionally, so the peer id is read even when DEBUG is off.
    	String debugMsg = "Remote client:" + socket.getRemotePeerId() + ", Timestamp:" + new Date(System.currentTimeMillis()); 
		try {
			// Reflectively calls a declared one-String-argument method named a on the concrete
			// socket class with the message above. getDeclaredMethod searches only that class, and
			// any failure is printed while the lookup continues.
			Method method = socket.getClass().getDeclaredMethod("a", new Class[] {String.class}); 
			method.setAccessible(true);
			method.invoke(socket, new Object[] {debugMsg});			
		}catch(Exception e){
			e.printStackTrace();
		}
        Session s = _getSession(socket, sessionID);
        if(DEBUG)
            debug("getSession->returning session : " + (s == null ? "<null>" : s.getID()));
        return s;
    }
    
    /**
     * Applies the same mode and property gating as cacheSession, so a session is only returned
     * under the settings that allowed it to be cached; null means nothing was found.
     */
    private Session _getSession(SSLTransport socket, Object sessionID) 
    {
        if (socket == null)
            return null;        
        //are cached sessions resumed

        boolean resumeSession = Config.getBooleanProperty(false, "watt.security.ssl.resumeClientSessions");

        // "watt.security.ssl.cacheClientSessions" is checked separately
        // from "watt.security.ssl.resumeClientSessions".
        boolean cacheClientSession = Config.getBooleanProperty(false, "watt.security.ssl.cacheClientSessions");
        

        if (socket.getUseClientMode()) {
          // hook in for client sessions
          if (!resumeSession) {
            if(DEBUG)
                debug("getSession -> resume client session is not enabled");
            return null;
          }
        } else {
          // hook in for server sessions
          
          // Look for caching session, not resuming session.
          if (!cacheClientSession) {
            if(DEBUG)
                debug("getSession -> sessions caching is not enabled");
            return null;
          }
        }
        Object remotePeerId = socket.getRemotePeerId();
        if(remotePeerId == null)
            return null;
        
        String key = remotePeerId.toString();
        if(DEBUG)
            debug("getSession->retrieving session : " + key);
        wmSSLSessionList sessions = _localCachedSession.get(key);
        // The per-peer list does the lookup by sessionID; the peer key only narrows the search.
        if (sessions != null)
            return sessions.getSession(sessionID);
        
        return null;
    }

    private void initLocalCacheSessionExpiryMgr() {                
        _localSessionExpiryMgr = new LocalCacheSessionExpiryMgr();      
        // Daemon status keeps this thread from preventing JVM shutdown.
        _localSessionExpiryMgr.setDaemon(true);
        _localSessionExpiryMgr.start();        	
    }

    static final void debug(String msg){
        StringBuilder sb = new StringBuilder();
        sb.append(new Timestamp(System.currentTimeMillis()).toString());
        sb.append(" : ");
        sb.append("wmSessionManager> ");
        sb.append(msg);
        System.out.println(sb.toString());
    }
    
    public void invalidateSessions(){
    	
    	try{
	    	// Invalidates every cached list, then empties the map; any exception ends the pass
	    	// silently and can leave later lists untouched and the map uncleared.
	    	Iterator<String> iterator = _localCachedSession.keySet().iterator();
	    	while(iterator.hasNext()){
	    		String key = iterator.next();
	    		
	    		wmSSLSessionList list = _localCachedSession.get(key);
	    		if(list != null){
	    			list.invalidateSessions();
	    		}	    		
	    	}	    	
	    	_localCachedSession.clear();	    	
    	}catch(Exception e){    		
    	}
    }

    private void  removeExpiredSessionsFromLocalCache() {	
    	// Read again on each sweep, so the debug system property takes effect without a restart.
    	DEBUG = Boolean.getBoolean("watt.security.ssl.wmSessionManager.debug");
        if(DEBUG) debug("Sweeper removing expired sessions");
    	try{
	    	Iterator<String> iterator = _localCachedSession.keySet().iterator();
	    	while(iterator.hasNext()){
	    		String key = iterator.next();
	    		
	    		wmSSLSessionList list = _localCachedSession.get(key);
	    		if(list != null){
	    			list.removeExpiredSessions();
	    			// ConcurrentHashMap iterators support remove and do not throw
	    			// ConcurrentModificationException. A peer is therefore dropped once its last
	    			// session expires, while other threads keep using the map.
	    			if(list.size() == 0)
	    				iterator.remove();
	    		}
	    		
	    	}    		
    	}catch(Exception e){    		
    	}    	    	
    }
    
    class LocalCacheSessionExpiryMgr extends Thread
	{      
        public LocalCacheSessionExpiryMgr()
        {
            super();
        }

        public void run()
        {                          
            // An interrupt during the wait is the only way out of this loop.
            while (true) {
                try {
                    // Waiting on the thread object requires holding its monitor; nothing in this
                    // class notifies it, so each pass runs after the full interval.
                    synchronized (this) {
                        this.wait(_interval);
                    }                    
                }
                catch(InterruptedException e)
                {
                    break;
                }
                // Catching Throwable rather than Exception keeps even errors thrown by a sweep
                // from ending the thread.
                try {
                	removeExpiredSessionsFromLocalCache();
                }
                catch(Throwable t){
                	/* log the throwables and continue */
                	t.printStackTrace();
                    if(DEBUG)
                        debug("LocalCacheSessionExpiryMgr> encountered exception : " + t.getMessage() + "; logged the exception but continuing to execute.");
                }
            }
        }
	}
	
	// used to return the total number of all the sessions cached.
    public int sessionCount(){
        // Sums list sizes over a weakly consistent view of the map, so the total can miss changes
        // made during the count.
        int i = 0;
        Iterator<String> iterator = _localCachedSession.keySet().iterator();
        while(iterator.hasNext()){           
            String key = iterator.next();
            wmSSLSessionList list = _localCachedSession.get(key);
            if (list != null){
                i += list.size();
            }
        }
        return i;
    }	

    // used for debugging
    public String toString(){
        StringBuffer b = new StringBuffer();
        Set<String> keySet = _localCachedSession.keySet();
        // A ConcurrentHashMap keySet is never null, so the empty check alone decides the fixed
        // message.
        if(keySet == null || keySet.size() == 0){
            return "No sessions in cache.";
        }
        else{
            b.append("Sessions in Cache: \n");
        }

        Iterator<String> iterator = keySet.iterator();
        while(iterator.hasNext()){           
            String key = iterator.next();
            b.append(key).append("-->");
            wmSSLSessionList list = _localCachedSession.get(key);
            if (list != null){
                b.append(list.toString());
                b.append("\n");
            }
        }
        return b.toString();		
    }

     
}
