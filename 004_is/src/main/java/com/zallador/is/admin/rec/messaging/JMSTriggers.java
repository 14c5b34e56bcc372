/*
 * Wraps the list of JMS triggers in a single record.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * List of JMS triggers on Integration Server.
 */
@ApiRec(description="List of JMS triggers on Integration Server.")
public class JMSTriggers implements Structure {

    /**
     * Typed as Object[] because each element may be a Link or a JMSTriggerOut, as oneOf declares;
     * check an element's class before casting it.
     */
    @ApiField(description="All JMS triggers.", oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.messaging.JMSTriggerOut"})
    public Object[] triggers;

}
