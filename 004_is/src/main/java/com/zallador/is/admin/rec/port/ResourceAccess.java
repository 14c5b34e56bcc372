/*
 * Record for which services a port lets callers invoke; as a Validatable, its fields are open to
 * the validators' ApiField checks.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "The services that may be invoked through a port.")
public class ResourceAccess implements Structure, Validatable {

    /**
     * validValues lists the three accepted modes; PortUtils.updateResourceAccess likewise rejects
     * any mode other than its INCLUDE, EXCLUDE and GLOBAL constants, compared case-sensitively.
     */
    @ApiField(description = "\"include\" allows only the listed nodes, \"exclude\" denies them, \"global\" uses the server-wide settings.", validValues = { "include", "exclude", "global" })
    public String accessMode;

    @ApiField(description = "The namespace nodes the access mode applies to.")
    public String[] nodes;
}
