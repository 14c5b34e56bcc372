/*
 * Gives an IDataMap view of a pipeline that also carries a type string, which stays null until
 * setType is called.
 */
package com.zallador.is.graphql.core;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class OutputWrapper  extends IDataMap{
	private String type;
	
	public OutputWrapper() {
		
	}
	public OutputWrapper(IData pipeline) {
		super(pipeline);
	}
	
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	
}
