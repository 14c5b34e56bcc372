package com.wm.net;

import com.wm.util.lifecycle.LifecycleListener;

import java.io.IOException;
import java.net.Socket;

/**
 * Closes the socket of an outbound exchange that is still running when the program ends.
 */
public class NetURLConnectionLifecycleListener implements LifecycleListener {

    private final Socket socket;

    public NetURLConnectionLifecycleListener(Socket socket) {
        this.socket = socket;
    }

    public void shutdown() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
