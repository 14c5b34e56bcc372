package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Resource access of the server's ports: a port given a list of nodes serves only those (and what
 * lies in the folders listed); a port with no list serves every node. Also the ports added by
 * users: their settings (portAlias, port, pkg, protocol, enable, ...), kept in
 * config/listeners.cnf and started with the server, and the IP access rules of the ports.
 */
public final class PortManager {

    private static final Map<String, Set<String>> allowedNodes = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> excludedNodes = new ConcurrentHashMap<>();
    private static final Map<String, Values> ports = new ConcurrentSkipListMap<>();
    private static final List<Values> unloadable = new ArrayList<>();
    private static final String[] DEFAULT_ALLOW = { "localhost", "127.0.0.1", "::1", "0:0:0:0:0:0:0:1" };
    private static final String HOST_ACCESS = "watt.server.hostAccess.";
    private static File store;

    private PortManager() {
    }

    /** Limits a port to the named nodes and folders; null lifts the limit. */
    public static void setAllowedNodes(String listenerKey, Collection<String> nodes) {
        if (nodes == null) {
            allowedNodes.remove(listenerKey);
        } else {
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.addAll(nodes);
            allowedNodes.put(listenerKey, set);
        }
    }

    /** Bars a port from the named nodes and folders; null lifts the bar. */
    public static void setExcludedNodes(String listenerKey, Collection<String> nodes) {
        if (nodes == null) {
            excludedNodes.remove(listenerKey);
        } else {
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.addAll(nodes);
            excludedNodes.put(listenerKey, set);
        }
    }

    /** The nodes a port is limited to (include) or barred from (exclude), or null (so for a null key). */
    public static Set<String> getNodes(String listenerKey, boolean include) {
        return listenerKey == null ? null : (include ? allowedNodes : excludedNodes).get(listenerKey);
    }

    /** True when the port may serve the node. */
    public static boolean hasAccess(String listenerKey, NSName node) {
        Set<String> excluded = listenerKey == null ? null : excludedNodes.get(listenerKey);
        if (excluded != null && matches(excluded, node.getFullName())) {
            return false;
        }
        Set<String> allowed = listenerKey == null ? null : allowedNodes.get(listenerKey);
        return allowed == null || matches(allowed, node.getFullName());
    }

    private static boolean matches(Set<String> nodes, String name) {
        for (String a : nodes) {
            if (name.equals(a) || name.startsWith(a + ".") || name.startsWith(a + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the saved ports of a listeners.cnf file and starts those that are enabled; one that fails stays, disabled.
     * The settings of one that no port can be made of are kept in the file.
     */
    public static synchronized void init(File file) {
        store = null;
        unloadable.clear();
        if (!file.isFile()) {
            store = file;
            return;
        }
        try {
            Values[] saved = new XMLCoder(true).readFromFile(file).getValuesArray("listeners");
            for (Values v : saved == null ? new Values[0] : saved) {
                try {
                    open(v);
                } catch (Exception e) {
                    JournalLogger.logError(4, 33, "Port " + v.getString("portAlias") + " did not start: " + e.getMessage());
                    v.put("enable", "no");
                    try {
                        open(v);
                    } catch (IOException again) {
                        JournalLogger.logError(4, 33, "Port " + v.getString("portAlias") + " cannot be made: " + again.getMessage());
                        unloadable.add(v);
                    }
                }
            }
        } catch (IOException e) {
            Server.logError(e);
        } finally {
            store = file;
        }
    }

    /**
     * Adds a port of the settings: HTTP and HTTPS ports listen here, WebSocket ports through the
     * WebSocket server, FTP, FTPS and e-mail ports through FTPListener and EmailListener, other
     * protocols are kept as settings. Started when enable is yes or true.
     * @return the listener key
     */
    public static synchronized String addListener(Values settings) throws IOException {
        String alias = settings.getNonEmptyString("portAlias");
        if (alias == null)
            throw new IOException("A port alias is required");
        if (ListenerAdmin.getListenerByAlias(alias) != null)
            throw new IOException("Port alias " + alias + " is already in use");
        Values registration = "revinvoke".equals(settings.getString("listenerType")) ? registrationPort(settings) : null;
        if (registration != null && ListenerAdmin.getListenerByAlias(registration.getString("portAlias")) != null)
            throw new IOException("Port alias " + registration.getString("portAlias") + " is already in use");
        String key = open(settings);
        if (registration != null) {
            try {
                open(registration);
            } catch (IOException e) {
                close(key);
                throw e;
            }
        }
        save();
        return key;
    }

    /**
     * Takes the registration port out of the settings of a gateway's external port (its keys
     * internalPortAlias, internalPort, internalPkg, internalEnable, ...), each port naming the
     * other's number (internalPort, proxyPort).
     */
    private static Values registrationPort(Values ext) {
        String[][] names = { { "internalPortAlias", "portAlias" }, { "internalPort", "port" }, { "internalPortDescription", "portDescription" },
            { "internalPkg", "pkg" }, { "internalEnable", "enable" }, { "internalClientAuth", "clientAuth" }, { "internalSsl", "ssl" },
            { "internalalias", "alias" }, { "internalkeyStore", "keyStore" }, { "internaltrustStore", "trustStore" } };
        Values reg = new Values();
        for (String[] n : names) {
            if (ext.get(n[0]) != null)
                reg.put(n[1], ext.get(n[0]));
            if (!"internalPort".equals(n[0]))
                ext.remove(n[0]);
        }
        ext.put("protocol", ext.getBoolean("ssl") ? "HTTPS" : "HTTP");
        reg.put("protocol", reg.getBoolean("ssl") ? "HTTPS" : "HTTP");
        reg.put("listenerType", "revinvokeinternal");
        reg.put("proxyPort", ext.get("port"));
        return reg;
    }

    private static String open(Values settings) throws IOException {
        ServerListenerIf l = create(settings);
        if (ListenerAdmin.getListener(l.getKey()) != null)
            throw new IOException("Port " + l.getKey() + " already exists");
        String enable = settings.getString("enable");
        if ("yes".equals(enable) || "true".equals(enable))
            l.startListening();
        ListenerAdmin.addListener(l);
        ports.put(l.getKey(), settings);
        applyAccess(l.getKey(), settings);
        if (settings.getBoolean("primary"))
            setPrimary(l.getKey());
        return l.getKey();
    }

    private static ServerListenerIf create(Values s) throws IOException {
        String protocol = s.getString("protocol");
        int port = s.getInt("port", -1);
        if (s.get("port") != null ? port < 0 || port > 65535 : isSocketPort(protocol))
            throw new IOException("Port number " + s.get("port") + " is not between 0 and 65535");
        HTTPListener http;
        String type = s.getString("listenerType");
        if (type != null && (type.startsWith("revinvoke") || type.endsWith("internal"))) {
            return new ConfiguredListener(s);
        } else if ("HTTP".equals(protocol)) {
            http = new HTTPListener(port, s.getNonEmptyString("bindAddress"), s.getString("pkg"));
        } else if ("HTTPS".equals(protocol)) {
            http = new HTTPSListener(port, s.getNonEmptyString("bindAddress"), s.getString("pkg"), s.getNonEmptyString("keyStore"),
                s.getNonEmptyString("alias"), s.getNonEmptyString("trustStore"), s.getNonEmptyString("clientAuth"));
        } else if (protocol != null && protocol.startsWith("WebSocket")) {
            try {
                return (ServerListenerIf) Class.forName("com.zallador.is.websocket.server.WebSocketListener")
                    .getConstructor(Values.class).newInstance(s);
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IOException("WebSocket ports are not part of this server", e);
            }
        } else if ("FTP".equals(protocol) || "FTPS".equals(protocol)) {
            return new FTPListener(s);
        } else if ("Email".equals(protocol)) {
            return new EmailListener(s);
        } else {
            return new ConfiguredListener(s);
        }
        http.setAlias(s.getString("portAlias"));
        http.setClientAuth(s.getNonEmptyString("clientAuth"));
        return http;
    }

    private static boolean isSocketPort(String protocol) {
        return "HTTP".equals(protocol) || "HTTPS".equals(protocol) || protocol != null && protocol.startsWith("WebSocket");
    }

    /** The settings of a port with its state (key, enabled, primary), or null when there is none. */
    public static Values getSettings(String listenerKey) {
        ServerListenerIf l = ListenerAdmin.getListener(listenerKey);
        if (l == null)
            return null;
        Values v = new Values();
        Values s = ports.get(listenerKey);
        if (s != null)
            v.copyFrom(s);
        else {
            v.put("portAlias", l.getAlias());
            v.put("port", Integer.toString(l.getPort()));
            v.put("pkg", l.getPackage());
            v.put("protocol", l.getProtocol());
        }
        if (v.get("port") == null)
            v.put("port", Integer.toString(l.getPort()));
        if (v.get("listenerType") == null)
            v.put("listenerType", "Regular");
        v.put("key", listenerKey);
        v.put("enabled", Boolean.valueOf(l.isEnabled()));
        v.put("primary", Boolean.valueOf(l.isPrimary()));
        v.remove("enable");
        return v;
    }

    /** The settings of every port. */
    public static Values[] listSettings() {
        List<Values> out = new ArrayList<>();
        for (ServerListenerIf l : ListenerAdmin.listListeners())
            out.add(getSettings(l.getKey()));
        return out.toArray(new Values[0]);
    }

    /** Replaces settings of a port (the keys given); its number may change, so may its key. */
    public static synchronized String updateListener(String listenerKey, Values changes) throws IOException {
        ServerListenerIf l = ListenerAdmin.getListener(listenerKey);
        Values old = ports.get(listenerKey);
        if (l == null || old == null)
            throw new IOException("Port " + listenerKey + " cannot be changed");
        Values s = new Values().copyFrom(old);
        s.copyFrom(changes);
        s.put("enable", l.isEnabled() ? "yes" : "no");
        s.put("primary", Boolean.valueOf(l.isPrimary()));
        close(listenerKey);
        try {
            listenerKey = open(s);
        } catch (IOException e) {
            open(old);
            throw e;
        }
        save();
        return listenerKey;
    }

    /** Stops and removes a port that is not the primary one. */
    public static synchronized void deleteListener(String listenerKey) throws IOException {
        ServerListenerIf l = ListenerAdmin.getListener(listenerKey);
        if (l == null)
            throw new IOException("No port " + listenerKey);
        if (l.isPrimary())
            throw new IOException("The primary port " + l.getAlias() + " cannot be deleted");
        Values s = ports.get(listenerKey);
        close(listenerKey);
        String type = s == null ? null : s.getString("listenerType");
        if ("revinvoke".equals(type) || "revinvokeinternal".equals(type)) {
            String partner = "revinvoke".equals(type) ? s.getString("internalPort") : s.getString("proxyPort");
            for (Values o : ports.values().toArray(new Values[0])) {
                String t = o.getString("listenerType");
                if (t != null && t.startsWith("revinvoke") && !t.equals(type) && String.valueOf(o.get("port")).equals(partner))
                    close(ConfiguredListener.keyOf(o));
            }
        }
        save();
    }

    private static void close(String listenerKey) {
        ServerListenerIf l = ListenerAdmin.getListener(listenerKey);
        if (l != null)
            l.stopListening();
        ListenerAdmin.removeListener(listenerKey);
        ports.remove(listenerKey);
        allowedNodes.remove(listenerKey);
        excludedNodes.remove(listenerKey);
    }

    /** Starts or stops a port and keeps that state for the next start. */
    public static synchronized void setEnabled(String listenerKey, boolean enable) throws IOException {
        ServerListenerIf l = ListenerAdmin.getListener(listenerKey);
        if (l == null)
            throw new IOException("No port " + listenerKey);
        if (!enable && l.isPrimary())
            throw new IOException("The primary port " + l.getAlias() + " cannot be disabled");
        if (enable)
            l.startListening();
        else
            l.stopListening();
        Values s = ports.get(listenerKey);
        if (s != null) {
            s.put("enable", enable ? "yes" : "no");
            save();
        }
    }

    /** Makes the port the primary one (it must listen); the former primary port stays as it is. */
    public static synchronized void setPrimary(String listenerKey) throws IOException {
        ServerListenerIf l = ListenerAdmin.getListener(listenerKey);
        if (!(l instanceof HTTPListener) || !l.isEnabled())
            throw new IOException("Port " + listenerKey + " cannot be the primary port");
        for (ServerListenerIf o : ListenerAdmin.listListeners()) {
            if (o instanceof HTTPListener && o != l) {
                ((HTTPListener) o).setAlias(o.getAlias());
                ((HTTPListener) o).setPrimary(false);
                Values s = ports.get(o.getKey());
                if (s != null)
                    s.put("primary", Boolean.FALSE);
            }
        }
        ((HTTPListener) l).setPrimary(true);
        Values s = ports.get(listenerKey);
        if (s != null)
            s.put("primary", Boolean.TRUE);
        save();
    }

    /** Sets a port's own settings and keeps them; the global ones are the server's (watt.server.hostAccess.*). */
    public static synchronized void setPortSetting(String listenerKey, String name, Object value) throws IOException {
        Values s = listenerKey == null ? null : ports.get(listenerKey);
        if (s == null)
            throw new IOException("Port " + listenerKey + " has no settings of its own");
        if (value == null)
            s.remove(name);
        else
            s.put(name, value);
        applyAccess(listenerKey, s);
        save();
    }

    private static void applyAccess(String key, Values s) {
        String[] nodes = s.getStringArray("nodes");
        String mode = s.getString("resourceAccessMode");
        setAllowedNodes(key, "include".equals(mode) ? java.util.Arrays.asList(nodes == null ? new String[0] : nodes) : null);
        setExcludedNodes(key, "exclude".equals(mode) ? java.util.Arrays.asList(nodes == null ? new String[0] : nodes) : null);
    }

    private static void save() throws IOException {
        if (store == null)
            return;
        Values all = new Values();
        List<Values> saved = new ArrayList<>(ports.values());
        saved.addAll(unloadable);
        all.put("listeners", saved.toArray(new Values[0]));
        new XMLCoder(true).writeToFile(store, all);
    }

    /** The hosts let in when access is denied by default and no list is given. */
    public static String[] getDefaultAllowList() {
        return DEFAULT_ALLOW.clone();
    }

    /**
     * By the port's own rules (hostAccessMode allowByDefault or denyByDefault, hostAllow,
     * hostDeny) when it has them, else the global ones (watt.server.hostAccess.mode, .allow,
     * .deny): a host in the deny list is refused when access is allowed by default; only hosts in
     * the allow list get in when it is denied by default. Hosts may hold * and ?.
     */
    public static boolean isAccessAllowed(String listenerKey, InetAddress addr) {
        Values s = listenerKey == null ? null : ports.get(listenerKey);
        String mode;
        String[] list;
        if (s != null && s.getString("hostAccessMode") != null) {
            mode = s.getString("hostAccessMode");
            list = s.getStringArray("allowByDefault".equals(mode) ? "hostDeny" : "hostAllow");
        } else {
            mode = Config.getProperty("allowByDefault", HOST_ACCESS + "mode");
            list = split(Config.getProperty("", HOST_ACCESS + ("allowByDefault".equals(mode) ? "deny" : "allow")));
            if (list.length == 0 && !"allowByDefault".equals(mode))
                list = DEFAULT_ALLOW;
        }
        boolean listed = false;
        for (String h : list == null ? new String[0] : list) {
            String re = h.replace(".", "\\.").replace("*", ".*").replace("?", ".");
            if (addr.getHostAddress().matches(re) || addr.isLoopbackAddress() && "localhost".matches(re))
                listed = true;
        }
        return "allowByDefault".equals(mode) ? !listed : listed;
    }

    /** A comma list as an array; none for an empty list. */
    public static String[] split(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
    }

}
