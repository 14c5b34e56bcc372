package com.wm.jdbc;

import com.wm.data.IData;

/** A JDBC function alias: a name by which server functions (such as ISInternal) find their pool. */
public interface IJDBCFunctionConfig {

    String getName();

    String getConnPoolAlias();

    IData getAsData();
}
