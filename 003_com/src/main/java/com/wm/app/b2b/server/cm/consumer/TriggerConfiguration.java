package com.wm.app.b2b.server.cm.consumer;

import com.wm.app.b2b.server.cm.admin.ConnectionAlias;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The run state of the MQTT triggers, by trigger name: a trigger runs while its alias is
 * connected and it is enabled and not suspended.
 */
public class TriggerConfiguration {

    private final Map<String, String> aliasOfTrigger = new ConcurrentHashMap<>();

    /** Starts the named triggers on the alias; false when the alias is not connected. */
    public boolean startTriggers(ConnectionAlias alias, String[] triggerNames) {
        if (!alias.isConnected())
            return false;
        for (String t : triggerNames) {
            aliasOfTrigger.put(t, alias.getName());
            alias.removeFailedTrigger(t);
        }
        return true;
    }

    /** Whether the trigger was started on a connected alias. */
    public boolean isStarted(String triggerName, ConnectionAlias alias) {
        return alias != null && alias.isConnected() && alias.getName().equals(aliasOfTrigger.get(triggerName));
    }

    public void stopTrigger(String triggerName) {
        aliasOfTrigger.remove(triggerName);
    }
}
