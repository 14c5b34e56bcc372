/*
 * Consumes a request queue and dispatches each request to a worker thread. process() looks up the
 * queue and registers this object as the listener of an asynchronous transactional reader, adding
 * the selector when one is set. The messaging client then calls go() for each event. go() builds a
 * worker through the overridable createServiceProcessorThread, hands it the reader and server
 * address, and submits it to the shared thread pool. cleanup() destroys the reader, closes the
 * session and releases the pooled session. Subclasses change the selector, the worker type and the
 * log message ID through the protected factory methods.
 */
package com.zallador.is.integrationlive.connector.client.um;

import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nEventListener;
import com.pcbsys.nirvana.client.nQueue;
import com.pcbsys.nirvana.client.nQueueAsyncTransactionReader;
import com.pcbsys.nirvana.client.nQueueReaderContext;
import com.pcbsys.nirvana.client.nSession;
import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.connector.client.ControlledOnPremiseSvcThreadPool;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolManager;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMSession;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.control.ControlException;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

public class ServiceProcessorImpl implements nEventListener {

    protected final nSession umSession;
    protected final UMSession umSessionWrapper;
    protected UMConnection umConnection;
    protected SessionPoolKey poolKey;
    protected String reqQueueName;
    protected String respQueueName;
    protected nQueueAsyncTransactionReader queueReader;
    protected String runServiceAsUser;
    protected String filter;
    protected String serverAddress;
    protected long timeToLive;
    /**
     * Set to true once the reader exists or a request arrives, and to false on failure or cleanup;
     * isRunning combines it with the reader's state.
     */
    protected boolean running = false;
    /**
     * Milliseconds of the last process() call or the last dispatched request.
     */
    protected long lastRequestTime = 0L;
    protected int serverMaxBufferSize;

    public ServiceProcessorImpl(UMSession session, String requestQueueName, String responseQueueName,
            SessionPoolKey poolKey) throws IntegrationLiveException {
        this.umConnection = session.getUmConnection();
        this.umSession = session.getSession();
        this.umSessionWrapper = session;
        this.poolKey = poolKey;
        this.reqQueueName = requestQueueName;
        this.respQueueName = responseQueueName;
        this.runServiceAsUser = umConnection.getRunServiceAsUser();
        // This calls the overridable createFilter before subclass constructors have set their
        // fields, which is why subclasses rebuild the filter afterwards.
        this.filter = createFilter();
        // Every worker receives this as serverName::instanceName.
        this.serverAddress = ServerAPI.getServerName() + "::" + ServerAPI.getInstanceName();
        this.timeToLive = umConnection.getTimeToLive();
        // Read once at construction and returned by getServerMaxBufferSize.
        serverMaxBufferSize = this.umSession.getServerMaxBufferSize();
    }

    public void process() throws IntegrationLiveException {
        // Cleared first, so a failed queue lookup or reader creation leaves the processor reported
        // as not running.
        running = false;
        lastRequestTime = System.currentTimeMillis();

        JournalLogger.log(ILiveMsgBundle.STARTING_LISTENER, 21, 5, umConnection.getKey().toString());

        try {
            nChannelAttributes reqAtr = new nChannelAttributes();
            reqAtr.setName(reqQueueName);
            nQueue reqQueue = umSession.findQueue(reqAtr);

            setQueueReader(reqQueue, getQueueReaderMsgId());
            running = true;
        } catch (Exception ex) {
            running = false;
            throw new IntegrationLiveException(ex);
        }
    }

    @Override
    public void go(nConsumeEvent req) {
        // Receiving an event marks the listener as running even if the flag had been cleared.
        if (!running) {
            running = true;
        }
        lastRequestTime = System.currentTimeMillis();
        final ControlledOnPremiseSvcThreadPool threadPool = ControlledOnPremiseSvcThreadPool.getInstance();
        ServiceProcessorThread svcThread = createServiceProcessorThread(req, threadPool);
        svcThread.setServerAddress(serverAddress);
        svcThread.setQueueReader(queueReader);

        try {
            // A saturated pool only produces a warning, and an error reading the pool counts is
            // only logged; in both cases the worker is still submitted below.
            if (threadPool.getActive() == threadPool.getMax())
                JournalLogger.log(ILiveMsgBundle.ONPREMISE_THREADPOOL_MAXED_WARNING, 21, 2, new Object[] { Integer.valueOf(threadPool.getActive()) });
        } catch (ControlException ex) {
            JournalLogger.log(ILiveMsgBundle.SERVICE_PROCESSOR_THREADPOOL_ERROR, 21, 1, new Object[] { umConnection.getKey().toString(), ex.getMessage() });
            JournalLogger.log(9998, 21, 8, Server.getErrorText(ex));
            Server.logError(ex);
        }
        threadPool.runTarget(svcThread);
    }

    protected void setQueueReader(nQueue queue, int queueReaderMsgId) throws Exception {

        // The window defaults to 100 and is capped at the pool's maxLimit; for example, a
        // configured 250 with a maxLimit of 50 gives 50.
        int windowSize = Config.getIntProperty(100, "watt.wmcloud.listeners.umWindowSize");
        // cap the window size at the thread pool limit
        ControlledOnPremiseSvcThreadPool.getInstance();
        windowSize = Integer.min(ControlledOnPremiseSvcThreadPool.maxLimit, windowSize);
        // With a selector, only matching messages are delivered; an empty filter creates a reader
        // for every message on the queue and logs a note instead.
        if (!Strings.isEmpty(this.filter)) {
            JournalLogger.log(queueReaderMsgId, 21, 3, this.filter, Integer.valueOf(windowSize));
            this.queueReader = queue
                    .createAsyncTransactionalReader(new nQueueReaderContext(this, this.filter, windowSize));
        } else {
            JournalLogger.log(queueReaderMsgId, 21, 5, "NO-FILTER??? configured for " + umConnection.getKey().toString(),
                    Integer.valueOf(windowSize));
            this.queueReader = queue.createAsyncTransactionalReader(new nQueueReaderContext(this, windowSize));
        }

    }

    protected ServiceProcessorThread createServiceProcessorThread(nConsumeEvent req,
            ControlledOnPremiseSvcThreadPool threadPool) {
        return new ServiceProcessorThread(this, req, respQueueName, runServiceAsUser, threadPool, timeToLive, poolKey);
    }

    public void cleanup() throws IntegrationLiveException {
        JournalLogger.log(ILiveMsgBundle.STOPPING_LISTENER, 21, 5, umConnection.getKey().toString());
        try {
            // A failure here, including a reader that was never created, is only logged, so the
            // session close and pool release below still run.
            this.queueReader.destroyReader();
        } catch (Exception ex) {
            if (JournalLogger.isLogEnabled(21, 8))
                JournalLogger.logError(9998, 21, Server.getErrorText(ex));
        }
        cleanupUmSession();
        // release the pooled session for this key
        SessionPoolManager.getInstance().cleanup(poolKey);
        running = false;
    }

    public boolean isRunning() {
        // Returns false when no reader exists or the reader is closed remotely or locally;
        // otherwise the running flag decides.
        if (queueReader == null)
            return false;
        if (queueReader.isClosed())
            return false;
        if (queueReader.isClosedLocally())
            return false;
        return running;
    }

    protected String createFilter() {
        return umConnection.createFilter();
    }

    /**
     * Synchronized so that concurrent callers cannot close the wrapper at the same time; it closes
     * the wrapper rather than the raw session, and any error is only logged.
     */
    private synchronized void cleanupUmSession() {
        try {
            if (this.umSession != null) {
                JournalLogger.logDebugPlus(9999, 21,
                        "cleanupResponseSession: " + this.umSession.isConnected() + "  TID: "
                                + Thread.currentThread().getId());
                this.umSessionWrapper.close();
            }
        } catch (Exception ex) {
            if (JournalLogger.isLogEnabled(21, 8))
                JournalLogger.logError(9998, 21, Server.getErrorText(ex));
        }
    }

    protected int getQueueReaderMsgId() {
        return 8028;
    }

    protected int getServerMaxBufferSize() {
        return serverMaxBufferSize;
    }

}
