/*
 * Base for the numeric coder configs, holding the decodeAsString flag that the subclasses here
 * share. Each subclass supplies only getCoderType, and the flag is read, written as a pair and
 * shown in the display label here.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public abstract class PrimitiveCoderConfig implements CoderConfig {

    /**
     * Package-private and false by default. It stays false when the constructor gets no typeData.
     */
    boolean decodeAsString;

    public PrimitiveCoderConfig() {

    }

    public PrimitiveCoderConfig(IData typeData) {
        setFromData(typeData);
    }

    @Override
    public IData getTypeData() {
        IData data = IDataFactory.create();
        IData[] nameValue = new IData[1];
        nameValue[0] = IDataFactory.create();

        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "decodeAsString");
        // Written as the text "true" or "false". CoderConfig.newInstance turns the pair back into
        // a plain key that setFromData reads.
        IDataUtil.put(ic, "value", String.valueOf(decodeAsString));

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }

    @Override
    public void setFromData(IData data) {
        if (data != null) {
            IDataCursor ic = data.getCursor();
            // If data is present but the key is absent, the flag becomes true. So an empty
            // parameters document gives true, while no document at all leaves it false.
            decodeAsString = IDataUtil.getBoolean(ic, "decodeAsString", true);
        }
    }

    @Override
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getCoderType().toString());
        // For example, a LONG config with the flag set shows "String(Long)"; otherwise it shows
        // just "Long".
        if (decodeAsString) {
            IDataUtil.put(ic, "type_display", "String("
                    + getCoderType().displayValue() + ")");
        } else {
            IDataUtil.put(ic, "type_display", getCoderType().displayValue());
        }
        IDataUtil.put(ic, "parameters", getTypeData());
        IDataUtil.put(ic, "decodeAsString", decodeAsString);
        return data;
    }

    /**
     * @return the decodeAsString
     */
    public boolean isDecodeAsString() {
        return decodeAsString;
    }
}
