/*
 * Keeps the server's JDBC driver, pool and function aliases in three maps keyed and sorted by
 * alias name, loaded from one XML file per alias under root's driver, pool and function
 * directories. The constructor loads each kind, gives any kind that came up empty its embedded
 * default, and then commits so the defaults land on disk. The add, update and remove methods
 * change only memory: remove records the alias's file in removed, and commit deletes those files
 * before rewriting every alias still held. The getters and mutators synchronize on the instance;
 * createConnPoolConfig and the two associate methods do not.
 */
package com.wm.app.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The JDBC driver, pool and function aliases of the server, one XML file each under
 * config/jdbc/driver, pool and function. A home without them gets the embedded database: the
 * driver "Embedded Database Driver", the pool "Embedded Database Pool" and the function
 * ISInternal pointing at it.
 */
public class JDBCConnPoolAdmin implements IJDBCConnPoolAdmin {

    public static final String EMBEDDED_DRIVER = "Embedded Database Driver";
    public static final String EMBEDDED_POOL = "Embedded Database Pool";

    private final File root;
    /**
     * Sorted by name, so the getAll arrays and getAllConnPoolAliases list aliases in name order.
     */
    private final Map<String, JDBCDriverConfig> drivers = new TreeMap<>();
    private final Map<String, JDBCConnPoolConfig> pools = new TreeMap<>();
    private final Map<String, JDBCFunctionConfig> functions = new TreeMap<>();
    /**
     * Files of aliases removed since the last commit; emptied by commit.
     */
    private final Set<File> removed = new HashSet<>();

    /** Reads the aliases under root (config/jdbc), writing the embedded ones when there are none. */
    public JDBCConnPoolAdmin(File root, String embeddedURL) throws IOException {
        this.root = root;
        load("driver", drivers, JDBCDriverConfig::new);
        load("pool", pools, JDBCConnPoolConfig::new);
        load("function", functions, JDBCFunctionConfig::new);
        // Each kind is defaulted on its own: a home that has driver files but no pool files keeps
        // its drivers and still gets the embedded pool, which names EMBEDDED_DRIVER.
        if (drivers.isEmpty())
            drivers.put(EMBEDDED_DRIVER, new JDBCDriverConfig(EMBEDDED_DRIVER, "org.apache.derby.jdbc.EmbeddedDriver", "Embedded database driver"));
        if (pools.isEmpty()) {
            JDBCConnPoolConfig p = new JDBCConnPoolConfig();
            p.setName(EMBEDDED_POOL);
            p.set("description", "Embedded database of the server");
            p.set("driver", EMBEDDED_DRIVER);
            p.setURL(embeddedURL);
            p.setMinConn(0);
            p.setMaxConn(10);
            p.setIdleTimeout(60000);
            // JDBCConfig.set stores the toString text of any value, so 0 is kept as "0" and false
            // as "false".
            p.set("poolThreshold", 0);
            p.set("waitingThread", 0);
            pools.put(EMBEDDED_POOL, p);
        }
        if (functions.isEmpty()) {
            JDBCFunctionConfig f = new JDBCFunctionConfig();
            f.setName("ISInternal");
            f.set("description", "Internal data of the server");
            f.set("pool", EMBEDDED_POOL);
            f.set("autocommit", "inactive");
            f.set("cache", "inactive");
            f.set("isolationlevel", -1);
            f.set("failfastmode", false);
            f.set("exposeFailFast", true);
            functions.put("ISInternal", f);
        }
        // Writes the defaults, and rewrites every loaded alias, before the constructor returns.
        commit();
    }

    private <T extends JDBCConfig> void load(String kind, Map<String, T> into, java.util.function.Supplier<T> make) throws IOException {
        // listFiles gives null when the directory is missing or cannot be read, and then that kind
        // loads nothing.
        File[] files = new File(root, kind).listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null)
            return;
        for (File f : files) {
            T cfg = make.get();
            // setFromData takes only keys that carry the kind's prefix; a file without a prefixed
            // name key is dropped below, and of two files with the same name the one listed later
            // wins.
            cfg.setFromData(new IDataXMLCoder().readFromFile(f));
            if (cfg.getName() != null)
                into.put(cfg.getName(), cfg);
        }
    }

    public synchronized IData getAllConnPoolAliases() {
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        // A fresh cursor starts before the first entry, so each insertAfter appends and the output
        // keeps the map's name order.
        for (JDBCConnPoolConfig p : pools.values())
            c.insertAfter(p.getName(), p.getAsData());
        c.destroy();
        return out;
    }

    public synchronized IJDBCDriverConfig getDriverConfig(String name) {
        return name == null ? null : drivers.get(name);
    }

    public synchronized IJDBCDriverConfig[] getAllDriverConfig() {
        return drivers.values().toArray(new IJDBCDriverConfig[0]);
    }

    public synchronized void addDriverConfig(IJDBCDriverConfig config) {
        // The config must be a JDBCDriverConfig or the cast throws; a config with an existing name
        // replaces it, and nothing is written until commit.
        drivers.put(config.getName(), (JDBCDriverConfig) config);
    }

    public synchronized void removeDriverConfig(String name) {
        // A file is recorded only when the alias existed.
        if (drivers.remove(name) != null)
            removed.add(file("driver", name));
    }

    /**
     * The new config is not registered: the caller names it and passes it to addConnPoolConfig.
     */
    public IJDBCConnPoolConfig createConnPoolConfig() {
        return new JDBCConnPoolConfig();
    }

    public synchronized IJDBCConnPoolConfig getConnPoolConfig(String name) {
        return name == null ? null : pools.get(name);
    }

    public synchronized IJDBCConnPoolConfig[] getAllConnPoolConfig() {
        return pools.values().toArray(new IJDBCConnPoolConfig[0]);
    }

    public synchronized void addConnPoolConfig(IJDBCConnPoolConfig config) {
        pools.put(config.getName(), (JDBCConnPoolConfig) config);
    }

    public synchronized void removeConnPoolConfig(String name) {
        if (pools.remove(name) != null)
            removed.add(file("pool", name));
    }

    /**
     * Changes the pool object in place; it reaches disk on commit only if that object is the one
     * held in pools.
     */
    public void associateConnPool(IJDBCConnPoolConfig pool, IJDBCDriverConfig driver) {
        ((JDBCConnPoolConfig) pool).set("driver", driver.getName());
    }

    public synchronized IJDBCFunctionConfig getFunctionConfig(String name) {
        return name == null ? null : functions.get(name);
    }

    public synchronized IJDBCFunctionConfig[] getAllFunctionConfig() {
        return functions.values().toArray(new IJDBCFunctionConfig[0]);
    }

    public synchronized void updateFunctionConfig(IJDBCFunctionConfig config) {
        functions.put(config.getName(), (JDBCFunctionConfig) config);
    }

    public synchronized void removeFunctionConfig(String name) {
        if (functions.remove(name) != null)
            removed.add(file("function", name));
    }

    public void associateFunction(IJDBCFunctionConfig function, IJDBCConnPoolConfig pool) {
        ((JDBCFunctionConfig) function).set("pool", pool.getName());
    }

    /** Writes every alias to its file and deletes the files of removed ones. */
    public synchronized void commit() throws IOException {
        // Deleting before saving means an alias removed and then added again under the same name
        // is still rewritten by the saves below.
        for (File f : removed)
            f.delete();
        removed.clear();
        save("driver", drivers);
        save("pool", pools);
        save("function", functions);
    }

    private void save(String kind, Map<String, ? extends JDBCConfig> configs) throws IOException {
        for (JDBCConfig cfg : configs.values()) {
            File f = file(kind, cfg.getName());
            // Creates the kind's directory if it is missing before the file is written.
            f.getParentFile().mkdirs();
            new IDataXMLCoder().writeToFile(f, cfg.getAsData());
        }
    }

    private File file(String kind, String name) {
        // For kind "pool" and name "Embedded Database Pool" the file is root/pool/Embedded
        // Database Pool.xml.
        return new File(new File(root, kind), name + ".xml");
    }
}
