/*
 * The settings of a pool alias: name, driver alias, URL, connection counts, idle time and
 * credentials, plus a copy of them as data.
 */
package com.wm.jdbc;

import com.wm.data.IData;

/** The settings of a JDBC pool alias. */
public interface IJDBCConnPoolConfig {

    String getName();

    void setName(String name);

    String getDriverAlias();

    String getURL();

    void setURL(String url);

    void setIdleTimeout(int millis);

    void setMinConn(int min);

    void setMaxConn(int max);

    void setUserid(String userid);

    void setPassword(String password);

    IData getAsData();
}
