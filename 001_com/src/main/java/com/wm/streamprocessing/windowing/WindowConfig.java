package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;

/**
 * The windowing configuration for grouping events.
 */
public interface WindowConfig {

    int DEFAULT_MAX_COUNT = 1000;

    String WATT_STREAMING_MAX_COUNT_LIMIT = "watt.server.streaming.trigger.collect.maxCountLimit";

    /**
     * This static final is evaluated once, when the interface is initialized. Later changes to the
     * property are not seen by this constant.
     */
    int MAX_COUNT_LIMIT = Config.getIntProperty(10_000, WATT_STREAMING_MAX_COUNT_LIMIT);

    /**
     * The types of windows supported
     */
    enum WindowType {

        /**
         * A window based on count.  Events will be collected up to a certain
         * count.  The window will be triggered when the specified count
         * is reached or the timeout is exceeded.
         */
        COUNT_BASED,

        /**
         * A time window.  Events will be collected until the end of the time
         * window, which is the end of the specified time period.
         */
        TIME_BASED,

        /**
         * A single event window.  The event will trigger itself as soon as it arrives.
         */
        SINGLE_EVENT

    }

    enum TriggerTimeUnit {

        MILLISECONDS,
        SECONDS,
        MINUTES,
        HOURS;

    }
    /**
     * Validates that all inputs required by the trigger type/mode have been supplied
     */
    void validate();

    /**
     * @return the window type
     */
    WindowType getType();

    /**
     * @return the data for the trigger that corresponds with the type of window
     */
    IData getTypeData();

    /**
     * @return this window configuration as an IData with keys "type" and "parameters"
     */
    default IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        // The type is written as the enum constant name, which is the exact text newInstance
        // switches on.
        IDataUtil.put(ic, "type", getType().toString());
        IDataUtil.put(ic, "parameters", getTypeData());        
        ic.destroy();
        return data;
    }

    /**
     * Instantiates a new instance of a window configuration based on the provided window data.
     *
     * @param data the window configuration data
     * @return the window config
     */
    static WindowConfig newInstance(IData data) throws Exception {
        // Null input, or a missing "type" or "parameters", yields a single-event window instead of
        // an error.
        if (data == null){
            return new SingleEventWindowConfig();
        }

        IDataCursor ic = data.getCursor();
        String type = IDataUtil.getString(ic, "type");
        IData typeData = IDataUtil.getIData(ic, "parameters");
        ic.destroy();

        if (type == null || typeData == null) {
            return new SingleEventWindowConfig();
        }

        ic = typeData.getCursor();
        IData[] nameValues = IDataUtil.getIDataArray(ic, "nameValue");
        ic.destroy();

        // Each name/value pair with a non-empty name and value becomes a top-level key of
        // typeData. Example: nameValue [{name:"count", value:"5"}] gives typeData key "count" =
        // "5". Pairs with an empty value are skipped, so any existing key of that name is kept.
        if (nameValues != null) {
            for(IData nameValue : nameValues) {
                if(nameValue != null) {
                    ic = nameValue.getCursor();
                    String name = IDataUtil.getString(ic, "name");
                    String value = IDataUtil.getString(ic, "value");
                    ic.destroy();
    
                    if (name != null && name.length() > 0  && value != null && value.length() > 0) {
                        ic = typeData.getCursor();
                        // The existing key is removed first, so the pair's value replaces it. If a
                        // name repeats in the array, the later pair wins.
                        IDataUtil.remove(ic, name);
                        IDataUtil.put(ic, name, value);
                        ic.destroy();
                    }
                }
            }
        }

        // Matching is case-sensitive. Any unrecognized type falls back to a single-event window.
        switch (type) {
            case "COUNT_BASED":
                return new CountWindowConfig(typeData);
            case "TIME_BASED":
                return new TimeWindowConfig(typeData);
            default:
                return new SingleEventWindowConfig();
        }
    }
}
