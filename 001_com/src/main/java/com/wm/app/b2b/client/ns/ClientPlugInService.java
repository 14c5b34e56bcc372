/*
 * Plug-in service node that keeps its own copy of the values given at construction and refreshes
 * that copy from the superclass values on each read.
 */
package com.wm.app.b2b.client.ns;

import com.zallador.util.IDataMap;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientPlugInService extends ClientService {
    //-----------------------------------------------------------
    // Creation methods
    //-----------------------------------------------------------

    public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientPlugInService(aNamespace, aValues, aContext);
    }

    //-----------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------

    ClientPlugInService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
        super(ns, vals, aContextWrapper);
        _dataVal = vals;
    }

    /**
     * Get the values for this service, refreshed from the superclass values
     *
     * @return the values of the service node
     */
    @Override
    public Values getValues() {
        // When the constructor was given null values there is no stored copy, so the superclass
        // values are returned unchanged.
        if (_dataVal!=null){
            Values newValues = super.getValues();
            // After the copy, the audit fields are fixed up so that a field absent from the fresh
            // values becomes null in the stored copy instead of keeping an earlier value.
            _dataVal.copyFrom(newValues);
            updateValues(_dataVal,newValues);
            return _dataVal;
        }else{
            return super.getValues();
        }
    }

    private void updateValues(Values toValues, Values fromValues) {
        IDataMap toData = new IDataMap(toValues);
        IDataMap fromData = new IDataMap(fromValues);
        updateField(toData,fromData,"auditfields_input");
        updateField(toData,fromData,"auditfields_output");
    }

    /**
     * Only clears the field; a field present in fromData is left as the copy set it.
     */
    private void updateField(IDataMap toData, IDataMap fromData, String fieldName){
        if(!fromData.containsKey(fieldName)){
            toData.put(fieldName,null);
        }
    }
    /**
     * Shared by getValues across calls, so each call updates and returns the same Values object.
     */
    private Values _dataVal;
}
