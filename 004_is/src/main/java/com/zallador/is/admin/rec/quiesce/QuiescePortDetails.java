/*
 * Identifies the port used in quiesce mode by alias, by protocol-and-port key and by owning
 * package; it is nested in QuiesceDetail as its port field.
 */
package com.zallador.is.admin.rec.quiesce;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Details about the quiesce port for this Integration Server.")
public class QuiescePortDetails implements Structure {
    @ApiField(description = "Alias for the port.", required = true)
    public String alias;

    /**
     * The key joins protocol and port number with '@', so HTTPListener@5555 has HTTPListener as
     * its protocol part and 5555 as its port.
     */
    @ApiField(description = "Key for the port where the key is a combination of the protocol and port such as HTTPListener@5555.", required = true)
    public String key;

    @ApiField(description = "The package in which the quiesce port resides.", required = true)
    public String portPackage;
}
