/*
 * Holds the JSON coder settings: a charset, a document type name and a schema. setFromData reads
 * them from plain keys and resolves the charset through IDataJSONCoder.JSON_ENCODING. getTypeData
 * writes them back as three name/value pairs, and getAsData also repeats them as top-level keys
 * beside "parameters".
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataJSONCoder;

public class JSONCoderConfig implements CoderConfig {

    /**
     * "UTF-8" holds only until setFromData runs with non-null data. After that the field holds the
     * toString of the resolved JSON_ENCODING constant.
     */
    private String _charsetName = "UTF-8";
    private String _documentTypeName;
    private String _schema;

    public JSONCoderConfig() {

    }

    /**
     * Package-private and called by CoderConfig.newInstance. A null typeData keeps the field
     * defaults.
     */
    JSONCoderConfig(IData typeData) {
        setFromData(typeData);
    }

    public JSONCoderConfig(String charsetName, String documentTypeName) {
        // A null or empty charset falls back to "UTF-8". Any other value is stored as given,
        // without the resolution that setFromData applies.
        _charsetName = (charsetName != null && charsetName.length() > 0) ? charsetName
                : "UTF-8";
        _documentTypeName = documentTypeName;
        _schema = null;
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.JSON;
    }

    @Override
    public IData getTypeData() {

        IData data = IDataFactory.create();
        // Null fields are still written as pairs with null values. CoderConfig.newInstance drops
        // those pairs when reading back, so the schema and document type come back null and the
        // charset resolves to UTF8.
        IData[] nameValue = new IData[3];
        nameValue[0] = IDataFactory.create();

        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "charsetName");
        IDataUtil.put(ic, "value", _charsetName);

        nameValue[1] = IDataFactory.create();
        ic = nameValue[1].getCursor();
        IDataUtil.put(ic, "name", "documentTypeName");
        IDataUtil.put(ic, "value", _documentTypeName);

        nameValue[2] = IDataFactory.create();
        ic = nameValue[2].getCursor();
        IDataUtil.put(ic, "name", "schema");
        IDataUtil.put(ic, "value", _schema);

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();

        return data;
    }

    @Override
    public void setFromData(IData data) {
        if (data != null) {
            IDataCursor ic = data.getCursor();
            // A missing or empty charset resolves to UTF8. Otherwise fromString is tried first,
            // and on IllegalArgumentException the text is taken as a constant name. If that also
            // fails, the exception leaves this method before documentTypeName and schema are read.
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
            // The stored name is the constant's toString, which can differ from the text that was
            // read.
            _charsetName = charset.toString();
            _documentTypeName = IDataUtil.getString(ic, "documentTypeName");
            _schema = IDataUtil.getString(ic, "schema");
        }
    }

    @Override
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getCoderType().toString());
        IDataUtil.put(ic, "type_display", getCoderType().displayValue());
        IDataUtil.put(ic, "parameters", getTypeData());
        // The three values appear both inside "parameters" as pairs and here as plain keys.
        IDataUtil.put(ic, "documentTypeName", _documentTypeName);
        IDataUtil.put(ic, "charsetName", _charsetName);
        IDataUtil.put(ic, "schema", _schema);
        return data;
    }

    /**
     * @return the _charsetName
     */
    public String getCharsetName() {
        return _charsetName;
    }

    /**
     * @return the _documentTypeName
     */
    public String getDocumentTypeName() {
        return _documentTypeName;
    }

    /**
     * @return the _schema
     */
    public String getSchema() {
        return _schema;
    }

}
