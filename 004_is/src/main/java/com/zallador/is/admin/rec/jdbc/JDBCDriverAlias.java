/*
 * Describes one named JDBC driver alias, which maps a name to a driver class and has an optional
 * description.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A JDBC driver alias.")
public class JDBCDriverAlias implements Structure {

    @ApiField(description="Alias for the JDBC driver.", required=true)
    public String name;

    /**
     * Fully qualified Java class name of the driver; it is required, like name.
     */
    @ApiField(description="Java class name for the JDBC driver.", required=true)
    public String className;

    @ApiField(description="Description of the JDBC driver alias.")
    public String description;
}
