package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCConnPoolConfig;

/**
 * A JDBC pool alias: driver alias, database URL, user (uid) and password (pwd), connection counts
 * (mincon, maxcon), idle milliseconds (idle) and the other pool settings.
 */
public class JDBCConnPoolConfig extends JDBCConfig implements IJDBCConnPoolConfig {

    public JDBCConnPoolConfig() {
        super("pool");
    }

    public String getDriverAlias() {
        return get("driver");
    }

    public String getURL() {
        return get("url");
    }

    public void setURL(String url) {
        set("url", url);
    }

    public void setIdleTimeout(int millis) {
        set("idle", millis);
    }

    public void setMinConn(int min) {
        set("mincon", min);
    }

    public void setMaxConn(int max) {
        set("maxcon", max);
    }

    public void setUserid(String userid) {
        set("uid", userid);
    }

    public void setPassword(String password) {
        set("pwd", password);
    }
}
