/*
 * Holds three strings that are set only by the constructor and read back through getters: an
 * adapter type, a connection alias and a source identifier.
 */
package com.zallador.is.odata.external;

public class WmEntityExternalDetail {
	private String adapterType;
	private String connectionAlias;
	private String sourceId;

	public WmEntityExternalDetail(String adapterType, String connectionAlias, String sourceId) {
		this.adapterType = adapterType;
		this.connectionAlias = connectionAlias;
		this.sourceId = sourceId;
	}

	public String getAdapterType() {
		return adapterType;
	}

	public String getConnectionAlias() {
		return connectionAlias;
	}

	public String getSourceId() {
		return sourceId;
	}

}
