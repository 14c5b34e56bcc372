/*
 * A mutable pair of a string value and a Properties set; the one-argument constructor leaves the
 * value null, and the getters return the stored references themselves.
 */
package com.zallador.is.dynamicvariables;

import java.util.Properties;

public class DynamicVariablesRecord {
	
	private String recordValue;
	private Properties properties;
	
	public DynamicVariablesRecord(String value, Properties props) {
		recordValue = value;
		properties = props;
	}
	
	public DynamicVariablesRecord(Properties props) {
		this(null, props);
	}

	public String getRecordValue() {
		return recordValue;
	}

	public void setRecordValue(String recordValue) {
		this.recordValue = recordValue;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
