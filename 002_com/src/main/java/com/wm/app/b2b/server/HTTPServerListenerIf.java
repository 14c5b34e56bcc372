package com.wm.app.b2b.server;

/** A port that serves HTTP, one {@link Dispatch} per connection. */
public interface HTTPServerListenerIf extends ServerListenerIf {

    /** Told when the connection of a dispatcher has ended. */
    void handleConnectionClose(Dispatch dispatch);

    /** True for a port whose connections come through a reverse invoke (gateway) server. */
    boolean isReverseInvokeListener();
}
