/*
 * Describes a processor by name, class name and deployer type, and converts it to and from IData.
 * The name comes only from the constructor or setter, while setIData fills just class name and
 * deployer type; getIData writes all three. Equality and hashing use the name alone.
 */
package com.zallador.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

/**
 * Class   for processor information: name, class name and deployer type.
 * 
 */
public class ProcessorInfo implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String PROCESSOR_NAME_PARAM = "name";
	public static final String CLASS_NAME_PARAM = "className";
	public static final String DEPLOYER_TYPE_PARAM = "deployerType";
	
	private String name;
	private String className;
	private String deployerType;
	
	public ProcessorInfo(String name, IData data) {
		// The name is set before the data is read; data must be non-null, and any name entry
		// inside it is ignored.
		setName(name);
		setIData(data);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDeployerType() {
		return deployerType;
	}

	public void setDeployerType(String deployerType) {
		this.deployerType = deployerType;
	}

	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();

		while (cursor.next()) {
			String key = cursor.getKey();

			// Unknown keys are skipped, a repeated key keeps its last value, and a null value for
			// a matched key throws from toString.
			if (key.equals(CLASS_NAME_PARAM)) {
				setClassName(cursor.getValue().toString());
			} else if (key.equals(DEPLOYER_TYPE_PARAM)) {
				setDeployerType(cursor.getValue().toString());
			}
		}

		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		// Each insertAfter advances the cursor, so the entries appear in name, class name,
		// deployer type order.
		cursor.insertAfter(PROCESSOR_NAME_PARAM, name);
		cursor.insertAfter(CLASS_NAME_PARAM, className);
		cursor.insertAfter(DEPLOYER_TYPE_PARAM, deployerType);

		cursor.destroy();
		
		return data;
	}

	@Override
	public int hashCode() {
		// Needs a non-null name, as equals does on the receiver.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ProcessorInfo) {
			ProcessorInfo bean = (ProcessorInfo) obj;
			return (this.name.equals(bean.name));
		}
		return false;
	}

	public void printString() {
		System.out.println("*********************************************");
		System.out.println("Dynamicvariables ProcessorInfo ");
		System.out.println("Name: " + this.name);
		System.out.println("ClassName: " + this.className);
		System.out.println("DeployerType: " + this.deployerType);
		System.out.println("*********************************************");
	}	
	
}
