package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The server's built-in services of the folder wm.server.ldap: the LDAP directories the server
 * authenticates its users against (url, prin, cred, timeout, poolmin, poolmax, useaf, dnprefix,
 * dnsuffix, uidprop, userrootdn, useremail, group, mattr, gidprop, grouprootdn), in the order they
 * are asked, kept as ConfiguredServers in config/ldap.cnf (see wm.server.jndi for the provider).
 * The change services answer message, the bundle's entry 36 when they succeed.
 */
public final class ldap {

    static final String FILE = "ldap.cnf";
    private static final String SERVERS = "ConfiguredServers";
    private static final String[] KEYS = { "url", "prin", "cred", "timeout", "poolmin", "poolmax", "useaf", "dnprefix", "dnsuffix",
        "uidprop", "userrootdn", "useremail", "group", "mattr", "gidprop", "grouprootdn" };

    private ldap() {
    }

    /** The directories, as ConfiguredServers (without their credentials). */
    public static void getSettings(IData pipeline) throws ServiceException {
        List<IData> out = new ArrayList<>();
        for (IData d : servers()) {
            IDataMap m = new IDataMap(IDataUtil.clone(d));
            m.remove("cred");
            out.add(m.getIData());
        }
        new IDataMap(pipeline).put(SERVERS, out.toArray(new IData[0]));
    }

    /** The directory at index (0 first), without its credentials. */
    public static void getConfiguredServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap m = new IDataMap(servers().get(index(p)));
        for (String k : KEYS) {
            if (!"cred".equals(k))
                p.put(k, m.get(k));
        }
    }

    /** Adds a directory last. */
    public static void addConfiguredServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String error = check(p);
        if (error == null) {
            List<IData> all = servers();
            all.add(record(p, null));
            save(all);
        }
        answer(p, error);
    }

    /** Replaces the directory at index; a cred of "empty" keeps its credentials. */
    public static void editConfiguredServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<IData> all = servers();
        int i = index(p);
        String error = check(p);
        if (error == null) {
            all.set(i, record(p, new IDataMap(all.get(i)).getAsString("cred")));
            save(all);
        }
        answer(p, error);
    }

    /** Removes the directory at index. */
    public static void deleteConfiguredServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<IData> all = servers();
        all.remove(index(p));
        save(all);
        p.remove("index");
        answer(p, null);
    }

    /** Swaps the directory at index with the one before (direction up) or after (down) it. */
    public static void updatePriority(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<IData> all = servers();
        int i = index(p);
        int j = "up".equals(p.getAsString("direction")) ? i - 1 : i + 1;
        if (j < 0 || j >= all.size())
            throw new ServiceException("The directory at " + (i + 1) + " cannot move " + p.getAsString("direction"));
        IData t = all.get(i);
        all.set(i, all.get(j));
        all.set(j, t);
        save(all);
    }

    /** Why the directory cannot be kept, or null: its url must be an ldap: or ldaps: URL. */
    private static String check(IDataMap p) {
        String url = p.getAsString("url", "");
        if (!url.startsWith("ldap://") && !url.startsWith("ldaps://"))
            return "The directory URL " + url + " is not an ldap:// or ldaps:// URL";
        return null;
    }

    private static IData record(IDataMap p, String oldCred) {
        IDataMap r = new IDataMap();
        for (String k : KEYS) {
            if (p.get(k) != null)
                r.put(k, p.getAsString(k));
        }
        if ("empty".equals(r.getAsString("cred")))
            r.put("cred", oldCred);
        return r.getIData();
    }

    private static int index(IDataMap p) throws ServiceException {
        int i;
        try {
            i = Integer.parseInt(p.getAsString("index", "").trim());
        } catch (NumberFormatException e) {
            throw new ServiceException("index is not a number: " + p.getAsString("index"));
        }
        if (i < 0 || i >= servers().size())
            throw new ServiceException("No LDAP directory at " + (i + 1));
        return i;
    }

    private static void answer(IDataMap p, String error) {
        p.put("message", error != null ? error
            : ResourceBundle.getBundle("com.wm.app.b2b.server.ldap.resources.LDAPBundle").getString("36"));
    }

    private static List<IData> servers() throws ServiceException {
        IData[] a = security.cnf.load(FILE).getAsIDataArray(SERVERS);
        return new ArrayList<>(Arrays.asList(a == null ? new IData[0] : a));
    }

    private static void save(List<IData> all) throws ServiceException {
        IDataMap s = security.cnf.load(FILE);
        s.put(SERVERS, all.toArray(new IData[0]));
        security.cnf.save(FILE, s);
    }
}
