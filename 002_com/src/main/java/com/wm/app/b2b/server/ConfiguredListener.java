package com.wm.app.b2b.server;

import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A port kept as settings (gateway): listed, enabled and disabled, but it opens no socket.
 * FTPListener and EmailListener add the serving of FTP, FTPS and e-mail ports.
 */
public class ConfiguredListener implements ServerListenerIf {

    private final Values settings;
    private volatile boolean enabled;

    public ConfiguredListener(Values settings) {
        this.settings = settings;
    }

    public String getKey() {
        return keyOf(settings);
    }

    /** The key of a port of those settings: its kind and number (or alias, when it has none). */
    public static String keyOf(Values settings) {
        String type = settings.getNonEmptyString("listenerType");
        String port = settings.getNonEmptyString("port");
        String host = settings.getNonEmptyString("proxyHost");
        return (type == null || "Regular".equals(type) ? "" : type + ":") + settings.getString("protocol") + "Listener@"
            + (host != null ? host + ":" : "") + (port != null && !"0".equals(port) ? port : settings.getString("portAlias"));
    }

    public String getAlias() {
        return settings.getString("portAlias");
    }

    public int getPort() {
        return settings.getInt("port", 0);
    }

    public String getProtocol() {
        return settings.getString("protocol");
    }

    public String getPackage() {
        return settings.getString("pkg");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPrimary() {
        return false;
    }

    public boolean isAccessAllowed(InetAddress addr) {
        return PortManager.isAccessAllowed(getKey(), addr);
    }

    /** A gateway port is enabled only with the Enterprise Gateway licence (it would open no socket). */
    public void startListening() throws IOException {
        String type = settings.getString("listenerType");
        if (type != null && (type.startsWith("revinvoke") || type.endsWith("internal"))
                && !com.zallador.is.enterprisegateway.EnterpriseGatewayUtil.isEnterpriseGatewayLicensed())
            throw new IOException("Could not find a valid license for Enterprise Gateway.");
        enabled = true;
    }

    public void stopListening() {
        enabled = false;
    }
}
