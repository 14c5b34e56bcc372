package com.wm.app.b2b.server;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the server's message bundles and formats their texts, whose {n} markers take the
 * arguments (java.text.MessageFormat). A missing key gives the key itself.
 */
public final class BundleUtil {

    private BundleUtil() {
    }

    public static ResourceBundle getBundle(String name) {
        return getBundle(name, Locale.getDefault());
    }

    public static ResourceBundle getBundle(String name, Locale locale) {
        return ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale);
    }

    public static String getString(ResourceBundle bundle, String key, Object... args) {
        String text;
        try {
            text = bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    /** The text of message number id, whose key in the bundle is "facility.id". */
    public static String getString(ResourceBundle bundle, int id, Object... args) {
        for (String key : bundle.keySet()) {
            if (key.endsWith("." + id))
                return getString(bundle, key, args);
        }
        return String.valueOf(id);
    }
}
