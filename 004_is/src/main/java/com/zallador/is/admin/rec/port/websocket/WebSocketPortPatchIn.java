/*
 * Carries a partial WebSocket port update: number and packageName are not required, and there is
 * no alias field.
 */
package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

/** A WebSocket or WebSocketSecure port in Integration Server. */
@ApiRec(description = "A WebSocket or WebSocketSecure port in Integration Server.")
public class WebSocketPortPatchIn extends WebSocketPortBaseIn {

  /**
   * Being an int, number reads 0 when omitted, so an absent value and an explicit 0 look the same.
   */
  @ApiField(description = "The port number.")
  public int number;

  @ApiField(description = "Package with which this port is associated.")
  public String packageName;
}
