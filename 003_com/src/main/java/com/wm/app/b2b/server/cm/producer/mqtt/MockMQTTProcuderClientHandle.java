package com.wm.app.b2b.server.cm.producer.mqtt;

import com.wm.app.b2b.server.cm.admin.mqtt.MQTTConnectionAlias;

/**
 * The client handle of an alias whose host is mock-tcp://localhost...: it opens no connection to a
 * broker, so such an alias counts as connected without one.
 */
public class MockMQTTProcuderClientHandle extends MQTTProducerClientHandle {

    public MockMQTTProcuderClientHandle(MQTTConnectionAlias alias) {
        super(alias);
    }

    @Override
    public void createConnection() {
        // no broker behind a mock host
    }

    @Override
    public void closeConnection() {
        // nothing was opened
    }
}
