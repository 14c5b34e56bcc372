/*
 * Holds one named messaging connection alias built from an IData record, tracks its lifecycle
 * status, and tells Observers when it starts, stops or the server shuts down. Subclasses supply
 * connect() and getType(); createConnectionAlias builds only the MQTT3 subclass. The synchronized
 * start and stop paths move the status through STARTING to RUNNING, or through STOPPING to
 * STOPPED, and a successful start clears the error counters. The alias also keeps a map of failed
 * triggers. While it is connected, a single-thread scheduled monitor asks the trigger
 * configuration to restart them, and cancels itself after a set number of runs or once nothing is
 * left to retry.
 */
package com.wm.app.b2b.server.cm.admin;

import com.wm.app.b2b.server.cm.CommonMessagingException;
import com.wm.app.b2b.server.cm.CommonMessagingSubsystem;
import com.wm.app.b2b.server.cm.admin.mqtt.MQTTConnectionAlias;
import com.wm.app.b2b.server.cm.consumer.TriggerConfiguration;
import com.wm.app.b2b.server.resources.CommonMessagingBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.text.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Observers get a ConnectionStatus value as the notification argument. Natural ordering groups
 * aliases by type, then by name.
 */
public abstract class ConnectionAlias extends Observable implements Comparable<ConnectionAlias> {
	
	/**
	 * ConnectionStatus enum 
	 */	
	public static enum ConnectionStatus {
		/**
		 * name() is written to the status key of getAsData, and toString() gives the display text
		 * written to status_display.
		 */
		RECONNECTING("Reconnecting"),
		SERVER_SHUTDOWN("Stopping because of server shutdown"),
		RUNNING("Running"),
		STARTING("Starting"),
		STOPPED("Not Running"),
		STOPPING("Stopping"),
		UNDEFINED("Does Not Exist"); 			
		
		private String display;
		
		private ConnectionStatus(String value){
			this.display = value;
		}
		
		@Override
		public String toString() {
			return this.display;
		}
	}		
		
	/**
	 * ConnectionType enum 
	 */	
	public static enum ConnectionType {
		MQTT3("MQTT 3.1.1"),
		STOMP1("STOMP 1.2"),
		UNDEFINED("Undefined");
		
		private String display;
		
		private ConnectionType(String v) {
			display = v;
		}
		
		public String toString() {
			return display;
		}		
		
		/**
		 * Matches constant names such as "MQTT3", not display text such as "MQTT 3.1.1". valueOf
		 * throws for an unknown name and for null, and both cases become an INVALID_PARAMETER
		 * CommonMessagingException.
		 */
		public static ConnectionType value(String s) throws CommonMessagingException {
			try {
				return valueOf(s);
			}
			catch (Exception e) {
				throw new CommonMessagingException(CommonMessagingBundle.INVALID_PARAMETER, new String[] {"connection alias type", s});
			}				
		}
		
		/**
		 * Same lookup, but any failure, null included, yields defaultType, which may itself be
		 * null.
		 */
		public static ConnectionType value(String s, ConnectionType defaultType) {
			try {
				return valueOf(s);
			}
			catch (Exception e) {
				return defaultType;
			}
		}
	}	
	
	/**
	 * ConnectionStatus
	 */	
	
	private ConnectionStatus _connectionStatus;

	/**
	 * Every type except MQTT3 is rejected, STOMP1 included. A null type fails on the equals call.
	 */
	public static  ConnectionAlias createConnectionAlias(ConnectionType type, IData data) 
		throws CommonMessagingException {
		if (type.equals(ConnectionType.MQTT3)) {
			return new MQTTConnectionAlias(data);
		}
		else {
			throw new CommonMessagingException("Invalid alias type: " + type.name());
		}
	}
	
	/**
	 * Status starts as STOPPED so that isConnected, which dereferences it, works at once.
	 * setFromData can then throw on bad input and abort construction.
	 */
	public ConnectionAlias(IData data) throws CommonMessagingException {
		setConnectionStatus(ConnectionStatus.STOPPED);
		setFromData(data);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getClientId() {
		return _clientId;
	}

	public void setClientId(String clientId) {
		_clientId = clientId;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public String getPackage() {
		return _package;
	}

	public void setPackage(String pkg) {
		_package = pkg;
	}

	public boolean useCSQ() {
		return _useCSQ;
	}

	public void setUseCSQ(boolean useCSQ) {
		_useCSQ = useCSQ;
	}

	/**
	 * Returns -1 when no size was given, and setFromData clamps any value below -1 to -1.
	 */
	public int getCSQSize() {
		return _csqSize;
	}

	public Throwable getLastError() {
		return _lastError;
	}

	public void setLastError(Throwable lastError) {
		_lastError = lastError;
	}

	public void setTriggerDependency(boolean triggerDependency) {
		_triggerDependency = triggerDependency;
	}
	
	/**
	 * Resets the stored count to 0 unless t and the last error have the same toString() text, so
	 * the count only builds up for the same error repeated. For example, a last error
	 * "IOException: refused" passed again returns the stored count, while any other text returns
	 * 0.
	 */
	public int getFailedAttempts(Throwable t) {
		if(_lastError==null || t==null || !t.toString().equals(_lastError.toString())) {
			_failedAttempts = 0;
		}
		return _failedAttempts;
	}
	
	public void setFailedAttempts(int failedAttempts) {
		_failedAttempts = failedAttempts;
	}

	//fields
	
	private String _name;
	private String _description;
	private String _version;
	private String _package;
	private String _clientId;	
	private boolean _useCSQ = true;
	private int _csqSize = -1;
	private boolean _enabled = false;
	private Throwable _lastError;
	private boolean _triggerDependency;
	private int _failedAttempts;
	
	public final static String KEY_NAME = "name";
	public final static String KEY_TYPE = "type";
	private final static String KEY_TYPE_DISPLAY = "type_display";
	public final static String KEY_DESCRIPTION = "description";
	private final static String KEY_VERSION = "version";
	private final static String KEY_PACKAGE = "package";
	public final static String KEY_CLIENTID = "clientId";
	private final static String KEY_USE_CSQ = "useCsq";
	private final static String KEY_CSQ_SIZE = "csqSize";
	public final static String KEY_ENABLED="enabled";
	public final static String KEY_CONNECTED="connected";
	public final static String KEY_STATUS="status";
	public final static String KEY_STATUS_DISPLAY_VALUE="status_display";	
	private final static String KEY_LASTERROR="lastError";
	private final static String KEY_LASTERROR_DISPLAY="lastError_display";
	private final static String KEY_HAS_TRIGGERS="hasTriggers";
	
	/**
	 * Name must be non-blank after trimming and package must be non-empty, or a
	 * MISSING_REQUIRED_PARAMETER exception is thrown before any field changes. An empty clientId
	 * gets a generated UUID and an empty version becomes "MQTT3". useCSQ is true only for "true"
	 * or "on" in any case, so a missing key gives false even though the field starts as true. A
	 * csqSize of -5 becomes -1, and enabled defaults to false.
	 */
	public void setFromData(IData data)throws CommonMessagingException {
		IDataCursor cr = data.getCursor();
	    String name = IDataUtil.getString(cr,KEY_NAME);
	    String clientId = IDataUtil.getString(cr,KEY_CLIENTID);
	    String version = IDataUtil.getString(cr,KEY_VERSION);
	    String pkg = IDataUtil.getString(cr,KEY_PACKAGE);
	    String useCSQ = IDataUtil.getString(cr,KEY_USE_CSQ);
	    int csqSize = IDataUtil.getInt(cr,KEY_CSQ_SIZE,-1);
	    
		if (name == null || name.trim().length() < 1) {
			throw new CommonMessagingException(CommonMessagingBundle.MISSING_REQUIRED_PARAMETER,KEY_NAME);	    		
	    }
		if (pkg == null || pkg.length() < 1) {
			throw new CommonMessagingException(CommonMessagingBundle.MISSING_REQUIRED_PARAMETER,KEY_PACKAGE);	    		
	    }
		_name = name;
		_clientId = (clientId != null && clientId.length() > 0) ? clientId : UUID.generate();
		_version = (version != null && version.length() > 0) ? version : "MQTT3";//Defaulting to MQTT3.
		_package = pkg;
		_description = IDataUtil.getString(cr,KEY_DESCRIPTION);
		_useCSQ = (useCSQ!=null && (useCSQ.equalsIgnoreCase("true") || useCSQ.equalsIgnoreCase("on")));
		_csqSize = (csqSize<-1) ? -1 : csqSize;
		_enabled=IDataUtil.getBoolean(cr,KEY_ENABLED,false);
        cr.destroy();	
	}
	
	/**
	 * Configuration values are stored as strings. Runtime values are added only when requested,
	 * and there hasTriggers is stored as a Boolean object rather than a string.
	 */
	public IData getAsData(boolean includeRuntimeData) {
		IData data = IDataFactory.create();
		IDataCursor cr = data.getCursor(); 
		IDataUtil.put(cr,KEY_NAME,_name);
		IDataUtil.put(cr,KEY_TYPE,getType().name());
		IDataUtil.put(cr,KEY_TYPE_DISPLAY,getType().toString());
		IDataUtil.put(cr,KEY_DESCRIPTION,_description);
		IDataUtil.put(cr,KEY_CLIENTID,_clientId);
		IDataUtil.put(cr,KEY_VERSION,_version);
		IDataUtil.put(cr,KEY_PACKAGE,_package);
		IDataUtil.put(cr,KEY_USE_CSQ,String.valueOf(_useCSQ));
		IDataUtil.put(cr,KEY_CSQ_SIZE,String.valueOf(_csqSize));
		IDataUtil.put(cr,KEY_ENABLED,String.valueOf(isEnabled()));
        
        if (includeRuntimeData) {
        	IDataUtil.put(cr,KEY_CONNECTED,String.valueOf(isConnected()));
			if (_lastError != null) {
				IDataUtil.put(cr,KEY_LASTERROR,_lastError.toString());
				// Uses the localized message for display and falls back to toString() when that is
				// null.
				IDataUtil.put(cr,KEY_LASTERROR_DISPLAY,((_lastError.getLocalizedMessage() != null) ? _lastError.getLocalizedMessage() : _lastError.toString()));
			}
			IDataUtil.put(cr, KEY_HAS_TRIGGERS, _triggerDependency);
			IDataUtil.put(cr, KEY_STATUS, getStatus().name());
			IDataUtil.put(cr, KEY_STATUS_DISPLAY_VALUE, getStatus().toString());
		}
        cr.destroy();

		return data;
	}
	
	/**
	 * Only RUNNING counts as connected, so an alias that is STARTING or STOPPING reports false.
	 */
	public  boolean isConnected() {
		return this._connectionStatus.equals(ConnectionStatus.RUNNING);
	}	
	
	public boolean isEnabled() {		
		return _enabled;
	}
	
	protected void setEnabled(boolean e) {
		_enabled = e;
	}
	
	public void enableAndStartConnection() throws Exception {
		startConnection(true);
	}
	
	public void startConnection() throws Exception {
		startConnection(false);
	}	
	
	/**
	 * @param enableBeforeStarting
	 * @throws Exception
	 */
	private synchronized void startConnection(boolean enableBeforeStarting) throws Exception {
				
		// The enabled flag is captured before it is changed, so a failed connect can undo an
		// enable that this call made.
		boolean wasEnabled = isEnabled();
		
		if (enableBeforeStarting) {
			setEnabled(true);
		}
		
		//Already running, or not enabled.
		if (isConnected() || !isEnabled()) {
			// A plain startConnection() on a disabled alias, or any call on a running one, returns
			// without doing anything.
			return;
		}
		
		//Attempt to connect.
		setConnectionStatus(ConnectionStatus.STARTING);
		// When connect() throws, status goes back to STOPPED and the enabled flag is cleared only
		// if this call set it. The exception is then rethrown.
		try {
			connect();
		}
		catch (CommonMessagingException se) {
			setConnectionStatus(ConnectionStatus.STOPPED);
			if (enableBeforeStarting && !wasEnabled) {
				setEnabled(false);
			}
			throw se;
		}

		//Anything that needs to happen when a connection attempt actually succeeds happens here.
		setConnectionStatus(ConnectionStatus.RUNNING);
		// A successful connect clears the recorded error and the failure count, so
		// getFailedAttempts starts fresh.
		setLastError(null);
		setFailedAttempts(0);
		
		//Update any listeners.
		super.setChanged();
		// notifyObservers only delivers after setChanged, which is why each notification is paired
		// with it.
		super.notifyObservers(ConnectionStatus.RUNNING);
		
		JournalLogger.logInfo(22, 173, getName());		
	}
	
	protected abstract void connect() throws CommonMessagingException;
	
	public void stopConnection() {
		stopConnection(false);
	}
	
	public void disableAndStopConnection() {
		stopConnection(true);
	}
	
	/**
	 * Runs whatever the current status is, so stopping an already stopped alias still disconnects,
	 * notifies and logs. Observers hear STOPPING after disconnect, and STOPPED is set only after
	 * destroy. Disabling first makes later plain startConnection() calls do nothing.
	 */
	private synchronized void stopConnection(boolean disableBeforeStopping) {

		if (disableBeforeStopping) {
			setEnabled(false);
		}
		
		setConnectionStatus(ConnectionStatus.STOPPING);
		disconnect();
		
		//Update any listeners.
		super.setChanged();
		super.notifyObservers(ConnectionStatus.STOPPING);	
		
		destroy();
		
		setConnectionStatus(ConnectionStatus.STOPPED);

		JournalLogger.logInfo(21, 173, getName());		
	}
	
	/**
	 * Cancels the monitor with interrupt, then shuts down its scheduler under _monitorLock.
	 * scheduleFailedTriggerMonitor creates a new scheduler when it finds this one shut down.
	 */
	protected void disconnect() {
		//Shutdown any FailedTriggerMonitor jobs.
		if (_monitorHandle != null) {
			_monitorHandle.cancel(true);
		}
		synchronized (_monitorLock) {
			if (_scheduler != null) {
				_scheduler.shutdown();
			}
		}
	}	
	
	/**
	 * The error is recorded before stopping so that getAsData and getFailedAttempts can see it.
	 * The alias stays enabled, so startConnection() can reconnect later.
	 */
	public void reportFailureAndStop(Throwable e) {
		setLastError(e);
		JournalLogger.logError(23,173,new String[] {getName(),e.toString()});
		stopConnection();
	}	
	
	/**
	 * Only notifies observers. It does not change the status or disconnect.
	 */
	public void shutdown() {
		super.setChanged();
		super.notifyObservers(ConnectionStatus.SERVER_SHUTDOWN);
	}
	
	/**
	 * Fetches the subsystem and its client-side queue factory. An exception is logged rather than
	 * thrown, so stopConnection still goes on to set STOPPED.
	 */
	private void destroy() {
		try {
			CommonMessagingSubsystem cms = CommonMessagingSubsystem.getInstance();
			cms.getClientSideQueueFactory();	
			
		}
		catch (Exception ex) {
			JournalLogger.logError(40,173, getName(),ex.toString());
		}
	}	
	
	/**
	 * Gives STOPPED if the status was never set.
	 */
	public ConnectionStatus getStatus() {
		return (_connectionStatus == null) ? ConnectionStatus.STOPPED : _connectionStatus;
	}  
	
	public abstract ConnectionType getType();	
	
	/**
	 * Types compare in declaration order (MQTT3, STOMP1, UNDEFINED), so an MQTT3 alias named "b"
	 * sorts before a STOMP1 alias named "a".
	 */
	@Override
	public int compareTo(ConnectionAlias other) throws ClassCastException {
		if (getType().equals(other.getType())) {
			return getName().compareTo(other.getName());
		}
		else {
			return getType().compareTo(other.getType());
		}
	}  
	
	/**
	 * Code for handling failed triggers starts here.
	 */
	
	//Class for holding a FailedState Entry.
	private class FailedState {
		/**
		 * The code from the first failure is kept, because later addFailedTrigger calls only
		 * increment.
		 */
		FailedStateCode code;
		/**
		 * Epoch milliseconds of the first failure. lastEntry moves forward on each increment.
		 */
		long initialEntry;
		long lastEntry;
		int retryCount;
		
		private FailedState(FailedStateCode code) {
			this.code = code;
			this.initialEntry = System.currentTimeMillis();
			this.lastEntry = this.initialEntry;
			this.retryCount = 0;
		}
		
		private void increment() {
			this.lastEntry = System.currentTimeMillis();
			this.retryCount++;
		}
	}	
	
	public static enum FailedStateCode {
		TRIGGER_FAILED_WHILE_REGISTERING,
		TRIGGER_FAILED_WHILE_STARTING,
		TRIGGER_FAILED_WHILE_RUNNING
	}	
	
	/**
	 * Keyed by trigger name, and guarded by synchronizing on the map itself.
	 */
	private final HashMap<String, FailedState> _failedTriggerMap = new HashMap<String, FailedState>();
	private ScheduledExecutorService _scheduler;
	private ScheduledFuture _monitorHandle;	
	/**
	 * Static, so every alias instance shares this one lock when scheduling or cancelling a
	 * monitor.
	 */
	private static final Object _monitorLock = new Object();
	
	//Pull a few WmCommonMessaging parameters from Config file.
	private static int TRIGGER_RETRY_COUNT = Config.getIntProperty(6, "watt.server.commonmessaging.trigger.restartTaskRetryCount");
	/**
	 * Interval in seconds, default 30. The run count comes from a plain int property with default
	 * 6, so it may be zero or negative, and scheduleFailedTriggerMonitor then does nothing.
	 */
	private static int TRIGGER_RETRY_INTERVAL = Config.getPositiveIntProperty(30, "watt.server.commonmessaging.trigger.restartTaskRetryInterval"); 	
	
	/*
	 * Synopsis: checkForFailedTriggers
	 * Description: Checks to see if there are any triggers in an error state, and are eligible to be retried.
	 * 
	 */	
	public void checkForFailedTriggers() {
		// Has an effect only while RUNNING and when at least one failed trigger is recorded.
		if (isConnected() && !_failedTriggerMap.isEmpty()) {
			scheduleFailedTriggerMonitor();
		}
	}
	
	/*
	 * Synopsis: addFailedTrigger
	 * Description: Add a trigger to the FailedTriggerMap so it will be retried.
	 *
	 */		
	public void addFailedTrigger(String triggerName, FailedStateCode code) {
		JournalLogger.logDebugPlus(4, 998,173, "Adding trigger "+triggerName+" to FailedTriggerMonitor. FailedStateCode = "+code);
		// Logs before checking its input. A null or empty name, or a null code, is ignored.
		if (triggerName == null || triggerName.length() < 1 || code==null) {
			return;
		}
		
		synchronized(_failedTriggerMap) {
			// A trigger that is already recorded has its retryCount and lastEntry bumped instead
			// of being replaced.
			if (_failedTriggerMap.containsKey(triggerName)) {
				FailedState fs = _failedTriggerMap.get(triggerName);
				fs.increment();				
			} else {
				FailedState fs = new FailedState(code);
				_failedTriggerMap.put(triggerName,fs);				
			}
		}
	}	
	
	/*
	 * Synopsis: removeFailedTrigger
	 * Description:  This method removes a trigger from the failedTriggerMap collection.
	 * 
	 */		
	public void removeFailedTrigger(String triggerName) {		
			JournalLogger.logDebugPlus(4, 998,173, "Removing trigger "+triggerName+" from FailedTriggerMonitor.");
			synchronized(_failedTriggerMap) {				
				_failedTriggerMap.remove(triggerName);
			}		
	}
	
	/*
	 * Synopsis: getFailedTriggersForRetry
	 * Description:  This method retrieves an array of triggers that the FailedTriggerMonitor is eligible
	 * 		to retry.  When incrementing, triggers past their fifth retry are only returned on every fifth retry.
	 * 
	 */
	private String[] getFailedTriggersForRetry(boolean shouldIncrement) {
		// With shouldIncrement, every entry is incremented, even those not returned. Retry counts
		// 1 to 5 are returned, 6 to 9 are skipped, and 10, 15, 20 and so on are returned. Without
		// it, every name is returned and nothing changes.
		if(_failedTriggerMap.isEmpty()) {
			return new String[]{};
		}
		
		List<String> triggers = new ArrayList<String>();
		String triggerName;
		FailedState failedState;
		
		synchronized(_failedTriggerMap) {
			
			for (Map.Entry<String, FailedState> entry : _failedTriggerMap.entrySet()) {
				triggerName = entry.getKey();
				failedState = entry.getValue();
				if (shouldIncrement) failedState.increment();
				
				if(shouldIncrement) {
					if (failedState.retryCount <= 5 || failedState.retryCount % 5==0) {
						triggers.add(triggerName);
					}
				}
				else {
					triggers.add(triggerName);
				}
			}
		}
		
		return triggers.toArray(new String[]{});
	}		
	
	
	/* Schedules the FailedTriggerMonitor, unless one is already active.  The monitor runs every
	 * TRIGGER_RETRY_INTERVAL seconds, at most TRIGGER_RETRY_COUNT times.
	 * Default TRIGGER_RETRY_COUNT = 6
	 * Default TRIGGER_RETRY_INTERVAL = 30 (seconds)
	 */ 
	private void scheduleFailedTriggerMonitor() {		
		// Returns without scheduling when the map is empty or either setting is zero or negative.
		if (_failedTriggerMap.isEmpty() || TRIGGER_RETRY_COUNT<=0 || TRIGGER_RETRY_INTERVAL<=0)  {
			return;
		}
		JournalLogger.logInfo(216,173,new String[] {getName()});
		JournalLogger.logDebugPlus(2, 217, 173,new String[] {String.valueOf(TRIGGER_RETRY_COUNT),String.valueOf(TRIGGER_RETRY_INTERVAL),_monitorHandle == null ? "NA": String.valueOf(_monitorHandle.isDone()),_monitorHandle==null?"NA":String.valueOf(_monitorHandle.isCancelled())});
		
		synchronized (_monitorLock) {
			// A new monitor starts only if none is pending. The scheduler is rebuilt if an earlier
			// cancel or disconnect shut it down. With initial delay 0 the first run is immediate,
			// and each later run waits the interval after the previous one ends.
			if (_monitorHandle == null || _monitorHandle.isDone() || _monitorHandle.isCancelled()) {
				_monitorHandle = null;
				if (_scheduler == null || _scheduler.isShutdown()) {
					_scheduler = Executors.newSingleThreadScheduledExecutor();
				}
				_monitorHandle = _scheduler.scheduleWithFixedDelay(new FailedTriggerMonitor(TRIGGER_RETRY_COUNT), 0, TRIGGER_RETRY_INTERVAL, TimeUnit.SECONDS);
			}
		} 
	}
	
	/**
	 * cancel(false) is used because this is called from inside the monitor's own run(), which must
	 * not be interrupted. shutdown lets that run finish and then stops the thread.
	 */
	private void cancelFailedTriggerMonitor() {		
		JournalLogger.logInfo(218,173,getName());
		synchronized (_monitorLock) {
			if (_monitorHandle != null) {
				_monitorHandle.cancel(false);
				_monitorHandle = null;
				_scheduler.shutdown();
			}
		}
	} 
	
	class FailedTriggerMonitor implements Runnable {		
		/**
		 * Maximum number of runs. _count counts the runs done so far.
		 */
		int _repeat;
		int _count;
		
		FailedTriggerMonitor(int repeat) {
			_repeat = repeat;
		}	
		
		public void run() {
			boolean isTaskComplete; //True when the monitor has nothing left to retry.
			_count++;
			JournalLogger.logInfo(219,173,new String[] {getName(),String.valueOf(_count),String.valueOf(_repeat)});			
			// A lost connection ends the monitor, since triggers cannot be restarted without it.
			if(!isConnected()) {
				JournalLogger.logInfo(220,173,getName());
				isTaskComplete = true;
			}
			else {
				// Peeks without incrementing. Only the restart path below bumps retry counts.
				String[] failedTriggerList = getFailedTriggersForRetry(false);
				if(failedTriggerList.length <1) {
					JournalLogger.logInfo(221,173,getName());
					isTaskComplete = true;					
				}
				else {
					JournalLogger.logInfo(222,173,getName());
					isTaskComplete = restartTriggersThatFailedToStart();
					if(isTaskComplete) {
						JournalLogger.logInfo(223,173,getName());
					}
					else {
						JournalLogger.logInfo(224,173,getName());
					}
				}
			} 
			// With the defaults, the monitor is cancelled on its 6th run, about 150 seconds of
			// delays after the first, or sooner once a run finds nothing left to do.
			if(_count>=_repeat || isTaskComplete) {
				cancelFailedTriggerMonitor();
			}
		}
	}	
	
	/**
	 * When the every-fifth rule filters out every trigger, the list is empty and the result is
	 * true, which ends the monitor. The triggers stay in the map until removeFailedTrigger is
	 * called.
	 */
	private boolean restartTriggersThatFailedToStart()  {
		boolean totalSuccess = true;
		String[] failedTriggerList = getFailedTriggersForRetry(true);
		if(failedTriggerList.length>0) {			
			CommonMessagingSubsystem cms = CommonMessagingSubsystem.getInstance();
			TriggerConfiguration triggerConfig = cms.getTriggerConfiguration();
			totalSuccess = triggerConfig.startTriggers(this,failedTriggerList);			
		}	
		return totalSuccess;
	}
	
	/**
	 * Writes back into the cursor: "on" is rewritten as "true" and a missing key is stored as
	 * "false". Boolean.valueOf then gives true only for "true" in any case, so "yes" yields false.
	 */
	protected static boolean getBooleanFromIData(IDataCursor cursor, String key)
	{
		String value = IDataUtil.getString( cursor, key );
		
		if( value != null )
		{
			if( value.equalsIgnoreCase("on") )
			{
        	 	value = "true";
        	 	IDataUtil.put( cursor, key, value );
			}
		}
		else
		{
			value = "false";
    	 	IDataUtil.put( cursor, key, value );
		}
		
		return Boolean.valueOf(value);
	}
	
	
	
	/*
	 * Synopsis: setConnectionStatus
	 * Description:  private method used to update the ConnectionStatus.  Note that
	 * 	when the status is updated, a debug entry will be made in the journal log.		  
	 * 
	 */		
	private void setConnectionStatus(ConnectionStatus connectionStatus) {
			// Logs the old and new status at debug level. The old value is null before the
			// constructor's first call.
			JournalLogger.logDebugPlus(4, 998,173, "Connection alias status changed from: "+_connectionStatus+" to " +connectionStatus);
			this._connectionStatus = connectionStatus;
		}
}
