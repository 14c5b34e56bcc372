package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCDriverConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** The live pools by pool alias, each made on first use from its stored settings. */
public class JDBCConnPoolMgr {

    private final IJDBCConnPoolAdmin admin;
    private final Map<String, JDBCConnectionPool> pools = new HashMap<>();

    public JDBCConnPoolMgr(IJDBCConnPoolAdmin admin) {
        this.admin = admin;
    }

    /** The pool of the alias; null when there is no such pool alias. */
    public synchronized IJDBCConnPool getConnPool(String alias) throws SQLException {
        JDBCConnectionPool p = pools.get(alias);
        if (p != null || alias == null)
            return p;
        JDBCConnPoolConfig cfg = (JDBCConnPoolConfig) admin.getConnPoolConfig(alias);
        if (cfg == null)
            return null;
        IJDBCDriverConfig drv = admin.getDriverConfig(cfg.getDriverAlias());
        if (drv == null)
            throw new SQLException("Driver alias " + cfg.getDriverAlias() + " of pool alias " + alias + " does not exist.");
        p = new JDBCConnectionPool(cfg, drv);
        pools.put(alias, p);
        return p;
    }

    /** Closes and forgets the live pool of the alias, so the next use starts from its settings. */
    public synchronized void removeConnPool(String alias) {
        JDBCConnectionPool p = pools.remove(alias);
        if (p != null) {
            try {
                p.close();
            } catch (SQLException e) {
                // closing anyway
            }
        }
    }

    public synchronized void closeAll() {
        for (String alias : pools.keySet().toArray(new String[0]))
            removeConnPool(alias);
    }
}
