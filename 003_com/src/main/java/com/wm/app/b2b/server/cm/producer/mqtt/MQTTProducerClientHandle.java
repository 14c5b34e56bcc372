package com.wm.app.b2b.server.cm.producer.mqtt;

import com.wm.app.b2b.server.cm.admin.mqtt.MQTTClientHandle;
import com.wm.app.b2b.server.cm.admin.mqtt.MQTTConnectionAlias;

/**
 * The client handle that an MQTT connection alias connects and publishes with; the client ID is the
 * alias's.
 */
public class MQTTProducerClientHandle extends MQTTClientHandle {

    public MQTTProducerClientHandle(MQTTConnectionAlias alias) {
        super(alias);
    }

    @Override
    protected String getClientId() {
        return _alias.getClientId();
    }
}
