/*
 * Drains a queue of sync jobs on the calling thread, invoking the scaffolding requestRefresh
 * service once per job as the Administrator user. Each job is peeked, run, and only then removed
 * in a finally block, so a failed job is logged and dropped rather than retried. The loop ends
 * once the queue is seen empty.
 */
package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;

import java.util.concurrent.BlockingQueue;

public class ProjectSynchronizer implements Runnable {

	BlockingQueue<IDataMap> jobQueue = null;
	
	public ProjectSynchronizer(BlockingQueue<IDataMap> jobQueue) {
		this.jobQueue = jobQueue;
	}

	@Override
	public void run() {

		while(jobQueue.isEmpty() != true) {
			
			IDataMap in = jobQueue.peek();
			
			AdminAPILogUtil.debug(AdminAPILogUtil.LOGMSG_KEY, String.format("Initiating sync for agentID = %s", in.getAsString("agentId")));
			
			Session session = null;
			try {

				// The invoke APIs need an InvokeState bound to this thread, so a fresh one is made
				// when the worker thread has none.
				InvokeState state = InvokeState.getCurrentState();
            	if ( state == null )
            	{
            		state = new InvokeState();
            		InvokeState.setCurrentState(state);
            	}
            	
    			User user = UserManager.getUser( "Administrator" );
            	session = StateManager.createContext(Integer.MAX_VALUE, "system", user);
            	session.setUser(user);
            	
            	InvokeState.setCurrentSession(session);
            	InvokeState.setCurrentUser(user);
            	
				Service.doInvoke("wm.client.scaffolding.scaffolding", "requestRefresh", in.getIData()); 
				
				AdminAPILogUtil.debug(AdminAPILogUtil.LOGMSG_KEY, String.format("Completed Project Sync for agentID = %s", in.getAsString("agentId")));
			
			} catch (Exception e) {
				
				AdminAPILogUtil.error(AdminAPILogUtil.LOGERR_KEY, String.format("There was an error during Project Sync process for agentID = %s. Details: %s", in.getAsString("agentId"), e));
			
			}finally {
				
				jobQueue.remove();
				if (session != null) {
					// Each job gets its own session context, and deleting it here, even after a
					// failed invoke, keeps contexts from piling up across jobs.
					StateManager.deleteContext(session.getSessionID());
				}
			}
		}
		
		AdminAPILogUtil.debug(AdminAPILogUtil.LOGMSG_KEY, "All Project Sync Jobs Completed.");
		
	}

}
