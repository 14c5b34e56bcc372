/*
 * Response record of one Enterprise Gateway port: the same external and registration HttpsPort
 * pair as the request record, without the Validatable marker.
 */
package com.zallador.is.admin.rec.port.enterprisegateway;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.port.HttpsPort;

@ApiRec(description = "An Enterprise Gateway port.")
public class EnterpriseGatewayPortOut implements Structure {

    @ApiField(description = "The external port.")
    public HttpsPort externalPort;

    @ApiField(description = "The registration port.")
    public HttpsPort registrationPort;
}
