/*
 * Proxy aliases live as records in a config file that security.cnf loads and saves whole on every
 * call. Each public service is synchronized on the class, so one call's load, change and save
 * never interleaves with another's. A password is never written into a record: it goes to the
 * outbound password store under a handle built from the alias name, and the record keeps only that
 * handle.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The server's built-in services of the folder wm.server.proxy: the proxy server aliases, kept in
 * config/proxy.cnf one record per alias (proxyAlias, host, port, username, handle of the password
 * in the outbound password store, isDefault Y/N, protocol, ftpType, socksVersion, status
 * Enabled/Disabled). At most one alias is the default.
 */
public final class proxy {

    private static final String FILE = "proxy.cnf";
    /**
     * The fields copied from the pipeline into a record; handle is set separately and the password
     * goes to the store.
     */
    private static final String[] FIELDS = { "proxyAlias", "host", "port", "username", "isDefault", "protocol", "ftpType", "socksVersion", "status" };

    private proxy() {
    }

    public static synchronized void getProxyServerAliases(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put("proxyAliases", security.cnf.load(FILE).keySet().toArray(new String[0]));
    }

    /** The alias named by proxyAlias as proxyServerDetails, absent when there is none. */
    public static synchronized void getProxyServerDetails(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap a = security.cnf.load(FILE).getAsIDataMap(p.getAsString("proxyAlias"));
        if (a != null) {
            p.put("proxyServerDetails", a);
        }
    }

    /** Adds the alias, or replaces the one named by oldAlias (or of the same name). */
    public static synchronized void createProxyServerAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap all = security.cnf.load(FILE);
        String name = p.getAsNonEmptyString("proxyAlias");
        String old = p.getAsNonEmptyString("oldAlias");
        // On a rename (oldAlias given) this is the old record, so any field missing from the
        // pipeline keeps its earlier value.
        IDataMap before = all.getAsIDataMap(old != null ? old : name);
        IDataMap a = new IDataMap();
        for (String f : FIELDS) {
            Object v = p.get(f);
            if (v == null && before != null) {
                v = before.get(f);
            }
            if (v != null) {
                // These three are saved as text, so a port given as the number 8080 is stored as
                // "8080".
                a.put(f, f.equals("port") || f.equals("ftpType") || f.equals("socksVersion") ? String.valueOf(v) : v);
            }
        }
        // A new alias with no status given starts Enabled.
        if (a.get("status") == null) {
            a.put("status", "Enabled");
        }
        // The handle follows the name: renaming alias a to b gives the handle wm.is.admin.proxy.b.
        String handle = "wm.is.admin.proxy." + name;
        try {
            String password = p.getAsString("password");
            // "******" means the password is unchanged; on a rename with no new password, the old
            // handle's password is copied to the new handle.
            if (password != null && !password.equals("******")) {
                OutboundPasswordManager.storePassword(handle, new WmSecureString(password));
            } else if (before != null && before.get("handle") != null && !handle.equals(before.get("handle"))) {
                OutboundPasswordManager.storePassword(handle, OutboundPasswordManager.retrievePassword(before.getAsString("handle")));
            }
        } catch (PasswordManagerException e) {
            throw new ServiceException(e);
        }
        a.put("handle", handle);
        // Removing the old name first keeps a rename from leaving two records; when oldAlias
        // equals proxyAlias, the put below replaces it anyway.
        if (old != null) {
            all.remove(old);
        }
        // The new record is not yet in the map, so clearing isDefault on every other record leaves
        // it the only default.
        if ("Y".equals(a.get("isDefault"))) {
            for (Object o : all.values()) {
                new IDataMap((IData) o).put("isDefault", "N");
            }
        }
        all.put(name, a);
        security.cnf.save(FILE, all);
        p.put("message", "Proxy server alias " + name + " saved");
    }

    public static synchronized void deleteProxyServerAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap all = security.cnf.load(FILE);
        // The record is fetched before removal so its handle can still remove the stored password;
        // the file is saved first, so a failure there leaves the alias already gone.
        IDataMap a = all.getAsIDataMap(p.getAsString("proxyAlias"));
        all.remove(p.getAsString("proxyAlias"));
        security.cnf.save(FILE, all);
        if (a != null && a.get("handle") != null) {
            try {
                OutboundPasswordManager.removePassword(a.getAsString("handle"));
            } catch (PasswordManagerException e) {
                throw new ServiceException(e);
            }
        }
        p.put("message", "Proxy server alias " + p.getAsString("proxyAlias") + " deleted");
    }

    public static synchronized void enableProxyServerAlias(IData pipeline) throws ServiceException {
        setStatus(new IDataMap(pipeline), "Enabled");
    }

    public static synchronized void disableProxyServerAlias(IData pipeline) throws ServiceException {
        setStatus(new IDataMap(pipeline), "Disabled");
    }

    /**
     * An unknown alias fails before anything is saved; the message lowercases the status, giving
     * for example "enabled".
     */
    private static void setStatus(IDataMap p, String status) throws ServiceException {
        IDataMap all = security.cnf.load(FILE);
        IDataMap a = all.getAsIDataMap(p.getAsString("proxyAlias"));
        if (a == null) {
            throw new ServiceException("No proxy server alias " + p.getAsString("proxyAlias"));
        }
        a.put("status", status);
        security.cnf.save(FILE, all);
        p.put("message", "Proxy server alias " + p.getAsString("proxyAlias") + " " + status.toLowerCase());
    }
}
