package com.zallador.is.monitor.api;

/**
 * The state of the monitor 
 */
public enum MonitorState {
	/**
	 * Declaration order sets each ordinal, with UNKNOWN at 0. Inserting or reordering constants
	 * changes the ordinals.
	 */
	UNKNOWN,
	DISABLED,
	OPEN_READ,
	OPEN_APPEND,
	OPEN_OVERWRITE,
	CLOSING,
	CLOSED,
	UPDATING_INDEX,
	REBUILDING_INDEX,
	ERROR;
}
