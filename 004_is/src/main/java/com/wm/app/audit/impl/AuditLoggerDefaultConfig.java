package com.wm.app.audit.impl;

import com.wm.app.audit.config.IAuditLoggerConfig;

import java.util.Map;
import java.util.TreeMap;

/**
 * An audit logger's settings, each under the key the wm.server.auditing services use (isEnabled,
 * isDatabase, queueType, maxRetries, retryWait, ...), as text.
 */
public class AuditLoggerDefaultConfig implements IAuditLoggerConfig {

    private final String name;
    private final Map<String, String> settings = new TreeMap<>();

    public AuditLoggerDefaultConfig(String name, Map<String, String> settings) {
        this.name = name;
        this.settings.putAll(settings);
    }

    public String getName() {
        return name;
    }

    /** The settings by key; changes go to the logger. */
    public Map<String, String> getSettings() {
        return settings;
    }

    public String getQueueProviderType() {
        return settings.getOrDefault("queueType", "lwq");
    }

    public String getConnectionAlias() {
        String a = settings.get("connectionAlias");
        return a == null || a.isEmpty() ? null : a;
    }

    public boolean isDestinationDatabase() {
        return Boolean.parseBoolean(settings.get("isDatabase"));
    }

    public int getRetries() {
        return Integer.parseInt(settings.getOrDefault("maxRetries", "3"));
    }

    public long getBackoffInSeconds() {
        return Long.parseLong(settings.getOrDefault("retryWait", "5"));
    }
}
