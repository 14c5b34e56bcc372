/*
 * Runs one remote administration request as a worker on the on-premise thread pool. Whatever
 * service the request names, it always calls wm.admin.controller:execute. The call runs inside a
 * short-lived server session of the configured run-as user, and that session is removed
 * afterwards. The worker also keeps the queue reader passed in by the listener and accepts
 * requests for shared applications.
 */
package com.zallador.is.integrationlive.connector.client.um;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nQueueAsyncTransactionReader;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.connector.client.ControlledOnPremiseSvcThreadPool;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

/*
 * Processes remote administration requests by invoking the admin controller
 * service.
 */
public class ServiceAdminProcessorThread extends ServiceProcessorThread {
    public ServiceAdminProcessorThread(ServiceProcessorImpl serviceProcessor, nConsumeEvent req, String respQueueName,
            String runServiceAsUser, ControlledOnPremiseSvcThreadPool threadPool, long timeToLive,
            SessionPoolKey poolKey) {
        super(serviceProcessor, req, respQueueName, runServiceAsUser, threadPool, timeToLive, poolKey);
    }

    /**
     * Runs the request through wm.admin.controller:execute in a temporary
     * session of the run-as user.
     */
    @Override
    protected IData invokeService(String serviceName, IData inData, boolean useIterator, String applicationName,
            boolean isEdgeService) throws IntegrationLiveException {
        Session admSession = null;
        try {
            createInvokeState();
            User runServiceAsUser = UserManager.getUser(this.runServiceAsUser);
            admSession = StateManager.createContext(2147483647L, "ha-remote-admin", runServiceAsUser);
            admSession.setUser(runServiceAsUser);
            // The new session and its user are bound to the current invoke state, so the admin
            // service runs under the run-as user's identity.
            InvokeState.setCurrentSession(admSession);
            InvokeState.setCurrentUser(admSession.getUser());

            IDataMap inputMap = IDataMap.of(inData);
            /* remove the Agent attributes */
            inputMap.remove("agentID");
            // These keys have the same names as the selector attributes the listener matched on,
            // so they are stripped before the payload reaches the admin controller.
            inputMap.remove("agentGroup");
            inputMap.remove("instanceID");
            inputMap.remove("isAdminRequest");
            // Two boolean flags set to true are added to the controller's input in place of the
            // removed routing keys.
            inputMap.put("$hybridagent", Boolean.valueOf("true"));
            inputMap.put("$remoteadmin", Boolean.valueOf("true"));
            NSName svc = NSName.create("wm.admin.controller:execute");
            return Service.doInvoke(svc, inputMap.getIData());
        } catch (Exception ex) {
            // Any exception from session setup or from the invoke is wrapped, so callers see only
            // IntegrationLiveException.
            throw new IntegrationLiveException(ex);
        } finally {
            // This runs on success and on failure; if createContext itself failed, there is no
            // session to delete.
            if (admSession != null) {
                StateManager.deleteContext(admSession.getSessionID());
            }
        }
    }

    @Override
    public void setQueueReader(nQueueAsyncTransactionReader queueReader) {
        this.queueReader = queueReader;
    }

    /**
     * 
     * We are ok if application is shared
     * 
     */
    @Override
    protected void checkIfApplIsShared(String applicationName) {
        // No check is made here, so an admin request is never rejected for targeting a shared
        // application.
        return;
    }

    @Override
    protected String getServiceType() {
        return "admin service";
    }
}
