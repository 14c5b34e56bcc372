package com.wm.net;

import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the proxy of an outbound connection from the JVM's proxy settings (http.proxyHost,
 * https.proxyHost, socksProxyHost and their ports, which -proxy sets), with the credentials given
 * by -proxyauth. Hosts on http.nonProxyHosts are reached directly, and a direct connection is the
 * last choice of every list.
 */
public class ISProxySelector extends ProxySelector {

    private static final ISProxySelector INSTANCE = new ISProxySelector();

    public static ISProxySelector getDefault() {
        return INSTANCE;
    }

    public List<Proxy> select(URI uri) {
        List<Proxy> list = new ArrayList<>();
        String scheme = uri.getScheme() == null ? "http" : uri.getScheme().toLowerCase();
        if (!bypassProxy(uri.getHost())) {
            String host = System.getProperty(scheme + ".proxyHost");
            if (host != null && !host.isEmpty()) {
                int port = getValidPort(parse(System.getProperty(scheme + ".proxyPort")), scheme);
                list.add(new ISProxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port), scheme,
                    ProxySettings.getProxyUser(), ProxySettings.getProxyPassword(), null, null, false));
            }
            String socks = System.getProperty("socksProxyHost");
            if (socks != null && !socks.isEmpty()) {
                Integer sp = parse(System.getProperty("socksProxyPort"));
                list.add(new ISProxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(socks, sp == null ? 1080 : sp),
                    "socks", ProxySettings.getProxyUser(), ProxySettings.getProxyPassword(), null,
                    System.getProperty("socksProxyVersion", "5"), false));
            }
        }
        list.add(Proxy.NO_PROXY);
        return list;
    }

    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        JournalLogger.logDebugPlus(5, 29, 64, new Object[] { String.valueOf(sa), ioe });
    }

    /** True when the host is on http.nonProxyHosts ("a.com|*.b.com|localhost"). */
    public static boolean bypassProxy(String host) {
        String list = System.getProperty("http.nonProxyHosts");
        if (host == null || list == null || list.trim().isEmpty())
            return false;
        for (String pattern : list.split("\\|")) {
            String p = pattern.trim().toLowerCase();
            String h = host.toLowerCase();
            if (p.isEmpty())
                continue;
            if (p.startsWith("*") ? h.endsWith(p.substring(1)) : p.endsWith("*") ? h.startsWith(p.substring(0, p.length() - 1)) : h.equals(p))
                return true;
        }
        return false;
    }

    /** The port, or the protocol's default (443 for https, 1080 for socks, else 80) when none is valid. */
    public static int getValidPort(Integer port, String protocol) {
        if (port != null && port > 0 && port < 65536)
            return port;
        if ("https".equalsIgnoreCase(protocol))
            return 443;
        return "socks".equalsIgnoreCase(protocol) ? 1080 : 80;
    }

    private static Integer parse(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
