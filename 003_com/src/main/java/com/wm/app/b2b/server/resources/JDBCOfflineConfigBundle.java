/*
 * Maps two message keys to texts whose {0} is filled with the missing pool setting or the rejected
 * database type; getContents hands the table to the bundle base class.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages about the settings of a JDBC pool configured while the server is offline. */
public class JDBCOfflineConfigBundle extends B2BListResourceBundle {

    /**
     * The keys are numbers turned into text, so callers look them up as "9001" and "9002".
     */
    public static final String MISSING_POOL_CFG_PARM = String.valueOf(9001);
    public static final String INVALID_DBTYPE = String.valueOf(9002);

    static final Object[][] contents = {
        { MISSING_POOL_CFG_PARM, "The JDBC pool setting {0} is missing." },
        { INVALID_DBTYPE, "The database type {0} is not valid: use oracle, sqlserver, DB2, mysqlce, mysqlee or postgresql." },
    };

    public String getProdComponent() {
        return "S";
    }

    public Object[][] getContents() {
        return contents;
    }
}
