/*
 * Connection-level properties nested under an adapter connection. They are held as plain strings
 * plus one int, with no parsing or checks.
 */
package com.zallador.is.admin.rec.scaffolding.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "ART Connection Properties.")
public class ARTConnectionProperties implements Structure {

    @ApiField(description = "Transaction Type.")
    public String transactionType;

    @ApiField(description = "Datasource Class.")
    public String datasourceClass;

    @ApiField(description = "Server Name.")
    public String serverName;

    @ApiField(description = "User.")
    public String user;

    /**
     * Kept as an ordinary public String, so it appears wherever this record is serialized or
     * logged.
     */
    @ApiField(description = "Password.")
    public String password;

    @ApiField(description = "Database Name.")
    public String databaseName;

    /**
     * An int defaulting to 0 when unset, so a missing port and an explicit 0 look the same.
     */
    @ApiField(description = "Port Number.")
    public int portNumber;

    @ApiField(description = "Network Protocol.")
    public String networkProtocol;

    /**
     * A single string rather than a map, so any structure inside it is up to the consumer.
     */
    @ApiField(description = "Other Properties.")
    public String otherProperties;

    @ApiField(description = "Keystore.")
    public String keystore;

    @ApiField(description = "Truststore.")
    public String truststore;
}
