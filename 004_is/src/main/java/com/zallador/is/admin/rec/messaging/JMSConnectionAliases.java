/*
 * Wraps the list of JMS connection aliases in a single record.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * List of JMS connection aliases on Integration Server.
 */
@ApiRec(description="List of JMS connection aliases on Integration Server.")
public class JMSConnectionAliases implements Structure {

    /**
     * Typed as Object[] because, as oneOf declares, each element may be a Link or a
     * JMSConnectionAliasOut; readers must check each element's class before casting.
     */
    @ApiField(description="All JMS connection aliases.", oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.messaging.JMSConnectionAliasOut"})
    public Object[] aliases;

}
