/*
 * Describes how stream values are serialized, with one config class per CoderType, and builds the
 * right one from an IData record with "type" and "parameters". newInstance turns the "nameValue"
 * pairs that each getTypeData emits back into plain keys and resolves the type name. It then
 * dispatches to a concrete class, whose constructor reads those keys through setFromData. A
 * missing record or type gives a String coder rather than an error.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

public interface CoderConfig {

    public enum CoderType {
        RAW("raw"),
        NONE("none"),
        STRING("String"),
        INTEGER("Integer"),
        LONG("Long"),
        DOUBLE("Double"),
        FLOAT("Float"),
        XML("XML"),
        JSON("JSON");

        /**
         * Label written to "type_display" by the getAsData implementations; it can differ in case
         * from the constant name, as STRING shows "String".
         */
        private final String display;

        private CoderType(String displayName) {
            this.display = displayName;
        }

        /**
         * Null or empty gives STRING. Any other name is upper-cased and looked up by constant
         * name, so "json" gives JSON, while an unknown name such as "text" throws
         * IllegalArgumentException from valueOf.
         */
        public static CoderType value(String typeName) {
            if (typeName == null || typeName.length() < 1) {
                return STRING;
            }
            return valueOf(typeName.toUpperCase());
        }

        public String displayValue() {
            return display;
        }
    }

    public CoderType getCoderType();

    public IData getTypeData();

    public IData getAsData();

    public void setFromData(IData data);

    static CoderConfig newInstance(IData data) {
        String type = null;
        IData typeData = null;

        if (data != null) {

            IDataCursor ic = data.getCursor();
            type = IDataUtil.getString(ic, "type");
            typeData = IDataUtil.getIData(ic, "parameters");
        }

        if (typeData != null) {

            // Same flattening as in TerminalConfig: each pair with a non-empty name and value
            // becomes a key of typeData, and a later duplicate wins. Pairs with a null or empty
            // value are dropped, so the constructor keeps its default for them.
            IDataCursor ic = typeData.getCursor();
            IData[] nameValues = IDataUtil.getIDataArray(ic, "nameValue");
            if (nameValues != null) {
                for (IData nameValue : nameValues) {
                    if (nameValue != null) {
                        ic = nameValue.getCursor();
                        String name = IDataUtil.getString(ic, "name");
                        String value = IDataUtil.getString(ic, "value");
                        if (name != null && name.length() > 0 && value != null
                                && value.length() > 0) {
                            ic = typeData.getCursor();
                            IDataUtil.remove(ic, name);
                            IDataUtil.put(ic, name, value);
                        }
                    }
                }
            }
        }

        CoderType realType = CoderType.value(type);
        return newInstance(realType, typeData);
    }

    /**
     * A null type gives RawCoderConfig. NONE and RAW ignore typeData.
     */
    static CoderConfig newInstance(CoderType t, IData typeData) {
        if (t == null) {
            return new RawCoderConfig();
        }
        switch (t) {
            case STRING:
                return new StringCoderConfig(typeData);
            case INTEGER:
                return new IntegerCoderConfig(typeData);
            case XML:
                return new XMLCoderConfig(typeData);
            case JSON:
                return new JSONCoderConfig(typeData);
            case LONG:
                return new LongCoderConfig(typeData);
            case DOUBLE:
                return new DoubleCoderConfig(typeData);
            case FLOAT:
                return new FloatCoderConfig(typeData);
            case NONE:
                return new NoCoderConfig();
            case RAW:
                return new RawCoderConfig();
            default:
                throw new IllegalArgumentException(
                        "Cannot create Coder invalid config type: " + t);
        }
    }
}
