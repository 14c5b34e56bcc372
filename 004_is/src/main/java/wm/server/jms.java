/*
 * Serves the admin services for JMS connection aliases and JMS triggers. Alias records are read
 * and written through STORE, while live connections are kept only in memory, in two concurrent
 * maps keyed by alias name: the open connection and the text of the last failed connect. Enabling
 * an alias connects it and records either the connection or the error; disabling or deleting it
 * closes and removes the connection. A report on an enabled alias that has neither a connection
 * nor a recorded error connects it lazily. The trigger services hand the work to triggers.Node,
 * restricted to the JMS trigger type.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSTriggerType;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's built-in services of the folder wm.server.jms: the JMS connection aliases (aliasName,
 * associationType 0 for a JNDI lookup through the JNDI alias jndi_jndiAliasName of
 * jndi_connectionFactoryLookupName, 1 for the native broker at nwm_brokerHost), kept in
 * config/jms/connectionAliases.cnf, and the JMS triggers (see triggers; no trigger runs on this
 * server). An alias is enabled when it makes a connection: a started JMS connection from the connection
 * factory looked up, or a session to the realm at nwm_brokerHost. An enabled alias without one, as
 * after a restart, connects when it is reported.
 */
public final class jms {

    /**
     * Shared by every alias service here; aliases are found in what it reads by their aliasName.
     */
    private static final messaging.Store STORE = new messaging.Store("jms/connectionAliases.cnf", "aliases", "aliasName");
    /**
     * Holds the toString of the last failed connect for each alias. While an entry exists,
     * connected() does not try again; a successful enable or a delete removes it.
     */
    private static final Map<String, String> LAST_ERROR = new ConcurrentHashMap<>();
    /**
     * Holds at most one open connection per alias name, either a started JMS Connection or a
     * closeable that ends a realm session; close() both removes and closes it.
     */
    private static final Map<String, AutoCloseable> CONNECTED = new ConcurrentHashMap<>();
    private static final String ALIAS = "JMS connection alias";

    private jms() {
    }

    /** The alias named by aliasName with its state, or without a name aliasDataList. */
    public static void getConnectionAliasReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        List<IData> all = STORE.read();
        // Without a name, only the names are listed, in the order the store returns them, and no
        // connection is attempted.
        if (name == null) {
            List<IData> list = new ArrayList<>();
            for (IData a : all)
                list.add(new IDataMap("aliasName", new IDataMap(a).getAsString("aliasName")).getIData());
            p.put("aliasDataList", list.toArray(new IData[0]));
            return;
        }
        // An unknown name is answered through message, not an exception.
        IDataMap a = STORE.find(all, name);
        if (a == null) {
            p.put("message", ALIAS + " " + name + " does not exist");
            return;
        }
        messaging.Store.copy(a, p);
        // This call may open a connection as a side effect (see connected).
        p.put("connected", String.valueOf(connected(name, a)));
        p.put("messageCount", "0");
        p.put("hasTriggers", String.valueOf(triggers.Node.usesAlias(NSTriggerType.JMS_TRIGGER, name)));
        // lastError appears only while a failed connect is recorded for the alias.
        if (LAST_ERROR.containsKey(name))
            p.put("lastError", LAST_ERROR.get(name));
    }

    /** Fails when there is a JMS alias named jmsAliasName (a new alias must not take it). */
    public static void getJNDIAliasData(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // Unlike getConnectionAliasReport, an unknown name throws here; a found alias has its
        // fields copied into the pipeline.
        IDataMap a = STORE.find(STORE.read(), p.getAsNonEmptyString("jmsAliasName"));
        if (a == null)
            throw new ServiceException(ALIAS + " " + p.getAsString("jmsAliasName") + " does not exist");
        messaging.Store.copy(a, p);
    }

    public static void createConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // fields(p) keeps jmsAliasName out of the stored record.
        STORE.create(p, p.getAsNonEmptyString("aliasName"), fields(p), ALIAS);
    }

    public static void updateConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        STORE.update(p, p.getAsNonEmptyString("aliasName"), fields(p), ALIAS);
    }

    public static void deleteConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        // The recorded error and the open connection are dropped only when the store reports that
        // a record was deleted.
        if (STORE.delete(p, name, ALIAS)) {
            LAST_ERROR.remove(name);
            close(name);
        }
    }

    /** Connects the alias (see the class comment); it is enabled only when that succeeds. */
    public static void enableConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        // The connection is made inside the change callback, so enabled is set to true only after
        // a connection exists.
        STORE.change(p, name, ALIAS, "enabled", (a, all) -> {
            try {
                // A connection already held is reused, so enabling an enabled alias opens no
                // second one.
                if (!CONNECTED.containsKey(name))
                    CONNECTED.put(name, connect(a));
            } catch (Exception e) {
                // Recording the error makes later reports show lastError and keeps connected()
                // from retrying.
                LAST_ERROR.put(name, e.toString());
                messaging.Store.fail(p, ALIAS + " " + name + " cannot connect: " + e);
                return false;
            }
            // Success clears any earlier error, so reports stop showing lastError.
            LAST_ERROR.remove(name);
            a.put("enabled", "true");
            return true;
        });
    }

    public static void disableConnectionAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aliasName");
        STORE.change(p, name, ALIAS, "disabled", (a, all) -> {
            // Any recorded error stays; with enabled false, connected() makes no attempt anyway.
            a.put("enabled", "false");
            close(name);
            return true;
        });
    }

    /** A JMS connection from the alias's connection factory, or a session to its realm. */
    private static AutoCloseable connect(IDataMap a) throws Exception {
        // Type 0 takes the JNDI path: find the JNDI alias, look up the factory, then open and
        // start a connection.
        if ("0".equals(a.getAsString("associationType"))) {
            IDataMap j = messaging.Jndi.STORE.find(messaging.Jndi.STORE.read(), a.getAsString("jndi_jndiAliasName"));
            if (j == null)
                throw new ServiceException("JNDI alias " + a.getAsString("jndi_jndiAliasName") + " does not exist");
            javax.naming.Context ctx = messaging.Jndi.context(j);
            Object cf;
            // The context is closed whether the lookup succeeds or throws; only the looked-up
            // object is used afterwards.
            try {
                cf = ctx.lookup(a.getAsString("jndi_connectionFactoryLookupName"));
            } finally {
                ctx.close();
            }
            // Anything other than a JMS ConnectionFactory is refused, and the error names its
            // class.
            if (!(cf instanceof javax.jms.ConnectionFactory))
                throw new ServiceException(a.getAsString("jndi_connectionFactoryLookupName") + " is no JMS connection factory but " + cf.getClass().getName());
            // A missing or empty user gives a connection without credentials; otherwise user and
            // password are passed.
            String user = a.getAsNonEmptyString("user");
            javax.jms.Connection c = user == null ? ((javax.jms.ConnectionFactory) cf).createConnection()
                : ((javax.jms.ConnectionFactory) cf).createConnection(user, a.getAsString("password"));
            // If start fails, the connection is closed before the error is raised, so no unstarted
            // connection is left open.
            try {
                c.start();
            } catch (javax.jms.JMSException e) {
                c.close();
                throw new ServiceException("no JMS provider answers the connection from " + a.getAsString("jndi_connectionFactoryLookupName") + ": " + e.getMessage());
            }
            return c;
        }
        if ("1".equals(a.getAsString("associationType"))) {
            String url = String.valueOf(a.getAsString("nwm_brokerHost"));
            nSession s = nSessionFactory.create(new nSessionAttributes(url.contains("://") ? url : "nsp://" + url), null);
            try {
                // If init fails, the session is closed before the exception is rethrown.
                s.init();
            } catch (Exception e) {
                nSessionFactory.close(s);
                throw e;
            }
            // Wrapping the session close as an AutoCloseable lets close() end both kinds of
            // connection the same way.
            return () -> nSessionFactory.close(s);
        }
        // Any other associationType, including a missing one, fails.
        throw new ServiceException("connections of type " + a.getAsString("associationType") + " are not made by this server");
    }

    /** Whether the alias holds a connection; an enabled alias that has none and no error connects now. */
    private static boolean connected(String name, IDataMap a) {
        // A connect is tried only when all three hold: no connection is held, enabled is "true",
        // and no error is recorded.
        if (!CONNECTED.containsKey(name) && "true".equals(a.getAsString("enabled")) && !LAST_ERROR.containsKey(name)) {
            try {
                AutoCloseable c = connect(a);
                // If another thread stored a connection in the meantime, this newer one is closed,
                // so only one is kept per name; an error from that close is only logged.
                if (CONNECTED.putIfAbsent(name, c) != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        com.wm.app.b2b.server.Server.logError(e);
                    }
                }
            } catch (Exception e) {
                // The error is recorded, so later reports skip the attempt until an enable
                // succeeds or the alias is deleted.
                LAST_ERROR.put(name, e.toString());
            }
        }
        return CONNECTED.containsKey(name);
    }

    private static void close(String name) {
        // The entry is removed before closing, so the map drops it even when close throws; errors
        // are logged, not raised.
        AutoCloseable c = CONNECTED.remove(name);
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {
            com.wm.app.b2b.server.Server.logError(e);
        }
    }

    /** triggerDataList: node_nsName of each JMS trigger. */
    public static void getTriggerReportWithGroupings(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put("triggerDataList", triggers.Node.names(NSTriggerType.JMS_TRIGGER));
    }

    /** The JMS trigger named by triggerName: its definition, localizedState and statusLocalizedString. */
    public static void getTriggerReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("triggerName");
        triggers.Node n = triggers.Node.find(NSTriggerType.JMS_TRIGGER, name);
        if (n == null) {
            p.put("message", "JMS trigger " + name + " does not exist");
            return;
        }
        messaging.Store.copy(n.report(), p);
        boolean suspended = "true".equals(n.def.getAsString("suspended"));
        // Disabled takes precedence over suspended; statusLocalizedString is always "Not Running".
        p.put("localizedState", !n.enabled() ? "Disabled" : suspended ? "Suspended" : "Enabled");
        p.put("statusLocalizedString", "Not Running");
    }

    public static void enableJMSTriggers(IData pipeline) throws ServiceException {
        state(pipeline, true, false, "enabled");
    }

    public static void disableJMSTriggers(IData pipeline) throws ServiceException {
        state(pipeline, false, false, "disabled");
    }

    public static void suspendJMSTriggers(IData pipeline) throws ServiceException {
        state(pipeline, true, true, "suspended");
    }

    /**
     * enableJMSTriggers passes enabled=true, suspended=false; disableJMSTriggers passes false,
     * false; suspendJMSTriggers passes true, true.
     */
    private static void state(IData pipeline, boolean enabled, boolean suspended, String what) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<triggers.Node> nodes = triggers.Node.select(NSTriggerType.JMS_TRIGGER, p.getAsString("triggerName"));
        Integer type = p.getAsInteger("jmsTriggerType");
        // A missing or negative jmsTriggerType keeps every selected trigger. Otherwise the values
        // are compared as text, and a trigger without a trigger record or without a jmsTriggerType
        // counts as "0"; for example, type 1 keeps only triggers whose value reads "1".
        if (type != null && type.intValue() >= 0)
            nodes.removeIf(n -> !String.valueOf(type).equals(String.valueOf(n.def.getAsIData("trigger") == null ? "0" : new IDataMap(n.def.getAsIData("trigger")).getAsString("jmsTriggerType", "0"))));
        triggers.Node.setState(p, nodes, enabled, suspended, what);
    }

    /** The alias's fields: the pipeline's non-null values but for the API's own keys. */
    private static IDataMap fields(IDataMap p) {
        IDataMap f = messaging.Store.fields(p);
        f.remove("jmsAliasName");
        return f;
    }
}
