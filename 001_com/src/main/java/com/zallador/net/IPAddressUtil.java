package com.zallador.net;

/**
 * Host and port text as URLs and headers write it.
 */
public class IPAddressUtil {

    private IPAddressUtil() {
    }

    /** "host:port", with an IPv6 literal in brackets: "[::1]:5555". */
    public static String concatHostAndPortString(String host, int port) {
        if (host != null && host.indexOf(':') >= 0 && !host.startsWith("["))
            host = "[" + host + "]";
        return host + ":" + port;
    }

    public static String concatHostAndPortString(String host, String port) {
        if (host != null && host.indexOf(':') >= 0 && !host.startsWith("["))
            host = "[" + host + "]";
        return host + ":" + port;
    }

    /**
     * Splits "host:port" or "[v6]:port" into {host, port}; the port is null when there is none.
     */
    public static String[] splitHostAndPortString(String hostPort) {
        if (hostPort == null)
            return new String[] { null, null };
        String s = hostPort.trim();
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            if (end < 0)
                return new String[] { s, null };
            String port = end + 1 < s.length() && s.charAt(end + 1) == ':' ? s.substring(end + 2) : null;
            return new String[] { s.substring(1, end), port };
        }
        int colon = s.lastIndexOf(':');
        if (colon < 0 || s.indexOf(':') != colon)
            return new String[] { s, null };
        return new String[] { s.substring(0, colon), s.substring(colon + 1) };
    }
}
