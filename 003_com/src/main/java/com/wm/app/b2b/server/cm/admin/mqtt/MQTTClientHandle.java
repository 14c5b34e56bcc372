package com.wm.app.b2b.server.cm.admin.mqtt;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cm.CommonMessagingException;
import com.wm.util.JournalLogger;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Handle to a configured MQTT client/connection.
 *
 * By default the callback is set to the alias itself.
 *
 */
public abstract class MQTTClientHandle
{
  /**
   * Null until createConnection succeeds. It is reset to null after a failed connect and after
   * closeConnection.
   */
  protected MqttClient _client;
  protected MQTTConnectionAlias _alias;

  private MqttCallback _callback;

  /**
   * The alias itself receives the MQTT callbacks.
   */
  public MQTTClientHandle( MQTTConnectionAlias alias ) {
    _alias = alias;
    _callback = alias;
  }
  
  public MQTTClientHandle( MQTTConnectionAlias alias, MqttCallback callback ) {
	  JournalLogger.logDebugPlus(4, 998, 173, "Creating MQTTClientHandle for alias " +alias.getName()+ ", callback = " +callback);
	 
	    _alias = alias;
	    _callback = callback;
	  }

  public MqttClient getClient() {
    return _client;
  }

  public void setClient( MqttClient client ) {
    _client = client;
  }


  // create the client connection
  public void createConnection() throws CommonMessagingException {
	MqttConnectOptions conOpt = createConOpt();
    try {
      // An existing client is reused; a new one is built only when the field is null, as after a
      // failed connect or a close.
      if (_client == null) {
        _client = new MqttClient( _alias.getHost(), getClientId(), new MemoryPersistence() );
      }
    } catch (MqttException | IllegalArgumentException e) {
      Server.logError(e);
      throw new CommonMessagingException(e);
    }
    // Callback and ack mode are set before connect, so messages arriving right after connecting
    // reach the callback.
    _client.setCallback( _callback );
    _client.setManualAcks( useManualAcks() );
    try {
      _client.connect( conOpt );
    } catch ( MqttException e) {
      try {
        _client.close();
      } catch (Throwable t) {
        Server.logError(t, "createConnection - close");
      }
      _client = null; // null client to force MqttClient to be recreated on reconnect()
      throw new CommonMessagingException(e);
    }
  }

  /**
   * default return false meaning not using manual ack
   * @return 
   */
  protected boolean useManualAcks() {
	  return false;
  }

  /**
   * Implementation returns the client ID to be used when creating the Paho client.
  * This must be unique to all client instances.
   * @return the client ID.
   */
  protected abstract String getClientId();

  protected MqttConnectOptions createConOpt() {
	MqttConnectOptions conOpt = new MqttConnectOptions();
    conOpt.setCleanSession( _alias.isCleanSessionEnabled() );
    // timeout is seconds
    conOpt.setConnectionTimeout( _alias.getTimeout() );
    conOpt.setKeepAliveInterval( _alias.getKeepAlive() );
    // A password is sent only when a non-empty user name is set.
    if( _alias.getUser() != null && _alias.getUser().length() > 0 ) {
      conOpt.setUserName( _alias.getUser() );
      if( _alias.retrievePassword() != null )
        conOpt.setPassword( _alias.retrievePassword().toCharArray() );
    }
    return conOpt;
  }

  public MQTTConnectionAlias getAlias() {
    return _alias;
  }

  // shutdown this client handle
  public void closeConnection() {
	  JournalLogger.logDebugPlus (4, 998, 173, "START: Close client handle: " +getClientId());
    if( _client != null ) {
      // disconnect from broker
      try {
        // Waits up to 3 s to quiesce. On failure it falls back to a forced disconnect.
        _client.disconnect( 3000L );
      } catch (Exception e) {
        Server.logError(e, "closeConnection - disconnect");
        try {
          // Attempt to disconnectForcibly. Waits only 5 secs for quiescing
          _client.disconnectForcibly(5000L, 5000L);
        } catch (Throwable t2) {
          Server.logError(t2, "closeConnection - disconnectForcibly");
          // At least journal it for incident analysis purpose
          JournalLogger.logError(998, 173, "MQTTListener cannot disconnect MQTT client: "+t2);
        }
      }
      // close runs whether or not disconnect succeeded. The client is then dropped, so the next
      // createConnection builds a new one.
      try {
        // Close MqttClient
        _client.close();
      } catch (Throwable t) {
        Server.logError(t, "closeConnection - close");
        // At least journal it for incident analysis purpose
        JournalLogger.logError(998, 173, "MQTTListener cannot close MQTT client: "+t);
      }
      _client = null;
    }
    JournalLogger.logDebugPlus (4, 998, 173, "END: Close client handle: " +getClientId());
  }


}
