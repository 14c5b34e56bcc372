package com.zallador.is.admin.res.port;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.zallador.is.admin.res.port.PortConstants.*;

/**
 * What the port resources share: the server's listeners by alias, their actions (run through the
 * wm.server.net.listeners services by listener key), and their IP access (wm.server.net) and
 * resource access (wm.server.portAccess) settings.
 */
public final class PortUtils {

    private PortUtils() {
    }

    /** The key of the port with that alias, or null when there is none. */
    public static String getListenerKey(String alias) {
        ServerListenerIf l = ListenerAdmin.getListenerByAlias(alias);
        return l == null ? null : l.getKey();
    }

    public static boolean isPrimary(String alias) {
        ServerListenerIf l = ListenerAdmin.getListenerByAlias(alias);
        return l != null && l.isPrimary();
    }

    /**
     * Links to the ports of a package (all packages when null) of one protocol (all when null):
     * alias, number, url, packageName, and primary and diagnostic when true.
     */
    public static IData[] getPortList(String pkg, String portType) {
        List<IData> out = new ArrayList<>();
        for (ServerListenerIf l : ListenerAdmin.listListeners()) {
            String type = l.getProtocol() == null ? "" : l.getProtocol().toLowerCase(Locale.ROOT);
            if ((pkg != null && !pkg.equals(l.getPackage())) || (portType != null && !portType.equalsIgnoreCase(type))) {
                continue;
            }
            IDataMap port = new IDataMap();
            port.put(ALIAS_FLD, l.getAlias());
            port.put(NUMBER_FLD, l.getPort());
            port.put("url", AdminAPIUtils.makeURL(ADMIN, "port", type, l.getAlias()));
            port.put(PKG_FLD, l.getPackage());
            if (l.isPrimary()) {
                port.put(PRIMARY, Boolean.TRUE);
            }
            if ("diagnostic".equalsIgnoreCase(l.getAlias()) || "Diagnostic".equals(com.wm.app.b2b.server.PortManager.getSettings(l.getKey()).getString("listenerType"))) {
                port.put("diagnostic", Boolean.TRUE);
            }
            out.add(port.getIData());
        }
        return out.toArray(new IData[0]);
    }

    public static IDataMap enablePort(String alias) throws AdminAPIException {
        return listenerAction("enableListener", alias);
    }

    public static IDataMap disablePort(String alias) throws AdminAPIException {
        return listenerAction("disableListener", alias);
    }

    public static IDataMap suspendPort(String alias) throws AdminAPIException {
        return listenerAction("suspendListener", alias);
    }

    public static IDataMap resumePort(String alias) throws AdminAPIException {
        return listenerAction("resumeListener", alias);
    }

    public static IDataMap deletePort(String alias) throws AdminAPIException {
        return listenerAction("deleteListener", alias);
    }

    /**
     * The IP access settings of a port (accessMode, allowList, denyList, service,
     * pollingIntervalInSec); global ones when alias is null, and global true for a port that has
     * none of its own.
     */
    public static IDataMap getIpAccess(String alias, String pkg) throws AdminAPIException {
        IDataMap in = alias == null ? new IDataMap() : new IDataMap(LISTENERKEY_FLD, key(alias), PKG, pkg);
        IDataMap out = invoke(WM_SERVER_NET, alias == null ? "getGlobalIPAccess" : "getPortIPAccess", in);
        IDataMap ipAccess = new IDataMap();
        for (String k : new String[] { GLOBAL, ACCESSMODE_FLD, ALLOWLIST_FLD, DENYLIST_FLD, SERVICE_FLD, POLLINGINTERVAL_FLD }) {
            if (out.get(k) != null) {
                ipAccess.put(k, out.get(k));
            }
        }
        String mode = ipAccess.getAsString(ACCESSMODE_FLD);
        if (mode != null && !ALLOWBYDEFAULT.equals(mode) && !DENYBYDEFAULT.equals(mode)) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.105", ACCESSMODE_FLD, alias, mode), STATUS_500);
        }
        return ipAccess;
    }

    /** Gives a port its own IP access settings (accessMode with allowList or denyList) and answers them. */
    public static IDataMap updatePortIpAccess(String alias, String pkg, IDataMap in) throws AdminAPIException {
        String mode = AdminAPIUtils.getRequiredStrParam(in, ACCESSMODE_FLD);
        String[] allow = in.getAsStringArray(ALLOWLIST_FLD);
        String[] deny = in.getAsStringArray(DENYLIST_FLD);
        validateIPAccessPUTRequest(mode, allow == null ? new String[0] : allow, deny == null ? new String[0] : deny,
            in.getAsString(SERVICE_FLD), in.getAsString(POLLINGINTERVAL_FLD), in);
        boolean allowByDefault = ALLOWBYDEFAULT.equalsIgnoreCase(mode);
        if (allowByDefault ? allow != null && allow.length > 0 : deny != null && deny.length > 0) {
            String list = allowByDefault ? ALLOWLIST_FLD : DENYLIST_FLD;
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.106", ACCESSMODE_FLD, mode, list), STATUS_400);
        }
        invoke(WM_SERVER_NET, "setPortIPAccess", new IDataMap(LISTENERKEY_FLD, key(alias), PKG, pkg,
            ACCESSMODE_FLD, allowByDefault ? ALLOWBYDEFAULT : DENYBYDEFAULT,
            allowByDefault ? DENYLIST_FLD : ALLOWLIST_FLD, allowByDefault ? deny : allow,
            SERVICE_FLD, in.getAsString(SERVICE_FLD), POLLINGINTERVAL_FLD, in.getAsString(POLLINGINTERVAL_FLD)));
        return getIpAccess(alias, pkg);
    }

    /** Drops a port's own IP access settings, so the global ones apply again. */
    public static IDataMap deletePortIpAccess(String alias, String pkg) throws AdminAPIException {
        invoke(WM_SERVER_NET, "deletePortIPAccess", new IDataMap(LISTENERKEY_FLD, key(alias), PKG, pkg));
        return getIpAccess(alias, pkg);
    }

    /**
     * Checks an IP access request: accessMode must be allowByDefault or denyByDefault, and service
     * and pollingIntervalInSec (a whole number of seconds) come together.
     */
    public static void validateIPAccessPUTRequest(String mode, String[] allowList, String[] denyList, String service,
            String interval, IDataMap in) throws AdminAPIException {
        if (!ALLOWBYDEFAULT.equalsIgnoreCase(mode) && !DENYBYDEFAULT.equalsIgnoreCase(mode)) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.109", ACCESSMODE_FLD, mode,
                ALLOWBYDEFAULT + " or " + DENYBYDEFAULT), STATUS_400);
        }
        boolean hasService = service != null && !service.trim().isEmpty();
        boolean hasInterval = interval != null && !interval.trim().isEmpty();
        if (hasService != hasInterval) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.101", hasService ? SERVICE_FLD : POLLINGINTERVAL_FLD,
                hasService ? service : interval, hasService ? POLLINGINTERVAL_FLD : SERVICE_FLD), STATUS_400);
        }
        if (hasInterval && !interval.trim().matches("\\d+")) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.169", POLLINGINTERVAL_FLD), STATUS_400);
        }
    }

    /**
     * The resource access settings of a port: accessMode (include or exclude, or global) and the
     * services it names (nodes).
     */
    public static IDataMap getResourceAccess(String alias) throws AdminAPIException {
        IDataMap out = invoke(WM_SERVER_PORTACCESS, "getNodeList", new IDataMap(LISTENERKEY_FLD, key(alias)));
        IDataMap access = new IDataMap();
        access.put(ACCESSMODE_FLD, out.getAsString(ACCESSMODE_FLD, GLOBAL));
        String[] nodes = out.getAsStringArray("nodes");
        access.put("nodes", nodes == null ? new String[0] : nodes);
        return access;
    }

    /** Replaces the resource access settings of a port and answers them. */
    public static IDataMap updateResourceAccess(String alias, IDataMap in) throws AdminAPIException {
        String key = key(alias);
        if (!in.containsKey(ACCESSMODE_FLD)) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.110", ACCESSMODE_FLD, alias), STATUS_400);
        }
        String mode = in.getAsString(ACCESSMODE_FLD);
        if (!INCLUDE.equals(mode) && !EXCLUDE.equals(mode) && !GLOBAL.equals(mode)) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.109", ACCESSMODE_FLD, mode,
                INCLUDE + ", " + EXCLUDE + " or " + GLOBAL), STATUS_400);
        }
        String[] nodes = in.getAsStringArray("nodes");
        invoke(WM_SERVER_PORTACCESS, "setNodeList", new IDataMap(LISTENERKEY_FLD, key, ACCESSMODE_FLD, mode,
            "nodes", nodes == null ? new String[0] : nodes));
        return getResourceAccess(alias);
    }

    private static String key(String alias) throws AdminAPIException {
        String key = getListenerKey(alias);
        if (key == null) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.104", alias), STATUS_404);
        }
        return key;
    }

    private static IDataMap listenerAction(String service, String alias) throws AdminAPIException {
        return invoke(LISTENERS_FOLDER, service, new IDataMap(LISTENERKEY_FLD, key(alias)));
    }

    private static IDataMap invoke(String folder, String service, IDataMap in) throws AdminAPIException {
        try {
            return new IDataMap(Service.doInvoke(folder, service, in.getIData()));
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
}
