/*
 * Holds a bundle name, key, substitution values and class loader in one LocalizedMessage and turns
 * them into text only when asked. Every constructor ends in the one that builds that message, and
 * each format call looks the text up again.
 */
package com.wm.util;

import java.util.Locale;

/**
 * The bundle, key and values of an error message, formatted on demand.
 */
public class LocalizedExceptionInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final LocalizedMessage message;

    public LocalizedExceptionInfo(String bundleName, String key, ClassLoader loader) {
        this(bundleName, key, (Object[]) null, loader);
    }

    public LocalizedExceptionInfo(String bundleName, String key, String sub, ClassLoader loader) {
        this(bundleName, key, new Object[] { sub }, loader);
    }

    public LocalizedExceptionInfo(String bundleName, String key, Object[] subs, ClassLoader loader) {
        message = new LocalizedMessage(bundleName, key, subs, loader);
    }

    public LocalizedExceptionInfo(Class<?> bundleClass, String key, Object[] subs) {
        // The class's own name and loader are used to find the bundle, so the bundle is looked up
        // next to that class.
        this(bundleClass.getName(), key, subs, bundleClass.getClassLoader());
    }

    public String formatMsgOnly() {
        return message.getLocalizedMessage(Locale.getDefault());
    }

    public String formatMsgOnly(Locale locale) {
        return message.getLocalizedMessage(locale);
    }

    public String toString() {
        return formatMsgOnly();
    }
}
