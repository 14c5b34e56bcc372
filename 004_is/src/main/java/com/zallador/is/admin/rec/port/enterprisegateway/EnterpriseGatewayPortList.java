/*
 * Response record holding the Enterprise Gateway ports as an array of EnterpriseGatewayPortOut
 * records, or links to them by its description.
 */
package com.zallador.is.admin.rec.port.enterprisegateway;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The Enterprise Gateway ports.")
public class EnterpriseGatewayPortList implements Structure {

    @ApiField(description = "The Enterprise Gateway ports, or links to them.")
    public EnterpriseGatewayPortOut[] ports;
}
