/*
 * Configuration for the single-event window type; it takes no parameters, and its type data is an
 * empty IData.
 */
package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class SingleEventWindowConfig implements WindowConfig {

    @Override
    public void validate() {
    }

    @Override
    public IData getTypeData() {
        return IDataFactory.create();
    }

    @Override
    public WindowType getType() {
        return WindowType.SINGLE_EVENT;
    }

    /**
     * Always zero; no count applies.
     */
    public long getCount() {
        return 0L;
    }
}
