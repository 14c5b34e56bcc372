/*
 * Collects the WebSocket port settings that the create, update, patch and output records all
 * inherit: enablement, binding, queue and thread-pool sizing, idle timeout, client authentication
 * and TLS key material. It holds no alias, port number or package; subclasses add those with
 * differing required flags.
 */
package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/** WebSocket port settings shared by the port records. */
@ApiRec(description = "A WebSocket or WebSocketSecure port.")
public class WebSocketPortBaseIn implements Structure {

  /**
   * enabled, backlog, the thread counts, threadPriority and idleTimeout are primitives, so in
   * every subclass they read false or 0 when unassigned rather than their declared defaults such
   * as 6000 or 200.
   */
  @ApiField(description = "Indicates whether the port is enabled. When the port is enabled, "
      + "it is accepting requests.", defaultValue = "false")
  public boolean enabled;

  @ApiField(description = "A description of the port.")
  public String description;
  
  @ApiField(description = "IP address to which to bind this port. Use a bind address if your"
      + " machine has multiple IP addresses and you want the port to use this specific address.")
  public String bindAddress;
  
  @ApiField(description = "The number of requests that can remain in the queue for an enabled"
      + " port before Integration Server begins rejecting requests.", defaultValue = "6000")
  public int backlog;
  
  @ApiField(description = "The minimum number of threads Integration Server maintains"
      + " in the thread pool for this port.", defaultValue = "10")
  public int minThread;

  @ApiField(description = "The maximum number of threads Integration Server maintains"
      + " in the thread pool for this port.", defaultValue = "200")
  public int maxThread;

  /**
   * The valid values 1 through 10 with default 5 match the range and normal value of Java thread
   * priorities.
   */
  @ApiField(description = "Priority with which the Java treats threads from this thread pool."
      + " The larger the number, the higher the priority.", 
      validValues={"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, defaultValue = "5")
  public int threadPriority;
  
  @ApiField(description = "When to close the WebSocket client connection if the server has not"
      + " received a request from the client within this timeout value.", defaultValue = "300000")
  public long idleTimeout;
  
  /**
   * clientAuth allows only basic here, unlike the six options of the Internal Server records.
   */
  @ApiField(description = "The type of client authentication you want Integration Server"
      + " to perform for requests that arrive on this WebSocket or WebSocketSecure port."
      + " Integration Server uses user name and password.", validValues = { "basic" }, 
      defaultValue = "basic")
  public String clientAuth;
  
  /**
   * A WebSocketSecure port is described as needing secure set to true, and keystoreAlias and
   * keyAlias below are described for that same port type.
   */
  @ApiField(description = "Whether this port uses TLS for secure communications."
  		+ " This must be set to true for a WebSocketSecure port", defaultValue = "false")
  public boolean secure;
  
  @ApiField(description = "Name of the keystoreAlias used by the WebSocketSecure"
  		+ " port where the keystore contains private keys and certificates"
      + " for an Integration Server, partner application, or Integration Server component.")
  public String keystoreAlias;

  /**
   * keyAlias names a key inside the keystore given by keystoreAlias; note that this class spells
   * the keystore field keystoreAlias, whereas the Internal Server records use keyStore.
   */
  @ApiField(description = "Name of the keyAlias within a keyStoreAlias used by"
  		+ " the WebSocketSecure port.")
  public String keyAlias;
 
}
