/*
 * Keeps the UM connection records in memory, keyed by UMConnectionKey, and mirrors them to an XML
 * registry file under the server's conf directory. The shared manager loads the file once when it
 * is built. Each insert, update, upload-time change or delete first edits the synchronized map and
 * then calls save, which rewrites the whole file from a sorted copy. Connections flagged as tenant
 * connections are also watched by a daemon thread. It wakes every minute, deletes those idle
 * longer than a configurable limit, and stops itself once none are left.
 */
package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.ITransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.RESTServicesHandler;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.TransferEvent;
import com.zallador.is.integrationlive.metadata.Application;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.IDataRegistry;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UMConnectionManager {
	
	/**
	 * Sleep between sweeps of the remover thread: 60,000 ms, one minute.
	 */
	private final static long DEFAULT_UNUSED_CONNS_REMOVER_INTERVAL = 60 * 1000;
	/**
	 * Default idle limit for tenant connections: 3,600,000 ms, one hour. The system property read
	 * in the remover overrides it.
	 */
	private final static long DEFAULT_UNUSED_CONNS_MAX_IDLE_TME = 60 * 60 * 1000;

	/**
	 * Insertion-ordered, so records keep the order read from the file. Single calls on the
	 * synchronized wrapper are atomic, but any iteration must hold the map's own lock, as the
	 * methods below do.
	 */
	private Map<UMConnectionKey, UMConnection> umConnections = Collections.synchronizedMap(new LinkedHashMap<UMConnectionKey, UMConnection>());
	/**
	 * Backs the file: holds the connection array under "IntegrationLiveConnections" and a
	 * "lastSavedTime" stamp, and writes both on save.
	 */
	private IDataRegistry umConnectionsRegistry = null;
	private File connectionsFile = null;
	
	private static UMConnectionManager instance;
	/**
	 * Static, so one remover serves the process, and it reaches the manager through instance() on
	 * every sweep.
	 */
	private static UnusedConnectionsRemover unusedConnectionsRemover;

	/**
	 * Lazily creates the shared manager on first call; synchronized so concurrent first callers
	 * get the same object and the file is loaded once.
	 */
	public synchronized static UMConnectionManager instance() {
		if (instance == null) {
			instance = new UMConnectionManager();
		}
		return instance;
	}

	/**
	 * Drops the shared manager so the next instance() call builds a new one that re-reads the
	 * file; a running remover picks up that new manager on its next sweep.
	 */
	static synchronized void reset() {
		instance = null;
	}


	/**
	 * Reads from the connections file in the integrationlive folder of the server's conf
	 * directory.
	 */
	public UMConnectionManager() {
		this(new File(new File(Server.getConfDir(), "integrationlive"), UMConnectorConstants.UM_CONNECTIONS_FILE));
	}

	private UMConnectionManager(File connectionsFile) {
		this.connectionsFile = connectionsFile;
		this.umConnectionsRegistry = new IDataRegistry(connectionsFile, new IDataXMLCoder());
		init();
	}
	
	private void init() {
		loadIntegrationLiveConnections();
	}
	
	@SuppressWarnings("unchecked")
	private void loadIntegrationLiveConnections() {
		// With no stored array, e.g. on a first start with no file, this is null and the map stays
		// empty.
		IData[] connections = (IData[]) umConnectionsRegistry.get("IntegrationLiveConnections");
		UMConnection umConnection = null;
		boolean foundIliveConn = false;		
		
		if(connections!=null) {
			for (IData connection : connections) {
				umConnection = new UMConnection(connection);
				// A session count is initialised for each loaded record under its key string; save
				// never writes the count to the file.
				UMSessionManager.instance().initSessionCount(umConnection.getKey().toString());
				
				if (umConnection.isIliveTenantConnection())
					foundIliveConn = true;								
				
				umConnections.put(umConnection.getKey(), umConnection);
			}
		}
		// The remover is started here only if at least one tenant connection was loaded; otherwise
		// it starts when such a connection is created through checkAndStartUnusedRemover.
		if (foundIliveConn)
			checkAndStartUnusedRemover();		
	}
		
	/**
	 * Returns the stored records sorted by aliasName. Each record's entries are copied into a
	 * fresh IData, so keys added to or removed from the result do not reach the stored records.
	 */
	public IData[] listIntegrationLiveConnections() {
		synchronized (umConnections) {
		IData[] iDataConnections = new IData[umConnections.size()];

		Set<UMConnectionKey> keySet = umConnections.keySet();
		int i = 0;
		for (Iterator<UMConnectionKey> iterator = keySet.iterator(); iterator.hasNext();) {
			UMConnectionKey key = iterator.next();
			UMConnection valObj = umConnections.get(key);
			
			iDataConnections[i] = IDataFactory.create();
			IDataUtil.copy(valObj.getIData(), iDataConnections[i]);
			i++;
		}
		
		return IDataUtil.sortIDataArrayByKey(iDataConnections, "aliasName", 0, false);
		}
	}
	
	/**
	 * Returns the live map, not a copy: changes made through it bypass save, and iteration must
	 * synchronize on the map.
	 */
	public Map<UMConnectionKey, UMConnection> getIntegrationLiveConnections() {
		return umConnections;
	}
	
	/**
	 * Rewrites the whole file from the current map, and each mutating method calls it after
	 * changing the map. If the registry write fails, its recorded error is wrapped and thrown,
	 * with the in-memory change already made.
	 */
	private void save() throws IntegrationLiveException {
		JournalLogger.logDebugPlus(9999, 21, String.format("Loading tenant aliases from %s file.  File exists? %s", connectionsFile.getAbsolutePath(), connectionsFile.exists()));
		
		IData[] connections = listIntegrationLiveConnections();
		
		for(IData connection : connections) {
			IDataMap connMap = new IDataMap(connection);
			// Session counts are runtime-only; removing them from the copied IData keeps them out
			// of the file without touching the live records.
			connMap.remove(UMConnectorConstants.UM_SESSION_COUNT);
		}
		
		umConnectionsRegistry.put("IntegrationLiveConnections", connections);
		umConnectionsRegistry.put("lastSavedTime", System.currentTimeMillis());
		
		if (!umConnectionsRegistry.writeToFile()) {
			Exception ex = umConnectionsRegistry.getError();
			IntegrationLiveException iLiveException = new IntegrationLiveException(ex);
			throw iLiveException;			
		}
	}

	public UMConnection getConnection(UMConnectionKey connectionKey) {
		return umConnections.get(connectionKey);
	}

	/**
	 * Linear scan that matches the tenant alias exactly; a null alias yields an empty set. The
	 * returned set holds the live connection objects.
	 */
	public Set<UMConnection> getConnections(String tenantAlias) {
		Set<UMConnection> tenantConns = new HashSet<UMConnection>();
		
		if(tenantAlias!=null) {
			if(umConnections!=null) {
				synchronized (umConnections) {
				Collection<UMConnection> values = umConnections.values();			
				for (UMConnection conn : values) {
					if(conn.getTenantAlias().equals(tenantAlias))
						tenantConns.add(conn);
				}
				}
			}
		}
		
		return tenantConns;
	}	
	
	/**
	 * Stamps the save time, stores under the connection's key (replacing any record with an equal
	 * key) and persists.
	 */
	public void insertConnection(UMConnection connection) throws IntegrationLiveException {
		connection.setLastSavedTime(Calendar.getInstance().getTimeInMillis());
		umConnections.put(connection.getKey(), connection);

		save();				
	}
	
	public void updateConnection(UMConnectionKey originalKey, UMConnection connection) throws IntegrationLiveException {
		updateConnection(originalKey, connection, true);
	}

		
	/**
	 * When updateLastSavedTime is false, the connection keeps the save time it already carries. If
	 * a record existed under originalKey, its upload time is copied over, so an edit does not lose
	 * when the record was last uploaded.
	 */
	public void updateConnection(UMConnectionKey originalKey, UMConnection connection, boolean updateLastSavedTime) throws IntegrationLiveException {
		UMConnection oldConn = umConnections.remove(originalKey); // Remove first because the key might be different
		JournalLogger.logDebugPlus(9999, 21, String.format("%s connection. key(%s)", oldConn==null?"Inserting":"Replacing", connection.getKey()));

		if(updateLastSavedTime)
			connection.setLastSavedTime(Calendar.getInstance().getTimeInMillis());
		
		if(oldConn != null)
			connection.setLastUploadedTime(oldConn.getLastUploadedTime());
		umConnections.put(connection.getKey(), connection);

		save();	
	}
	
	/**
	 * Sends the connection to the remote service for its tenant and reports the outcome as one
	 * transfer event carrying the reply's message. The event is GREEN when the reply's status is
	 * "Success" and RED otherwise. The local map and file are not changed here.
	 */
	public ITransferInfo uploadConnection(UMConnection connection) throws IntegrationLiveException {
		String tenantAlias = connection.getTenantAlias();		
		
		ILiveTransferInfo transferInfo = ILiveTransferInfo.createUploadInfo("Accounts", Arrays.asList(tenantAlias));
		
		IData output = RESTServicesHandler.createConnection(connection.getIData(), tenantAlias);
		
		IDataMap dataMap = new IDataMap(output);
		String message = dataMap.getAsString("message");
		String status = dataMap.getAsString("status");
		
		if(UMConnectorConstants.SUCCESS.equals(status))
			transferInfo.addTransferEvent(new TransferEvent(tenantAlias,  Status.GREEN, message));
		else
			transferInfo.addTransferEvent(new TransferEvent(tenantAlias,  Status.RED, message));
		
		return transferInfo;
	}
	
	/**
	 * Every key must already be stored, since getConnection returns null for an unknown key. The
	 * file is written once, after all records are stamped.
	 */
	public void updateConnectionsUploadedTime(Set<UMConnectionKey> connectionNamesList, long lastUploadedTime) throws IntegrationLiveException {
		for(UMConnectionKey connectionKey : connectionNamesList) {
			UMConnection connection = getConnection(connectionKey);
			connection.setLastUploadedTime(lastUploadedTime);
			umConnections.put(connectionKey, connection);			
		}		
		save();
	}
	
	/**
	 * Refuses to delete while any application still lists the key, throwing message 21.7037 with
	 * the comma-joined application aliases. Any other failure is wrapped in
	 * IntegrationLiveException. Deleting an absent key changes nothing and skips the save.
	 */
	public void deleteConnection(UMConnectionKey connectionKey) throws IntegrationLiveException {
		try {
			Set<Application> apps = getApplications(connectionKey);
			Set<String> appAliases = new HashSet<String>();
			
			if(apps.size() > 0) {
				for (Application app : apps) {
					appAliases.add(app.getAlias());
				}
							
				String message = IntegrationLiveUtils.getMessage("21.7037", new Object[] {connectionKey.getAliasName(), appAliases.stream().collect(Collectors.joining(","))});
				JournalLogger.logDebugPlus(9999, 21, message);
				throw new IntegrationLiveException(message);
			}
				
			UMConnection deletedConnection = umConnections.remove(connectionKey);
			if(deletedConnection!=null)
				save();
		}catch(Exception e) {			
			if(e instanceof IntegrationLiveException)
				throw (IntegrationLiveException) e;
			throw new IntegrationLiveException(e);
		}
	}

	/**
	 * Scans every application from ApplicationManager and keeps those whose connection list
	 * contains the key; a null key or no applications gives an empty set.
	 */
	public Set<Application> getApplications(UMConnectionKey connectionKey) {
		Set<Application> loadedApps = new HashSet<Application>(); 
		Collection<Application> apps = ApplicationManager.getAllApplications();

		if ((connectionKey != null) && (apps != null)) {
			Iterator<Application> appIt = apps.iterator();

			while(appIt.hasNext()) {
				Application app = appIt.next();

				if (app.getConnections().contains(connectionKey)) {
					loadedApps.add(app);
				}
			}			
		}
	
		return loadedApps;
	}

	public boolean isConnectionExists(UMConnectionKey connectionKey) {
		return umConnections.containsKey(connectionKey);
	}

	/**
	 * Returns true while the remover still has work: some tenant connection is within the idle
	 * limit, or one could not be deleted. With the default limit, lastUsed 70 minutes ago gives
	 * 4,200,000 ms > 3,600,000, so that record is removed; lastUsed 10 minutes ago keeps it and
	 * returns true.
	 */
	private boolean removeUnusedConnections(long idleTimeAllowed) {
		
        umConnections.entrySet();
        Set<UMConnectionKey> umConnectionKeys = umConnections.keySet();
        
        boolean tenantConnsFound = false;
        Map<UMConnectionKey, Long> connectionsToBeRemoved = new HashMap<UMConnectionKey, Long>(); 
                        
		// Candidates are collected under the map lock and deleted afterwards, because
		// deleteConnection changes the map and would break this iteration.
		synchronized (umConnections) {
		for(UMConnectionKey key : umConnectionKeys) {
			if (umConnections.get(key).isIliveTenantConnection()) {
				UMConnection conn = umConnections.get(key);
				if (System.currentTimeMillis() - conn.getLastUsed() > idleTimeAllowed) {
					connectionsToBeRemoved.put(key, conn.getLastUsed());
				} else {
					tenantConnsFound = true;
				}				
			}
		}
		
		}
		if (connectionsToBeRemoved.size() > 0) {
			for (UMConnectionKey key : connectionsToBeRemoved.keySet()) {
				try {
					// Goes through deleteConnection, so a connection still used by an application
					// is refused and kept.
					deleteConnection(key);
					JournalLogger.logDebugPlus(1, 8899, 21, 
							String.format("iLive unused UM connections remover removed an unused connection %s because it was not reused since %s.", key, new Timestamp(connectionsToBeRemoved.get(key)).toString()));
				} catch (IntegrationLiveException e) {
					// A refused or failed delete counts as a remaining connection, so the remover
					// keeps running and retries on the next sweep.
					tenantConnsFound = true;
					JournalLogger.log(8899, 21, 5, 
							String.format("Error occurred when removing an unused UM connection %s; exception: %s", key, e.getMessage()));
					if (JournalLogger.isLogEnabled(21, 5)) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return tenantConnsFound;			
	}
	
	/**
	 * Starts a new remover only when none is alive; as a daemon thread it does not keep the JVM
	 * from exiting.
	 */
	public void checkAndStartUnusedRemover() {
		if (unusedConnectionsRemover != null && unusedConnectionsRemover.isAlive())
			return;
		
		unusedConnectionsRemover = new UnusedConnectionsRemover();
		unusedConnectionsRemover.setDaemon(true);
		unusedConnectionsRemover.setName("iLive unused UM connections remover");
		unusedConnectionsRemover.start();
	}	

	private void stopUnusedRemover() {		
		if (unusedConnectionsRemover != null)
			unusedConnectionsRemover.interrupt();
	}
	
	/**
	 * Sweep loop: sleeps, applies the idle limit, and ends on interrupt or when a sweep finds no
	 * tenant connections left.
	 */
	static class UnusedConnectionsRemover extends Thread
    {
    	@Override
        public void run()
        {
    		JournalLogger.logDebugPlus(5, 8899, 21, "iLive unused UM connections remover starting.");
            while(!isInterrupted())
            {
                try
                {
                    Thread.sleep(DEFAULT_UNUSED_CONNS_REMOVER_INTERVAL);
                    
                    // The idle limit is read on every sweep, so changing the property takes effect
                    // without a restart.
                    Long idleTimeAllowed = Long.getLong("watt.server.wmcloud.tenant.umConnectionIdleTime", DEFAULT_UNUSED_CONNS_MAX_IDLE_TME); // in mills; 1 hour by default
                    if (!instance().removeUnusedConnections(idleTimeAllowed))
                    {
                    	JournalLogger.logDebugPlus(5, 8899, 21, "iLive unused UM connections remover is not finding any iLive tenant connections so stopping.");
                    	// Sets the interrupt flag, so the while condition ends the loop after this
                    	// pass.
                    	interrupt();
                    }
                } catch(InterruptedException e) {
                	// An interrupt during the sleep ends the thread.
                	JournalLogger.logDebugPlus(5, 8899, 21, "iLive unused UM connections remover interrupted.");
                    break;
                }
                catch(Throwable t) {
                	// Any other failure is logged, and the loop goes on to the next sweep.
                	JournalLogger.log(8899, 21, 5, String.format("iLive unused UM connections remover exception: %s", t.getMessage()));                		
                    if (JournalLogger.isLogEnabled(21, 5)) {
						t.printStackTrace();
					}                    
                }
            }
            
            JournalLogger.logDebugPlus(5, 8899, 21, "iLive unused UM connections remover stopped.");
        }
    }
}
