/*
 * Adds the alias, port number and package to the shared WebSocket settings, all three declared
 * required. The create and output records build on it, and the port list names it as its element
 * type.
 */
package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

/** WebSocket port settings together with its alias, number and package. */
@ApiRec(description = "A WebSocket or WebSocketSecure port.")
public class WebSocketPortInOut extends WebSocketPortBaseIn {
  @ApiField(description = "An unique name that identifies the port.", required = true)
  public String alias;

  @ApiField(description = "The port number.", required = true)
  public int number;

  @ApiField(description = "The package associated with the port.", required = true)
  public String packageName;
}
