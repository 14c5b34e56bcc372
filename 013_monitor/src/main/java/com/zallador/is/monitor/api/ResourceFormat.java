package com.zallador.is.monitor.api;

/**
 * This enum enumerates the formats a resource can hold its data in.
 */
public enum ResourceFormat {
	/**
	 * The names are lower case; valueOf matches only the exact text, for example "metrics".
	 */
	metrics, text, attributes
}
