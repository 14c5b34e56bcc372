/*
 * Response record listing the ports of the server or of a package as an array of PortLink entries,
 * which are links rather than full port records.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The ports of the server or of a package.")
public class PortList implements Structure {

    @ApiField(description = "Links to the ports.")
    public PortLink[] ports;
}
