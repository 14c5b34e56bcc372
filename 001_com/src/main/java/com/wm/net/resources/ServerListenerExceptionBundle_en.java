package com.wm.net.resources;

/** The English messages of the server's listeners: those of the base bundle. */
public class ServerListenerExceptionBundle_en extends ServerListenerExceptionBundle {
}
