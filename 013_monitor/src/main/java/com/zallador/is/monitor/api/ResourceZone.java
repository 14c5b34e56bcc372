package com.zallador.is.monitor.api;

/**
 * Provides the zone of a resource.
 * 
 */
public interface ResourceZone {

	/**
	 * Same signature as Resource.getZone(), though Resource does not extend this interface.
	 */
	public String getZone();
}
