package com.wm.app.log.impl.sc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;

/**
 * The server log's level filters: a level by logger name ("SERVER" for the whole server,
 * "SERVER.ISS.0025" for one facility); a message passes when its level is within its
 * facility's filter, else its component's.
 */
public class SCLogConsumer {

    private final Map<String, Level> filters = new ConcurrentHashMap<>();

    public void setFilter(String loggerName, Level level) {
        filters.put(loggerName, level);
    }

    public void removeFilter(String loggerName) {
        filters.remove(loggerName);
    }

    /** The level set for the logger name, or null when none is. */
    public Level getFilter(String loggerName) {
        return filters.get(loggerName);
    }

    /** Whether no level is set for any logger. */
    public boolean isEmpty() {
        return filters.isEmpty();
    }
}
