/*
 * Describes a terminal stream operation as either a calculation or a collection, and rebuilds one
 * from an IData record that holds a "type" name and a "parameters" document. newInstance turns any
 * "nameValue" pairs in the parameters into plain keys, then hands the parameters to the
 * CalculateConfig or CollectConfig constructor. getAsData writes the same outer shape from getType
 * and getTypeData, so its output can be passed back through newInstance.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public interface TerminalConfig {

    public enum OperationType {
        CALCULATE,
        COLLECT
    }

    public OperationType getType();

    public IData getTypeData();

    String getGroupByField();

    /**
     * The type must match an enum name exactly, case included, so "calculate" is rejected. A null
     * data, type or parameters throws IllegalArgumentException before any pairs are read.
     */
    static TerminalConfig newInstance(IData data) {
        if (data == null) {
            throw new IllegalArgumentException("Unable to create Intermediate. "
                    + "Missing required input: data");
        }

        TerminalConfig term;

        IDataCursor ic = data.getCursor();
        String type = IDataUtil.getString(ic, "type");
        IData typeData = IDataUtil.getIData(ic, "parameters");

        if (type == null) {
            throw new IllegalArgumentException("Unable to create Intermediate. "
                    + "Missing required input: type");
        }
        if (typeData == null) {
            throw new IllegalArgumentException("Unable to create Intermediate. "
                    + "Missing required input: typeData");
        }

        // Each pair with a non-empty name and value is copied into typeData as a plain key and
        // replaces any key of that name; {name:"field", value:"x"} gives field="x". Pairs with a
        // null or empty value are skipped, a later duplicate name wins, and the nameValue array
        // stays in typeData.
        ic = typeData.getCursor();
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


        if (type.equals("CALCULATE")) {
            term = new CalculateConfig(typeData);
        } else if (type.equals("COLLECT")) {
            term = new CollectConfig(typeData);
        } else {
            throw new IllegalArgumentException("Unable to create Intermediate. "
                    + "Invalid intermediate type: " + type);
        }

        return term;
    }

    default IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getType().toString());
        IDataUtil.put(ic, "parameters", getTypeData());
        ic.destroy();
        return data;
    }

    public void validate();

}
