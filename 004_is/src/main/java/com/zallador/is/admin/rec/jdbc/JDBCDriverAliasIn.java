/*
 * Partial update body for a driver alias; both fields are optional, and the alias name is not part
 * of the body.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Fields to update for the JDBC driver alias.")
public class JDBCDriverAliasIn implements Structure {

    @ApiField(description="Java class name for the JDBC driver.")
    public String className;

    @ApiField(description="Description of the JDBC driver alias.")
    public String description;
}
