/*
 * Holds one parsed "threshold:count" entry, which UMSessionPool turns into one payload-size
 * session list.
 */
package com.zallador.is.integrationlive.connector.um;

public class UMSessionPoolConfig {

	long sizeThreshold;

	int numberOfConnections;

	public UMSessionPoolConfig(long sizeThreshold, int numberOfConnections) {
		this.sizeThreshold = sizeThreshold;
		this.numberOfConnections = numberOfConnections;
	}

	public long getSizeThreshold() {
		return sizeThreshold;
	}

	public int getNumberOfConnections() {
		return numberOfConnections;
	}

}
