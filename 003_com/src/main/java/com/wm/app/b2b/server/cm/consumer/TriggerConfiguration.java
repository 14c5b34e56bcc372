package com.wm.app.b2b.server.cm.consumer;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageListener;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.cm.CommonMessagingException;
import com.wm.app.b2b.server.cm.CommonMessagingSubsystem;
import com.wm.app.b2b.server.cm.admin.ConnectionAlias;
import com.wm.app.b2b.server.cm.admin.mqtt.MQTTClientHandle;
import com.wm.app.b2b.server.cm.admin.mqtt.MQTTConnectionAlias;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The run state of the MQTT triggers, by trigger name: a trigger runs while its alias is
 * connected and it is enabled and not suspended. A running trigger has a client handle of its
 * alias with its own callback, subscribed to its topics (topic, comma-separated) with its qos; each
 * message runs its service (serviceName) with topic and payload in the pipeline. The triggers are
 * the trigger nodes that wm.server.mqtt:getTriggerReport reports; they start when their package
 * loads and when their alias connects, and stop when it disconnects or their package unloads.
 */
public class TriggerConfiguration implements PackageListener, Observer {

    private final Map<String, Consumer> running = new ConcurrentHashMap<>();

    /** Starts the named triggers on the alias; false when the alias is not connected or one fails. */
    public boolean startTriggers(ConnectionAlias alias, String[] triggerNames) {
        if (!alias.isConnected())
            return false;
        boolean all = true;
        for (String t : triggerNames) {
            alias.removeFailedTrigger(t);
            all &= sync(t);
        }
        return all;
    }

    /** Whether the trigger was started on a connected alias. */
    public boolean isStarted(String triggerName, ConnectionAlias alias) {
        Consumer c = running.get(triggerName);
        return c != null && alias != null && alias.isConnected() && c.getAlias() == alias && c.getClient() != null && c.getClient().isConnected();
    }

    public void stopTrigger(String triggerName) {
        Consumer c = running.remove(triggerName);
        if (c != null)
            c.closeConnection();
    }

    /** Stops every trigger (server stop). */
    public void stopAll() {
        for (String t : running.keySet())
            stopTrigger(t);
    }

    /**
     * Starts the trigger when its node is enabled, not suspended and its alias connected, else stops it.
     * @return false when it should run but could not start (it is then retried by its alias)
     */
    public synchronized boolean sync(String triggerName) {
        IData report;
        try {
            report = Service.doInvoke("wm.server.mqtt", "getTriggerReport", IDataFactory.create(new Object[][] { { "triggerName", triggerName } }));
        } catch (Exception e) {
            Server.logError(e);
            return false;
        }
        IDataCursor c = report.getCursor();
        String state = IDataUtil.getString(c, "state");
        String aliasName = IDataUtil.getString(c, "aliasName");
        c.destroy();
        ConnectionAlias alias = CommonMessagingSubsystem.getInstance().getConnectionAlias(aliasName);
        if (!"ENABLED".equals(state) || !(alias instanceof MQTTConnectionAlias) || !alias.isConnected()) {
            stopTrigger(triggerName);
            return true;
        }
        if (isStarted(triggerName, alias))
            return true;
        stopTrigger(triggerName);
        Consumer consumer = new Consumer((MQTTConnectionAlias) alias, triggerName, report);
        try {
            consumer.start();
        } catch (Exception e) {
            Server.logError(e);
            consumer.closeConnection();
            alias.addFailedTrigger(triggerName, ConnectionAlias.FailedStateCode.TRIGGER_FAILED_WHILE_STARTING);
            alias.checkForFailedTriggers();
            return false;
        }
        running.put(triggerName, consumer);
        return true;
    }

    /** Syncs every MQTT trigger, or those of the alias when it is not null. */
    private void syncAll(String aliasName) {
        IData list;
        try {
            list = Service.doInvoke("wm.server.mqtt", "getTriggerReport", IDataFactory.create());
        } catch (Exception e) {
            Server.logError(e);
            return;
        }
        IDataCursor c = list.getCursor();
        IData[] triggers = IDataUtil.getIDataArray(c, "triggerDataList");
        c.destroy();
        for (IData t : triggers == null ? new IData[0] : triggers) {
            IDataCursor tc = t.getCursor();
            String name = IDataUtil.getString(tc, "node_nsName");
            tc.destroy();
            Consumer r = running.get(name);
            if (aliasName == null || r == null || r.getAlias().getName().equals(aliasName))
                sync(name);
        }
    }

    /** An alias connected: its triggers start; it stops: they stop. */
    @Override
    public void update(Observable o, Object status) {
        ConnectionAlias alias = (ConnectionAlias) o;
        if (status == ConnectionAlias.ConnectionStatus.RUNNING) {
            syncAll(alias.getName());
        } else {
            for (Consumer c : running.values()) {
                if (c.getAlias() == alias)
                    stopTrigger(c.name);
            }
        }
    }

    @Override
    public void preload(String pkgName) {
    }

    @Override
    public void postload(String pkgName) {
        syncAll(null);
    }

    @Override
    public void preunload(String pkgName) {
        for (Consumer c : running.values()) {
            if (pkgName.equals(c.pkg))
                stopTrigger(c.name);
        }
    }

    @Override
    public void postunload(String pkgName) {
    }

    /** The client handle of one running trigger. */
    private final class Consumer extends MQTTClientHandle {
        final String name;
        final String pkg;
        private final IData settings;

        Consumer(MQTTConnectionAlias alias, String name, IData settings) {
            super(alias, null);
            this.name = name;
            this.settings = settings;
            this.pkg = get("node_pkg");
        }

        private String get(String key) {
            IDataCursor c = settings.getCursor();
            String v = IDataUtil.getString(c, key);
            c.destroy();
            return v;
        }

        void start() throws CommonMessagingException, MqttException {
            createConnection();
            _client.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) {
                    lost(cause);
                }

                public void messageArrived(String topic, MqttMessage message) {
                    run(topic, message);
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            String qos = get("qos");
            for (String topic : String.valueOf(get("topic")).split(","))
                _client.subscribe(topic.trim(), qos == null || qos.isEmpty() ? 0 : Integer.parseInt(qos.trim()));
        }

        @Override
        protected String getClientId() {
            return _alias.getClientId() + "-" + name.replaceAll("[^A-Za-z0-9]", "_");
        }

        void run(String topic, MqttMessage message) {
            String user = get("executeUser");
            InvokeState.setCurrentState(InvokeState.create());
            InvokeState.setCurrentUser(UserManager.getUser(user == null || user.isEmpty() ? "Administrator" : user));
            try {
                Service.doInvoke(NSName.create(get("serviceName")), IDataFactory.create(new Object[][] {
                    { "topic", topic }, { "payload", new String(message.getPayload(), StandardCharsets.UTF_8) } }));
            } catch (Exception e) {
                Server.logError(e);
            } finally {
                InvokeState.setCurrentState(null);
            }
        }

        /** Its own connection broke while the alias's holds: it is retried by the alias. */
        void lost(Throwable cause) {
            if (running.remove(name, this)) {
                closeConnection();
                _alias.addFailedTrigger(name, ConnectionAlias.FailedStateCode.TRIGGER_FAILED_WHILE_RUNNING);
                _alias.checkForFailedTriggers();
            }
        }
    }
}
