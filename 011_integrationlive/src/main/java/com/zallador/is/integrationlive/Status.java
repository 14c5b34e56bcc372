package com.zallador.is.integrationlive;

/**
 * Constants are stored by name, so renaming one breaks decoding of existing IData.
 */
public enum Status {
	GREEN, // normal
	YELLOW, // warning
	RED //error
}
