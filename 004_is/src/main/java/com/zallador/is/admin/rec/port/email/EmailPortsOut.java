/*
 * Response record listing email ports as full EmailPortInOut records; by its description, the
 * entries may be links instead.
 */
package com.zallador.is.admin.rec.port.email;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The email ports.")
public class EmailPortsOut implements Structure {

    @ApiField(description = "The email ports, or links to them.")
    public EmailPortInOut[] ports;
}
