package com.zallador.is.integrationlive.connector.um;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nQueue;
import com.pcbsys.nirvana.client.nSession;

/**
 * Carries everything one publish call needs. The publisher reads the request ID, event, session,
 * queue or queue name, and client timeout.
 */
public class UMReliablePublisherParams {
  
  protected String            requestID ,
                              serviceName,
                              queueName;

  protected nConsumeEvent     event;
  protected nSession          session;
  /**
   * Optional. When null, the publisher looks the queue up through session by queueName.
   */
  protected nQueue            queue;
  
  protected long              transactionTimeout = 30000L,
                              clientTimeout;

  public UMReliablePublisherParams(String requestID,
                                   String serviceName,
                                   nConsumeEvent event,
                                   String queueName,
                                   nSession session) {
    super();
    this.requestID = requestID;
    this.serviceName = serviceName;
    this.event = event;
    this.queueName = queueName;
    
    // The queue and clientTimeout are not constructor arguments; set them separately before
    // publishing.
    this.session = session;
  }

  /**
   * @return the requestID
   */
  public String getRequestID() {
    return requestID;
  }

  /**
   * @param requestID the requestID to set
   */
  public void setRequestID(String requestID) {
    this.requestID = requestID;
  }

  /**
   * @return the serviceName
   */
  public String getServiceName() {
    return serviceName;
  }

  /**
   * @param serviceName the serviceName to set
   */
  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * @return the event
   */
  public nConsumeEvent getEvent() {
    return event;
  }

  /**
   * @param event the event to set
   */
  public void setEvent(nConsumeEvent event) {
    this.event = event;
  }

  /**
   * @return the queueName
   */
  public String getQueueName() {
    return queueName;
  }

  /**
   * @param queueName the queueName to set
   */
  public void setQueueName(String queueName) {
    this.queueName = queueName;
  }

  /**
   * @return the session
   */
  public nSession getSession() {
    return session;
  }

  /**
   * @param session the session to set
   */
  public void setSession(nSession session) {
    this.session = session;
  }

  /**
   * @return the queue
   */
  public nQueue getQueue() {
    return queue;
  }

  /**
   * @param queue the queue to set
   */
  public void setQueue(nQueue queue) {
    this.queue = queue;
  }

  /**
   * @return the transactionTimeout
   */
  public long getTransactionTimeout() {
    return transactionTimeout;
  }

  /**
   * @param transactionTimeout the transactionTimeout to set
   */
  public void setTransactionTimeout(long transactionTimeout) {
    this.transactionTimeout = transactionTimeout;
  }

  /**
   * @return the clientTimeout
   */
  public long getClientTimeout() {
    return clientTimeout;
  }

  /**
   * @param clientTimeout the clientTimeout to set
   */
  public void setClientTimeout(long clientTimeout) {
    this.clientTimeout = clientTimeout;
  }

  
}
