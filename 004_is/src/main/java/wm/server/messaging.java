package wm.server;

import com.zallador.util.IDataMap;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's built-in services of the folder wm.server.messaging: the messaging connection
 * aliases (aliasName, type UM or BROKER, the provider's fields), kept in
 * config/messaging/connectionAliases.cnf. Enabling a UM alias opens a session to its realm
 * (um_rname); a BROKER alias has no client here and cannot connect. The change services answer
 * message, and isError when they fail.
 */
public final class messaging {

    private static final Store STORE = new Store("messaging/connectionAliases.cnf", "aliases", "aliasName");
    private static final Map<String, nSession> SESSIONS = new ConcurrentHashMap<>();
    private static final String ALIAS = "Messaging connection alias";

    private messaging() {
    }

    /** connAliases: the names of the aliases of the given type. */
    public static void getConnectionAliases(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<String> names = new ArrayList<>();
        for (IData a : STORE.read()) {
            if (String.valueOf(p.getAsString("type")).equals(new IDataMap(a).getAsString("type")))
                names.add(new IDataMap(a).getAsString("aliasName"));
        }
        p.put("connAliases", names.toArray(new String[0]));
    }

    /** The alias named by aliasName with its state, or without a name aliasDataList (aliasName, defaultAlias). */
    public static void getConnectionAliasReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        if (name == null) {
            List<IData> list = new ArrayList<>();
            for (IData a : STORE.read())
                list.add(new IDataMap("aliasName", new IDataMap(a).getAsString("aliasName"), "defaultAlias", new IDataMap(a).getAsBoolean("defaultAlias", false)).getIData());
            p.put("aliasDataList", list.toArray(new IData[0]));
            return;
        }
        IDataMap a = STORE.find(STORE.read(), name);
        if (a == null) {
            p.put("message", ALIAS + " " + name + " does not exist");
            return;
        }
        Store.copy(a, p);
        p.remove("defaultAlias");
        nSession s = SESSIONS.get(name);
        p.put("connected", Boolean.valueOf(s != null && s.isConnected()));
    }

    public static void createConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        STORE.create(p, p.getAsNonEmptyString("aliasName"), Store.fields(p), ALIAS);
    }

    public static void updateConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        STORE.update(p, p.getAsNonEmptyString("aliasName"), Store.fields(p), ALIAS, "defaultAlias");
    }

    public static void deleteConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        STORE.delete(p, p.getAsNonEmptyString("aliasName"), ALIAS);
    }

    /** Opens a session to the alias's realm; the alias is enabled only when it connects. */
    public static void enableConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        STORE.change(p, name, ALIAS, "enabled", (a, all) -> {
            if (!"UM".equals(a.getAsString("type"))) {
                Store.fail(p, ALIAS + " " + name + " of type " + a.getAsString("type") + " has no client on this server");
                return false;
            }
            try {
                nSession s = nSessionFactory.create(new nSessionAttributes(a.getAsString("um_rname")), null);
                s.init();
                nSession old = SESSIONS.put(name, s);
                if (old != null)
                    nSessionFactory.close(old);
            } catch (Exception e) {
                Store.fail(p, ALIAS + " " + name + " cannot connect to " + a.getAsString("um_rname") + ": " + e);
                return false;
            }
            a.put("enabled", "true");
            return true;
        });
    }

    public static void disableConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        STORE.change(p, name, ALIAS, "disabled", (a, all) -> {
            nSession s = SESSIONS.remove(name);
            if (s != null)
                nSessionFactory.close(s);
            a.put("enabled", "false");
            return true;
        });
    }

    /** Makes the alias the default one (defaultAlias), and no other. */
    public static void changeDefaultConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        STORE.change(p, name, ALIAS, "is the default", (a, all) -> {
            for (IData x : all)
                new IDataMap(x).put("defaultAlias", Boolean.valueOf(name.equals(new IDataMap(x).getAsString("aliasName"))));
            return true;
        });
    }

    /** A list of records named by one key, kept in a file under config/. */
    static final class Store {
        private final String folder;
        private final String list;
        private final String key;

        Store(String folder, String list, String key) {
            this.folder = folder;
            this.list = list;
            this.key = key;
        }

        private File file() {
            return new File(Server.getConfDir(), folder.replace('/', File.separatorChar));
        }

        synchronized List<IData> read() throws ServiceException {
            List<IData> all = new ArrayList<>();
            File f = file();
            if (f.isFile()) {
                try {
                    IData[] a = new IDataMap(new IDataXMLCoder().readFromFile(f)).getAsIDataArray(list);
                    if (a != null)
                        all.addAll(List.of(a));
                } catch (IOException e) {
                    throw new ServiceException(e);
                }
            }
            return all;
        }

        synchronized void write(List<IData> all) throws ServiceException {
            File f = file();
            f.getParentFile().mkdirs();
            try {
                new IDataXMLCoder().writeToFile(f, new IDataMap(list, all.toArray(new IData[0])).getIData());
            } catch (IOException e) {
                throw new ServiceException(e);
            }
        }

        IDataMap find(List<IData> all, String name) {
            for (IData a : all) {
                if (name != null && name.equals(new IDataMap(a).getAsString(key)))
                    return new IDataMap(a);
            }
            return null;
        }

        /** A change of the record a among all; false when it failed (and said so in the pipeline). */
        interface Change {
            boolean apply(IDataMap a, List<IData> all) throws ServiceException;
        }

        /** Adds the record f named name, disabled, unless there is one of that name. */
        synchronized void create(IDataMap p, String name, IDataMap f, String what) throws ServiceException {
            List<IData> all = read();
            if (find(all, name) != null) {
                fail(p, what + " " + name + " already exists");
                return;
            }
            f.put("enabled", "false");
            all.add(f.getIData());
            write(all);
            p.put("message", what + " " + name + " created");
        }

        /** Puts f in the place of the record named name, with that record's enabled and the keys keep. */
        void update(IDataMap p, String name, IDataMap f, String what, String... keep) throws ServiceException {
            change(p, name, what, "updated", (a, all) -> {
                f.put("enabled", a.getAsString("enabled"));
                for (String k : keep)
                    f.put(k, a.get(k));
                all.set(all.indexOf(a.getIData()), f.getIData());
                return true;
            });
        }

        /** Removes the record named name; whether it was there. */
        boolean delete(IDataMap p, String name, String what) throws ServiceException {
            return change(p, name, what, "deleted", (a, all) -> all.remove(a.getIData()));
        }

        /**
         * Lets change alter the record named name (failing when there is none) and, when it succeeds,
         * writes the records with the message "what name done".
         */
        synchronized boolean change(IDataMap p, String name, String what, String done, Change change) throws ServiceException {
            List<IData> all = read();
            IDataMap a = find(all, name);
            if (a == null) {
                fail(p, what + " " + name + " does not exist");
                return false;
            }
            if (!change.apply(a, all))
                return false;
            write(all);
            p.put("message", what + " " + name + " " + done);
            return true;
        }

        /** The non-null values of the pipeline, but for the answer keys. */
        static IDataMap fields(IDataMap p) {
            IDataMap f = new IDataMap();
            copy(p, f);
            for (String k : new String[] { "message", "isError", "success", "action", "expand" })
                f.remove(k);
            return f;
        }

        static void copy(IDataMap from, IDataMap to) {
            IDataCursor c = from.getIData().getCursor();
            while (c.next()) {
                if (c.getValue() != null)
                    to.put(c.getKey(), c.getValue());
            }
            c.destroy();
        }

        static void fail(IDataMap p, String message) {
            p.put("message", message);
            p.put("isError", Boolean.TRUE);
            p.put("success", "false");
        }
    }

    /** The JNDI aliases (aliasName, initialContextFactory, providerURL, ...) behind wm.server.jndi, in config/jndi/. */
    static final class Jndi {
        static final Store STORE = new Store("jndi/connectionAliases.cnf", "aliases", "aliasName");

        /** jndiData: each alias's name (jndiAliasName). */
        static void getJNDIAliases(IDataMap p) throws ServiceException {
            List<IData> list = new ArrayList<>();
            for (IData a : STORE.read())
                list.add(new IDataMap("jndiAliasName", new IDataMap(a).getAsString("aliasName")).getIData());
            p.put("jndiData", list.toArray(new IData[0]));
        }

        /** The alias named by jndiAliasName; fails when there is none. */
        static void getJNDIAliasData(IDataMap p) throws ServiceException {
            IDataMap a = STORE.find(STORE.read(), p.getAsNonEmptyString("jndiAliasName"));
            if (a == null)
                throw new ServiceException("JNDI alias " + p.getAsString("jndiAliasName") + " does not exist");
            Store.copy(a, p);
        }

        /** Adds or replaces the alias named by jndiAliasName. */
        static void setJNDIAliasData(IDataMap p) throws ServiceException {
            List<IData> all = STORE.read();
            String name = p.getAsNonEmptyString("jndiAliasName");
            IDataMap f = new IDataMap("aliasName", name);
            Store.copy(Store.fields(p), f);
            f.remove("jndiAliasName");
            f.remove("name");
            IDataMap old = STORE.find(all, name);
            if (old != null)
                all.remove(old.getIData());
            all.add(f.getIData());
            STORE.write(all);
            p.put("message", "JNDI alias " + name + " saved");
        }

        static void deleteJNDIAliasData(IDataMap p) throws ServiceException {
            STORE.delete(p, p.getAsNonEmptyString("jndiAliasName"), "JNDI alias");
        }

        /** The initial context of the alias, from its factory, provider URL and credentials. */
        static javax.naming.Context context(IDataMap a) throws javax.naming.NamingException {
            java.util.Hashtable<String, Object> env = new java.util.Hashtable<>();
            env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, a.getAsString("initialContextFactory"));
            env.put(javax.naming.Context.PROVIDER_URL, a.getAsString("providerURL"));
            if (a.getAsNonEmptyString("securityPrincipal") != null) {
                env.put(javax.naming.Context.SECURITY_PRINCIPAL, a.getAsString("securityPrincipal"));
                env.put(javax.naming.Context.SECURITY_CREDENTIALS, String.valueOf(a.getAsString("securityCredentials")));
            }
            return new javax.naming.InitialContext(env);
        }

        /** Lists the root of the alias's context: test success with the names found, or failure with the error. */
        static void testJNDILookup(IDataMap p) throws ServiceException {
            IDataMap a = STORE.find(STORE.read(), p.getAsNonEmptyString("jndiAliasName"));
            if (a == null) {
                p.put("test", "failure");
                p.put("messages", new String[] { "JNDI alias " + p.getAsString("jndiAliasName") + " does not exist" });
                return;
            }
            try {
                javax.naming.Context ctx = context(a);
                List<String> names = new ArrayList<>();
                try {
                    javax.naming.NamingEnumeration<javax.naming.NameClassPair> e = ctx.list("");
                    try {
                        while (e.hasMore())
                            names.add(e.next().getName());
                    } finally {
                        e.close();
                    }
                } finally {
                    ctx.close();
                }
                p.put("test", "success");
                p.put("messages", new String[] { "Lookup of " + a.getAsString("providerURL") + " succeeded: " + names });
            } catch (Exception e) {
                p.put("test", "failure");
                p.put("messages", new String[] { "Lookup of " + a.getAsString("providerURL") + " failed: " + e });
            }
        }
    }

}
