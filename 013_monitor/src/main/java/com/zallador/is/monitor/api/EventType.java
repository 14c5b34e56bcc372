/*
 * Severity levels that Main uses both as the module log level and for logged events.
 */
package com.zallador.is.monitor.api;

public enum EventType {
	FATAL, ERROR, WARN, INFO, DEBUG, TRACE
}
