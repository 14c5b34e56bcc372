package com.wm.jdbc;

import com.wm.data.IData;

/** The stored JDBC driver, pool and function aliases. Changes are written by commit. */
public interface IJDBCConnPoolAdmin {

    /** Every pool alias name, each with its settings. */
    IData getAllConnPoolAliases();

    IJDBCDriverConfig getDriverConfig(String name);

    IJDBCDriverConfig[] getAllDriverConfig();

    void addDriverConfig(IJDBCDriverConfig config);

    void removeDriverConfig(String name);

    IJDBCConnPoolConfig createConnPoolConfig();

    IJDBCConnPoolConfig getConnPoolConfig(String name);

    IJDBCConnPoolConfig[] getAllConnPoolConfig();

    void addConnPoolConfig(IJDBCConnPoolConfig config);

    void removeConnPoolConfig(String name);

    void associateConnPool(IJDBCConnPoolConfig pool, IJDBCDriverConfig driver);

    IJDBCFunctionConfig getFunctionConfig(String name);

    IJDBCFunctionConfig[] getAllFunctionConfig();

    void updateFunctionConfig(IJDBCFunctionConfig config);

    void removeFunctionConfig(String name);

    void associateFunction(IJDBCFunctionConfig function, IJDBCConnPoolConfig pool);

    void commit() throws java.io.IOException;
}
