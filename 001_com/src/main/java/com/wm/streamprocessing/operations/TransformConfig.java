/*
 * Holds the service name for a transform step. The IData constructor reads it from a plain
 * "serviceName" key, and getTypeData writes it back as a single name/value pair, the shape that
 * the newInstance methods in this package flatten into plain keys. validate rejects a config whose
 * name was never set.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

public class TransformConfig implements IntermediateConfig {

    private NSName serviceName;

    public TransformConfig() {
    }

    public TransformConfig(NSName serviceName) {
        this.serviceName = serviceName;
    }

    public TransformConfig(IData data) {
        if (data == null) {
            throw new IllegalArgumentException(
                    "Missing required input: data");
        }
        setFromData(data);
    }

    /**
     * A missing key leaves serviceName as it was. For a new config that is null, so validate then
     * throws.
     */
    private void setFromData(IData data) {
        IDataCursor ic = data.getCursor();
        String svcName = IDataUtil.getString(ic, "serviceName");
        if (svcName != null) {
            serviceName = NSName.create(svcName);
        }
    }

    @Override
    public OperationType getType() {
        return OperationType.TRANSFORM;
    }

    @Override
    public IData getTypeData() {
        IData data = IDataFactory.create();
        IData[] nameValue = new IData[1];
        nameValue[0] = IDataFactory.create();

        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "serviceName");
        // A null name is written as a null value, and the pair flattening in TerminalConfig and
        // CoderConfig skips pairs with null values.
        IDataUtil.put(ic, "value", serviceName != null ? serviceName.getFullName() : null);
        
        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();

        return data;
    }

    /**
     * @return the serviceName
     */
    public NSName getServiceName() {
        return serviceName;
    }

    /**
     * @param serviceName the serviceName to set
     */
    public void setServiceName(NSName serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void validate() {
        if (serviceName == null) {
            throw new IllegalArgumentException("transform - serviceName");
        }
    }

}
