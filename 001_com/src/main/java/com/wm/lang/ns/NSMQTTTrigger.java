package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * A trigger that subscribes to MQTT topics.
 */
public abstract class NSMQTTTrigger extends NSTrigger {

    /** The MQTT quality of service levels 0, 1 and 2. */
    public static enum QOSMode {
        AT_MOST_ONCE,
        AT_LEAST_ONCE,
        EXACTLY_ONCE;

        /** The mode of a level; a level outside 0 to 2 throws IllegalArgumentException. */
        public static QOSMode create(int level) {
            if (level < 0 || level >= values().length)
                throw new IllegalArgumentException("Invalid MQTT QoS: " + level);
            return values()[level];
        }

        /** The level of this mode, 0 to 2. */
        public int toInt() {
            return ordinal();
        }
    }

    protected NSMQTTTrigger(Namespace ns, IData data, NSTriggerType type) {
        super(ns, data, type);
    }
}
