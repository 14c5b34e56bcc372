package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.msg.ICondition;

/**
 * A trigger that takes published documents, from a messaging provider or from the server itself,
 * and runs a service when one of its conditions is met.
 */
public abstract class NSBrokerLocalTrigger extends NSTrigger {

    /** The trigger's conditions, in the order they are evaluated. */
    protected ICondition[] conditions;

    protected NSBrokerLocalTrigger(Namespace ns, IData data) {
        super(ns, data, NSTriggerType.create(NSTriggerType.BROKER_TRIGGER));
    }
}
