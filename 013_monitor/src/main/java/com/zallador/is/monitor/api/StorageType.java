package com.zallador.is.monitor.api;

/**
 * The type of storage mechanism used for the Lucene Monitor Event Storage
 *
 */
public enum StorageType {
	/**
	 * Renaming a constant changes what valueOf accepts and what name() returns.
	 */
	NONE,
	FILE,
	JDBC,
	URL
}
