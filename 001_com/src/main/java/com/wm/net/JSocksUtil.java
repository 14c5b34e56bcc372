package com.wm.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Socket;

/**
 * Makes sockets that reach their target through a SOCKS proxy.
 */
public class JSocksUtil {

    private JSocksUtil() {
    }

    /**
     * An unconnected socket that goes through the proxy; its user and password, when set, answer
     * the proxy's request for credentials.
     */
    public static Socket createJSOCKSSocket(String host, int port, ISProxy proxy) {
        if (proxy.getUsername() != null && proxy.getPassword() != null) {
            final String user = proxy.getUsername();
            final char[] pass = proxy.getPassword().toCharArray();
            final String proxyHost = proxy.getHostName();
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return proxyHost.equalsIgnoreCase(getRequestingHost()) ? new PasswordAuthentication(user, pass) : null;
                }
            });
        }
        return new Socket(proxy);
    }
}
