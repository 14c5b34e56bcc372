/*
 * Lazily creates one shared controlled pool for on-premise service execution, with a limit derived
 * from a server property and the main server thread pool size, never below 25. getInstance is
 * synchronized, so the first call fixes maxLimit and the pool, and later calls return that same
 * pool.
 */
package com.zallador.is.integrationlive.connector.client;

import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.b2b.server.control.ControlledThreadPool;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.zallador.is.integrationlive.ILiveMsgBundle;

public class ControlledOnPremiseSvcThreadPool extends ControlledThreadPool{
	
	private static String THREAD_POOL_NAME = "OnPremise_Service_ThreadPool";
	private static ControlledOnPremiseSvcThreadPool _instance;
	private static int DEFAULT_MAX_SVC_EXECUTION_THREADS = 5;
	/**
	 * Stays 0 until the first getInstance call sets it.
	 */
	public static int maxLimit = 0;	
	
	public static synchronized ControlledOnPremiseSvcThreadPool getInstance(){
		if(_instance == null){
			// configured value is a percentage of the server thread pool size
			maxLimit = Math.round(Config.getIntProperty(DEFAULT_MAX_SVC_EXECUTION_THREADS, "watt.server.threadPool.cloudRequests")/100.0F * ThreadManager.getThreadPool().getMaxSize());
			// Example: the default 5 with a 200-thread server pool gives round(10.0) = 10, which
			// is raised here to 25.
			if(maxLimit < 25){
				maxLimit = 25;
			}
			JournalLogger.logInfo(ILiveMsgBundle.ONPREMISE_THREADPOOL_MAXLIMIT, 21, maxLimit);
			_instance = new ControlledOnPremiseSvcThreadPool(maxLimit);
		}		
		return _instance;
	}
	
	public ControlledOnPremiseSvcThreadPool(int _maxLimit) {

		super(THREAD_POOL_NAME, _maxLimit, _maxLimit-1, ThreadManager.getThreadPool().getMaxSize());
	}	
}
