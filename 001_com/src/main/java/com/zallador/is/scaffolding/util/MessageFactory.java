package com.zallador.is.scaffolding.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages of the scaffolding, by number, from the bundle ScaffoldingMessages.
 */
public final class MessageFactory {

	private static final String BUNDLE = "com.zallador.is.scaffolding.util.ScaffoldingMessages";

	private MessageFactory() {
	}

	/** The message of the number with its arguments. */
	public static String formatMessage(int key, Object... args) {
		return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(String.valueOf(key)), args);
	}
}
