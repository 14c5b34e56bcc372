package com.wm.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A server error, given as plain text or as a key of a message bundle class whose pattern is
 * filled with the given arguments.
 */
public class ServerException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    private final Class<?> bundleClass;
    private final Object key;
    private final Object[] args;

    public ServerException(String msg) {
        super(msg);
        this.bundleClass = null;
        this.key = null;
        this.args = null;
    }

    /**
     * @param bundleClass message bundle class
     * @param key key of the message in the bundle
     * @param defaultMessage text used when the bundle has no such key
     * @param args arguments of the message pattern
     */
    public ServerException(Class<?> bundleClass, Object key, String defaultMessage, Object... args) {
        super(defaultMessage);
        this.bundleClass = bundleClass;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getMessage() {
        if (bundleClass == null) {
            return super.getMessage();
        }
        try {
            String pattern = ResourceBundle.getBundle(bundleClass.getName()).getString(String.valueOf(key));
            return MessageFormat.format(pattern, args);
        } catch (MissingResourceException e) {
            return super.getMessage() != null && !super.getMessage().isEmpty() ? super.getMessage() : String.valueOf(key);
        }
    }
}
