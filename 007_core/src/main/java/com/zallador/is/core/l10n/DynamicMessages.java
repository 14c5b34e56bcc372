package com.zallador.is.core.l10n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages whose keys are known only at run time, such as the keys named in
 * properties.xml, in the plug-in's dynamicmessages bundle for the current locale.
 */
public class DynamicMessages {

    private static final String BUNDLE_NAME = "com.zallador.is.core.l10n.dynamicmessages"; //$NON-NLS-1$

    private DynamicMessages() {
    }

    /**
     * Returns the message for the given key, or null for a null key or one the bundle lacks.
     */
    public static String getMessageForKey(String key) {
        if (key == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
