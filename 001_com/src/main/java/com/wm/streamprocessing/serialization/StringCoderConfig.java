/*
 * Holds the charset for the String coder. setFromData reads a plain "charsetName" key and resolves
 * it through IDataJSONCoder.JSON_ENCODING. getTypeData writes the charset as one name/value pair,
 * and getAsData also gives it as a top-level key.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataJSONCoder;

public class StringCoderConfig implements CoderConfig {

    /**
     * Package-private. The no-arg constructor and a null typeData keep the default "UTF8" text.
     */
    String _charsetName = "UTF8";

    public StringCoderConfig() {

    }

    /**
     * A null or empty charset keeps the default. Any other value is stored as given, without the
     * resolution done in setFromData.
     */
    public StringCoderConfig(String charsetName) {
        if (charsetName != null && charsetName.length() > 0) {
            _charsetName = charsetName;
        }
    }

    StringCoderConfig(IData typeData) {
        setFromData(typeData);
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.STRING;
    }

    @Override
    public IData getTypeData() {
        IData data = IDataFactory.create();
        IData[] nameValue = new IData[1];
        nameValue[0] = IDataFactory.create();

        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "charsetName");
        IDataUtil.put(ic, "value", _charsetName);

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }

    @Override
    public void setFromData(IData data) {
        if (data != null) {
            IDataCursor ic = data.getCursor();
            // Missing or empty gives UTF8. Otherwise fromString is tried, then the text as a
            // constant name on IllegalArgumentException, and a second failure escapes the
            // constructor.
            _charsetName = IDataUtil.getString(ic, "charsetName");
            IDataJSONCoder.JSON_ENCODING charset;
            if (_charsetName == null || _charsetName.length() < 1) {
                charset = IDataJSONCoder.JSON_ENCODING.UTF8;
            } else {
                try {
                    charset = IDataJSONCoder.JSON_ENCODING.fromString(_charsetName);
                } catch (IllegalArgumentException ia) {
                    charset = IDataJSONCoder.JSON_ENCODING.valueOf(_charsetName);
                }
            }
            // The field ends as the constant's toString, so the text written by getTypeData can
            // differ from what was read.
            _charsetName = charset.toString();
        }
    }

    @Override
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getCoderType().toString());
        IDataUtil.put(ic, "type_display", getCoderType().displayValue());
        IDataUtil.put(ic, "parameters", getTypeData());
        IDataUtil.put(ic, "charsetName", _charsetName);
        return data;
    }

    /**
     * @return the _charsetName
     */
    public String getCharsetName() {
        return _charsetName;
    }
}
