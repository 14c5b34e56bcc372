package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public interface IntermediateConfig {
	
	/**
	 * Create and return a IntermediateConfig based on an IData object.
	 * @param data IData object.
	 * @return IntermediateConfig object
	 */
	static IntermediateConfig newInstance(IData data) {
		IntermediateConfig intermediateConfig = null;
		if (data == null) throw new IllegalArgumentException("Missing required input: intermediateConfig/data");
		IDataCursor ic = data.getCursor();
		String type = IDataUtil.getString(ic, "type");
		IData typeData = IDataUtil.getIData(ic, "parameters");
		IData[] nameValues;
		
		if (type == null) throw new IllegalArgumentException("Missing required input: type");
		// Without parameters, the config is built from an empty IData. Its fields are left unset,
		// and only validate catches that.
		if (typeData == null) {
			typeData = IDataFactory.create();
		} else {
			ic = typeData.getCursor();
		
			// Each entry with a non-empty name and value becomes a plain key, replacing any key of
			// that name. Null entries and entries with a missing or empty name or value are
			// skipped, so an existing plain key is left as it was.
			nameValues = IDataUtil.getIDataArray(ic, "nameValue");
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

		// Type names are exact and case-sensitive. They match the OperationType names written by
		// getAsData.
		switch (type) {
			case "FILTER":
				intermediateConfig = new FilterConfig(typeData);
				break;
			case "TRANSFORM":
				intermediateConfig = new TransformConfig(typeData);
				break;
			default:
				throw new IllegalArgumentException("Unable to create Intermediate. Invalid intermediate type: " + type);
		}
		
		return intermediateConfig;
	}

	/**
	 * An enumerated list of the different processing steps types available.
	 * Each type corresponds to a different class type.
	 */
	public enum OperationType {
		FILTER,
		TRANSFORM;
	}
	
	/**
	 * Return the operation type for this instance.
	 * @return One of the OperationTypes	 
	 */
	OperationType getType();

	/**
	 * ProcessingRules are hard coded to handle intermediate operations and for
	 * each of the different types. Each class that implements IntermediateConfig is
	 * available for use in the intermediate operations. When writing out the pipeline
	 * to an IData object each of the classes will need to have their details formatted
	 * in the pipeline's 'intermediate.parameters' object. 
	 * 
	 * Returns IData object with specifics details of the specific intermediate type.
	 * @return IData that is formatted correctly for that intermediate type.	 
	 */
	IData getTypeData();
	
	/**
	 * Return the IntermediateConfig as an IData
	 * @return IData representation of ProcessingRules.Intermediate;
	 */
	default IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		
		// These constants' toString is their name, which is the text newInstance's switch expects.
		IDataUtil.put(ic, "type", getType().toString());
		IDataUtil.put(ic, "parameters", getTypeData());
		ic.destroy();
		
		return data;
	}
  
	/**
	 * Validates the contents of this instance
	 * @throws IllegalArgumentException when invalid value is found.
	 */
	void validate();
}
