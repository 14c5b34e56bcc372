package com.wm.util;

/**
 * The outbound HTTP proxy given on the command line (-proxy host:port, -proxyauth user password),
 * kept in the JVM's proxy system properties.
 */
public class ProxySettings {

    private static String user;
    private static String password;

    /**
     * "host:port", or "host" for port 80.
     */
    public static void setProxy(String hostPort) {
        int i = hostPort.lastIndexOf(':');
        String host = i < 0 ? hostPort : hostPort.substring(0, i);
        String port = i < 0 ? "80" : hostPort.substring(i + 1);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
    }

    public static void setProxyAuth(String proxyUser, String proxyPassword) {
        user = proxyUser;
        password = proxyPassword;
    }

    public static String getProxyUser() {
        return user;
    }

    public static String getProxyPassword() {
        return password;
    }
}
