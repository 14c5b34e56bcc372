/*
 * Process-wide registry of live websocket sessions, with separate concurrent maps for server and
 * client sessions keyed by session id. Callers store and remove sessions by id. getSession and
 * removeSession look in the client map first and fall back to the server map. Server sessions can
 * also be filtered by their local port, returned either as a map or as an array.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("javadoc")
public class WmWebSocketRuntime {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static WmWebSocketRuntime instance = new WmWebSocketRuntime();
    private Map<String,WmWebSocketSession> serverSessions;
    private Map<String,WmWebSocketSession> clientSessions;
    
    private WmWebSocketRuntime() {
        serverSessions = new ConcurrentHashMap<>();
        clientSessions = new ConcurrentHashMap<>();
    }

    public static WmWebSocketRuntime getInstance(){
        return instance;
    }

    public WmWebSocketSession getServerSession(String sessionId) {
        return serverSessions.get(sessionId);
    }

    /**
     * The counter is reset for each entry, so every value in the result is 1. For example, with
     * three sessions of which two are local to port 8080, the result has two entries. The port is
     * unboxed for the comparison, so it must not be null.
     */
    public Map<WmWebSocketSession,Integer> getServerSessionsByPort(Integer port) {
        Map<WmWebSocketSession,Integer> sessionsByPort = new ConcurrentHashMap<>();
        for(Map.Entry<String,WmWebSocketSession> entry : serverSessions.entrySet()) {
        	int sessionsFilteredByPort=0;
            WmWebSocketSession session = entry.getValue();
            if(null != session && session.getLocalAddress().getPort() == port)
            {
            	sessionsFilteredByPort++;
            }
            if(sessionsFilteredByPort > 0)
            {
            	sessionsByPort.put(session, sessionsFilteredByPort);
            }
        }
        return sessionsByPort;
    }

    public WmWebSocketSession[] groupServerSessionsByPort(Integer port) {
        Map<WmWebSocketSession,Integer> serverSessionsByPort = getServerSessionsByPort(port);
        if(null != serverSessionsByPort) {
	        WmWebSocketSession[] sessions = new WmWebSocketSession[serverSessionsByPort.size()];
	        int i=0;
	        // The array order follows the map's iteration order, not the order in which sessions
	        // were registered.
	        for(Map.Entry<WmWebSocketSession,Integer> entry : serverSessionsByPort.entrySet())
	        	sessions[i++]=entry.getKey();
	        return sessions;
        }
        return null;
    }
    
    public void putServerSession(String sessionId, WmWebSocketSession session){
        serverSessions.put(sessionId, session);
    }

    public void removeServerSession(String sessionId){
        serverSessions.remove(sessionId);
    }

    public WmWebSocketSession getClientSession(String sessionId) {
        return clientSessions.get(sessionId);
    }

    public void putClientSession(String sessionId, WmWebSocketSession session){
        clientSessions.put(sessionId, session);
    }

    public void removeClientSession(String sessionId){
        if(clientSessions.containsKey(sessionId))
            clientSessions.remove(sessionId); 
    }

    /**
     * If the same id is registered in both maps, the client session is returned.
     */
    public WmWebSocketSession getSession(String sessionId){
        if(clientSessions.containsKey(sessionId))
        	return getClientSession(sessionId);
        else 
        	if(serverSessions.containsKey(sessionId))
        		return getServerSession(sessionId);
        	else
        		return null;
    }
    
    /**
     * Only one map is touched: a client entry is removed if present, otherwise the server entry is
     * removed.
     */
    public void removeSession(String sessionId){
        if(clientSessions.containsKey(sessionId))
        	clientSessions.remove(sessionId);
        else 
        	if(serverSessions.containsKey(sessionId))
        		serverSessions.remove(sessionId);
    }
}
