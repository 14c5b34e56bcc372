/*
 * Config for the RAW coder, which has no settings; CoderConfig.newInstance also returns it for a
 * null type. getAsData writes an empty "parameters" document, where NoCoderConfig writes null.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class RawCoderConfig implements CoderConfig {

    public RawCoderConfig() {

    }

    public RawCoderConfig(IData typeData) {
        setFromData(typeData);
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.RAW;
    }

    @Override
    public IData getTypeData() {
        return IDataFactory.create();
    }

    /**
     * There are no fields, so the typeData given to the constructor is ignored.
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
        IDataUtil.put(ic, "parameters", getTypeData());
        return data;
    }
}
