/*
 * Response after a driver alias changes: a required message and name, plus the resulting class
 * name and description.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Output of updating the JDBC driver alias.")
public class JDBCDriverAliasUpdateOut implements Structure {

    @ApiField(description="Success message, including any action needed for the updates to take effect.",
        required = true
    )
    public String message;

    /**
     * Required here even though neither update body has a name field.
     */
    @ApiField(description="Name of the JDBC driver alias.", required=true)
    public String name;

    @ApiField(description="Java class name for the JDBC driver.")
    public String className;

    @ApiField(description="Description of the JDBC driver alias.")
    public String description;
}
