/*
 * Carries a full WebSocket port replacement with number and packageName both required; like the
 * patch record, it has no alias field.
 */
package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

/** A WebSocket or WebSocketSecure port in Integration Server. */
@ApiRec(description = "A WebSocket or WebSocketSecure port in Integration Server.")
public class WebSocketPortPutIn extends WebSocketPortBaseIn {

  @ApiField(description = "The port number.", required = true)
  public int number;

  @ApiField(description = "Package to which this port is assigned.", required = true)
  public String packageName;

}
