package com.wm.data;

import com.wm.util.Config;

/**
 * Creates a memory efficient implementation of an IData object
 */
public class MemEfficientIDataFactory {

    /**
     * Name of property that determines whether to use mem efficient idata.
     * set to true to enable mem efficient idata.
     */
    public static final String USE_MEMEFF_IDATA_WATT_PARAM = "watt.core.useMemoryEfficientIData";

    /**
     * control whether to use mem efficient idata. default is true.
     */
    private static boolean useMemEffData = true;

    /**
     * initialize useMemEffData from the configuration
     */
    static {
        // The flag is read only once, when the class loads; it defaults to true when the property
        // is unset. Later changes to the property do not switch implementations.
        useMemEffData = Config.getBooleanProperty(true, USE_MEMEFF_IDATA_WATT_PARAM);
    }


    /**
     * Creates a memory efficient instance of a BasicData
     * @return mem efficient IData
     */
    public static IData create() {
        if (useMemEffData) {
            return ISEffMemDataImpl.create();
        } else {
            return ISMemDataImpl.create();
        }
    }

    /**
     * Creates a memory efficient instance of a BasicData with the specified capacity
     * @param capacity  capacity of the new IData object
     * @return mem efficient IData
     */
    public static IData create(byte capacity) {
        if (useMemEffData) {
            return ISEffMemDataImpl.create(capacity);
        } else {
            // With the flag off, the requested capacity is not passed on.
            return ISMemDataImpl.create();
        }
    }

    /**
     * Each row is {key, value}. Rows of any other length, or with a null value, are skipped; a key
     * that is not a String fails the cast.
     */
    public static IData create(Object[][] values) {
        IData idata = create();
        IDataCursor c = idata.getCursor();
        for (Object[] value : values) {
            if (value.length == 2 && value[1] != null) {
                c.insertAfter((String) value[0], value[1]);
            }
            // silently skip elements that aren't the right length or have a null value
        }
        c.destroy();
        return idata;
    }

}
