/*
 * Lists every JDBC function.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="All JDBC functions in Integration Server. ")
public class JDBCFunctionAliasOut implements Structure {

    /**
     * Each entry is either a Link or a full JDBCFunctionAlias; check each entry's type before
     * casting it.
     */
    @ApiField(description="All JDBC functions.",
        oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias"}
    )
    public Object[] functionAliases;
}
