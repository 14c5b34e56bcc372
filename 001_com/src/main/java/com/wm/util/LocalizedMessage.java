/*
 * Keeps what is needed to build a message text later (bundle name, key, values and loader) and
 * formats it on each call through the static format method. Because the text is built on each
 * call, the same object can give different texts for different locales.
 */
package com.wm.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message named by a bundle class and key, with its substitution values; the text is looked up
 * in the locale asked for.
 */
public class LocalizedMessage implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String bundleName;
    private final String key;
    private final Object[] subs;
    /**
     * Transient, so after deserialization the loader is null and format looks the bundle up
     * without it.
     */
    private final transient ClassLoader loader;

    public LocalizedMessage(Class<?> bundleClass, String key, String sourceId) {
        this(bundleClass, key, sourceId, (Object[]) null);
    }

    public LocalizedMessage(Class<?> bundleClass, String key, String sourceId, String sub) {
        this(bundleClass, key, sourceId, new Object[] { sub });
    }

    public LocalizedMessage(Class<?> bundleClass, String key, String sourceId, String sub1, String sub2) {
        this(bundleClass, key, sourceId, new Object[] { sub1, sub2 });
    }

    public LocalizedMessage(Class<?> bundleClass, String key, String sourceId, Object[] subs) {
        this(bundleClass.getName(), key, subs, bundleClass.getClassLoader());
    }

    public LocalizedMessage(String bundleName, String key, Object[] subs, ClassLoader loader) {
        this.bundleName = bundleName;
        this.key = key;
        this.subs = subs;
        this.loader = loader;
    }

    public String getKey() {
        return key;
    }

    public String getLocalizedMessage(Locale locale) {
        return format(bundleName, key, subs, loader, locale);
    }

    /** The text in the default locale. */
    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String toString() {
        return getMessage();
    }

    /** The bundle's text for the key with the values put in; the key itself when there is no text. */
    static String format(String bundleName, String key, Object[] subs, ClassLoader loader, Locale locale) {
        String pattern;
        try {
            // A null locale means the default locale at the time of the call.
            ResourceBundle rb = loader == null
                ? ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale)
                : ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale, loader);
            pattern = rb.getString(key);
        } catch (MissingResourceException e) {
            // A missing bundle or key is not an error here: the key itself becomes the text.
            pattern = key;
        }
        // With no values the pattern is returned as is, so quotes and braces in it are not
        // processed. Otherwise MessageFormat fills it in: pattern "File {0} not found" with
        // {"a.txt"} gives "File a.txt not found".
        return (subs == null || subs.length == 0) ? pattern : MessageFormat.format(pattern, subs);
    }
}
