package com.wm.jdbc;

import com.wm.data.IData;

/** A JDBC driver alias: a name for a driver class. */
public interface IJDBCDriverConfig {

    String getName();

    String getDriverClass();

    IData getAsData();
}
