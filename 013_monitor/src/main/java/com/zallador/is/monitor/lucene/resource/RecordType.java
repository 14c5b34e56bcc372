/*
 * Distinguishes fixed-column record layouts from delimited ones.
 */
package com.zallador.is.monitor.lucene.resource;

public enum RecordType 
{
	FIXED,
	DELIMITED; 
}
