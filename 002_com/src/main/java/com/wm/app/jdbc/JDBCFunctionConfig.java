package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCFunctionConfig;

/** A JDBC function alias: the pool it points at (pool), description and fail-fast settings. */
public class JDBCFunctionConfig extends JDBCConfig implements IJDBCFunctionConfig {

    public JDBCFunctionConfig() {
        super("function");
    }

    public String getConnPoolAlias() {
        return get("pool");
    }

    /** Whether the function's fail-fast state is shown to its users (exposeFailFast). */
    public void setFailFastExposed(boolean exposed) {
        set("exposeFailFast", exposed);
    }
}
