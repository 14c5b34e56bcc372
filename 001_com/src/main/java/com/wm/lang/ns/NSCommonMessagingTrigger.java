package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * A trigger that reads from a messaging provider through a common client layer; its protocol
 * names that provider's kind.
 */
public abstract class NSCommonMessagingTrigger extends NSTrigger {

    public static enum Protocol {
        KAFKA,
        JMS,
        MQTT
    }

    protected NSCommonMessagingTrigger(Namespace ns, IData data, NSTriggerType type) {
        super(ns, data, type);
    }
}
