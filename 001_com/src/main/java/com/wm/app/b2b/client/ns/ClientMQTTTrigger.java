/*
 * Builds client-side MQTT trigger nodes for a namespace, tagged with the "mqtt-trigger" trigger
 * type.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSMQTTTrigger;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * class MQTTTrigger
 *
 */

final class ClientMQTTTrigger extends NSMQTTTrigger {
    /**
     * The context argument is not used; the values go straight to the private constructor.
     */
    public static NSMQTTTrigger create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientMQTTTrigger(aNamespace, aValues);
    }

    public static NSTrigger create(Namespace aNamespace, IData anIData) {
        return new ClientMQTTTrigger(aNamespace, anIData);
    }

    /**
     * Every instance gets its trigger type here, so both create methods yield the same type.
     */
    private ClientMQTTTrigger (Namespace ns, IData data) {
        super(ns, data, NSTriggerType.create("mqtt-trigger"));
    }
}
