package com.zallador.is.integrationlive.connector.client.um;

import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConstants;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nEventProperties;
import com.pcbsys.nirvana.client.nMaxBufferSizeExceededException;
import com.pcbsys.nirvana.client.nQueue;
import com.pcbsys.nirvana.client.nQueueAsyncTransactionReader;
import com.pcbsys.nirvana.client.nSession;
import com.zallador.is.integrationlive.CompressionUtil;
import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.StreamsHandler;
import com.zallador.is.integrationlive.connector.client.ControlledOnPremiseSvcThreadPool;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolManager;
import com.zallador.is.integrationlive.connector.sessionpool.SessionWrapper;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMReliablePublisher;
import com.zallador.is.integrationlive.connector.um.UMReliablePublisherParams;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.zallador.util.IDataMap;
import com.zallador.util.PipelineUtil;
import com.wm.app.b2b.server.ErrorManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.stats.v1.StatisticsImpl;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.text.DecimalFormat;

public class ServiceProcessorThread implements Runnable {

    public static final String $_STATUS = "$status";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    protected ControlledOnPremiseSvcThreadPool _threadPool;
    protected String respQueueName;
    protected nConsumeEvent req;
    protected String runServiceAsUser;

    protected String serviceName;
    protected nEventProperties reqProps;
    protected SessionPoolKey poolKey;
    protected String serverAddress;
    protected long timeToLive;
    protected nQueueAsyncTransactionReader queueReader;

    private ServiceProcessorImpl serviceProcessor;
    private SessionWrapper sessionWrapper;
    private int sendResponseRetryCount;
    private int sendResponseRetryDelay;
    private boolean transactionalSend;

    protected long startTime;

    protected boolean isPayloadCompressed = false;
    // debug for performance
    boolean isDebug;

    private String rootContextId;

    /**
     * 
     * @param serviceProcessor
     * @param req
     * @param respQueueName
     * @param runServiceAsUser
     * @param threadPool
     * @param timeToLive
     * @param poolKey
     */
    public ServiceProcessorThread(ServiceProcessorImpl serviceProcessor, nConsumeEvent req, String respQueueName, String runServiceAsUser, ControlledOnPremiseSvcThreadPool threadPool,
            long timeToLive, SessionPoolKey poolKey) {

        this.req = req;
        this.respQueueName = respQueueName;
        this.runServiceAsUser = runServiceAsUser;
        this._threadPool = threadPool;
        this.timeToLive = timeToLive;
        this.poolKey = poolKey;
        this.serviceProcessor = serviceProcessor;


        this.sendResponseRetryCount = Config.getIntProperty(3, "watt.wmcloud.sendResponse.retryCount");
        this.sendResponseRetryDelay = Config.getIntProperty(1000, "watt.wmcloud.sendResponse.retryDelay");
        this.transactionalSend = Config.getBooleanProperty(true, "watt.wmcloud.sendResponse.transactional");

        this.isDebug = JournalLogger.isLogEnabled(21, 5);


        Long umEventWaitTime = Long.getLong("watt.wmcloud.um.event.waitTime");
        if (umEventWaitTime != null && umEventWaitTime > 0) {
            nConstants.setEVENTWAIT(umEventWaitTime);
        }

        StatisticsImpl.getOnpremHybridRequestsStats().addTotalRequests();

    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        String currentThreadName = Thread.currentThread().getName();
        try {
            this.startTime = System.currentTimeMillis();

            reqProps = req.getProperties();
            serviceName = reqProps.getString("serviceName");
            // get compressed info from request property
            isPayloadCompressed = reqProps.getBoolean("isPayloadCompressed");
            rootContextId = reqProps.getString("rootContextID");
            // The queue name can be provided by the request
            String tempQueueName = reqProps.getString("responseQueueName");
            if (!Strings.isEmpty(tempQueueName)) {
                respQueueName = tempQueueName;
            }
            // For auditing
            Thread.currentThread().setName(currentThreadName + " - On-premise service thread - " + serviceName);// for auditing

            processMessage();
        } finally {
            Thread.currentThread().setName(currentThreadName);
            _threadPool.onComplete();
        }
    }

    /**
     * 
     * @param serverAddress
     */
    protected void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * 
     * @return UM per request time to live
     */
    protected long getTimeToLive() {
        // Use the time to live given for this request if it is positive,
        // otherwise the default
        return timeToLive > 0 ? timeToLive : 120000L;
    }


    /**
     * Processes the received request message, invokes the requested service
     * and sends the response back
     */
    protected void processMessage() {
        long beforeDecompression = 0;// for performance debugging
        long beforeCompression = 0;// for performance debugging
        int originalPayloadSize = 0;// for performance debugging

        boolean isFailed = false;//if failed then increment the stats

        JournalLogger.log(ILiveMsgBundle.ENTER_EXECUTE_ONPREM_SERVICE, 21, 8);
        ///
        /// Get required information from Event properties
        ///
        String requester = req.getPublishUser();
        String requestID = reqProps.getString("requestID");
        String applicationName = reqProps.getString("$applicationName");
        boolean isEdgeService = reqProps.getBoolean("isEdgeService");
        int messageType = reqProps.getInt("messageType");
        // message type 2 is a one-way request without response
        boolean sendResponse = messageType != 2;

        JournalLogger.log(ILiveMsgBundle.RECEIVED_REQUEST_TO_EXECUTE_SERVICE, 21, 5, new Object[] { requestID, "service", serviceName, applicationName,
                poolKey.getUmConnection().getKey().toString(), (System.currentTimeMillis() - req.getTimestamp()) });// for auditing
        ///
        /// Bin coder object to decode incoming message
        ///
        IDataBinCoder binCoder = new IDataBinCoder();

        ///
        /// Set required properties into the atr response object
        ///
        nEventProperties atr = new nEventProperties();
        atr.put("requestID", requestID);
        atr.put("uuid", requestID);

        nSession umSession = null;
        String umSessionID = null;
        try {
            byte[] requestPayload = req.getEventData();

            // decompress the payload
            if (isPayloadCompressed) {
                // for performance debugging, get the start time
                if (isDebug) {
                    beforeDecompression = System.currentTimeMillis();
                }
                requestPayload = CompressionUtil.deCompressData(requestPayload, requestID);
                // for performance debugging, write the log
                if (isDebug) {
                    long afterDecompression = System.currentTimeMillis();
                    String text = String.format("Total time for decompressing the request payload: %s ms. " + "requestID: %s", afterDecompression - beforeDecompression, requestID);
                    JournalLogger.logDebugPlus(9999, 21, text);
                }
            }
            ///
            /// Decode incoming request as IData root node
            ///
            IData inData = binCoder.decodeFromBytes(requestPayload);
            ///
            /// Get required information about the invoked target
            ///
            long serviceStart = System.currentTimeMillis();
            IData result;
            ///
            /// Check if it is a request for the iterator service
            ///
            if (("pub.flow:iterator".equals(serviceName))) {
                String serviceNameToInvoke = serviceName;
                boolean useIteratorService = true;
                IData internalData = IDataUtil.getIData(inData.getCursor(), "$internal");
                if (internalData != null) {
                    serviceName = IDataUtil.getString(internalData.getCursor(), "serviceName");
                }
                //
                //For a one-way request, invoke the service named in $internal directly
                //
                if (!sendResponse) {
                    serviceNameToInvoke = serviceName;
                }
                result = invokeService(serviceNameToInvoke, inData, useIteratorService, applicationName, isEdgeService);
                //
                //Handle the output marshalling for the iterator service
                //
                result = handleOutputMarshalling(serviceNameToInvoke, result, useIteratorService, serviceName);
            } else if ("isReachable".equalsIgnoreCase(serviceName) || "ping".equalsIgnoreCase(serviceName)
                    || "/admin/ping".equalsIgnoreCase(serviceName) || "/admin/isReachable".equalsIgnoreCase(serviceName)) {
                // isReachable or ping service
                result = IDataFactory.create();
            } else if ("/admin/deRegisterEdgeServer".equalsIgnoreCase(serviceName) || "deRegisterEdgeServer".equalsIgnoreCase(serviceName)) {
                // DeRegisterEdgeServer service
                // build response first, before deregister edge server
                result = IDataFactory.create();
                IDataUtil.put(result.getCursor(), $_STATUS, "accepted");
                // Get the session from the pool
                sessionWrapper = SessionPoolManager.getInstance().getSession(poolKey, true);
                umSession = sessionWrapper.getNSession();
                buildResponse(requestID, binCoder.encodeToBytes(result), requester.getBytes(), atr, umSession);
                // DeRegisterEdgeServer
                handleDeRegisterEdgeServer(poolKey.getUmConnection());
                sendResponse = false;
            } else {
                result = invokeService(serviceName, inData, false, applicationName, isEdgeService);
                if ("/admin/server/diagnostics".equalsIgnoreCase(serviceName)) {
                    StreamsHandler.convertStreamToBytes(result, "$diag_zipstream", "$ilive_diag_bytes");
                } else {
                    lookForErrorAndRaiseException(new IDataMap(result));
                }
            }
            ///
            /// Calculate how much time it took to invoke the backend service
            /// and set the
            /// result
            ///
            long serviceTime = System.currentTimeMillis() - serviceStart;
            IDataUtil.put(result.getCursor(), $_STATUS, "success");
            if (sendResponse) {
                ///
                /// Get the response from the invoked service and encode it to
                /// byte
                /// array.
                ///
                byte[] responseBytes = binCoder.encodeToBytes(result);

                // Check the response size against the server's max buffer size
                if (responseBytes.length > serviceProcessor.getServerMaxBufferSize()) {
                    String text = IntegrationLiveUtils.getMessage(ILiveMsgBundle.PAYLOAD_EXCEED_SERVER_MAX_BUFFER_SIZE, new Object[] { serviceProcessor.getServerMaxBufferSize(), requestID });
                    throw new IntegrationLiveException(text);
                }

                // compress the payload
                if (isPayloadCompressed) {
                    // for performance debugging, get the start time
                    if (isDebug) {
                        beforeCompression = System.currentTimeMillis();
                        originalPayloadSize = responseBytes.length;
                    }
                    responseBytes = CompressionUtil.compressData(atr, responseBytes, requestID);
                    // for performance debugging, write the log
                    if (isDebug) {
                        long afterCompression = System.currentTimeMillis();
                        String text = String.format("Total time for compressing the response payload: %s ms, " + "requestID: %s, actualSize: %s, compressedSize: %s, compressRatio: %s",
                                afterCompression - beforeCompression, requestID, originalPayloadSize, responseBytes.length,
                                calculatePercentage(responseBytes.length, originalPayloadSize));
                        JournalLogger.logDebugPlus(9999, 21, text);
                    }
                }
                ///
                /// Get umSession from the SessionPoolKey
                ///
                if (sessionWrapper == null) {
                    sessionWrapper = SessionPoolManager.getInstance().getSession(poolKey, true);
                }
                umSession = sessionWrapper.getNSession();
                ///
                /// Prepare the UM response object
                ///
                nConsumeEvent resp = new nConsumeEvent(atr, responseBytes);
                // Set the subscriber name of the requester on the response
                resp.setSubscriberName(requester.getBytes());
                resp.setTTL(getTimeToLive());
                sendResponse(requestID, resp, serviceName, umSession);
            }

            umSessionID = sessionWrapper != null ? Long.toHexString(umSession.getSessionConnectionId()) : null;

            long timeTaken = System.currentTimeMillis() - startTime;
            if (timeTaken > getTimeToLive()) {
                // Log the fact that it took longer for the current invocation
                // than how long the request can be honored
                JournalLogger.logError(ILiveMsgBundle.ONPREMISE_SERVICE_EXECUTION_TIMEOUT, 21, new Object[] { serviceName, poolKey.getUmConnection().getKey().toString(), requestID, timeTaken, getTimeToLive() });
            }
            JournalLogger.log(ILiveMsgBundle.EXECUTED_RECEIVED_REQUEST, 21, 5, new Object[] { serviceName, requestID, umSessionID, serviceTime, (System.currentTimeMillis() - startTime) }); // for
            // auditing
        } catch (Exception ex) {
            JournalLogger.logError(ILiveMsgBundle.ERROR_EXECUTING_RECEIVED_REQUEST, 21, new Object[] { serviceName, poolKey.getUmConnection().getKey().toString(), requestID, umSessionID, ex.getMessage(), (System.currentTimeMillis() - startTime) });
            JournalLogger.logError(9998, 21, Server.getErrorText(ex));
            isFailed = true;//for stats
            if (sendResponse) {
                Values val = ErrorManager.handleError(ex);
                val.put($_STATUS, "error");// set status
                byte[] responseData = null;
                try {
                    responseData = binCoder.encodeToBytes(val);
                } catch (IOException ioEx) {
                    val = new Values();
                    val.put($_STATUS, "error");// set status
                    try {
                        responseData = binCoder.encodeToBytes(val);
                    } catch (IOException e) {
                        if (JournalLogger.isLogEnabled(21, 8)) {
                            JournalLogger.logError(9998, 21, Server.getErrorText(ex));
                        }
                    }
                }
                nConsumeEvent resp = new nConsumeEvent(atr, responseData);
                // Set the subscriber name of the requester on the response
                resp.setSubscriberName(requester.getBytes());
                resp.setTTL(getTimeToLive());
                try {
                    ///
                    /// Get umSession from the SessionPoolKey
                    ///
                    if (sessionWrapper == null) {
                        sessionWrapper = SessionPoolManager.getInstance().getSession(poolKey, true);
                    }
                    umSession = sessionWrapper.getNSession();
                    sendResponse(requestID, resp, serviceName, umSession);
                } catch (Exception e) {
                    JournalLogger.logDebugPlus(5, 9998, 21, Server.getErrorText(e));
                }
            }
        } finally {
            try {
                //commit the read message - after the message sent
                long commitStart = System.currentTimeMillis();
                queueReader.commit(req.getEventID(), false);
                JournalLogger.logDebugPlus(5, 9999, 21,
                        String.format("Commit for request ID %s took %s ms", requestID, System.currentTimeMillis() - commitStart));
            } catch (Exception e) {
                isFailed = true;//for stats
                JournalLogger.logDebugPlus(5, 9998, 21, Server.getErrorText(e));
            }
            try {
                //release the sessionWrapper from the pool
                SessionPoolManager.getInstance().releaseSession(poolKey, sessionWrapper);
            } catch (IntegrationLiveException e) {
                JournalLogger.logDebugPlus(5, 9998, 21, Server.getErrorText(e));
            }
        }
        if (isFailed) {
            StatisticsImpl.getOnpremHybridRequestsStats().addFailedRequests();
        } else {
            StatisticsImpl.getOnpremHybridRequestsStats().addSucccessRequests();
        }
    }

    /**
     * this function calculates the percent of before - after/before, for
     * performance debugging.
     * 
     * @param after
     * @param before
     * @return the formatted ratio, or an empty string on failure
     */
    private String calculatePercentage(long after, long before) {
        //
        //calculate percent
        //
        try {
            double ratio = (double) (before - after) / before;
            return new DecimalFormat("#.#%").format(ratio);
        } catch (Exception e) {
            // if anything unexpected happened, just return empty value.
            return "";
        }
    }

    /**
     * Build the response event and send it
     * 
     * @param requestID
     * @param result
     * @param subscriberName
     * @param atr
     * @param umSession
     * @throws Exception
     */
    private void buildResponse(String requestID, byte[] result, byte[] subscriberName, nEventProperties atr, nSession umSession) throws Exception {
        // Prepare the UM response object
        nConsumeEvent resp = new nConsumeEvent(atr, result);
        resp.setSubscriberName(subscriberName);
        resp.setTTL(getTimeToLive());
        sendResponse(requestID, resp, serviceName, umSession);
    }

    /**
     * 
     * @param umConnection
     * @throws IntegrationLiveException
     */
    private void handleDeRegisterEdgeServer(UMConnection umConnection) throws IntegrationLiveException {
        Session session = null;
        try {
            // Create a session as system user since the invoked service
            // might need a valid user
            createInvokeState();
            User user = UserManager.getUser(runServiceAsUser);
            session = StateManager.createContext(java.lang.Integer.MAX_VALUE, "system", user);
            session.setUser(user);
            InvokeState.setCurrentSession(session);
            InvokeState.setCurrentUser(session.getUser());
            IntegrationLiveAccounts.instance().removeEdgeRuntimeRegistration(umConnection);
        } finally {
            if (session != null) {
                StateManager.deleteContext(session.getSessionID());
            }
        }
    }

    /**
     * 
     * @param requestID
     * @param resp
     * @param serviceName
     * @param umSession
     * @throws Exception
     */
    private void sendResponse(String requestID, nConsumeEvent resp, String serviceName, nSession umSession) throws Exception {
        //
        // create a wrap up object
        //
        UMReliablePublisherParams params = new UMReliablePublisherParams(requestID, serviceName, resp, respQueueName, umSession);
        params.setClientTimeout(startTime + getTimeToLive());
        boolean done = false;
        int attemptCount = 0;
        while (!done) {
            try {
                // Send the response to the client
                if (transactionalSend) {
                    sendResponseGuaranteed(params);
                } else {
                    sendResponse(params, umSession);
                }
                done = true;
            } catch (Exception e) {
                if (e instanceof nMaxBufferSizeExceededException || sendResponseRetryCount <= 0 || attemptCount >= sendResponseRetryCount) {
                    // Do not retry if the error is for max buffer size OR
                    // the retry count is not a
                    // valid positive integer or is used up.
                    throw e;
                } else {
                    // Give up once the client timeout has passed
                    if (params.getClientTimeout() < System.currentTimeMillis()) {
                        JournalLogger.logError(ILiveMsgBundle.ERROR_SENDING_RESPONSE_TTL_EXPIRED_ABORT, 21, new Object[] { requestID, serviceName, e.getMessage(), getTimeToLive() });
                        JournalLogger.logError(9998, 21, Server.getErrorText(e));
                        throw e;
                    }
                    // If the sendResponseRetryDelay is not a valid positive
                    // integer, it will skip sleeping
                    attemptCount++;
                    if (sendResponseRetryDelay > 0) {
                        try {
                            Thread.sleep(sendResponseRetryDelay);
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                            throw e;
                        }
                    }
                    JournalLogger.logInfo(ILiveMsgBundle.ERROR_SENDING_RESPONSE_RETRY, 21, new Object[] { requestID, serviceName, e.getMessage(), attemptCount });
                }
            }
        }
    }

    private void sendResponseGuaranteed(UMReliablePublisherParams params) throws Exception {
        UMReliablePublisher.publish(params);
    }

    private void sendResponse(UMReliablePublisherParams params, nSession umSession) throws Exception {
        nQueue respQueue;
        respQueue = findRespQueue(umSession);
        respQueue.push(params.getEvent());
    }

    /**
     * 
     * @param umSession
     * @return the response queue
     * @throws Exception
     */
    private nQueue findRespQueue(nSession umSession) throws Exception {
        nChannelAttributes respAtr = new nChannelAttributes();
        respAtr.setName(respQueueName);
        return umSession.findQueue(respAtr);
    }

    /**
     * Check to see if there is already an invoke state on the current thread
     */
    protected void createInvokeState() {
        InvokeState state = InvokeState.getCurrentState();
        if (state == null) {
            InvokeState.setCurrentState(new InvokeState());
        }
    }

    /**
     * 
     * @param serviceName
     * @param inData
     * @param useIterator
     * @param applicationName
     * @param isEdgeService
     * @return the service output
     */
    protected IData invokeService(String serviceName, IData inData, boolean useIterator, String applicationName, boolean isEdgeService) throws IntegrationLiveException {
        Session session = null;
        boolean isTrace = JournalLogger.isLogEnabled(21, 8);
        if (isTrace) {
            //
            //Log the trace for input sanitised and truncated
            //
            JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_REQUEST, 21, 8, new Object[] { serviceName, useIterator, IntegrationLiveUtils.sanitizedAndTruncated(inData, IntegrationLiveUtils.SENSITIVE_KEYS) });
        } else if (isDebug) {
            //
            // if pipeline off, shorter message unconditionally
            //
            JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_REQUEST, 21, 5, new Object[] { serviceName, useIterator, IntegrationLiveUtils.getNoDataProvided() });
        }

        try {
            if (!isEdgeService) {
                // Check if the application is marked for on-premise; for the
                // iterator service this checks the service it runs
                checkIfApplIsShared(applicationName);
            }
            // Check to see if there is already an invoke state on the current
            // thread
            createInvokeState();
            InvokeState.getCurrentState().setPrivateData("$hybridagent", true);
            if (!ValidationsUtil.isNullOREmpty(rootContextId)) {
                InvokeState.getCurrentState().setPrivateData("rootContextID", rootContextId);
            }
            // Create a session as system user since the invoked service
            // might need a valid user
            User user = UserManager.getUser(runServiceAsUser);
            session = StateManager.createContext(java.lang.Integer.MAX_VALUE, "system", user);
            session.setUser(user);
            InvokeState.setCurrentSession(session);
            InvokeState.setCurrentUser(session.getUser());
            IData result = Service.doInvoke(NSName.create(serviceName), inData);
            if (isTrace) {
                JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_RESPONSE, 21, 8, new Object[] { runServiceAsUser, session.getSessionID(), IntegrationLiveUtils.sanitizedAndTruncated(result, IntegrationLiveUtils.SENSITIVE_KEYS) });
            } else if (isDebug) {
                JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_RESPONSE, 21, 5, new Object[] { runServiceAsUser, session.getSessionID(), IntegrationLiveUtils.getNoDataProvided() });
            }
            return result;
        } catch (Exception ex) {
            if (isTrace) {
                JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_RESPONSE_ERROR, 21, 1, new Object[] { IntegrationLiveUtils.stackToString(ex) });
            } else {
                JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_RESPONSE_ERROR, 21, 8, new Object[] { ex.getMessage() });
            }
            throw new IntegrationLiveException(ex);
        } finally {
            if (session != null) {
                StateManager.deleteContext(session.getSessionID());
            }
        }
    }

    protected IData handleOutputMarshalling(String serviceName, IData result, boolean useIterator, String iteratorInvokedServiceName) {
        String serviceNameForSignature = useIterator ? iteratorInvokedServiceName : serviceName;
        NSName ns = NSName.create(serviceNameForSignature);
        NSService service = Namespace.getService(ns);
        NSSignature signature = service.getSignature();
        if (signature != null && signature.getOutput() != null) {
            NSRecord outputSignature = signature.getOutput();
            return PipelineUtil.getOutputSignatureData(outputSignature, result);
        }
        return result;
    }

    protected void setQueueReader(nQueueAsyncTransactionReader queueReader) {
        this.queueReader = queueReader;
    }

    /**
     * 
     * @param applicationName
     * @throws IntegrationLiveException
     */
    protected void checkIfApplIsShared(String applicationName) throws IntegrationLiveException {
        if (!ApplicationManager.isServiceShared(applicationName, serviceName)) {
            String message = IntegrationLiveUtils.getMessage(ILiveMsgBundle.APPLICATION_IS_NOTSHARED, new Object[] { serviceName, serverAddress, applicationName });
            throw new IntegrationLiveException(message);
        }
    }

    /**
     * 
     * @return the service type
     */
    protected String getServiceType() {
        return "service";
    }

    /**
     * throw ServiceException when the message contains ServiceException or
     * the status is failure
     * @param result
     * @throws ServiceException
     */
    private void lookForErrorAndRaiseException(IDataMap result)
            throws ServiceException {

        if (result.containsKey(MESSAGE)) {

            String message = result.getAsString(MESSAGE);
            if (!Strings.isEmpty(message) && message.contains(ServiceException.class.getName())) {
                //strip ServiceException string and throw new one
                String prefix = ServiceException.class.getName();
                int start = Math.min(message.indexOf(prefix) + prefix.length() + 2, message.length());
                throw new ServiceException(message.substring(start));
            }
            if (result.containsKey(STATUS) && "failure".equalsIgnoreCase(result.getAsString(STATUS))) {
                throw new ServiceException(message == null ? "(Reason unavailable)" : message);
            }
        }
    }

}
