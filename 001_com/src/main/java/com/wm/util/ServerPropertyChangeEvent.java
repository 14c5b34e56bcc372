package com.wm.util;

/**
 * A callback told when a server property that matches its pattern is added, deleted or changed.
 */
public interface ServerPropertyChangeEvent {

    void onAdd(String key, String value);

    void onDelete(String key, String oldValue);

    void onChange(String key, String oldValue, String newValue);
}
