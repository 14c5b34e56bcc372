/*
 * Lazily builds a per-instance map of mutable string lists, created on first lookup and keyed by
 * caller-supplied strings, and tags each instance with an event type. Static helpers build a
 * "TYPE:resource" key and parse keys split on the escaped primary delimiter.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Container holding lists of contents keyed by event type and resource name.
 */
public class MapOfContents implements Constants {

    /**
     * Event type; the no-arg constructor sets INFO, and the other constructor may set null.
     */
    private EventType type = null;

    /**
     * The contents map.
     */
    private Map<String, List<String>> contentsMap = null;

    public MapOfContents() {
        type = EventType.INFO;
    }

    public MapOfContents(EventType type) {
        this.type = type;
    }

    public EventType getEventType() {
        return type;
    }

    /**
     * Gets the contents.
     */
    public synchronized List<String> getContentsMap(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("'key' is a required parameter");
        }
        // A fresh map is built on each call but kept only the first time, so the same map lives
        // for the whole instance.
        Map<String, List<String>> newMap = Collections.synchronizedMap(new HashMap<String, List<String>>());
        if (contentsMap == null) {
            contentsMap = newMap;
        }
        // The live list is returned, and callers add to it directly; the list itself is a plain
        // ArrayList.
        List<String> contents = contentsMap.get(key);
        if (contents == null) {
            contents = new ArrayList<String>();
            contentsMap.put(key, contents);
        }
        return contents;
    }

    /**
     * Null arguments fall back to defaults, e.g. createKey(null, null) gives "INFO:mon".
     */
    public static String createKey(String resourceName, EventType type) {
        if (type == null) {
            type = EventType.INFO;
        }
        if (resourceName == null) {
            resourceName = "mon";
        }
        return String.format("%s:%s", type.name(), resourceName);
    }

    /**
     * Splits on the regex "\|" and returns the second part, e.g. "WARN|x" gives "x"; null, empty
     * or single-part keys give null.
     */
    public static String getPath(final String key) {
        String rName = null;
        if (StringUtils.isNoneEmpty(key)) {
            String[] parts = key.split(Constants.DEFAULT_PRIMARY_DELIMITER);
            if (parts != null && parts.length >= 2) {
                rName = parts[1];
            }
        }
        return rName;
    }

    public static EventType getEventType(final String key) {
        EventType type = null;
        if (StringUtils.isNoneEmpty(key)) {
            String[] parts = key.split(Constants.DEFAULT_PRIMARY_DELIMITER);
            if (parts != null && parts.length >= 2) {
                // EventType.valueOf throws IllegalArgumentException when the first part is not an
                // exact constant name.
                type = EventType.valueOf(parts[0]);
            }
        }
        return type;
    }
}
