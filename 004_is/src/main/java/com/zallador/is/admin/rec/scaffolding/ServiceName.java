/*
 * Single-field record carrying a service's fully qualified name under the key serviceName, which
 * is marked required; unlike Service it is not Validatable.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A service with a name field.")
public class ServiceName implements Structure {

    @ApiField(description = "Fully qualified name of the service.", required = true)
    public String serviceName;
}
