/*
 * Words that processCommand accepts as a qualifier, either after the function word or as the first
 * word of a line.
 */
package com.zallador.is.monitor.client;

public enum CommandQualifier {
	CLEAR,
	SHOW,
	LIST,
	RUN,
	TEST,
	SET;
}
