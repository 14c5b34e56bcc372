/*
 * Lists every WebSocket and WebSocketSecure port in an Object array whose element type is named as
 * WebSocketPortInOut.
 */
package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/** All WebSocket and WebSocketSecure ports on Integration Server. */
@ApiRec(description = "All WebSocket and WebSocketSecure ports on Integration Server.")
public class WebSocketPortsOut implements Structure {

  /**
   * The type name is a string the compiler does not check; it names the base record rather than
   * its subclass WebSocketPortOut.
   */
  @ApiField(description = "All WebSocket and WebSocketSecure ports.", 
      oneOf = "com.zallador.is.admin.rec.port.websocket.WebSocketPortInOut")
  public Object[] ports;
}
