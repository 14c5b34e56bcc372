/*
 * Kinds of resource; createResource sends CONFIGURED categories to the generic file-configured
 * path.
 */
package com.zallador.is.monitor.lucene;

public enum ResourceType {
	FILE,
	JDBC,
	URL, 
	CONFIGURED,
	INTERNAL
}
