package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * The kind of a trigger node: a node of type "webMethods/trigger" whose subtype is the trigger
 * type ("broker-trigger", "jms-trigger", "mqtt-trigger", "streaming-trigger"). The trigger type is
 * the value under which a node factory is registered.
 */
public class NSTriggerType extends NSType {

    private static final long serialVersionUID = 1L;

    public static final String KEY_TRIGGER_TYPE = "trigger_type";

    public static final String BROKER_TRIGGER = "broker-trigger";
    public static final String JMS_TRIGGER = "jms-trigger";
    public static final String MQTT_TRIGGER = "mqtt-trigger";
    public static final String STREAMING_TRIGGER = "streaming-trigger";

    protected NSTriggerType(String triggerType) {
        super(NSTrigger.TYPE_KEY, triggerType == null ? BROKER_TRIGGER : triggerType);
    }

    public static NSTriggerType create(String triggerType) {
        return new NSTriggerType(triggerType);
    }

    /** Reads "trigger_type" of a node definition; a definition without one is a broker trigger. */
    public static NSTriggerType create(IData nodeDef) {
        IDataCursor c = nodeDef.getCursor();
        String t = IDataUtil.getString(c, KEY_TRIGGER_TYPE);
        c.destroy();
        return new NSTriggerType(t);
    }

    public String getValue() {
        return subType;
    }

    public boolean isBrokerTrigger() {
        return BROKER_TRIGGER.equals(subType);
    }

    public boolean isJMSTrigger() {
        return JMS_TRIGGER.equals(subType);
    }

    public boolean isMQTTTrigger() {
        return MQTT_TRIGGER.equals(subType);
    }

    public boolean isStreamingTrigger() {
        return STREAMING_TRIGGER.equals(subType);
    }
}
