/*
 * Keeps the server's connection aliases in a name-sorted map inside a lazily created singleton.
 * The first getInstance registers the trigger configuration as a package listener, then loads the
 * aliases file and starts the enabled aliases. Every create, update, delete, enable or disable
 * rewrites the whole file from the map through save. Each alias has the trigger configuration as
 * its observer, so changes in its connection status drive its triggers. shutdown stops connections
 * and triggers and drops the instance, so the next getInstance reads the file anew.
 */
package com.wm.app.b2b.server.cm;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cm.admin.ConnectionAlias;
import com.wm.app.b2b.server.cm.consumer.TriggerConfiguration;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The common messaging (MQTT) connection aliases of the server, kept in the server home's
 * config/cm/connectionAliases.cnf (the array aliases). Loaded at server start, when the enabled
 * aliases are started; their MQTT triggers start as their packages load (TriggerConfiguration).
 */
public final class CommonMessagingSubsystem {

    /**
     * volatile lets shutdown, which runs without the class lock, see the instance that getInstance
     * set under it.
     */
    private static volatile CommonMessagingSubsystem instance;

    /**
     * A TreeMap keeps the aliases ordered by name, so getConnectionAliases and the saved file list
     * them in that order.
     */
    private final Map<String, ConnectionAlias> aliases = new TreeMap<>();
    private final TriggerConfiguration triggerConfiguration = new TriggerConfiguration();
    /**
     * A concurrent map, because getClientSideQueueFactory fills it without holding the instance
     * lock.
     */
    private final Map<String, Queue<Object>> clientSideQueues = new ConcurrentHashMap<>();

    public static synchronized CommonMessagingSubsystem getInstance() {
        if (instance == null) {
            // instance is assigned before load runs, so a nested getInstance on this thread during
            // load gets this instance back instead of building a second one.
            instance = new CommonMessagingSubsystem();
            com.wm.app.b2b.server.PackageManager.addPackageListener(instance.triggerConfiguration);
            instance.load();
        }
        return instance;
    }

    /**
     * Stops the aliases' connections at server stop (they stay enabled); the next start loads them anew.
     * Not under the class lock: an alias that lost its connection stops under its own lock and asks for the instance.
     */
    public static void shutdown() {
        if (instance != null) {
            for (ConnectionAlias a : instance.getConnectionAliases())
                a.stopConnection();
            instance.triggerConfiguration.stopAll();
            com.wm.app.b2b.server.PackageManager.removePackageListener(instance.triggerConfiguration);
        }
        // Cleared after stopping, so the next getInstance creates a new instance and loads the
        // file again.
        instance = null;
    }

    public TriggerConfiguration getTriggerConfiguration() {
        return triggerConfiguration;
    }

    /** The client-side queues of the aliases, by alias name. */
    public Map<String, Queue<Object>> getClientSideQueueFactory() {
        // computeIfAbsent keeps an existing queue and adds one only for an alias that has none; a
        // queue leaves the map only through deleteConnectionAlias.
        for (ConnectionAlias a : getConnectionAliases())
            clientSideQueues.computeIfAbsent(a.getName(), n -> new ConcurrentLinkedQueue<>());
        return clientSideQueues;
    }

    public synchronized List<ConnectionAlias> getConnectionAliases() {
        // Returns a copy, so callers such as shutdown can iterate while aliases are added or
        // removed.
        return new ArrayList<>(aliases.values());
    }

    public synchronized ConnectionAlias getConnectionAlias(String name) {
        return name == null ? null : aliases.get(name);
    }

    /** Adds an alias of the type named by "type" (MQTT3 when absent); fails when the name is taken. */
    public synchronized ConnectionAlias createConnectionAlias(IData data) throws CommonMessagingException {
        IDataCursor c = data.getCursor();
        String name = IDataUtil.getString(c, ConnectionAlias.KEY_NAME);
        String type = IDataUtil.getString(c, ConnectionAlias.KEY_TYPE);
        c.destroy();
        // A null name skips this check; the map key is whatever name the created alias reports.
        if (name != null && aliases.containsKey(name))
            throw new CommonMessagingException("Connection alias " + name + " already exists");
        ConnectionAlias a = ConnectionAlias.createConnectionAlias(
            ConnectionAlias.ConnectionType.value(type == null ? "MQTT3" : type), data);
        a.addObserver(triggerConfiguration);
        aliases.put(a.getName(), a);
        save();
        return a;
    }

    /** Sets the alias named in the data from the data, keeping its enabled flag. */
    public synchronized ConnectionAlias updateConnectionAlias(IData data) throws CommonMessagingException {
        IDataCursor c = data.getCursor();
        ConnectionAlias a;
        try {
            a = getExisting(IDataUtil.getString(c, ConnectionAlias.KEY_NAME));
            // The stored enabled flag is written into the caller's data before setFromData, so an
            // update never enables or disables the alias.
            IDataUtil.put(c, ConnectionAlias.KEY_ENABLED, String.valueOf(a.isEnabled()));
        } finally {
            c.destroy();
        }
        a.setFromData(data);
        save();
        return a;
    }

    public synchronized void deleteConnectionAlias(String name) throws CommonMessagingException {
        ConnectionAlias a = getExisting(name);
        // The connection is stopped before the alias and its client-side queue are dropped, and
        // save then writes the file without it.
        a.disableAndStopConnection();
        aliases.remove(name);
        clientSideQueues.remove(name);
        save();
    }

    /** Enables the alias and connects it; on failure it stays disabled and the error is thrown. */
    public void enableConnectionAlias(String name) throws Exception {
        // Not synchronized: only the lookup and save take the instance lock, and the connect runs
        // outside it.
        getExisting(name).enableAndStartConnection();
        save();
    }

    public void disableConnectionAlias(String name) throws CommonMessagingException {
        getExisting(name).disableAndStopConnection();
        save();
    }

    private synchronized ConnectionAlias getExisting(String name) throws CommonMessagingException {
        ConnectionAlias a = getConnectionAlias(name);
        if (a == null)
            throw new CommonMessagingException("Connection alias " + name + " does not exist");
        return a;
    }

    private static File file() {
        // For example, a conf dir of config gives config/cm/connectionAliases.cnf.
        return new File(Server.getConfDir(), "cm" + File.separator + "connectionAliases.cnf");
    }

    private void load() {
        File f = file();
        // No file means no aliases.
        if (!f.isFile())
            return;
        try {
            IData cnf = new IDataXMLCoder().readFromFile(f);
            IDataCursor c = cnf.getCursor();
            IData[] list = IDataUtil.getIDataArray(c, "aliases");
            c.destroy();
            for (IData d : list == null ? new IData[0] : list) {
                IDataCursor dc = d.getCursor();
                String type = IDataUtil.getString(dc, ConnectionAlias.KEY_TYPE);
                dc.destroy();
                try {
                    ConnectionAlias a = ConnectionAlias.createConnectionAlias(ConnectionAlias.ConnectionType.value(
                        type, ConnectionAlias.ConnectionType.MQTT3), d);
                    a.addObserver(triggerConfiguration);
                    aliases.put(a.getName(), a);
                    if (a.isEnabled()) {
                        try {
                            a.startConnection();
                        } catch (Exception e) {
                            // A failed start keeps the alias loaded, with the error stored on it.
                            a.setLastError(e);
                        }
                    }
                } catch (CommonMessagingException e) {
                    // An entry that cannot be built is logged and skipped; the rest still load.
                    Server.logError(e);
                }
            }
        } catch (IOException e) {
            Server.logError(e);
        }
    }

    private synchronized void save() throws CommonMessagingException {
        List<IData> list = new ArrayList<>();
        for (ConnectionAlias a : aliases.values())
            list.add(a.getAsData(false));
        File f = file();
        // Creates the cm directory on the first save.
        f.getParentFile().mkdirs();
        try {
            // Writes one IData whose key aliases holds the array, the same shape that load reads.
            new IDataXMLCoder().writeToFile(f, IDataFactory.create(new Object[][] { { "aliases", list.toArray(new IData[0]) } }));
        } catch (IOException e) {
            throw new CommonMessagingException(e);
        }
    }
}
