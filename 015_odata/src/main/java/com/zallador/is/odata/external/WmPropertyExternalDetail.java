/*
 * Holds a Java type name and a source identifier, both set only by the constructor.
 */
package com.zallador.is.odata.external;

public class WmPropertyExternalDetail {
	private String javaType;
	private String sourceId;

	public WmPropertyExternalDetail(String javaType, String sourceId) {
		this.javaType = javaType;
		this.sourceId = sourceId;
	}

	public String getJavaType() {
		return javaType;
	}

	public String getSourceId() {
		return sourceId;
	}
}
