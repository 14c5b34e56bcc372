package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Interface implemented by all Target operation Config objects.
 */
public interface TargetConfig {

    /**
     * The constant names are the type strings that newInstance reads and getAsData writes.
     */
    public enum OperationType {
    	FORWARD_TO_TOPIC,
    	INVOKE_SERVICE;
    }
    
    /**
     * Return the operation type for this instance.
     * @return One of the OperationTypes	 
     */
    OperationType getType();

    /**
     * Returns IData object with specifics details of the specific target type.
     * @return IData that is formatted correctly for that target type.	 
     */
    IData getTypeData();

    /**
     * Sets the state of this instance from an IData object.
     * @param data Cannot be null or empty
     */
    public void setFromData(IData data) throws Exception;
    
    /**
     * Validates the contents of this instance
     */
    void validate();
    
	/**
	 * Create and return a TargetConfig based on an IData object.
	 * @param data IData object.
	 * @return TargetConfig object
	 */
	static TargetConfig newInstance(IData data) {
		TargetConfig targetConfig = null;
		if (data == null) {
			throw new IllegalArgumentException("Unable to create ProcessingRules.Target. Missing required input: data");
		}

		IDataCursor ic = data.getCursor();
		String type = IDataUtil.getString(ic, "type");
		IData typeData = IDataUtil.getIData(ic, "parameters"); 
		IData[] nameValues;
		
		// Verify a configuration type was supplied
		if (type == null) {
			throw new IllegalArgumentException("Unable to create ProcessingRules.Target. Missing required input: target.type");
		}

		// Without parameters, the config is built from an empty IData, and its fields stay unset.
		if (typeData == null) {
			typeData = IDataFactory.create();
		} else {
			// Get the nameValue array
			ic = typeData.getCursor();
			// Entries with a non-empty name and value replace any plain key of that name. Null
			// entries and entries with an empty or missing name or value are skipped.
			nameValues = IDataUtil.getIDataArray(ic, "nameValue");

			// We have to turn the name-value pair into an IData
			if (nameValues != null) {
				for (IData nameValue : nameValues) {
					if (nameValue == null) continue;
					ic = nameValue.getCursor();
					String name = IDataUtil.getString(ic, "name");
					String value = IDataUtil.getString(ic, "value");
					if (name != null && name.length() > 0 && value != null && value.length() > 0) {
						ic = typeData.getCursor();
						IDataUtil.remove(ic, name);
						IDataUtil.put(ic, name, value);
					}
				}
			}
		}
		
		// Create the correct TargetConfig 
		if (type.equals("INVOKE_SERVICE")) {
			targetConfig = new InvokeServiceConfig(typeData);
        } else if (type.equals("FORWARD_TO_TOPIC")) {
    		targetConfig = new ForwardToConfig(typeData);
        } else {
            throw new IllegalArgumentException("Unable to create Target. Invalid target type: " + type);
        }

		return targetConfig;
	}

	/**
	 * Return the TargetConfig as an IData
	 * @return IData representation of ProcessingRules.Target;
	 */
	default IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		
		// toString of these constants is their name, which matches what newInstance compares
		// against.
		IDataUtil.put(ic, "type", getType().toString());
		IDataUtil.put(ic, "parameters", getTypeData());
		ic.destroy();
		
		return data;
	}
  
}
