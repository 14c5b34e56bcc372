/*
 * Describes one routing rule of a JMS trigger, pairing a filter on the message body with the
 * service the rule uses; JMSTriggerOut holds an array of these.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * A JMS trigger routing rule.
 */
@ApiRec(description="A JMS trigger routing rule.")
public class JMSRoutingRuleOut implements Structure {
    
    @ApiField(description="Name of the JMS trigger routing rule.")
    public String name;
    
    /**
     * Kept as an uninterpreted string; this record never evaluates it.
     */
    @ApiField(description="Filter that Integration server applie to the JMS message body.")
    public String localFilter;
    
    @ApiField(description="The service associated with the routing rule.")
    public String service;
    
}
