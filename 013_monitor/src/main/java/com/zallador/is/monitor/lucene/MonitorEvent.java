/*
 * A single monitoring event: a creation timestamp, a registered resource category, a lazily
 * created map of serializable properties, and optional text lines. The constructors look up the
 * category and record it under "cat". Typed getters convert stored values through Utils, while
 * setters and put add entries to the same map. Text is either set directly or parsed on demand
 * from the "contents" property.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class MonitorEvent implements IMonitorEvent, Constants {

    /**
     * Epoch milliseconds; set once by a constructor.
     */
    private long ts = 0L;

    private ResourceCategory resourceCategory = null;

    private Map<String, Serializable> props = null;

    private List<String> text = null;

    public MonitorEvent(String cat) {
        ts = System.currentTimeMillis();
        // The registry lookup is exact, and registered names are lower-cased, so "Mon" finds
        // nothing and throws.
        resourceCategory = ResourceCategory.valueOf(cat);
        if (resourceCategory == null) {
            throw new IllegalArgumentException(String.format("%s is an unknown resource category.", cat));
        }
        getStoredProps().put("cat", cat);
    }

    /**
     * Same as the other constructor, but takes the timestamp from the caller.
     */
    public MonitorEvent(String cat, long ts) {
        this.ts = ts;
        resourceCategory = ResourceCategory.valueOf(cat);
        if (resourceCategory == null) {
            throw new IllegalArgumentException(String.format("%s is an unknown resource category.", cat));
        }
        getStoredProps().put("cat", cat);
    }

    @Override
    public long getTimestamp() {
        return ts;
    }

    @Override
    public long getRowid() {
        long rowid = 0;
        // "offset" must be stored as a String for the cast to succeed; a missing value gives 0,
        // and a value that fails to parse is logged at TRACE and also gives 0.
        String val = (String) getStoredProps().get("offset");
        if (val != null) {
            try {
                rowid = Long.valueOf(val);
            } catch (NumberFormatException nfe) {
                Utils.logInternalEvent(EventType.TRACE, null, nfe);
            }
        }
        return rowid;
    }

    @Override
    public Calendar getInstant(TimeZone tz) {
        Calendar cal = null;
        // A null zone means the JVM default time zone.
        if (tz == null) {
            cal = Calendar.getInstance();
        } else {
            cal = Calendar.getInstance(tz);
        }
        cal.setTimeInMillis(ts);
        return cal;
    }

    @Override
    public String getCategory() {
        return resourceCategory.getCat();
    }

    @Override
    public Map<String, Serializable> getStoredProps() {
        // Created on first use, so the constructors and every accessor share this one map.
        if (props == null) {
            props = new HashMap<>();
        }
        return props;
    }

    @Override
    public int getIntValue(String field) {
        // Conversion of the raw stored value, including a missing one, is left to Utils.
        return Utils.toIntValue(getStoredProps().get(field));
    }

    @Override
    public void setIntValue(String field, int value) {
        getStoredProps().put(field, value);
    }

    @Override
    public long getLongValue(String field) {
        return Utils.toLongValue(getStoredProps().get(field));
    }

    @Override
    public void setLongValue(String field, long value) {
        getStoredProps().put(field, value);
    }

    @Override
    public float getFloatValue(String field) {
        return Utils.toFloatValue(getStoredProps().get(field));
    }

    @Override
    public void setFloatValue(String field, float value) {
        getStoredProps().put(field, value);
    }

    @Override
    public double getDoubleValue(String field) {
        return Utils.toDoubleValue(getStoredProps().get(field));
    }

    @Override
    public void setDoubleValue(String field, double value) {
        getStoredProps().put(field, value);
    }

    @Override
    public String getStringValue(String field) {
        return Utils.toStringValue(getStoredProps().get(field));
    }

    @Override
    public void setStringValue(String field, String value) {
        getStoredProps().put(field, value);
    }

    @Override
    public List<String> getText() {
        // Parsed once from "contents", split on "\n", and then cached, so later changes to
        // "contents" are not seen; a list set earlier by addLine or setLines wins.
        if (text == null) {
            text = Utils.toLineArray((String) getStoredProps().get("contents"), EOL_CANONICAL);
        }
        return text;
    }

    @Override
    public IMonitorEvent addLine(String line) {
        // Null and empty lines are dropped; a new list is started without first loading
        // "contents".
        if (StringUtils.isNotEmpty(line)) {
            if (text == null) {
                text = new ArrayList<>();
            }
            text.add(line);
        }
        return this;
    }

    @Override
    public IMonitorEvent setLines(List<String> lines) {
        // The caller's list is kept by reference; null makes the next getText parse "contents"
        // again.
        text = lines;
        return this;
    }

    @Override
    public IMonitorEvent put(String key, Serializable value) {
        // Empty keys and null values are ignored here, unlike the typed setters, which store
        // whatever they receive.
        if (StringUtils.isNotEmpty(key) && value != null) {
            getStoredProps().put(key, value);
        }
        return this;
    }

    @Override
    public IMonitorEvent putAll(Map<String, Serializable> propsMap) {
        if (propsMap != null) {
            getStoredProps().putAll(propsMap);
        }
        return this;
    }

    @Override
    public IMonitorEvent putAll(Map<String, Serializable> propsMap, List<String> lines) {
        if (propsMap != null) {
            getStoredProps().putAll(propsMap);
        }
        // The text is always replaced, even when lines is null.
        setLines(lines);
        return this;
    }
}
