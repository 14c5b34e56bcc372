package com.wm.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An exception whose message is a pattern of a message bundle, found by its key. The pattern is
 * filled with the key, the bundle name and then the given arguments, so the first argument is {2}.
 */
public class BasisException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String bundleName;
    private final String[] args;

    public BasisException(String key, String bundleName, String[] args) {
        super(key);
        this.key = key;
        this.bundleName = bundleName;
        this.args = args == null ? new String[0] : args;
    }

    @Override
    public String getMessage() {
        Object[] fill = new Object[args.length + 2];
        fill[0] = key;
        fill[1] = bundleName;
        System.arraycopy(args, 0, fill, 2, args.length);
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(key), fill);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
