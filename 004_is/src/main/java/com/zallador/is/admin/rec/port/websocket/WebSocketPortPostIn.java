package com.zallador.is.admin.rec.port.websocket;

import com.zallador.is.admin.rec.Validatable;

/** WebSocket or WebSocketSecure port POST (create) API inputs.  */
public class WebSocketPortPostIn extends WebSocketPortInOut implements Validatable {
}
