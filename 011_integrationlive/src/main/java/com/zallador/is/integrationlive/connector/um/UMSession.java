/*
 * Holds a Universal Messaging session together with its connection and closes it through
 * nSessionFactory. For on-prem sessions the four-argument constructor increments a
 * HybridSessionCounter under the connection key, and close decrements it under the same key, so
 * each on-prem instance should be closed once to keep the counts paired. The two-argument
 * constructor leaves isOnPrem false, so no counting happens.
 */
package com.zallador.is.integrationlive.connector.um;

import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.wm.util.JournalLogger;

public class UMSession {
  
  private nSession session;
  private UMConnection umConnection;
  private boolean isOnPrem = false;
  private HybridSessionCounter hybridSessionCounter;
  String umConnectionKey;
  
  public UMSession(nSession session, UMConnection umConnection, 
                   boolean isOnPrem, HybridSessionCounter hybridSessionCounter) {
    
    this(session, umConnection);
    
    this.isOnPrem = isOnPrem;

    // The counter and key are stored only for on-prem sessions, and close uses them only under the
    // same flag.
    if (isOnPrem) {
      this.hybridSessionCounter = hybridSessionCounter;
      umConnectionKey = umConnection.getKey().toString();
      hybridSessionCounter.increment(umConnection, umConnectionKey, session);
    }
    
  }
  
  public UMSession(nSession session, UMConnection umConnection) {
    super();
    this.session       = session;
    this.umConnection  = umConnection;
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
   * @return the umConnection
   */
  public UMConnection getUmConnection() {
    return umConnection;
  }

  /**
   * @param umConnection the umConnection to set
   */
  public void setUmConnection(UMConnection umConnection) {
    this.umConnection = umConnection;
  }
  
  public void close() throws IntegrationLiveException {
    String id = "unknown";
    
    try {
      // The id is used only in log messages and the decrement; any failure reading it leaves
      // "unknown".
      id = Long.toHexString(session.getSessionConnectionId());
    } catch (Throwable ignore) {
      // ignore
    }
    try {
      
      JournalLogger.logDebugPlus(4, ILiveMsgBundle.SESSION_CLOSING, 
          21, new Object[] {id});

      nSessionFactory.close(session);
      
      JournalLogger.logDebugPlus(ILiveMsgBundle.SESSION_CLOSED, 21, new Object[] {id});

      // The decrement runs only after nSessionFactory.close returns; if close fails, the decrement
      // is skipped and the failure is wrapped in IntegrationLiveException.
      if(isOnPrem) {
       
        // The key is recomputed from the current umConnection, which setUmConnection may have
        // replaced since construction.
        umConnectionKey = umConnection.getKey().toString();
        hybridSessionCounter.decrement(umConnectionKey, id, umConnection);
      }
    } catch (Throwable ex) {
      JournalLogger.logDebugPlus(9998, 21, 
          "Error closing UM session; the exception is: " + ex.getMessage() + " and session ID: " + id);

      throw new IntegrationLiveException(ex);
    }
  }
}
