/*
 * Lists the data type tags a named value can carry, without extra state.
 */
package com.zallador.is.monitor.conf;

public enum NamedValueDataType {

	STRING, TEXT, INT, DOUBLE, FLOAT, LONG, TS;
}
