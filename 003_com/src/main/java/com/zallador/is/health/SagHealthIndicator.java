package com.zallador.is.health;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health.Builder;

/**
 * A health check of the server, named and enabled or not, with threshold properties; kept in
 * config/healthindicators/healthindicators.cnf as classname, name, enabled and properties (each
 * property a record with value and displayName).
 */
public abstract class SagHealthIndicator {

    private String name;
    private boolean enabled = true;
    private final Map<String, String> properties = new LinkedHashMap<>();

    protected SagHealthIndicator(String name) {
        this.name = name;
    }

    /** Writes the status and details of this check into the builder. */
    public abstract void check(Builder builder) throws Exception;

    /** Whether the value is allowed for the property: a threshold is a whole number from 1 to 99. */
    public boolean validateProperty(String property, String value) {
        try {
            return value != null && Long.parseLong(value.trim()) >= 1 && Long.parseLong(value.trim()) <= 99;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getProperty(String property) {
        return properties.get(property);
    }

    public void setProperty(String property, String value) {
        properties.put(property, value);
    }

    public IData getAsIData() {
        IDataMap props = new IDataMap();
        properties.forEach((k, v) -> props.put(k, new IDataMap("value", v, "displayName", k)));
        return new IDataMap("classname", getClass().getName(), "name", name, "enabled", String.valueOf(enabled), "hasProperties", !properties.isEmpty(),
            "properties", props).getIData();
    }

    public void setFromIData(IData data) {
        IDataMap d = new IDataMap(data);
        if (d.getAsString("name") != null)
            name = d.getAsString("name");
        enabled = d.getAsBoolean("enabled", enabled);
        IDataMap props = d.getAsIDataMap("properties");
        if (props != null)
            props.forEach((k, v) -> properties.put(k, new IDataMap((IData) v).getAsString("value")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SagHealthIndicator && name != null && name.equals(((SagHealthIndicator) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
