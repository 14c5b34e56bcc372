package com.wm.app.b2b.client.json;

/**
 * Represents the various sub-path types that the parser encounters while
 * iterating to a path
 * 
 *
 */
public enum JsonSubPathType {
	/**
	 * FIELD names a keyed member; OBJECT and ARRAY are containers.
	 */
	FIELD, OBJECT, ARRAY;

}
