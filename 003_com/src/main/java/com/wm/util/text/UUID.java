package com.wm.util.text;

/**
 * Unique identifiers as text.
 */
public class UUID {

	/**
	 * @return a new random (version 4) UUID in its 36-character text form
	 */
	public static String generate() {
		return java.util.UUID.randomUUID().toString();
	}
}
