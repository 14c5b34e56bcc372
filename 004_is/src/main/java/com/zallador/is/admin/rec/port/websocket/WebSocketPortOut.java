/*
 * Extends the full WebSocket port record with IP access settings, resource access settings and a
 * message, giving the output form of one port.
 */
package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.port.IPAccess;
import com.zallador.is.admin.rec.port.ResourceAccess;

/**
 * A WebSocket or WebSocketSecure port in Integration Server.
 */
@ApiRec(description = "A WebSocket or WebSocketSecure port in Integration Server.")
public class WebSocketPortOut extends WebSocketPortInOut {

  @ApiField(description = "The IP access settings for the port.")
	public IPAccess ipAccess;
  
  @ApiField(description = "The resource access settings for the port.")
  public ResourceAccess resourceAccess;
  
  /**
   * message is the only field here that does not describe the port itself.
   */
  @ApiField(description = "Message regarding the requested operation.")
  public String message;
}
