/*
 * Starts, stops and supervises the request processors that serve each messaging connection of the
 * server's accounts. Processors live in five static maps keyed by connection: one for accounts
 * that are not edge runtimes, and four for edge-runtime accounts, split by admin or service use
 * and by a per-instance variant. Processors that are replaced or stopped are queued on a shared
 * list, and a daemon cleanup thread drains it. A starter thread waits for server startup and then
 * calls initListeners. A monitor thread restarts processors that stopped running, and a pinger
 * thread reports enabled edge-runtime accounts as running.
 */
package com.zallador.is.integrationlive.connector.client.um;

import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolManager;
import com.zallador.is.integrationlive.connector.um.ListenersAdmin;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.is.integrationlive.connector.um.UMConnectorUtils;
import com.zallador.is.integrationlive.connector.um.UMSession;
import com.zallador.is.integrationlive.connector.um.UMSessionManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ilive.ILiveOnPremUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ListenersManager implements ListenersAdmin
{
	/**
	 * Five minutes in milliseconds. It is the monitor's sleep when the property is unset, and also
	 * the highest interval the monitor allows.
	 */
	private static final int DEFAULT_LISTENERS_MONITOR_INTERVAL = 300000;
	/**
	 * One minute in milliseconds between pinger passes; no property overrides it.
	 */
	private static final int DEFAULT_EDGE_RUNTIME_PINGER_INTERVAL = 60000;

	/**
	 * Holds processors of accounts that are not edge runtimes; addProcessorToList puts any
	 * processor type here for such accounts.
	 */
	private static ConcurrentMap<UMConnection,ServiceProcessorImpl> processors = new ConcurrentHashMap<UMConnection, ServiceProcessorImpl>();
	private static ConcurrentMap<UMConnection,ServiceAdminProcessorImpl> adminProcessors = new ConcurrentHashMap<UMConnection, ServiceAdminProcessorImpl>();
	private static ConcurrentMap<UMConnection,EdgeServiceProcessorImpl> edgeServiceProcessors = new ConcurrentHashMap<UMConnection, EdgeServiceProcessorImpl>();

	/**
	 * The two instance maps are filled only when the edge-runtime account has a non-empty instance
	 * ID.
	 */
	private static ConcurrentMap<UMConnection,ServiceAdminInstanceProcessorImpl> adminInstanceProcessors = new ConcurrentHashMap<UMConnection, ServiceAdminInstanceProcessorImpl>();
	private static ConcurrentMap<UMConnection,EdgeServiceInstanceProcessorImpl> edgeServiceInstanceProcessors = new ConcurrentHashMap<UMConnection, EdgeServiceInstanceProcessorImpl>();

	/**
	 * Shared between callers that queue and the cleanup thread that removes entries; Vector
	 * synchronizes each single call, but its iterator is fail-fast under concurrent adds.
	 */
	private static Vector<ServiceProcessorImpl> processorsToBeClosed = new Vector<ServiceProcessorImpl>();
	/**
	 * The monitor, starter, cleanup and pinger references are replaced by a new thread only once
	 * the old one is no longer alive.
	 */
	private static ListenersMonitor _monitor;
	private static ListenersStarter _starter;

	private static ListenersManager _instance = null;

	private static ProcessorsCleanupThread _processorsCleanupThread;
	private static EdgeRuntimePingerThread _edgeRuntimePingerThread;

	/**
	 * Lazy singleton. Its lock also guards thread start and stop and the cleanup thread's exit
	 * check, so those steps never interleave.
	 */
	public synchronized static ListenersManager instance()
	{
		if (_instance == null)
			_instance = new ListenersManager();

		return _instance;
	}

	public synchronized void startListeners(IData pipeline) throws ServiceException
	{
		// Starting is asynchronous and returns at once; a second call while the starter is still
		// running is ignored.
		if (_starter != null && _starter.isAlive())
			return;

		_starter = new ListenersStarter();
		_starter.setDaemon(true);
		_starter.setName("WmCloud-Listeners-StarterThread");
		_starter.start();
	}
	
	/**
	 * Every registered processor is handed to the cleanup thread rather than cleaned up on the
	 * caller's thread, then the monitor is stopped; the pinger keeps running.
	 */
	public void stopListeners(IData pipeline) throws ServiceException
	{
		processorsToBeClosed.addAll(processors.values());
		processors.clear();
		processorsToBeClosed.addAll(adminProcessors.values());
		adminProcessors.clear();
		processorsToBeClosed.addAll(adminInstanceProcessors.values());
		adminInstanceProcessors.clear();
		processorsToBeClosed.addAll(edgeServiceProcessors.values());
		edgeServiceProcessors.clear();
		processorsToBeClosed.addAll(edgeServiceInstanceProcessors.values());
		edgeServiceInstanceProcessors.clear();
		
		if (!processorsToBeClosed.isEmpty())
			checkAndStartProcessorsCleanupThread();

		stopMonitor();
	}

	public void enableListener(IData pipeline) throws ServiceException
	{
		IDataMap pipe = new IDataMap(pipeline);

		// These three pipeline values form the connection key that is looked up below.
		String alias = pipe.getAsString("aliasName");
		String stage = pipe.getAsString("stage");
		String tenantAlias = pipe.getAsString("tenantAlias");

		try
		{
			UMConnectionManager connMgr = UMConnectionManager.instance();

			UMConnectionKey key = new UMConnectionKey(alias, stage, tenantAlias);
			if (!connMgr.isConnectionExists(key))
			{
				// This ServiceException is caught by the block below and wrapped once more.
				throw new ServiceException(IntegrationLiveUtils.getMessage(ILiveMsgBundle.ERROR_ACCOUNT_DOESNT_EXIST, key.toString()));
			}

			UMConnection conn = connMgr.getConnection(key);
			startListener(conn);
			// startListener has already tried to start the monitor, so this check only matters if
			// that monitor has died since.
			if (!processors.isEmpty() || !adminProcessors.isEmpty() || !adminInstanceProcessors.isEmpty() || !edgeServiceProcessors.isEmpty() || !edgeServiceInstanceProcessors.isEmpty())
				checkAndStartMonitor();
		}
		catch (Exception e)
		{
			throw new ServiceException(e);
		}
	}

	public void disableListener(IData pipeline) throws ServiceException
	{
		IDataMap pipe = new IDataMap(pipeline);

		String alias = pipe.getAsString("aliasName");
		String stage = pipe.getAsString("stage");
		String tenantAlias = pipe.getAsString("tenantAlias");

		try
		{
			UMConnectionManager connMgr = UMConnectionManager.instance();

			UMConnectionKey key = new UMConnectionKey(alias, stage, tenantAlias);
			if (!connMgr.isConnectionExists(key))
			{
				throw new ServiceException(IntegrationLiveUtils.getMessage(ILiveMsgBundle.ERROR_ACCOUNT_DOESNT_EXIST, key.toString()));
			}

			UMConnection conn = connMgr.getConnection(key);

			stopListener(conn);

			// The monitor is stopped only when removing this connection leaves all five maps
			// empty.
			if (processors.isEmpty() && adminProcessors.isEmpty() &&
        edgeServiceProcessors.isEmpty() && edgeServiceInstanceProcessors.isEmpty() &&
        adminInstanceProcessors.isEmpty())
				stopMonitor();
		}
		catch (Exception e)
		{
			throw new ServiceException(e);
		}
	}

	@Override
	public void startListener(UMConnection connection) throws IntegrationLiveException
	{
		// The account is found through the connection's tenant alias, and its edge-runtime flag
		// decides which maps are used.
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(connection.getTenantAlias());
		UMSessionManager sessionMgr = UMSessionManager.instance();

		// Both threads are started even for accounts that are not edge runtimes; the pinger itself
		// skips those accounts.
		checkAndStartMonitor();
		checkAndStartEdgeRuntimePinger();

		// Any processors already registered for the connection are queued and unregistered first,
		// so a restart replaces them instead of adding duplicates.
		ServiceProcessorImpl[] processors = getServiceProcessor(connection, account);
		if (processors != null && processors.length > 0)
		{
			for (ServiceProcessorImpl processor : processors)
			{
				JournalLogger.logDebugPlus(4, 9999, 21, "While starting listener of " + connection.getKey() + " adding its current processor " + processor.hashCode() + " to be cleaned up later by a separate thread");
				processorsToBeClosed.add(processor);
			}
			removeConnectionFromList(connection);
		}

    connection.setListenersAdmin(instance());
		UMSession umSession = sessionMgr.createSession(connection);
		SessionPoolKey poolKey = SessionPoolManager.getInstance().getSessionPoolKey(connection, UMConnectorUtils.getRNameURLsAsString(connection.getRnameURLs()), null);
		// The pool is created before the processors because each new processor receives its key.
		SessionPoolManager.getInstance().createSessionPool(poolKey, true);
		processors = createServiceProcessor(connection, account, umSession, poolKey);

		for (ServiceProcessorImpl processor : processors)
		{
			// Each processor is registered only after process() succeeds. On failure the processor
			// is cleaned up on this thread, every map entry for the connection is removed, and the
			// exception propagates, which skips the cleanup-thread check below.
			try
			{
				processor.process();
				addProcessorToList(connection, account, processor);
			}
			catch (Exception e)
			{
				JournalLogger.logDebugPlus(4, 9998, 21, "Cleaning up processor due to errors when calling its process() method" + Server.getErrorText(e));
				processor.cleanup();
				removeConnectionFromList(connection);
				throw e;
			}
		}
		// Old processors queued above are given to the cleanup thread only after the new ones are
		// running.
		if (!processorsToBeClosed.isEmpty())
			checkAndStartProcessorsCleanupThread();
	}

	private void addProcessorToList(UMConnection connection, IntegrationLiveAccountInfo account, ServiceProcessorImpl processor)
	{
		// For an account that is not an edge runtime, every processor goes to the main map,
		// whatever its class.
		if (!account.isEdgeRuntime())
		{
			processors.put(connection, processor);
			return;
		}
		// Instance types are tested before their non-instance counterparts, so the order of these
		// checks decides the map if one type extends another.
		if (processor instanceof ServiceAdminInstanceProcessorImpl)
		{
			adminInstanceProcessors.put(connection, (ServiceAdminInstanceProcessorImpl)processor);
		}
		else if (processor instanceof ServiceAdminProcessorImpl)
		{
			adminProcessors.put(connection, (ServiceAdminProcessorImpl)processor);
		}
		else if (processor instanceof EdgeServiceInstanceProcessorImpl)
		{
			edgeServiceInstanceProcessors.put(connection, (EdgeServiceInstanceProcessorImpl)processor);
		}
		else if (processor instanceof EdgeServiceProcessorImpl)
		{
			edgeServiceProcessors.put(connection, (EdgeServiceProcessorImpl)processor);
		}
	}

	/**
	 * Builds one processor, or two for an edge-runtime account with an instance ID. The second
	 * uses the same queue names with "_instance" appended, for example request queue "Q" becomes
	 * "Q_instance". isForAdminUse chooses between the admin and service queue names.
	 */
	private ServiceProcessorImpl[] createServiceProcessor(UMConnection connection, IntegrationLiveAccountInfo account, UMSession umSession, SessionPoolKey poolKey) throws IntegrationLiveException
	{
		ServiceProcessorImpl processor = null, processor1 = null;

		if (account.isEdgeRuntime())
		{
			if (connection.isForAdminUse())
			{
				String requestQueueName = UMConnectorUtils.getRequestToOnPremiseAdminQueueName(connection);
				String responseQueueName = UMConnectorUtils.getResponseFromOnPremiseAdminQueueName(connection);
				processor = new ServiceAdminProcessorImpl(umSession, requestQueueName, responseQueueName, poolKey);
				if (!Strings.isEmpty(account.getInstanceID()))
					processor1 = new ServiceAdminInstanceProcessorImpl(umSession, requestQueueName + "_instance", responseQueueName + "_instance", poolKey);
			}
			else
			{
				String requestQueueName = UMConnectorUtils.getRequestToOnPremiseQueueName(connection);
				String responseQueueName = UMConnectorUtils.getResponseFromOnPremiseQueueName(connection);
				processor = new EdgeServiceProcessorImpl(umSession, requestQueueName, responseQueueName, poolKey);
				if (!Strings.isEmpty(account.getInstanceID()))
					processor1 = new EdgeServiceInstanceProcessorImpl(umSession, requestQueueName + "_instance", responseQueueName + "_instance", poolKey);
			}
		}
		else
		{
			String requestQueueName = UMConnectorUtils.getRequestToOnPremiseQueueName(connection);
			String responseQueueName = UMConnectorUtils.getResponseFromOnPremiseQueueName(connection);
			processor = new ServiceProcessorImpl(umSession, requestQueueName, responseQueueName, poolKey);
		}

		// The main processor is always element 0, matching the order getServiceProcessor returns.
		if (processor1 == null)
			return new ServiceProcessorImpl[] {processor};
		else
			return new ServiceProcessorImpl[] {processor, processor1};
	}

	private void removeConnectionFromList(UMConnection connection)
	{
		// A null connection is ignored; otherwise the connection is dropped from all five maps,
		// whatever its account type.
		if (connection == null)
		{
			return;
		}
		adminProcessors.remove(connection);
		adminInstanceProcessors.remove(connection);
		edgeServiceProcessors.remove(connection);
		edgeServiceInstanceProcessors.remove(connection);
		processors.remove(connection);
	}

	@Override
	public void stopListener(UMConnection connection) throws IntegrationLiveException
	{
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(connection.getTenantAlias());
		// Stopping only queues the processors; the cleanup() calls happen later on the cleanup
		// thread.
		ServiceProcessorImpl[] processors = getServiceProcessor(connection, account);
		if (processors != null && processors.length > 0)
		{
			for (ServiceProcessorImpl processor : processors)
			{
				JournalLogger.logDebugPlus(4, 9999, 21, "While stopping listener of " + connection.getKey() + " adding its current processor " + processor.hashCode() + " to be cleaned up later by a separate thread");
				processorsToBeClosed.add(processor);
			}
			removeConnectionFromList(connection);
		}
		// The cleanup thread is also started when only entries queued earlier remain, even if this
		// connection had none.
		if (!processorsToBeClosed.isEmpty())
			checkAndStartProcessorsCleanupThread();
	}

	@Override
	public void refreshListener(UMConnection connection) throws IntegrationLiveException
	{
		// Because the stop unregisters the processors first, startListener finds none of its own
		// to queue.
		stopListener(connection);
		startListener(connection);
	}

	// Returns null when no main processor is registered for the connection
	private ServiceProcessorImpl[] getServiceProcessor(UMConnection connection, IntegrationLiveAccountInfo account)
	{
		// The lookup mirrors createServiceProcessor; the instance maps are consulted only when the
		// account has an instance ID.
		ServiceProcessorImpl processor = null, processor1 = null;

		if (account.isEdgeRuntime())
		{
			if (connection.isForAdminUse())
			{
				processor = adminProcessors.get(connection);
				if (!Strings.isEmpty(account.getInstanceID()))
					processor1 = adminInstanceProcessors.get(connection);
			}
			else
			{
				processor = edgeServiceProcessors.get(connection);
				if (!Strings.isEmpty(account.getInstanceID()))
					processor1 = edgeServiceInstanceProcessors.get(connection);
			}
		}
		else
			processor = processors.get(connection);

		if (processor == null)
			return null;

		if (processor1 == null)
			return new ServiceProcessorImpl[] {processor};
		else
			return new ServiceProcessorImpl[] {processor, processor1};

	}

	/**
	 * Rebuilds all listeners from the connection manager. A failure on one connection is logged
	 * and the loop goes on with the rest.
	 */
	public synchronized void initListeners(IData pipeline) throws ServiceException
	{
		try
		{
			if (processors != null || adminProcessors != null || edgeServiceProcessors != null)
			{
				// Any existing processors are queued for cleanup before the maps are replaced
				// below.
				stopListeners(IDataFactory.create());
			}

			processors = new ConcurrentHashMap<UMConnection, ServiceProcessorImpl>();
			adminProcessors = new ConcurrentHashMap<UMConnection, ServiceAdminProcessorImpl>();
			adminInstanceProcessors = new ConcurrentHashMap<UMConnection, ServiceAdminInstanceProcessorImpl>();
			edgeServiceProcessors = new ConcurrentHashMap<UMConnection, EdgeServiceProcessorImpl>();
			edgeServiceInstanceProcessors = new ConcurrentHashMap<UMConnection, EdgeServiceInstanceProcessorImpl>();

			UMConnectionManager connMgr = UMConnectionManager.instance();
			Map<UMConnectionKey,UMConnection> connections = connMgr.getIntegrationLiveConnections();
			Set<UMConnectionKey> keySet = connections.keySet();

			for (UMConnectionKey key : keySet)
			{
				try
				{
					UMConnection umConnection = connections.get(key);
					// Disabled connections get no processors and are skipped.
					if (umConnection.isEnabled())
					{
						startListener(umConnection);
					}
				}
				catch (IntegrationLiveException ex)
				{
					// The failure is recorded three ways: a journal error, debug-level error text,
					// and the server error log.
					JournalLogger.logError(ILiveMsgBundle.ERROR_ENABLING_LISTENER, 21, key.toString(), ex.getMessage());
					JournalLogger.logDebugPlus(4, 9998, 21, Server.getErrorText(ex));
					Server.logError(ex, IntegrationLiveUtils.getMessage(ILiveMsgBundle.ERROR_ENABLING_LISTENER, new String[] { key.toString(), ex.getMessage() }));
				}
			}

			// The monitor and pinger are started here only if at least one processor got
			// registered.
			if (!processors.isEmpty() || !adminProcessors.isEmpty() || !adminInstanceProcessors.isEmpty() || !edgeServiceProcessors.isEmpty() || !edgeServiceInstanceProcessors.isEmpty())
			{
				checkAndStartMonitor();
				checkAndStartEdgeRuntimePinger();
			}
		}
		catch (Exception ex)
		{
			throw new ServiceException(ex);
		}
	}

	public synchronized void checkAndStartMonitor() throws IntegrationLiveException
	{
		// A monitor that is still alive is kept; a dead or missing one is replaced.
		if (_monitor != null && _monitor.isAlive())
			return;

		_monitor = new ListenersMonitor();
		_monitor.setDaemon(true);
		_monitor.setName("WmCloud-Listeners-MonitoringThread");
		_monitor.start();
	}

	/**
	 * This interrupts the monitor and drops the reference without waiting for it. It exits at its
	 * current sleep or its next loop check.
	 */
	private synchronized void stopMonitor()
	{
		// Because the reference is cleared at once, a later checkAndStartMonitor can start a new
		// monitor while the interrupted one is still finishing.
		if (_monitor != null)
		{
			_monitor.interrupt();
			_monitor = null;
		}
	}

	public synchronized void checkAndStartProcessorsCleanupThread()
	{
		// The cleanup thread clears this reference under the same lock when it finds the queue
		// empty. A caller that queues and then calls here either reaches a thread that has not yet
		// made its final check, or starts a new one.
		if (_processorsCleanupThread != null && _processorsCleanupThread.isAlive())
			return;

		_processorsCleanupThread = new ProcessorsCleanupThread();
		_processorsCleanupThread.setDaemon(true);
		_processorsCleanupThread.setName("WmCloud-Processors Cleanup Thread");
		_processorsCleanupThread.start();
	}

	/**
	 * Keeps at most one live pinger; a dead one is replaced on the next call.
	 */
	private synchronized void checkAndStartEdgeRuntimePinger()
	{
		if (_edgeRuntimePingerThread != null && _edgeRuntimePingerThread.isAlive())
			return;

		_edgeRuntimePingerThread = new EdgeRuntimePingerThread();
		_edgeRuntimePingerThread.setDaemon(true);
		_edgeRuntimePingerThread.setName("Edge Runtime Pinger Thread");
		_edgeRuntimePingerThread.start();
	}

	/**
	 * Read by the monitor so it waits until the initial start is finished.
	 */
	private boolean isStarterAlive()
	{
		return (_starter != null && _starter.isAlive());
	}

	/**
	 * Returns true if any connection is enabled; false makes the monitor exit. For example, with
	 * no connections it returns false right away. An enabled connection with no registered main
	 * processor is not restarted here.
	 */
	private boolean restartFailedListeners(int monitorInterval) throws IntegrationLiveException
	{
		boolean anyEnabled = false, restart = false;
		Map<UMConnectionKey,UMConnection> connections;
		UMConnectionManager connMgr = UMConnectionManager.instance();

		connections = connMgr.getIntegrationLiveConnections();
		if (connections.isEmpty())
			return false;

		Collection<UMConnection> values = connections.values();

		for (UMConnection umConnection : values)
		{
			restart = false;
			try
			{
				if (umConnection.isEnabled())
				{
					IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(umConnection.getTenantAlias());
					anyEnabled = true;
					ServiceProcessorImpl[] processors = getServiceProcessor(umConnection, account);

					if (processors != null)
					{
						for (ServiceProcessorImpl serviceProcessorImpl : processors)
						{
							// One processor that is null or not running is enough to stop and
							// restart the whole set for the connection.
							if (serviceProcessorImpl == null || !serviceProcessorImpl.isRunning())
							{
								restart = true;
								JournalLogger.logInfo(ILiveMsgBundle.RESTARTING_LISTENER, 21, umConnection.getKey().toString());
							}
						}
					}
					if (restart)
					{
						instance().stopListener(umConnection);
						instance().startListener(umConnection);
					}

				}
			}
			catch (Exception ex)
			{
				// A failure on one connection is logged with the current interval and the loop
				// moves on to the next connection.
				JournalLogger.logError(ILiveMsgBundle.ERROR_RESTARTING_LISTENER, 21, new Object[] { umConnection.getKey().toString(), ex.getMessage(), monitorInterval });
				JournalLogger.logDebugPlus(4, 9998, 21, Server.getErrorText(ex));
			}
		}

		return anyEnabled;
	}

	/**
	 * Waits for the starter by polling each second, for at most 900000 ms (15 minutes). Then it
	 * sleeps for one interval and checks, over and over, until it is interrupted or no enabled
	 * connection is left.
	 */
	static class ListenersMonitor extends Thread
	{
		@Override
		public void run()
		{
			JournalLogger.logDebugPlus(4, 8899, 21, "On-premise listeners monitor thread is waiting for starter thread to finish.");

			long maxwait = 900000L, startTime = System.currentTimeMillis();
			while (instance().isStarterAlive())
			{
				try
				{
					sleep(1000);
					if (System.currentTimeMillis() - startTime > maxwait)
						break;
				}
				catch (InterruptedException e)
				{
					// Restoring the flag lets the main loop's isInterrupted check stop the thread
					// without a monitoring pass.
					Thread.currentThread().interrupt();
					break;
				}
			}
			JournalLogger.log(ILiveMsgBundle.LISTENERS_MONITOR_STARTED, 21, 5);

			// Caps the configured interval: a value of 600000 makes the property be rewritten to
			// 300000, while smaller values are kept.
			int monitorInterval = Config.getIntProperty(ListenersManager.DEFAULT_LISTENERS_MONITOR_INTERVAL, "watt.wmcloud.listeners.monitoringInterval");
			if (monitorInterval > DEFAULT_LISTENERS_MONITOR_INTERVAL)
				Config.setProperty("watt.wmcloud.listeners.monitoringInterval", DEFAULT_LISTENERS_MONITOR_INTERVAL);
			while (!isInterrupted())
			{
				// The interval is read again on every pass, so a property change takes effect at
				// the next sleep.
				monitorInterval = Config.getIntProperty(ListenersManager.DEFAULT_LISTENERS_MONITOR_INTERVAL, "watt.wmcloud.listeners.monitoringInterval");
				try
				{
					sleep(monitorInterval);
					// The sleep comes first, so the first check happens one full interval after
					// the wait ends.
					if (!instance().restartFailedListeners(monitorInterval))
						break;
				}
				catch (InterruptedException e)
				{
					JournalLogger.logInfo(ILiveMsgBundle.LISTENERS_MONITOR_INTERRUPTED, 21);
					Thread.currentThread().interrupt();
					break;
				}
				catch (Exception e)
				{
					JournalLogger.logInfo(9998, 21, Server.getErrorText(e));
				}

			}
			JournalLogger.log(ILiveMsgBundle.LISTENERS_MONITOR_STOPPED, 21, 5);
		}

	}

	/**
	 * Blocks until server startup is complete, runs initListeners, and then sends a "Running"
	 * status. On failure the error is logged and no status is sent.
	 */
	static class ListenersStarter extends Thread
	{
		@Override
		public void run()
		{
			JournalLogger.logDebugPlus(4, 8899, 21, "ListenersStarter thread started.");
			if (!Server.isRunning())
			{
				JournalLogger.logDebugPlus(4, 8899, 21, "ListenersStarter thread is waiting for IS startup to complete.");
				Server.waitForStartup();
			}
			JournalLogger.logDebugPlus(4, 8899, 21, "ListenersStarter thread found IS has completed the initialization so starting the listeners.");
			try
			{
				instance().initListeners(IDataFactory.create(new Object[][]{}));
				JournalLogger.logDebugPlus(4, 8899, 21, "ListenersStarter thread finished starting listeners...");
				ILiveOnPremUtil.sendStatusToCloud("Running", null);
			}
			catch (Exception e)
			{
				JournalLogger.logError(ILiveMsgBundle.ERROR_STARTING_CONNECTORS, 21, e.getMessage());
				JournalLogger.logDebugPlus(4, 9998, 21, Server.getErrorText(e));
			}
			JournalLogger.logDebugPlus(4, 8899, 21, "ListenersStarter thread stopped.");
		}

	}

	/**
	 * Runs cleanup() for queued processors on its own daemon thread, so callers never wait on it.
	 */
	static class ProcessorsCleanupThread extends Thread
	{
		@Override
		public void run()
		{
			JournalLogger.logDebugPlus(4, 9999, 21, "Processors Cleanup thread started.");
			// The thread lives only while the queue is non-empty, which is why callers restart it
			// after queuing. A failed pass is logged and the remaining queue is walked again. That
			// includes a cleanup exception or an add from another thread while iterating. Entries
			// are removed once their cleanup() has been called, even when it throws.
			while (!isQueueDrained())
			{
				try
				{
					Iterator<ServiceProcessorImpl> processorIterator = processorsToBeClosed.iterator();
					while (processorIterator.hasNext())
					{
						ServiceProcessorImpl processor = processorIterator.next();

						JournalLogger.logDebugPlus(4, 9999, 21, "Processors cleanup thread is calling cleanup method of processor " + processor.hashCode());
						try
						{
							processor.cleanup();
							JournalLogger.logDebugPlus(4, 9999, 21, "Processors cleanup thread finished cleanup of processor " + processor.hashCode());
						}
						finally
						{
							processorIterator.remove();
						}
					}
				}
				catch (Exception e)
				{
					JournalLogger.logInfo(9999, 21, "Processors cleanup thread failed due to exception: " + e.getMessage());
					JournalLogger.logDebugPlus(4, 9998, 21, Server.getErrorText(e));
				}
			}

			JournalLogger.logDebugPlus(4, 9999, 21, "Processors cleanup thread stopped.");
		}

		/**
		 * The emptiness check and the clearing of the shared reference happen under the
		 * singleton's lock, the same one checkAndStartProcessorsCleanupThread holds. The reference
		 * is cleared only if it still points to this thread.
		 */
		private boolean isQueueDrained()
		{
			synchronized (instance())
			{
				if (!processorsToBeClosed.isEmpty())
					return false;
				if (_processorsCleanupThread == this)
					_processorsCleanupThread = null;
				return true;
			}
		}
	}

	/**
	 * After server startup it checks each account once a minute. For every enabled edge-runtime
	 * account whose edge server is enabled, it sends a "Running" status.
	 */
	static class EdgeRuntimePingerThread extends Thread
	{
		@Override
		public void run()
		{
			// The log interval is 900000 ms, or 15 minutes, within which a repeated error message
			// is not logged again.
			long lastLoggedTime = 0, logInterval = 15 * 60 * 1000;
			String lastExceptionMsg = null;
			Server.waitForStartup();

			JournalLogger.logDebugPlus(4, 8899, 21, "Edge Runtime pinger thread started.");

			while (!isInterrupted())
			{
				IntegrationLiveAccountInfo[] allAccounts = IntegrationLiveAccounts.instance().getAllAccounts();
				for (IntegrationLiveAccountInfo account : allAccounts)
				{
					if (account.isEnabled() && account.isEdgeRuntime())
					{
						try
						{
							if (IntegrationLiveAccounts.instance().isEdgeServerEnabled(account))
							{
								ILiveOnPremUtil.sendStatusToCloud("Running", account.getAlias());
								// Success resets the timer, so the next failure is logged even if
								// its message matches the previous one.
								lastLoggedTime = 0;
							}
						}
						catch (Exception e)
						{
							// Skip repeating the same error until the log interval has passed
							if (lastExceptionMsg != null && lastExceptionMsg.equals(e.getMessage()) && ((System.currentTimeMillis() - lastLoggedTime < logInterval)))
							{
								// This skips to the next account. The last message and time are
								// shared by all accounts, so two accounts that fail in turn with
								// different messages are each logged.
								continue;
							}
							lastLoggedTime = System.currentTimeMillis();
							lastExceptionMsg = e.getMessage();
							JournalLogger.logError(ILiveMsgBundle.EDGERUNTIME_PINGER_FAILED, 21, account.getAlias(), e.getMessage());
							// Full error text is written only when journal level 8 is enabled.
							if (JournalLogger.isLogEnabled(21, 8))
							{
								JournalLogger.log(9998, 21, 8, Server.getErrorText(e));
							}
						}
					}
				}
				try
				{
					// The fixed sleep between passes; an interrupt here is the only way the loop
					// ends.
					sleep(DEFAULT_EDGE_RUNTIME_PINGER_INTERVAL);
				}
				catch (InterruptedException e)
				{
					JournalLogger.log(ILiveMsgBundle.EDGERUNTIME_PINGER_INTERRUPTED, 21, 5);
					Thread.currentThread().interrupt();
					break;
				}
				catch (Exception e)
				{
					JournalLogger.logInfo(9998, 21, Server.getErrorText(e));
				}
			}

			JournalLogger.log(ILiveMsgBundle.EDGERUNTIME_PINGER_STOPPED, 21, 5);
		}
	}

}
