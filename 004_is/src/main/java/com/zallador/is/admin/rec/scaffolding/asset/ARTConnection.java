/*
 * Describes an adapter connection as a small tree of plain records. The four required strings
 * identify the connection and its adapter and factory types. Connection-level settings and pool
 * settings are split into nested ARTConnectionProperties and ARTConnectionManagerProperties
 * objects. There is no logic here; annotations carry the descriptions and required flags.
 */
package com.zallador.is.admin.rec.scaffolding.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An adapter connection.")
public class ARTConnection implements Structure {

    @ApiField(description = "Connection Name.", required = true)
    public String name;

    @ApiField(description = "Package Name.", required = true)
    public String packageName;

    @ApiField(description = "Adapter Type Name.", required = true)
    public String adapterTypeName;

    @ApiField(description = "Connection Factory Type Name.", required = true)
    public String connectionFactoryTypeName;

    @ApiField(description = "Driver Type.")
    public String driverType;

    @ApiField(description = "Database Type.")
    public String dbType;

    /**
     * A field of the same name also exists on ARTConnectionProperties, and the two are held
     * independently, so callers must decide which one they read.
     */
    @ApiField(description = "Datasource Class.")
    public String datasourceClass;

    /**
     * Primitive boolean, so a record built without setting it reads as false rather than as
     * absent.
     */
    @ApiField(description = "Connection Enabled.")
    public boolean connectionEnabled;

    @ApiField(description = "Connection Properties.")
    public ARTConnectionProperties connectionProperties;

    @ApiField(description = "Connection Manager Properties.")
    public ARTConnectionManagerProperties connectionManagerProperties;
}
