/*
 * Keeps an in-memory copy of the URL alias file, sorted by alias name, and mirrors each alias that
 * has a non-empty urlPath into URLAliasAdmin so the server serves it. Every public service is
 * synchronized on the class and starts with load, which rereads the file only when the resolved
 * config file differs from the one last read. The change services then edit the map, remove or
 * register the alias in URLAliasAdmin, and write the whole map back with save. put is the one
 * place where records are built from pipeline input, for both add and update.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.URLAliasAdmin;
import com.wm.app.b2b.server.UrlAlias;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server's built-in services of the folder wm.server.httpUrlAlias: the HTTP URL aliases, served
 * through URLAliasAdmin and kept in config/urlAliases.cnf. Each alias has alias, urlPath, package,
 * association ("0" server, "1" package), isEmptyAlias and portList (port, urlPath). The change
 * services answer message, which holds "failed" when nothing was changed.
 */
public final class httpUrlAlias {

    /**
     * Alias name to its stored record; the TreeMap makes listAlias answer in name order.
     */
    private static final Map<String, IData> aliases = new TreeMap<>();
    /**
     * The file the map was read from, which save also writes to; it is null until the first load.
     */
    private static File loadedFrom;

    private httpUrlAlias() {
    }

    public static synchronized void listAlias(IData pipeline) throws ServiceException {
        load();
        new IDataMap(pipeline).put("aliasList", aliases.values().toArray(new IData[0]));
    }

    /** The alias named by alias; an empty answer when there is none. */
    public static synchronized void getAlias(IData pipeline) throws ServiceException {
        load();
        IDataMap p = new IDataMap(pipeline);
        IData a = aliases.get(p.getAsString("alias"));
        if (a != null) {
            p.putAll(new IDataMap(a));
        }
    }

    public static synchronized void addAlias(IData pipeline) throws ServiceException {
        load();
        IDataMap p = new IDataMap(pipeline);
        // A null name or one that is already present fails with a message and changes nothing.
        String name = p.getAsNonEmptyString("alias");
        if (name == null || aliases.containsKey(name)) {
            p.put("message", "Adding alias " + name + " failed: " + (name == null ? "no alias given" : "it exists"));
            return;
        }
        put(p, name, "Alias " + name + " added");
    }

    /** Replaces the alias named by oldAlias with the one given. */
    public static synchronized void updateAlias(IData pipeline) throws ServiceException {
        load();
        IDataMap p = new IDataMap(pipeline);
        String old = p.getAsString("oldAlias");
        String name = p.getAsNonEmptyString("alias");
        if (name == null) {
            name = old;
        }
        // The update fails when oldAlias is unknown or when a rename would collide with another
        // alias. With no alias given, name falls back to oldAlias, so the alias is updated in
        // place.
        if (!aliases.containsKey(old) || (!name.equals(old) && aliases.containsKey(name))) {
            p.put("message", "Updating alias " + old + " failed");
            return;
        }
        // The old entry leaves both the map and URLAliasAdmin before put, so a rename does not
        // leave the old name served.
        IData prev = aliases.remove(old);
        URLAliasAdmin.removeAlias(old);
        put(p, name, "Alias " + name + " updated");
        // put returns without storing when a port mapping lacks '#'; the old record is then put
        // back and registered again, so the failed update leaves the alias as it was.
        if (!aliases.containsKey(name)) {
            aliases.put(old, prev);
            register(new IDataMap(prev));
        }
    }

    public static synchronized void deleteAlias(IData pipeline) throws ServiceException {
        load();
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("alias");
        // remove returns null for an unknown name, which answers a failure message and writes
        // nothing.
        if (aliases.remove(name) == null) {
            p.put("message", "Deleting alias " + name + " failed");
            return;
        }
        URLAliasAdmin.removeAlias(name);
        save();
        p.put("message", "Alias " + name + " deleted");
    }

    private static void put(IDataMap p, String name, String message) throws ServiceException {
        IDataMap a = new IDataMap();
        a.put("alias", name);
        // Defaults: urlPath becomes "" and association becomes "0" (server). isEmptyAlias is taken
        // from the input isDefaultPath.
        a.put("urlPath", p.getAsString("urlPath") == null ? "" : p.getAsString("urlPath"));
        a.put("package", p.getAsString("package"));
        a.put("association", p.getAsString("association") == null ? "0" : p.getAsString("association"));
        a.put("isEmptyAlias", Boolean.parseBoolean(p.getAsString("isDefaultPath")));
        List<IData> ports = new ArrayList<>();
        String[] portMaps = p.getAsStringArray("portMapStringList");
        // Each entry is "port#path", split at the first '#'; "5555#inv/orders" gives port 5555 and
        // urlPath "inv/orders". A port part that is not an integer throws NumberFormatException.
        for (String pm : portMaps == null ? new String[0] : portMaps) {
            int hash = pm.indexOf('#');
            if (hash < 0) {
                p.put("message", "Alias " + name + " failed: port mapping " + pm + " has no #");
                return;
            }
            ports.add(new IDataMap("port", Integer.parseInt(pm.substring(0, hash)), "urlPath", pm.substring(hash + 1)).getIData());
        }
        a.put("portList", ports.toArray(new IData[0]));
        // The record is stored, registered and saved only after every port mapping has parsed.
        aliases.put(name, a.getIData());
        register(a);
        save();
        p.putAll(a);
        p.put("message", message);
    }

    /** Serves the alias's default path through the server's alias table. */
    private static void register(IDataMap a) {
        String path = a.getAsString("urlPath");
        // Aliases with an empty urlPath stay in the map and file but are not served. A leading
        // slash is dropped, so "/a/b" is registered as "a/b".
        if (path != null && !path.isEmpty()) {
            URLAliasAdmin.addAlias(new UrlAlias(a.getAsString("alias"), path.startsWith("/") ? path.substring(1) : path, a.getAsString("package")));
        }
    }

    /** Reads the aliases of this server home's config/urlAliases.cnf, once per home. */
    private static void load() throws ServiceException {
        File f = Server.getResources().getConfigFile("urlAliases.cnf");
        // The file is resolved on every call; when it is the one already read, the map is reused
        // as is.
        if (f.equals(loadedFrom)) {
            return;
        }
        // Switching files first unregisters every alias of the old file, so none keep being
        // served.
        for (String name : aliases.keySet()) {
            URLAliasAdmin.removeAlias(name);
        }
        aliases.clear();
        // loadedFrom is set before reading, so a missing file counts as loaded with an empty map,
        // and a later save writes to that path.
        loadedFrom = f;
        if (f.isFile()) {
            try {
                IData[] list = new IDataMap(new IDataXMLCoder().readFromFile(f)).getAsIDataArray("aliasList");
                for (IData a : list == null ? new IData[0] : list) {
                    IDataMap m = new IDataMap(a);
                    aliases.put(m.getAsString("alias"), a);
                    register(m);
                }
            } catch (IOException e) {
                throw new ServiceException(e);
            }
        }
    }

    private static void save() throws ServiceException {
        try {
            // The whole map is written as aliasList, replacing the file's content.
            new IDataXMLCoder().writeToFile(loadedFrom, new IDataMap("aliasList", aliases.values().toArray(new IData[0])).getIData());
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
