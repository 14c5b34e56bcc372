/*
 * Builds one connection manager for each function alias that names a usable pool, reading the JDBC
 * aliases under serverDir/config/jdbc. The managers sit in a static map keyed by function alias,
 * and each init call clears it first. A manager holds the pool settings, the resolved password,
 * the driver settings and a class loader over the given jars. All managers from one init share
 * that loader. getConnection loads the driver class through the loader, creates an instance and
 * connects with the pool URL, user and password.
 */
package com.wm.app.b2b.server.jdbc;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.jdbc.JDBCConnPoolAdmin;
import com.wm.app.jdbc.JDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.passman.PasswordManagerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connections to the databases of a server that is not running, by function alias, made from that
 * server's JDBC aliases (config/jdbc) with the drivers of the classpath or of the given jars.
 * Connections are not in auto-commit mode.
 */
public final class JDBCOfflineConnectionMgr {

    /**
     * Filled by init and read by getConnectionMgr.
     */
    private static final Map<String, JDBCOfflineConnectionMgr> managers = new ConcurrentHashMap<>();

    private final JDBCConnPoolConfig pool;
    private final String password;
    private final IJDBCDriverConfig driver;
    private final ClassLoader loader;

    private JDBCOfflineConnectionMgr(JDBCConnPoolConfig pool, String password, IJDBCDriverConfig driver, ClassLoader loader) {
        this.pool = pool;
        this.password = password;
        this.driver = driver;
        this.loader = loader;
    }

    public static void init(String serverDir, boolean interactive, BufferedReader console) throws IOException {
        init(serverDir, interactive, console, Collections.<File>emptyList());
    }

    /**
     * Reads the function aliases of the server at serverDir that point at a pool. When interactive,
     * the password of a pool that has none is asked on the console.
     */
    public static void init(String serverDir, boolean interactive, BufferedReader console, List<File> driverJars) throws IOException {
        managers.clear();
        File root = new File(new File(serverDir, "config"), "jdbc");
        // The second argument is a Derby URL to the server's embedded database at
        // serverDir/db/embedded/embedded.
        JDBCConnPoolAdmin admin = new JDBCConnPoolAdmin(root, "jdbc:derby:" + new File(serverDir, "db/embedded/embedded").getAbsolutePath());
        URL[] urls = new URL[driverJars.size()];
        for (int i = 0; i < urls.length; i++)
            urls[i] = driverJars.get(i).toURI().toURL();
        // URLClassLoader delegates to its parent first, so classpath drivers win and the jars add
        // the rest; with no jars it only delegates.
        ClassLoader loader = new URLClassLoader(urls, JDBCOfflineConnectionMgr.class.getClassLoader());
        for (IJDBCFunctionConfig f : admin.getAllFunctionConfig()) {
            // A function alias with no pool alias, or whose pool lookup gives null, is skipped, so
            // getConnectionMgr returns null for it.
            JDBCConnPoolConfig pool = f.getConnPoolAlias() == null ? null : (JDBCConnPoolConfig) admin.getConnPoolConfig(f.getConnPoolAlias());
            if (pool == null)
                continue;
            // The password comes first from pwd. If that is absent, it comes from the password
            // manager under handle, and last from the console.
            String pwd = pool.get("pwd");
            if (pwd == null && pool.get("handle") != null) {
                try {
                    Object stored = OutboundPasswordManager.retrievePassword(pool.get("handle"));
                    pwd = stored == null ? null : stored.toString();
                } catch (PasswordManagerException e) {
                    // A password manager failure aborts init; managers added before it stay in the
                    // map.
                    throw new IOException("The password of pool alias " + pool.getName() + " cannot be read: " + e.getMessage(), e);
                }
            }
            if (interactive && pwd == null && console != null) {
                System.out.println("Password of " + pool.get("uid") + " for pool " + pool.getName() + ":");
                // readLine gives null at end of input, leaving the password unset, so
                // getConnection sends none.
                pwd = console.readLine();
            }
            // The driver settings come from the pool's driver alias.
            managers.put(f.getName(), new JDBCOfflineConnectionMgr(pool, pwd, admin.getDriverConfig(pool.getDriverAlias()), loader));
        }
    }

    /** The manager of a function alias; null when it points at no pool. */
    public static JDBCOfflineConnectionMgr getConnectionMgr(String functionAlias) {
        return managers.get(functionAlias);
    }

    public Connection getConnection() throws SQLException {
        Properties p = new Properties();
        // user is sent only when the pool has uid, and password only when one was resolved.
        if (pool.get("uid") != null)
            p.put("user", pool.get("uid"));
        if (password != null)
            p.put("password", password);
        Connection c;
        try {
            // A new driver instance is made on each call and used directly rather than through
            // DriverManager, so a driver found only in the jars still works.
            Driver d = (Driver) Class.forName(driver.getDriverClass(), true, loader).getConstructor().newInstance();
            c = d.connect(pool.getURL(), p);
        } catch (ReflectiveOperationException e) {
            throw new SQLException("JDBC driver " + driver.getDriverClass() + " is not available", e);
        }
        // Driver.connect returns null for a URL that the driver does not accept, and that case
        // becomes an SQLException here.
        if (c == null)
            throw new SQLException("Driver " + driver.getDriverClass() + " does not take " + pool.getURL());
        // With auto-commit off, the caller must commit or roll back, and close the connection.
        c.setAutoCommit(false);
        return c;
    }
}
