/*
 * Reports a storage component's StorageType and whether its content is opaque.
 */
package com.zallador.is.monitor.api;

public interface ResourceStorage {
	
	public StorageType getStorageType();
	
	public boolean isOpaque();

}
