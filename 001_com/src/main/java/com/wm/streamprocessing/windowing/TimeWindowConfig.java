/*
 * Holds the settings of a time-based window: a window length and a grace period, each an amount
 * paired with a TimeUnit. Values come either from explicit arguments through the setters or from
 * an IData with string entries windowSize, windowSizeUnit, gracePeriod and gracePeriodUnit.
 * getTypeData writes those four names back as a nameValue list that WindowConfig.newInstance
 * flattens again, and the Millis getters convert for callers that work in milliseconds.
 */
package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.TimeUnit;

public class TimeWindowConfig implements WindowConfig {

    /**
     * Both construction paths replace a missing unit with MILLISECONDS, so the units are never
     * null and getTypeData can call name() on them.
     */
    private long windowSize;
    private TimeUnit windowSizeUnit;
    private long gracePeriod;
    private TimeUnit gracePeriodUnit;

    public static final int DEFAULT_WINDOW_SIZE = 60;
    public static final TimeUnit DEFAULT_WINDOW_SIZE_UNIT = TimeUnit.SECONDS;
    public static final int DEFAULT_GRACE_PERIOD = 0;
    public static final TimeUnit DEFAULT_GRACE_PERIOD_UNIT = TimeUnit.SECONDS;

    /**
     * The setters only default null units and store the values without range checks, so zero or
     * negative amounts are kept.
     */
    public TimeWindowConfig(long windowSize, TimeUnit windowSizeUnit, long gracePeriod, TimeUnit gracePeriodUnit) {
        setWindowSize(windowSize, windowSizeUnit);
        setGracePeriod(gracePeriod, gracePeriodUnit);
    }

    public TimeWindowConfig(IData data) {
	if (data == null) {
            throw new IllegalArgumentException("Cannot create TimeWindowConfig because of missing required input: data");
        }
        setFromData(data);
    }

    /**
     * Sets the values based on the input data
     * @param data
     */
    private void setFromData(IData data) {
        IDataCursor ic = data.getCursor();
        String windowSizeStr = IDataUtil.getString(ic, "windowSize");
        String windowSizeUnitStr = IDataUtil.getString(ic, "windowSizeUnit");
		
        // Unlike the count configuration, both amounts are required here. Missing or empty text
        // throws at this point, and unparseable text throws from the catch below with the bad text
        // in the message.
        if(windowSizeStr==null || windowSizeStr.isEmpty()) {
        	throw new IllegalArgumentException("Cannot set TimeWindowConfig because of missing windowSize");
        }
        try {
        	windowSize = Long.parseLong(windowSizeStr);        	
        } catch(IllegalArgumentException iae) {
        	throw new IllegalArgumentException("Cannot set TimeWindowConfig because of invalid windowSize value: " + windowSizeStr + " due to exception " + iae.getMessage());
        }
        // Units are optional and default to MILLISECONDS, so a windowSize of "60" with no unit
        // means 60 ms, not 60 seconds. A given unit must be an exact TimeUnit constant name, or
        // valueOf throws.
        if(windowSizeUnitStr==null || windowSizeUnitStr.isEmpty()) {
        	windowSizeUnit = TimeUnit.MILLISECONDS;
        } else {
        	windowSizeUnit = TimeUnit.valueOf(windowSizeUnitStr);
        }
        // The grace values are read only after the window size is set. If they fail, the
        // constructor throws, so the partly filled instance is never returned.
        String gracePeriodStr = IDataUtil.getString(ic, "gracePeriod");
        String gracePeriodUnitStr = IDataUtil.getString(ic, "gracePeriodUnit");
        if(gracePeriodStr==null || gracePeriodStr.isEmpty()) {
        	throw new IllegalArgumentException("Cannot set TimeWindowConfig because of missing gracePeriod");
        }
        
        try {
        	gracePeriod = Long.parseLong(gracePeriodStr);        	
        } catch(IllegalArgumentException iae) {
        	throw new IllegalArgumentException("Cannot set TimeWindowConfig because of invalid gracePeriod: " + gracePeriodStr + " due to exception " + iae.getMessage());
        }
        if(gracePeriodUnitStr==null || gracePeriodUnitStr.isEmpty()) {
        	gracePeriodUnit = TimeUnit.MILLISECONDS;
        } else {
        	gracePeriodUnit = TimeUnit.valueOf(gracePeriodUnitStr);
        }
    }

    @Override
    public IData getTypeData() {
        // Builds four name/value records in a fixed order, with values as strings and units by
        // enum name, mirroring the keys setFromData reads.
        IData[] nameValue = new IData[4];
        nameValue[0] = IDataFactory.create();
        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "windowSize");
        IDataUtil.put(ic, "value", String.valueOf(windowSize));

        nameValue[1] = IDataFactory.create();
        ic = nameValue[1].getCursor();
        IDataUtil.put(ic, "name", "windowSizeUnit");
        IDataUtil.put(ic, "value", windowSizeUnit.name());

        nameValue[2] = IDataFactory.create();
        ic = nameValue[2].getCursor();
        IDataUtil.put(ic, "name", "gracePeriod");
        IDataUtil.put(ic, "value", String.valueOf(gracePeriod));

        nameValue[3] = IDataFactory.create();
        ic = nameValue[3].getCursor();
        IDataUtil.put(ic, "name", "gracePeriodUnit");
        IDataUtil.put(ic, "value", gracePeriodUnit.name());

        IData data = IDataFactory.create();
        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();

        return data;
    }

    @Override
    public WindowType getType() {
        return WindowType.TIME_BASED;
    }

    /**
     * @return the windowSizeMillis
     */
    public long getWindowSizeMillis() {
        // Converts using the stored unit; for example, 60 SECONDS gives 60000.
        return windowSizeUnit.toMillis(windowSize);
    }
    
    /**
     * @return the windowSize
     */
    public long getWindowSize() {
        return windowSize;
    }

    /**
     * @return the windowSize unit
     */
    public TimeUnit getWindowSizeUnit() {
        return windowSizeUnit;
    }

    /**
     * @param windowSize the configured window size in the specified unit
     */
    public void setWindowSize(long windowSize, TimeUnit windowSizeUnit) {
        if (windowSizeUnit == null) windowSizeUnit = TimeUnit.MILLISECONDS;

        this.windowSize = windowSize;
        this.windowSizeUnit = windowSizeUnit;
    }

    /**
     * @return the grace period in milliseconds
     */
    public long getGracePeriodMillis() {
        // For example, 2 MINUTES gives 120000; TimeUnit saturates rather than overflowing for very
        // large amounts.
        return gracePeriodUnit.toMillis(gracePeriod);
    }

    /**
     * @return the time period, in the specified unit, to wait after the window boundary.  Events that arrive within this
     * time period are considered to be part of the window
     */
    public long getGracePeriod() {
        return gracePeriod;
    }

    /**
     * @return the time period unit 
     */
    public TimeUnit getGracePeriodUnit() {
        return gracePeriodUnit;
    }

    /**
     * @param gracePeriod the time period to wait after its timestamp window boundary for assignment to the window
     */
    public void setGracePeriod(long gracePeriod, TimeUnit gracePeriodUnit) {
        if (gracePeriodUnit == null) gracePeriodUnit = TimeUnit.MILLISECONDS;

        this.gracePeriod = gracePeriod;
        this.gracePeriodUnit = gracePeriodUnit;
    }

	@Override
	public void validate() {}
}
