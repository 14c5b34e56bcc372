/*
 * Administers the JDBC driver, pool and function aliases through the IJDBCConnPoolAdmin from
 * JDBCConnectionManager, and tests live connections through its pool manager. Each change service
 * first checks with expect whether the alias exists as required, then edits the config objects and
 * calls commit. Services that change a pool or a driver also remove the affected live pools from
 * the pool manager. Deletes refuse while another alias refers to the one being deleted: a driver
 * used by a pool, or a pool used by a function. Pool passwords go to OutboundPasswordManager under
 * a handle made of PASSWORD_HANDLE and the pool name.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.jdbc.JDBCConnPoolConfig;
import com.wm.app.jdbc.JDBCConnectionPool;
import com.wm.app.jdbc.JDBCDriverConfig;
import com.wm.app.jdbc.JDBCFunctionConfig;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.security.WmSecureString;

import java.sql.Connection;

/**
 * The server's built-in services of the folder wm.server.jdbcpool: the JDBC driver, pool and
 * function aliases stored under config/jdbc, and tests of their connections. A service that cannot
 * do its work answers with a message (and status "failed" where its callers look for one).
 */
public final class jdbcpool {

    /** Pool settings by input key and stored key. */
    private static final String[][] POOL_FIELDS = { { "description", "description" }, { "drivers", "driver" }, { "url", "url" },
        { "uid", "uid" }, { "mincon", "mincon" }, { "maxcon", "maxcon" }, { "idle", "idle" },
        { "poolThreshold", "poolThreshold" }, { "waitingThread", "waitingThread" }, { "spyEnabled", "spyEnabled" },
        { "snoopEnabled", "snoopEnabled" }, { "spyParms", "spyParms" }, { "snoopParms", "snoopParms" } };

    /**
     * Prefix of a pool's password handle; pool "orders" gets the handle
     * "wm.server.jdbcpool.orders".
     */
    private static final String PASSWORD_HANDLE = "wm.server.jdbcpool.";

    private jdbcpool() {
    }

    /**
     * Each service asks for the admin afresh and calls commit on it after its changes.
     */
    private static IJDBCConnPoolAdmin admin() {
        return JDBCConnectionManager.getConnPoolAdmin();
    }

    /**
     * Only fail sets status "failed"; the lookups that just answer a missing alias put a message
     * without a status.
     */
    private static void fail(IDataMap p, String message) {
        p.put("message", message);
        p.put("status", "failed");
    }

    /** False (and p fails) unless the alias what, found as cfg, exists as it should. */
    private static boolean expect(IDataMap p, Object cfg, boolean exists, String what) {
        // Example: adding an alias whose config is found gives cfg non-null and exists false, so
        // the service fails with "already exists" and returns false.
        if ((cfg != null) != exists)
            fail(p, what + (exists ? " does not exist." : " already exists."));
        return (cfg != null) == exists;
    }

    private static IData[] names(Object[] configs, String key) {
        // Each element becomes a one-entry IData such as {"pool.name": "orders"}. The cast
        // requires every config to be a JDBCConfig.
        IData[] out = new IData[configs.length];
        for (int i = 0; i < configs.length; i++)
            out[i] = IDataFactory.create(new Object[][] { { key, ((com.wm.app.jdbc.JDBCConfig) configs[i]).getName() } });
        return out;
    }

    /**
     * except names the one key left out, here the pool password. With null, no key equals it, so
     * every entry is copied.
     */
    private static void putAll(IDataMap p, IData data, String except) {
        for (java.util.Map.Entry<String, Object> e : new IDataMap(data).entrySet())
            if (!e.getKey().equals(except))
                p.put(e.getKey(), e.getValue());
    }

    // ---------------------------------------------------------------- pools

    public static void getPoolDefinitions(IData pipeline) {
        IJDBCConnPoolAdmin a = admin();
        new IDataMap(pipeline).put("pools", names(a.getAllConnPoolConfig(), "pool.name"));
    }

    /** The settings of pool alias "pool", the password left out. */
    public static void getPoolAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        IJDBCConnPoolConfig cfg = admin().getConnPoolConfig(p.getAsString("pool"));
        if (cfg == null)
            p.put("message", "Pool alias " + p.getAsString("pool") + " does not exist.");
        else
            putAll(p, cfg.getAsData(), "pool.pwd");
    }

    public static void addPoolAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("pool");
        IJDBCConnPoolAdmin a = admin();
        if (!expect(p, a.getConnPoolConfig(name), false, "Pool alias " + name))
            return;
        // The cast to JDBCConnPoolConfig gives access to setName and set, which the admin
        // interface does not offer.
        JDBCConnPoolConfig cfg = (JDBCConnPoolConfig) a.createConnPoolConfig();
        cfg.setName(name);
        setPoolFields(cfg, p);
        a.addConnPoolConfig(cfg);
        // Nothing is added or committed unless the name was free.
        a.commit();
    }

    public static void updatePoolAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("pool");
        IJDBCConnPoolAdmin a = admin();
        JDBCConnPoolConfig cfg = (JDBCConnPoolConfig) a.getConnPoolConfig(name);
        if (!expect(p, cfg, true, "Pool alias " + name))
            return;
        setPoolFields(cfg, p);
        a.commit();
        // The live pool is dropped after commit, so its open connections do not keep the old
        // settings.
        JDBCConnectionManager.getConnPoolMgr().removeConnPool(name);
    }

    /** Sets the given settings; a password goes to the outbound password store under the pool's handle. */
    private static void setPoolFields(JDBCConnPoolConfig cfg, IDataMap in) throws Exception {
        // Only keys present in the input are copied, so an update leaves unsent settings as they
        // were; the input key "drivers" is stored as "driver".
        for (String[] f : POOL_FIELDS)
            if (in.containsKey(f[0]))
                cfg.set(f[1], in.get(f[0]));
        // The password goes to the outbound password store and the config keeps only the handle.
        // Without pwd, the stored password and handle stay unchanged.
        if (in.getAsString("pwd") != null) {
            String handle = PASSWORD_HANDLE + cfg.getName();
            OutboundPasswordManager.storePassword(handle, new WmSecureString(in.getAsString("pwd")));
            cfg.set("handle", handle);
        }
    }

    public static void deletePoolAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("pool");
        IJDBCConnPoolAdmin a = admin();
        if (!expect(p, a.getConnPoolConfig(name), true, "Pool alias " + name))
            return;
        // Any function alias that uses this pool blocks the delete before anything is removed.
        for (IJDBCFunctionConfig f : a.getAllFunctionConfig()) {
            if (name.equals(f.getConnPoolAlias())) {
                fail(p, "Pool alias " + name + " is in use by function alias " + f.getName() + ".");
                return;
            }
        }
        // Removal order: the live pool, then its password if the handle is in use, then the
        // config, then commit.
        JDBCConnectionManager.getConnPoolMgr().removeConnPool(name);
        if (OutboundPasswordManager.handleInUse(PASSWORD_HANDLE + name))
            OutboundPasswordManager.removePassword(PASSWORD_HANDLE + name);
        a.removeConnPoolConfig(name);
        a.commit();
        p.put("status", "success");
        p.put("message", "Pool alias " + name + " deleted.");
    }

    /** Takes a connection from the pool of alias "pool" and hands it back. */
    public static void testPoolAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("pool");
        try {
            // The pool is looked up by pool name in the live pool manager. Any exception, from the
            // lookup or from the test, ends as a failed message rather than being thrown.
            IJDBCConnPool pool = JDBCConnectionManager.getConnPoolMgr().getConnPool(name);
            if (pool == null) {
                fail(p, "Test of pool alias " + name + " failed: it does not exist.");
                return;
            }
            testConnection(pool);
            p.put("message", "Test of pool alias " + name + " succeeded.");
        } catch (Exception e) {
            fail(p, "Test of pool alias " + name + " failed: " + e.getMessage());
        }
    }

    private static void testConnection(IJDBCConnPool pool) throws Exception {
        // isValid waits up to 10 seconds. The finally block hands the connection back even when it
        // is invalid or the check throws.
        Connection c = pool.getConnection();
        try {
            if (!c.isValid(10))
                throw new java.sql.SQLException("the connection is not valid");
        } finally {
            pool.releaseConnection(c);
        }
    }

    // ---------------------------------------------------------------- drivers

    public static void getDriverDefinitions(IData pipeline) {
        IJDBCConnPoolAdmin a = admin();
        new IDataMap(pipeline).put("drivers", names(a.getAllDriverConfig(), "driver.name"));
    }

    public static void getDriverAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        IJDBCDriverConfig cfg = admin().getDriverConfig(p.getAsString("driver"));
        if (cfg == null)
            p.put("message", "Driver alias " + p.getAsString("driver") + " does not exist.");
        else
            putAll(p, cfg.getAsData(), null);
    }

    public static void addDriverAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("driver");
        IJDBCConnPoolAdmin a = admin();
        if (!expect(p, a.getDriverConfig(name), false, "Driver alias " + name))
            return;
        // Adding and updating both call addDriverConfig with a new object, so an update replaces
        // classname and description together and passes null for any that is not given.
        a.addDriverConfig(new JDBCDriverConfig(name, p.getAsString("classname"), p.getAsString("description")));
        a.commit();
    }

    public static void updateDriverAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("driver");
        IJDBCConnPoolAdmin a = admin();
        if (!expect(p, a.getDriverConfig(name), true, "Driver alias " + name))
            return;
        a.addDriverConfig(new JDBCDriverConfig(name, p.getAsString("classname"), p.getAsString("description")));
        a.commit();
        // After commit, every pool that uses this driver is removed from the live pool manager.
        for (IJDBCConnPoolConfig pool : a.getAllConnPoolConfig())
            if (name.equals(pool.getDriverAlias()))
                JDBCConnectionManager.getConnPoolMgr().removeConnPool(pool.getName());
    }

    public static void deleteDriverAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("driver");
        IJDBCConnPoolAdmin a = admin();
        if (!expect(p, a.getDriverConfig(name), true, "Driver alias " + name))
            return;
        // A driver that any pool alias still names cannot be deleted, and nothing is changed in
        // that case.
        for (IJDBCConnPoolConfig pool : a.getAllConnPoolConfig()) {
            if (name.equals(pool.getDriverAlias())) {
                fail(p, "Driver alias " + name + " is in use by pool alias " + pool.getName() + ".");
                return;
            }
        }
        a.removeDriverConfig(name);
        a.commit();
    }

    // ---------------------------------------------------------------- functions

    public static void getFunctionalDefinitions(IData pipeline) {
        IJDBCConnPoolAdmin a = admin();
        new IDataMap(pipeline).put("functions", names(a.getAllFunctionConfig(), "function.name"));
    }

    /** The settings of function alias "function", with whether its pool is in fail-fast mode. */
    public static void getFunctionalAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("function");
        IJDBCFunctionConfig cfg = admin().getFunctionConfig(name);
        if (cfg == null) {
            p.put("message", "Function alias " + name + " does not exist.");
            return;
        }
        putAll(p, cfg.getAsData(), null);
        boolean inFailFast = false;
        try {
            // Any exception from getting the pool or from checkAndReportFailFastMode counts as
            // fail-fast mode. A pool that is not a JDBCConnectionPool reports false.
            IJDBCConnPool pool = JDBCConnectionManager.getConnPool(name);
            if (pool instanceof JDBCConnectionPool)
                ((JDBCConnectionPool) pool).checkAndReportFailFastMode();
        } catch (Exception e) {
            inFailFast = true;
        }
        p.put("function.infailfastmode", String.valueOf(inFailFast));
    }

    public static void addFunctionalAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        // Adding reads function.name, while updating reads function. A null name also fails, with
        // the "already exists" message.
        String name = p.getAsString("function.name");
        IJDBCConnPoolAdmin a = admin();
        if (name == null || a.getFunctionConfig(name) != null) {
            fail(p, "Function alias " + name + " already exists.");
            return;
        }
        JDBCFunctionConfig cfg = new JDBCFunctionConfig();
        cfg.setName(name);
        cfg.set("autocommit", p.getAsString("function.autocommit"));
        cfg.set("cache", p.getAsString("function.cache"));
        cfg.set("isolationlevel", p.getAsString("isolationLevel"));
        // failfastmode defaults to "false", and exposeFailFast is always true for new aliases.
        cfg.set("failfastmode", p.getAsString("function.failFastMode", "false"));
        cfg.set("exposeFailFast", true);
        setFunctionFields(cfg, p);
        // A new function config is stored through updateFunctionConfig and then committed.
        a.updateFunctionConfig(cfg);
        a.commit();
    }

    public static void updateFunctionalAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("function");
        IJDBCConnPoolAdmin a = admin();
        JDBCFunctionConfig cfg = (JDBCFunctionConfig) a.getFunctionConfig(name);
        if (!expect(p, cfg, true, "Function alias " + name))
            return;
        // failfastmode changes only when the isFailFastMode key is sent, even if its value is
        // null.
        if (p.containsKey("isFailFastMode"))
            cfg.set("failfastmode", p.get("isFailFastMode"));
        setFunctionFields(cfg, p);
        a.commit();
    }

    private static void setFunctionFields(JDBCFunctionConfig cfg, IDataMap p) {
        // The pool is set only when it is non-null, while description is set whenever its key is
        // present, even to null.
        if (p.getAsString("function.pool") != null)
            cfg.set("pool", p.getAsString("function.pool"));
        if (p.containsKey("function.description"))
            cfg.set("description", p.getAsString("function.description"));
    }

    public static void deleteFunctionalAlias(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        // Deleting reads function.name, like adding.
        String name = p.getAsString("function.name");
        IJDBCConnPoolAdmin a = admin();
        if (!expect(p, a.getFunctionConfig(name), true, "Function alias " + name))
            return;
        a.removeFunctionConfig(name);
        a.commit();
    }

    /** Takes a connection from the pool of function alias "function" and hands it back. */
    public static void testPool(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("function");
        try {
            // The pool is resolved through the function alias, not looked up by pool name as in
            // testPoolAlias.
            IJDBCConnPool pool = JDBCConnectionManager.getConnPool(name);
            if (pool == null) {
                fail(p, "Function alias " + name + " points at no pool.");
                return;
            }
            testConnection(pool);
            p.put("message", "Connection to pool " + pool.getAlias() + " of function alias " + name + " successful.");
        } catch (Exception e) {
            fail(p, "Connection of function alias " + name + " failed: " + e.getMessage());
        }
    }

    /** Closes the pool of function alias "function" and starts it again from its settings. */
    public static void restart(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("function");
        IJDBCFunctionConfig cfg = admin().getFunctionConfig(name);
        // An unknown function alias and one with no pool both give null here and the same "found
        // null" message.
        String pool = cfg == null ? null : cfg.getConnPoolAlias();
        if (pool == null) {
            fail(p, "Pool of function alias " + name + ": found null.");
            return;
        }
        // The live pool is removed first, and getConnPool by function alias then brings it up
        // again. If that throws, the failure is reported and the pool stays removed.
        JDBCConnectionManager.getConnPoolMgr().removeConnPool(pool);
        try {
            JDBCConnectionManager.getConnPool(name);
            p.put("message", "Function alias " + name + " restarted with pool " + pool + ".");
        } catch (Exception e) {
            fail(p, "Function alias " + name + " did not restart: " + e.getMessage());
        }
    }
}
