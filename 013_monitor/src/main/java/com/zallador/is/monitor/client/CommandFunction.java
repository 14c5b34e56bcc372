/*
 * Modes of the command-line tool; the first word of a line, in upper case, selects one.
 */
package com.zallador.is.monitor.client;

public enum CommandFunction {
	HELP,
	SEARCH,
	GROUP,
	CONFIG,
	STATE,
	FIELD,
	QUIT,
	EXIT;
}
