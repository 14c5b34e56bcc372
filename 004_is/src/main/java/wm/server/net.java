package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.PortManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.IOException;

/**
 * The server's built-in services of the folder wm.server.net: IP access settings, global (kept in
 * config/server.cnf) and per port (kept with the port in config/listeners.cnf), over PortManager.
 */
public final class net {

    private static final String HOST_ACCESS = "watt.server.hostAccess.";

    private net() {
    }

    /** accessMode, allowList, denyList, service and pollingIntervalInSec of the whole server. */
    public static void getGlobalIPAccess(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String mode = Config.getProperty("allowByDefault", HOST_ACCESS + "mode");
        boolean allow = "allowByDefault".equals(mode);
        p.put("accessMode", mode);
        p.put("allowList", PortManager.split(Config.getProperty(HOST_ACCESS + "allow")));
        p.put("denyList", PortManager.split(Config.getProperty(HOST_ACCESS + "deny")));
        String list = HOST_ACCESS + (allow ? "deny" : "allow");
        p.put("service", Config.getProperty(list + "Service"));
        p.put("pollingIntervalInSec", Config.getProperty(list + "Interval"));
    }

    /** The IP access settings of the port of listenerKey, or the global ones with global true. */
    public static void getPortIPAccess(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Values s = settings(p);
        String mode = s.getString("hostAccessMode");
        if (mode == null) {
            getGlobalIPAccess(pipeline);
            p.put("global", Boolean.TRUE);
            return;
        }
        p.put("accessMode", mode);
        p.put("allowList", orEmpty(s.getStringArray("hostAllow")));
        p.put("denyList", orEmpty(s.getStringArray("hostDeny")));
    }

    /** Gives the port of listenerKey its own accessMode with its allowList or denyList. */
    public static void setPortIPAccess(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String key = settings(p).getString("key");
        set(key, "hostAccessMode", p.getAsString("accessMode"));
        set(key, "hostAllow", orEmpty(p.getAsStringArray("allowList")));
        set(key, "hostDeny", orEmpty(p.getAsStringArray("denyList")));
    }

    /** Drops the port's own IP access settings; the global ones apply again. */
    public static void deletePortIPAccess(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String key = settings(p).getString("key");
        set(key, "hostAccessMode", null);
        set(key, "hostAllow", null);
        set(key, "hostDeny", null);
    }

    private static Values settings(IDataMap p) throws ServiceException {
        Values s = PortManager.getSettings(p.getAsString("listenerKey"));
        if (s == null)
            throw new ServiceException("No port " + p.getAsString("listenerKey"));
        return s;
    }

    private static void set(String key, String name, Object value) throws ServiceException {
        try {
            PortManager.setPortSetting(key, name, value);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    private static String[] orEmpty(String[] a) {
        return a == null ? new String[0] : a;
    }

    /**
     * The services of wm.server.net.listeners: the server's ports, by alias (portAlias) or by
     * listener key (listenerKey), over PortManager. The change services answer status (success or
     * failed), isSuccess and message.
     */
    public static final class listeners {

        /** Keys of a request that are not settings of the port. */
        private static final String[] TRANSIENT = { "operation", "oldPkg", "validatePortAlias", "requestServiceStatus",
            "status", "message", "isSuccess", "listenerKey", "key", "enabled", "suspended", "selectedKS", "selectedAlias", "mode" };

        private listeners() {
        }

        /** Adds a port of the settings given (portAlias, port, pkg, protocol, enable, ...). */
        public static void addListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            try {
                String key = PortManager.addListener(portSettings(pipeline));
                answer(p, true, "Port " + p.getAsString("portAlias") + " added");
                p.put("listenerKey", key);
            } catch (IOException e) {
                answer(p, false, e.getMessage());
            }
        }

        /** The settings and state of the port of portAlias; only a message when there is none. */
        public static void getListenerByAlias(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            ServerListenerIf l = ListenerAdmin.getListenerByAlias(p.getAsString("portAlias"));
            if (l != null)
                Values.use(pipeline).copyFrom(PortManager.getSettings(l.getKey()));
            else
                p.put("message", "No listener defined for specified port alias.");
        }

        /** The settings and state of every port, as listeners. */
        public static void listListeners(IData pipeline) {
            new IDataMap(pipeline).put("listeners", PortManager.listSettings());
        }

        /** Changes the port of portAlias to the settings given. */
        public static void updateListenerByAlias(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            update(p, key(p.getAsString("portAlias")), pipeline);
        }

        /** Changes the port of listenerKey (else of portAlias) to the settings given. */
        public static void updateListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("listenerKey");
            update(p, key != null ? key : key(p.getAsString("portAlias")), pipeline);
        }

        private static void update(IDataMap p, String key, IData pipeline) {
            try {
                if (key == null)
                    throw new IOException("No port " + p.getAsString("portAlias"));
                p.put("listenerKey", PortManager.updateListener(key, portSettings(pipeline)));
                answer(p, true, "Port " + p.getAsString("portAlias") + " updated");
            } catch (IOException e) {
                answer(p, false, e.getMessage());
            }
        }

        public static void deleteListenerByAlias(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            run(p, key(p.getAsString("portAlias")), "deleted", () -> PortManager.deleteListener(key(p.getAsString("portAlias"))));
        }

        public static void deleteListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("listenerKey");
            run(p, key, "deleted", () -> PortManager.deleteListener(key));
        }

        public static void enableListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("listenerKey");
            run(p, key, "enabled", () -> PortManager.setEnabled(key, true));
        }

        public static void disableListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("listenerKey");
            run(p, key, "disabled", () -> PortManager.setEnabled(key, false));
        }

        /** Stops accepting connections until resumed; the port stays enabled for the next start. */
        public static void suspendListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("listenerKey");
            run(p, key, "suspended", () -> ListenerAdmin.getListener(key).stopListening());
        }

        public static void resumeListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("listenerKey");
            run(p, key, "resumed", () -> ListenerAdmin.getListener(key).startListening());
        }

        /** Makes the port of primaryListener (a listener key) the primary port. */
        public static void setPrimaryListener(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String key = p.getAsString("primaryListener");
            run(p, key, "made the primary port", () -> PortManager.setPrimary(key));
            p.remove("primaryListener");
            p.remove("status");
            p.remove("isSuccess");
        }

        private interface Action {
            void run() throws IOException;
        }

        private static void run(IDataMap p, String key, String done, Action a) {
            ServerListenerIf l = ListenerAdmin.getListener(key);
            String name = l == null ? key : l.getAlias();
            try {
                if (l == null)
                    throw new IOException("no such port");
                a.run();
                answer(p, true, "Port " + name + " " + done);
            } catch (IOException | RuntimeException e) {
                Server.logError(e);
                answer(p, false, "Failed: port " + name + " was not " + done + ": " + e.getMessage());
            }
        }

        private static String key(String alias) {
            ServerListenerIf l = ListenerAdmin.getListenerByAlias(alias);
            return l == null ? null : l.getKey();
        }

        private static Values portSettings(IData pipeline) {
            Values s = new Values().copyFrom(pipeline);
            for (String k : TRANSIENT)
                s.remove(k);
            return s;
        }

        private static void answer(IDataMap p, boolean ok, String message) {
            p.put("status", ok ? "success" : "failed");
            p.put("isSuccess", Boolean.valueOf(ok));
            p.put("message", message);
        }

        /**
         * Adds the JCA provider of the class keyStoreProviderClass to the JVM and keeps its name in
         * watt.security.providers of config/server.cnf; answers message.
         */
        public static void addSecurityProvider(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String cls = p.getAsNonEmptyString("keyStoreProviderClass");
            java.security.Provider provider;
            try {
                provider = (java.security.Provider) Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
                throw new ServiceException("Cannot load the security provider class " + cls + ": " + e);
            }
            java.security.Security.addProvider(provider);
            String all = com.wm.util.Config.getProperty("", "watt.security.providers");
            com.wm.util.Config.setProperty("watt.security.providers", all.isEmpty() ? cls : all + "," + cls);
            access.saveSettings();
            p.put("message", "Security provider " + provider.getName() + " added");
        }

        /** The JVM's security providers, as providers (providerName, providerClass). */
        public static void listSecurityProviders(IData pipeline) {
            java.util.List<IData> out = new java.util.ArrayList<>();
            for (java.security.Provider provider : java.security.Security.getProviders())
                out.add(new IDataMap("providerName", provider.getName(), "providerClass", provider.getClass().getName()).getIData());
            new IDataMap(pipeline).put("providers", out.toArray(new IData[0]));
        }
    }
}
