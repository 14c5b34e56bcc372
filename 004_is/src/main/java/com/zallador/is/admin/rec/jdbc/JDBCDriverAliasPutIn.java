/*
 * Replacement body for a driver alias; unlike JDBCDriverAliasIn, it requires className and leaves
 * only description optional.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Fields to update when replacing the JDBC driver alias.")
public class JDBCDriverAliasPutIn implements Structure {

    @ApiField(description="Java class name for the JDBC driver.", required=true)
    public String className;

    @ApiField(description="Description of the JDBC driver alias.")
    public String description;
}
