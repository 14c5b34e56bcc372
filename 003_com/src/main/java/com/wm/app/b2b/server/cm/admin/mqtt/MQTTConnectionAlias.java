/*
 * Holds an MQTT 3 connection alias: broker host, clean-session flag, connect timeout, keep-alive
 * and last-will settings, on top of the credentials and SSL checks of SecureConnectionAlias. Its
 * fields are filled from an IData document by setFromData and written back by getAsData. It is
 * also the Paho MqttCallback, so a lost connection is reported through the alias itself. connect
 * lazily builds a producer client handle, or a mock handle for a mock host, and asks it to
 * connect; disconnect closes that handle and drops it, so the next connect builds a fresh one.
 */
package com.wm.app.b2b.server.cm.admin.mqtt;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cm.CommonMessagingException;
import com.wm.app.b2b.server.cm.admin.ConnectionAlias;
import com.wm.app.b2b.server.cm.admin.SecureConnectionAlias;
import com.wm.app.b2b.server.cm.producer.mqtt.MQTTProducerClientHandle;
import com.wm.app.b2b.server.cm.producer.mqtt.MockMQTTProcuderClientHandle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSMQTTTrigger;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.util.Observer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT connection alias.
 * The alias itself serves as the MQTT callback.
 *
 */
public class MQTTConnectionAlias extends SecureConnectionAlias implements MqttCallback
{
  /**
   * Optional prefix added to the client ID. Client IDs must be unique
   * to all clients connecting to the same server. The prefix can be
   * used to distinguish our clients from other clients
   * that are also connecting to the same server.
   */
  private static final String _clientIdPrefix = Config.getProperty("watt.server.mqtt.clientIdPrefix");

  private String _host;
  private boolean _cleanSessionEnabled;
  /**
   * Passed to MqttConnectOptions as the connection timeout in seconds; both this and _keepAlive
   * read as 0 when their keys are absent.
   */
  private int _timeout;
  private int _keepAlive;
  private boolean _willEnabled;
  /**
   * Only read from the document when the will is enabled; otherwise it keeps whatever value it
   * already had.
   */
  private NSMQTTTrigger.QOSMode _willQos;
  private boolean _willRetain;
  private String _willTopic;
  private String _willPayload;
  private String _willOnConnectPayload;
  private String _willOnDisconnectPayload;

  // keys for IData document input

  private static final String KEY_HOST = "host";
  private static final String KEY_CLEAN_SESSION_ENABLED = "cleanSessionEnabled";
  private static final String KEY_TIMEOUT = "timeout";
  private static final String KEY_KEEP_ALIVE = "keepAlive";
  private static final String KEY_WILL_ENABLE = "will_enabled";
  private static final String KEY_WILL_QOS = "will_qos";
  private static final String KEY_WILL_QOS_DISPLAY = "will_qos_display";
  private static final String KEY_WILL_RETAIN = "will_retain";
  private static final String KEY_WILL_TOPIC = "will_topic";
  private static final String KEY_WILL_PAYLOAD = "will_payload";
  private static final String KEY_WILL_ON_CONNECT_PAYLOAD = "will_onConnectPayload";
  private static final String KEY_WILL_ON_DISCONNECT_PAYLOAD = "will_onDisconnectPayload";

  // for output only
  private static final String KEY_CLIENTID_PREFIX = "clientIdPrefix";




  /**
   * Created lazily by getClientHandle or connect, and reset to null by a successful disconnect.
   */
  private MQTTProducerClientHandle _clientHandle;




  /**
   * The SecureConnectionAlias constructor already calls the overridden setFromData, so the
   * document is parsed twice, and a supplied password is also saved twice.
   */
  public MQTTConnectionAlias( IData data) throws CommonMessagingException {
    super(data);
    setFromData(data);
  }

  public ConnectionAlias.ConnectionType getType() {
    return ConnectionAlias.ConnectionType.MQTT3;
  }

  public String getHost() {
    return _host;
  }

  public void setHost( String host )
  {
    _host = host;
  }

  public boolean isCleanSessionEnabled() {
    return _cleanSessionEnabled;
  }

  public int getTimeout() { return _timeout; }
  public void setTimeout( int timeout ) { _timeout = timeout; }

  public int getKeepAlive() { return _keepAlive; }
  public void setKeepAlive( int keepAlive ) { _keepAlive = keepAlive; }

  public boolean isWillEnabled() {
    return _willEnabled;
  }

  public NSMQTTTrigger.QOSMode getWillQos() {
    return _willQos;
  }

  public boolean isWillRetain() {
    return _willRetain;
  }

  public String getWillTopic() {
    return _willTopic;
  }

  public String getWillPayload() {
    return _willPayload;
  }

  public String getWillOnConnectPayload() {
    return _willOnConnectPayload;
  }

  public String getWillOnDisconnectPayload() {
    return _willOnDisconnectPayload;
  }

  /**
   * Own keys are read first and super.setFromData runs last, so a credential or SSL validation
   * exception leaves the MQTT fields already set.
   */
  public void setFromData(IData data) throws CommonMessagingException {

    IDataCursor cr = data.getCursor();
    _host = IDataUtil.getString(cr, KEY_HOST);
    _cleanSessionEnabled = getBooleanFromIData( cr, KEY_CLEAN_SESSION_ENABLED );
    _timeout = IDataUtil.getInt( cr, KEY_TIMEOUT, 0 );
    _keepAlive = IDataUtil.getInt( cr, KEY_KEEP_ALIVE, 0 );

    _willEnabled = getBooleanFromIData( cr, KEY_WILL_ENABLE );

    // With the will enabled, a missing or non-numeric will_qos makes Integer.parseInt throw
    // NumberFormatException before any credentials are read.
    if( _willEnabled )
      _willQos = NSMQTTTrigger.QOSMode.create( Integer.parseInt( IDataUtil.getString(cr, KEY_WILL_QOS) ) );

    _willRetain = getBooleanFromIData( cr, KEY_WILL_RETAIN );
    _willTopic = IDataUtil.getString(cr, KEY_WILL_TOPIC);
    _willPayload = IDataUtil.getString(cr, KEY_WILL_PAYLOAD);
    _willOnConnectPayload = IDataUtil.getString(cr, KEY_WILL_ON_CONNECT_PAYLOAD);
    _willOnDisconnectPayload = IDataUtil.getString(cr, KEY_WILL_ON_DISCONNECT_PAYLOAD);

    super.setFromData(data);
  }

  /**
   * The will QoS is written twice, as its int value under will_qos and as its display string under
   * will_qos_display. QoS and topic are only written when the will is enabled, which keeps a stale
   * _willQos out of the output.
   */
  public IData getAsData( boolean includeRuntimeData )
  {
    IData data = super.getAsData(includeRuntimeData);
    if (data == null) {
      return null;
    }

    IDataCursor cr = data.getCursor();
    IDataUtil.put(cr, KEY_HOST, _host );
    IDataUtil.put(cr, KEY_CLEAN_SESSION_ENABLED, _cleanSessionEnabled );
    IDataUtil.put(cr, KEY_TIMEOUT, _timeout );
    IDataUtil.put(cr, KEY_KEEP_ALIVE, _keepAlive );
    IDataUtil.put(cr, KEY_WILL_ENABLE, _willEnabled );
    if( _willEnabled ) {
      IDataUtil.put(cr, KEY_WILL_QOS, _willQos.toInt() );
      IDataUtil.put(cr, KEY_WILL_QOS_DISPLAY, _willQos.toString() );
      IDataUtil.put(cr, KEY_WILL_TOPIC, _willTopic );
    }
    IDataUtil.put(cr, KEY_WILL_RETAIN, _willRetain );
    IDataUtil.put(cr, KEY_WILL_PAYLOAD, _willPayload);
    IDataUtil.put(cr, KEY_WILL_ON_CONNECT_PAYLOAD, _willOnConnectPayload);
    IDataUtil.put(cr, KEY_WILL_ON_DISCONNECT_PAYLOAD, _willOnDisconnectPayload);


    // The client ID prefix comes from server configuration rather than from the alias document.
    if( includeRuntimeData )
      // Only included when runtime data is requested.
      IDataUtil.put(cr, KEY_CLIENTID_PREFIX, _clientIdPrefix);

    cr.destroy();
    return data;
  }




  @Override
  public String getClientId() {
    // For example, with the prefix "IS_" and a base ID of "abc", the result is "IS_abc"; a null or
    // empty prefix leaves the ID unchanged.
    String clientId = super.getClientId();
    // Paho requires client ID be unique, so add the configured prefix
    if( _clientIdPrefix != null && _clientIdPrefix.length() > 0 )
      clientId = _clientIdPrefix + clientId;
    return clientId;
  }

  /**
   * Overridden so classes in this package can call it.
   */
  protected final String retrievePassword() {
    return super.retrievePassword();
  }

  @Override
  public void addObserver( Observer o ) {
    super.addObserver(o);
  }
  @Override
  public void deleteObserver( Observer o ) {
    super.deleteObserver(o);
  }

  @Override
  protected void connect() throws CommonMessagingException {
	  // The mock handle is only chosen when no handle exists yet, so a handle kept from an earlier
	  // connect is reused as it is.
	  if (_clientHandle == null 
			  && getHost() != null
			  && getHost().startsWith("mock-tcp://localhost")
			  ) {
		  _clientHandle = new MockMQTTProcuderClientHandle(this);
	  }
    // getClientHandle creates an MQTTProducerClientHandle if none was set just above.
    getClientHandle().createConnection();
  }

  protected void disconnect()
  {
    super.disconnect();
    if (_clientHandle != null)
    {
      try
      {
        _clientHandle.closeConnection();
        // This is only reached if closeConnection returned normally. When it throws, the handle
        // stays referenced and the failure is only logged.
        _clientHandle = null;
      } catch (Throwable t) {
        Server.logError(t);
        JournalLogger.logError( 24, 173, new String[]{ getName(), t.toString() });
      }
    }
  }

  /**
   * Each call returns the same handle until disconnect clears it.
   */
  public MQTTProducerClientHandle getClientHandle() {
    if (_clientHandle == null) {
      _clientHandle = new MQTTProducerClientHandle(this);
    }
    return _clientHandle;
  }


  /**
   * Called when the client lost the connection to the server.
   */
  public void connectionLost(Throwable cause) {
    // The Paho client calls this because MQTTClientHandle registers the alias as its callback when
    // no other callback is given.
    reportFailureAndStop(cause);
  }

  public void deliveryComplete(IMqttDeliveryToken token) {
    // not used - do nothing
  }

  public void messageArrived(String topic, MqttMessage message) {
    // not used - do nothing
  }



}
