/*
 * Holds the settings of a count-based window: how many events to collect and a timeout after which
 * the window fires anyway. An instance is built from explicit values or from an IData whose string
 * entries count, timeout and timeoutUnit are parsed. getTypeData writes the same three names back
 * as a nameValue list, so a configuration can round-trip through WindowConfig.newInstance, which
 * flattens that list into top-level keys before calling the IData constructor.
 */
package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.TimeUnit;

/**
 * Configuration for the count-based window.
 *
 */
public class CountWindowConfig implements WindowConfig {

    /** the number of events to collect in the window */
    private int count;

    /** the number of timeUnits before the window will be triggered regardless of the count */
    private long timeout;

    /** the unit used for the timeout specified above */
    private TimeUnit timeoutUnit;


    public static final int DEFAULT_COUNT = 100;
    public static final int DEFAULT_TIMEOUT = 10;
    public static final TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;


    /**
     * Rejects a null IData up front; all parsing and its failures happen in setFromData.
     */
    public CountWindowConfig(IData data) {
        if (data == null) {
            throw new IllegalArgumentException("Missing required input: data");
        }
        setFromData(data);
    }

    /**
     * Count is stored without a check; setTimeout turns a null unit into MILLISECONDS.
     */
    public CountWindowConfig(int count, long timeout, TimeUnit timeoutUnit) {
        this.count = count;
        setTimeout(timeout, timeoutUnit);
    }

    /**
     * Only count is required: a missing one throws, and a non-numeric one throws
     * NumberFormatException from parseInt. A missing, empty or unparseable timeout becomes 0, and
     * a missing or empty unit becomes MILLISECONDS. Any other unit text must exactly match a
     * TimeUnit constant name, such as SECONDS, or valueOf throws IllegalArgumentException.
     */
    private void setFromData(IData data) {
        IDataCursor ic = data.getCursor();
        String countStr = IDataUtil.getString(ic, "count");
        if (countStr == null) { 
        	throw new IllegalArgumentException("Missing required input: count");
        }
        this.count = Integer.parseInt(countStr);
        String timeoutStr = IDataUtil.getString(ic, "timeout");
        String timeoutUnitStr = IDataUtil.getString(ic, "timeoutUnit");
        if(timeoutUnitStr==null || timeoutUnitStr.isEmpty()) {
        	this.timeoutUnit = TimeUnit.MILLISECONDS;
        } else {
        	this.timeoutUnit = TimeUnit.valueOf(timeoutUnitStr);
        }
        if((timeoutStr==null)||timeoutStr.isEmpty()) {
        	this.timeout = 0L;
        } else {
        	// Catching IllegalArgumentException also covers its subclass NumberFormatException, so
        	// a timeout of "10s" yields 0.
        	try {
        		this.timeout = Long.parseLong(timeoutStr);
        	} catch(IllegalArgumentException iae) {
        		this.timeout = 0L;
        	}
        }
    }
    
    /**
     * Every value is written as a string and the unit by its enum name, which matches what
     * setFromData parses back.
     */
    public IData getTypeData() {
        IData data = IDataFactory.create();
        IData[] nameValue = new IData[3];
        nameValue[0] = IDataFactory.create();
        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "count");
        IDataUtil.put(ic, "value", String.valueOf(this.count));
        nameValue[1] = IDataFactory.create();
        ic = nameValue[1].getCursor();
        IDataUtil.put(ic, "name", "timeout");
        IDataUtil.put(ic, "value", String.valueOf(this.timeout));
        nameValue[2] = IDataFactory.create();
        ic = nameValue[2].getCursor();
        IDataUtil.put(ic, "name", "timeoutUnit");
        IDataUtil.put(ic, "value", this.timeoutUnit.name());
        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }

    public void validate() {
        // nothing needs to be validated, but this method is implemented per the WindowConfig interface requirements
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Converts using the stored unit; for example, 10 SECONDS gives 10000. TimeUnit saturates at
     * Long.MAX_VALUE instead of overflowing.
     */
    public long getTimeoutMillis() {
        return timeoutUnit.toMillis(timeout);
    }

    /**
     * @return the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * @return the timeout unit
     */
    public TimeUnit getTimeoutUnit() {
        return timeoutUnit;
    }

    public void setTimeout(long timeout, TimeUnit timeoutUnit) {
        if (timeoutUnit == null) timeoutUnit = TimeUnit.MILLISECONDS;

        this.timeout = timeout;
        this.timeoutUnit = timeoutUnit;
    }

    @Override
    public WindowType getType() {
        return WindowType.COUNT_BASED;
    }
}
