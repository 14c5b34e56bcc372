/*
 * Publishes one event to a Universal Messaging queue inside a transaction and then commits it.
 * Across session disconnects it retries until params.getClientTimeout() passes, a deadline in
 * epoch milliseconds since it is compared with System.currentTimeMillis(). publish takes the
 * supplied queue or looks one up by name, then builds transaction attributes. It calls
 * publishEvent, and calls commitTransaction only if publishEvent reports success. Each retrying
 * step hands nSessionNotConnectedException to handleSessionNotConnectedException, which polls the
 * shared session every 250 ms until it reconnects or the deadline passes. Once the deadline has
 * passed, a client exception is rethrown; exceptions the steps do not catch propagate at once.
 */
package com.zallador.is.integrationlive.connector.um;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nIllegalChannelMode;
import com.pcbsys.nirvana.client.nMaxBufferSizeExceededException;
import com.pcbsys.nirvana.client.nQueue;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nTransaction;
import com.pcbsys.nirvana.client.nTransactionAlreadyAbortedException;
import com.pcbsys.nirvana.client.nTransactionAlreadyCommittedException;
import com.pcbsys.nirvana.client.nTransactionAttributes;
import com.pcbsys.nirvana.client.nTransactionFactory;
import com.pcbsys.nirvana.client.nTransactionIncompleteException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.client.nUnknownRemoteRealmException;
import com.wm.util.JournalLogger;

/**
 * Publishes an event to a Universal Messaging queue within a transaction,
 * waiting for the session to reconnect until the client timeout expires.
 */
public class UMReliablePublisher {
  /**
   * If clientTimeout is left at 0 or is already past, publishEvent makes no attempt, so the commit
   * is skipped and this returns normally without publishing; a queue lookup by name is still tried
   * first.
   */
  public static void publish(UMReliablePublisherParams params) throws Exception {
    JournalLogger.logDebugPlus(9999, 21,
        String.format("Attempting to send event for request ID %s using transactional publisher.", params.getRequestID()));

    nQueue queue;
    if (params.getQueue() != null) {
      queue = params.getQueue();
    } 
    else {
      queue = findQueue(params);
    }

    // Check to see if there is a custom timeout for the transaction
    Long txnTimeout = Long.getLong("watt.wmcloud.um.txnTimeout");
    nTransactionAttributes txAttrib;
    // Long.getLong reads a JVM system property and yields null when it is absent or not a valid
    // long; null or non-positive values fall back to the library's default transaction timeout.
    if (txnTimeout != null && txnTimeout > 0) {
      txAttrib = new nTransactionAttributes(queue, txnTimeout);
    } 
    else {
      txAttrib = new nTransactionAttributes(queue);
    }

    nTransaction tx = createTransaction(txAttrib);
    // False only when the retry loop ends by its own deadline condition, not by success or by a
    // rethrown disconnect.
    if (publishEvent(tx, params)) {
      commitTransaction(tx, params);
    } 
    else {
      JournalLogger.logDebugPlus(9999, 21,
          String.format("Event was not published so skipping commit transaction for request ID %s.", params.getRequestID()));
    }
  }

  private static
  boolean
  publishEvent(nTransaction tx, UMReliablePublisherParams params) throws nSessionNotConnectedException, nTransactionAlreadyCommittedException,
  nSessionPausedException, nSecurityException, nTransactionAlreadyAbortedException, nMaxBufferSizeExceededException
  {
    boolean failed    = false;
    boolean published = false;
    
    // Exit paths: success breaks with true, a disconnect past the deadline is rethrown, and the
    // loop condition failing returns false. Other client exceptions from tx.publish propagate
    // without retry.
    while (params.getClientTimeout() > System.currentTimeMillis()) {
      try {
        tx.publish(params.getEvent());
        // failed records that an earlier attempt failed, so the success message is logged only
        // after a recovery.
        if (failed) {
          JournalLogger.logInfo(9999, 21,
              String.format("Successfully published event for request ID %s.", params.getRequestID()));
        }
        published = true;
        break;
      } catch (nSessionNotConnectedException snce) {
        JournalLogger.logInfo(9999, 21,
            String.format("Publish failed for request ID %s due to error %s. Retrying publish.", params.getRequestID(), snce.getMessage()));
        failed = true;
        handleSessionNotConnectedException("publishing event", snce, params);
        // handleSessionNotConnectedException returns normally both on reconnect and on expiry, so
        // the deadline is checked again here to tell the two apart.
        if (System.currentTimeMillis() >= params.getClientTimeout()) {
          throw snce;
        }
      }
    }
    return published;
  }

  private static void commitTransaction(nTransaction tx, 
                                        UMReliablePublisherParams params) throws Exception {
    try {
      // Only disconnects and request timeouts go to commitRetry; any other exception from commit
      // propagates unchanged.
      tx.commit();
    } 
    catch (nSessionNotConnectedException e) {
      JournalLogger.logInfo(9999, 21,
          String.format("Commit failed for request ID %s due to error %s. Retrying commit.", params.getRequestID(), e.getMessage()));
      commitRetry(tx, e, params);
    } 
    catch (nRequestTimedOutException e) {
      JournalLogger.logInfo(9999, 21,
          String.format("Commit failed for request ID %s due to error %s. Retrying commit.", params.getRequestID(), e.getMessage()));
      commitRetry(tx, e, params);
    }
  }

  private static void commitRetry(nTransaction tx, 
                                  nBaseClientException bce,
                                  UMReliablePublisherParams params) throws nBaseClientException {
    boolean done = false;
    // Retries until a commit is confirmed or the deadline passes; a request timeout loops again at
    // once, while a disconnect first waits for the session to reconnect.
    while (!done && params.getClientTimeout() > System.currentTimeMillis()) {
      try {
        boolean isCommitted = false;
        // A commit that timed out or lost its connection may still have reached the server, so the
        // state is checked first to avoid committing twice; nTransactionIncompleteException is
        // treated as not committed, so commit is tried again.
        try {
          isCommitted = tx.isCommitted();
        } catch (nTransactionIncompleteException e) {
          // pass through
        }
        if (!isCommitted) {
          tx.commit();
          JournalLogger.logInfo(9999, 21,
              String.format("Successfully committed event for request ID %s after performing commitRetry.", params.getRequestID()));
        }
        // Set both when this pass committed and when the transaction was found already committed.
        done = true;
      } catch (nSessionNotConnectedException e) {
        handleSessionNotConnectedException("committing transaction", e, params);
      } catch (nRequestTimedOutException e) {
        JournalLogger.logInfo(9999, 21,
            String.format("Commit retry failed for request ID %s due to error %s. Retrying commit.", params.getRequestID(), e.getMessage()));
      }
    }
    // On expiry the exception that first brought control here from commitTransaction is rethrown,
    // not the last one seen in the loop.
    if (!done) {
      JournalLogger.logInfo(9999, 21,
          String.format("Failed to commit to UM for requestID=%s, aborting send event because request TTL %s has expired.", params.getRequestID(), params.getClientTimeout()));
      throw bce;
    }
  }

  private static
  nTransaction createTransaction(nTransactionAttributes txAttrib) {
    return nTransactionFactory.create(txAttrib);
  }

  private static
  nQueue findQueue(UMReliablePublisherParams params) throws nIllegalArgumentException, nSessionNotConnectedException, nChannelNotFoundException,
  nUnknownRemoteRealmException, nSessionPausedException, nIllegalChannelMode, nUnexpectedResponseException, nSecurityException, nRequestTimedOutException
  {
    nChannelAttributes respAtr = new nChannelAttributes();
    respAtr.setName(params.getQueueName());
    nQueue queue = null;
    boolean failed = false;
    // Retries only on disconnects: after each wait the deadline is checked and, once passed, the
    // disconnect is rethrown; other lookup exceptions propagate at once.
    while (queue == null) {
      try {
        queue = params.getSession().findQueue(respAtr);
        if (failed) {
          JournalLogger.logInfo(9999, 21,
              String.format("Successfully found the queue for request ID %s.", params.getRequestID()));
        }
      } catch (nSessionNotConnectedException e) {
        failed = true;
        JournalLogger.logInfo(9999, 21,
            String.format("Finding queue for request ID %s failed due to error %s. Retrying.", params.getRequestID(), e.getMessage()));
        handleSessionNotConnectedException("finding queue", e, params);
        if (System.currentTimeMillis() >= params.getClientTimeout()) {
          throw e;
        }
      }
    }
    return queue;
  }

  private static void handleSessionNotConnectedException(
                                                        String message,
                                                        nSessionNotConnectedException e,
                                                        UMReliablePublisherParams params) 
                                                            throws nSessionNotConnectedException
  {
    // With 250 ms sleeps, logCount reaches 3 * 60 = 180 after about 45 seconds, so the detailed
    // message is logged on the first poll and once more at that point only.
    int logCount = 0;
    boolean ttlExpired = false;
    
    JournalLogger.logInfo(9999, 21,
                String.format("Disconnected from Cloud while %s for requestID=%s, waiting for session to reconnect.", message, params.getRequestID()));

    // Blocks the calling thread while polling the shared session; this method makes no reconnect
    // call of its own.
    while (!params.getSession().isConnected()) {
      
      if ((++logCount == 1) || (logCount == (3 * 60))) {

        JournalLogger.logInfo(9999, 21,
            String.format("Disconnected from Cloud while %s for requestID=%s, Error is: %s. Sleeping for 250 milliseconds...", message, params.getRequestID(), e.getMessage()));
      }
      try {
        Thread.sleep(250);
      } catch (InterruptedException e1) {
        // Restores the interrupt flag and rethrows the original disconnect, which leaves the
        // caller's catch block and so ends its retrying.
        Thread.currentThread().interrupt();
        throw e;
      }
      // Checked only after each sleep, so waiting can run past clientTimeout by about one sleep
      // interval.
      if (System.currentTimeMillis() >= params.getClientTimeout()) {

        ttlExpired = true;
        JournalLogger.logInfo(9999, 21, 
            String.format("Disconnected from Cloud while %s for requestID=%s, request TTL %s expired so aborting send event.", message, params.getRequestID(), params.getClientTimeout()));
        break;
      }
    }
    // On expiry this returns without throwing; callers detect the timeout by checking the deadline
    // themselves.
    if (!ttlExpired) {

      JournalLogger.logInfo(9999, 21, 
          String.format("Successfully reconnected to the Cloud. RequestID=%s.", params.getRequestID()));
    }
  }
}
