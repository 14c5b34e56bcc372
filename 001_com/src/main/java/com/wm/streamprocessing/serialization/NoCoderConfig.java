/*
 * Config for the NONE coder, which has no settings. typeData is ignored, getTypeData returns an
 * empty document, and getAsData writes a null "parameters" beside the type and its display label.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class NoCoderConfig implements CoderConfig {

    public NoCoderConfig() {

    }

    public NoCoderConfig(IData typeData) {
        setFromData(typeData);
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.NONE;
    }

    @Override
    public IData getTypeData() {
        return IDataFactory.create();
    }

    /**
     * There are no fields, so any data passed here or to the constructor is ignored.
     */
    @Override
    public void setFromData(IData data) {

    }

    @Override
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getCoderType().toString());
        IDataUtil.put(ic, "type_display", getCoderType().displayValue());
        IDataUtil.put(ic, "parameters", null);
        return data;
    }
}
