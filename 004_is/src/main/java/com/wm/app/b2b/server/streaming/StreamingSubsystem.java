/*
 * Keeps the streaming connection aliases in memory, sorted by name, and writes them all back to
 * one XML-encoded file after each change. The single RuntimeConfiguration is loaded on the first
 * getRuntimeConfiguration call, which also probes every alias marked enabled; later calls reuse
 * the map and do not reread the file. Its public methods share the object's lock, so admin calls
 * and loading probes run one at a time. A connection is only a probe: connect asks the cluster for
 * its id through a short-lived Kafka Admin client and records whether that worked.
 */
package com.wm.app.b2b.server.streaming;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.kafka.clients.admin.Admin;

/**
 * The streaming connection aliases of the server, kept in the server home's
 * config/streaming/connectionAliases.cnf (the array aliases). An alias connects when a Kafka client
 * reaches the cluster at its host (comma-separated host:port, each may start with a protocol such
 * as PLAINTEXT://).
 */
public final class StreamingSubsystem {

    private static final StreamingSubsystem INSTANCE = new StreamingSubsystem();

    private final RuntimeConfiguration config = new RuntimeConfiguration();

    public static StreamingSubsystem getInstance() {
        return INSTANCE;
    }

    public RuntimeConfiguration getRuntimeConfiguration() {
        // After the first call load returns at once; the other methods rely on it having run,
        // since aliases is null until then.
        config.load();
        return config;
    }

    /** The aliases as they are configured, and their run state. */
    public static final class RuntimeConfiguration {

        /**
         * A TreeMap, so getAsData and the saved file list the aliases in name order.
         */
        private Map<String, ConnectionAlias> aliases;

        private synchronized void load() {
            // Non-null means loaded, even when no file was found or reading failed, so a failed
            // read is not retried.
            if (aliases != null)
                return;
            aliases = new TreeMap<>();
            File f = file();
            if (!f.isFile())
                return;
            try {
                IDataCursor c = new IDataXMLCoder().readFromFile(f).getCursor();
                IData[] list = IDataUtil.getIDataArray(c, "aliases");
                c.destroy();
                for (IData d : list == null ? new IData[0] : list) {
                    ConnectionAlias a = new ConnectionAlias(d);
                    aliases.put(a.name(), a);
                    // Enabled aliases are probed during loading, each possibly waiting out the
                    // five-second timeouts while the lock is held.
                    if (a.enabled)
                        a.connect();
                }
            } catch (IOException e) {
                // A read failure leaves the map empty.
                Server.logError(e);
            }
        }

        /** aliasDataList: each alias with its run state. */
        public synchronized IData getAsData() {
            List<IData> list = new ArrayList<>();
            for (ConnectionAlias a : aliases.values())
                list.add(a.getAsData(true));
            return IDataFactory.create(new Object[][] { { "aliasDataList", list.toArray(new IData[0]) } });
        }

        public synchronized ConnectionAlias getConnectionAlias(String name) throws ServiceException {
            // A null name is treated as not found.
            ConnectionAlias a = name == null ? null : aliases.get(name);
            if (a == null)
                throw new ServiceException("Streaming connection alias " + name + " does not exist");
            return a;
        }

        public synchronized void createConnectionAlias(IData data, String type) throws ServiceException {
            // data is changed in place: its package key becomes packageName before the alias
            // copies the fields.
            ConnectionAlias a = new ConnectionAlias(packageName(data));
            if (a.name() == null || a.name().trim().isEmpty())
                throw new ServiceException("Missing required parameter: name");
            if (aliases.containsKey(a.name()))
                throw new ServiceException("Streaming connection alias " + a.name() + " already exists");
            // A missing type defaults to KAFKA; a given type replaces any type in data.
            a.put("type", type == null ? "KAFKA" : type);
            // A new alias starts disabled whatever data says, so it is not probed until
            // enableAndStartConnectionAlias.
            a.enabled = false;
            aliases.put(a.name(), a);
            save();
        }

        public synchronized void deleteConnectionAlias(String name) throws ServiceException {
            // Throws for an unknown name before anything is removed or saved.
            getConnectionAlias(name);
            aliases.remove(name);
            save();
        }

        /** Sets the given fields of the alias; its name, type and enabled flag stay. */
        public synchronized void updateConnectionAlias(String name, IData data) throws ServiceException {
            ConnectionAlias a = getConnectionAlias(name);
            IDataCursor c = packageName(data).getCursor();
            while (c.next()) {
                String k = c.getKey();
                // Skipping these keys means an update cannot rename the alias, change its type or
                // switch it on; the alias is not probed again.
                if (!k.equals("name") && !k.equals("type") && !k.equals("enabled"))
                    a.put(k, c.getValue());
            }
            c.destroy();
            save();
        }

        /** Enables the alias and connects it; when it cannot connect it stays disabled and that is the error. */
        public synchronized void enableAndStartConnectionAlias(String name) throws ServiceException {
            ConnectionAlias a = getConnectionAlias(name);
            a.enabled = true;
            if (!a.connect()) {
                // On failure enabled is reverted and nothing is saved, so the file keeps the alias
                // as it was.
                a.enabled = false;
                throw new ServiceException("Streaming connection alias " + name + " cannot connect to " + a.get("host") + ": " + a.lastError);
            }
            save();
        }

        public synchronized void disableAndStopConnectionAlias(String name) throws ServiceException {
            ConnectionAlias a = getConnectionAlias(name);
            a.enabled = false;
            // Only the flag is cleared, because connect keeps no client open.
            a.connected = false;
            save();
        }

        /** The admin API checks the alias's package under "package"; the alias keeps it as packageName. */
        private static IData packageName(IData data) {
            IDataCursor c = data.getCursor();
            Object pkg = IDataUtil.get(c, "package");
            // remove is true only when the key was there; for example {package: "P", host: "h"}
            // becomes {host: "h", packageName: "P"}.
            if (pkg != null && IDataUtil.remove(c, "package"))
                IDataUtil.put(c, "packageName", pkg);
            c.destroy();
            return data;
        }

        private void save() throws ServiceException {
            List<IData> list = new ArrayList<>();
            for (ConnectionAlias a : aliases.values())
                list.add(a.getAsData(false));
            File f = file();
            // Creates the streaming folder under the config folder on the first save.
            f.getParentFile().mkdirs();
            try {
                new IDataXMLCoder().writeToFile(f, IDataFactory.create(new Object[][] { { "aliases", list.toArray(new IData[0]) } }));
            } catch (IOException e) {
                throw new ServiceException(e);
            }
        }

        private static File file() {
            return new File(Server.getConfDir(), "streaming" + File.separator + "connectionAliases.cnf");
        }
    }

    /** One streaming connection alias: its configured fields and its run state. */
    public static final class ConnectionAlias {

        /**
         * Every configured field except enabled, which the constructor keeps in its own flag.
         */
        private final IData fields = IDataFactory.create();
        private boolean enabled;
        private boolean connected;
        private String lastError;

        ConnectionAlias(IData data) {
            IDataCursor c = data.getCursor();
            while (c.next()) {
                if ("enabled".equals(c.getKey()))
                    enabled = Boolean.parseBoolean(String.valueOf(c.getValue()));
                else
                    put(c.getKey(), c.getValue());
            }
            c.destroy();
        }

        String name() {
            return (String) get("name");
        }

        private Object get(String key) {
            IDataCursor c = fields.getCursor();
            Object v = IDataUtil.get(c, key);
            c.destroy();
            return v;
        }

        private void put(String key, Object value) {
            IDataCursor c = fields.getCursor();
            IDataUtil.put(c, key, value);
            c.destroy();
        }

        private boolean connect() {
            String host = (String) get("host");
            Properties props = new Properties();
            props.put("bootstrap.servers", host == null ? "" : host.replaceAll("(?i)(^|,)\\s*[a-z]+://", "$1"));
            props.put("request.timeout.ms", "5000");
            props.put("default.api.timeout.ms", "5000");
            Admin admin = null;
            try {
                admin = Admin.create(props);
                // Blocks until the cluster returns its id; any failure, including a timeout, lands
                // in the catch.
                admin.describeCluster().clusterId().get();
                connected = true;
                lastError = null;
            } catch (Exception e) {
                connected = false;
                // The future wraps the real failure, so its cause gives the more telling text.
                lastError = (e.getCause() != null ? e.getCause() : e).toString();
            } finally {
                if (admin != null)
                    admin.close(Duration.ofSeconds(1));
            }
            return connected;
        }

        /** The fields, enabled, and with runtime data connected, status and lastError. */
        public IData getAsData(boolean includeRuntimeData) {
            // A clone, so callers cannot change the alias's fields through the result.
            IData d = IDataUtil.clone(fields);
            IDataCursor c = d.getCursor();
            IDataUtil.put(c, "enabled", String.valueOf(enabled));
            if (includeRuntimeData) {
                IDataUtil.put(c, "connected", String.valueOf(connected));
                // status reflects only the last probe, not a live connection.
                IDataUtil.put(c, "status", connected ? "RUNNING" : "STOPPED");
                IDataUtil.put(c, "status_display", connected ? "Running" : "Not Running");
                if (lastError != null)
                    IDataUtil.put(c, "lastError", lastError);
            }
            c.destroy();
            return d;
        }
    }
}
