/*
 * Holds the WebSocket endpoint a notifier sends through. The notifier records keep it in
 * webSocketSender, next to the webSocketEnabled flag.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * WebSocket sender details.
 * 
 *
 */
@ApiRec(description = "WebSocket sender details.")
public class WebSocketSender implements Structure, Validatable {

  /**
   * Constructs a web socket sender record.
   */
  public WebSocketSender() {
  }

  /**
   * The record's only field, annotated as required.
   */
  @ApiField(description = "Endpoint URL of WebSocket server that Integration Server uses to send notifications.", required = true)
  public String endpointURL;

}
