/*
 * Stand-in for the messaging client's session settings (com.pcbsys.nirvana.client, served by no
 * registry): the realm URLs, comma separated, tried in order, and the session's name. Key and
 * trust stores are kept but unused, since the stand-in realm talks plain sockets.
 */
package com.pcbsys.nirvana.client;

import java.io.IOException;
import java.net.Socket;

public class nSessionAttributes {

    private final String[] urls;
    private String name;
    private boolean followTheMaster;
    private String trustStore;
    private String keyStore;

    public nSessionAttributes(String rnames) throws nIllegalArgumentException {
        this(rnames, 0);
    }

    public nSessionAttributes(String rnames, long reconnectAttempts) throws nIllegalArgumentException {
        if (rnames == null || rnames.trim().isEmpty()) {
            throw new nIllegalArgumentException("No realm URL given");
        }
        this.urls = rnames.split(",");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFollowTheMaster(boolean followTheMaster) {
        this.followTheMaster = followTheMaster;
    }

    public void setTruststore(String file, String password) {
        this.trustStore = file;
    }

    public void setKeystore(String file, String password, String alias) {
        this.keyStore = file;
    }

    /** A socket to the first realm of the URLs that accepts one, or null. */
    Socket reach() {
        for (String url : urls) {
            Socket socket = new Socket();
            try {
                socket.connect(RealmServer.address(url), 5000);
                return socket;
            } catch (IOException | IllegalArgumentException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // not open
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.join(",", urls) + (name == null ? "" : " (" + name + ")");
    }
}
