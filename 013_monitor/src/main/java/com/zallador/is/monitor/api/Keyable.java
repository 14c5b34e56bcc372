package com.zallador.is.monitor.api;

/**
 * Common interface for implementing sources that can be retrieved by a unique key.
 */
public interface Keyable {

	/**
	 * @return
	 * String representing a unique lookup key
	 */
	public String getKey();
}
