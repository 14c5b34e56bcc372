/*
 * Describes one destination that a JMS trigger receives from, returned as output; JMSTriggerOut
 * holds an array of these.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * A JMS trigger destination.
 */
@ApiRec(description="A JMS trigger destination.")
public class JMSDestinationOut implements Structure {
    
    @ApiField(description="Name of the destination from which the JMS trigger receives messages.")
    public String name;
    
    /**
     * A plain String with no allowed values declared, so the type name arrives as free text.
     */
    @ApiField(description="Type of destination.")
    public String destinationType;
    
    @ApiField(description="An expression used to receive a subset of messages from this destination.")
    public String messageSelector;

    /**
     * No constraint ties it to destinationType here; it is simply null when never set.
     */
    @ApiField(description="Name of the durable subscriber associated with this destination.")
    public String durableSubscriberName;

    /**
     * A primitive boolean, so it reads false whenever the value was never set.
     */
    @ApiField(description="Whether the JMS the trigger ignores messages sent using the same JMS connection alias as the JMS trigger.")
    public boolean ignoreLocallyPublished;

}
