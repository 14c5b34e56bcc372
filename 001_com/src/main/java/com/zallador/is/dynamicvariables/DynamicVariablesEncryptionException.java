package com.zallador.is.dynamicvariables;

import com.wm.util.LocalizedException;

/**
 * 
 * Config issue while decrypting values for System variables that are encrypted
 * 
 */
public class DynamicVariablesEncryptionException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as the cause; the String constructor carries only a message.
	 */
	public DynamicVariablesEncryptionException(Throwable t) {
		super(t);
	}

	public DynamicVariablesEncryptionException(String msg) {
		super(msg);
	}

}
