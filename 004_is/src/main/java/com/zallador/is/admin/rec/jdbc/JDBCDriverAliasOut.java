/*
 * Lists every JDBC driver alias.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="All the JDBC driver aliases in Integration Server.")
public class JDBCDriverAliasOut implements Structure {

    /**
     * Each entry is either a Link or a full JDBCDriverAlias, hence the Object type; check each
     * entry before casting it.
     */
    @ApiField(description="All JDBC driver aliases",
        oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias"}
    )
    public Object[] driverAliases;
}
