/*
 * Request record of an Enterprise Gateway port as two HttpsPort records, the external one and the
 * registration one; being Validatable, its fields are open to the validators.
 */
package com.zallador.is.admin.rec.port.enterprisegateway;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.is.admin.rec.port.HttpsPort;

@ApiRec(description = "An Enterprise Gateway port: the external port clients reach and the registration port the internal server connects to.")
public class EnterpriseGatewayPort implements Structure, Validatable {

    @ApiField(description = "The external port.")
    public HttpsPort externalPort;

    @ApiField(description = "The registration port.")
    public HttpsPort registrationPort;
}
