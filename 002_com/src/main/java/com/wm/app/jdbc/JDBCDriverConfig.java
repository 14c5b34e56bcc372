/*
 * A driver alias kept under "driver."-prefixed keys; the three-argument constructor fills the
 * name, class and description, and getDriverClass reads the class back.
 */
package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCDriverConfig;

/** A JDBC driver alias: name, driver class and description. */
public class JDBCDriverConfig extends JDBCConfig implements IJDBCDriverConfig {

    public JDBCDriverConfig() {
        super("driver");
    }

    public JDBCDriverConfig(String name, String driverClass, String description) {
        this();
        setName(name);
        set("class", driverClass);
        set("description", description);
    }

    public String getDriverClass() {
        return get("class");
    }
}
