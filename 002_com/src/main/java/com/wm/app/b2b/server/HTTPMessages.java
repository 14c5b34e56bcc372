package com.wm.app.b2b.server;

import com.wm.resources.HttpMessageBundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The texts the HTTP listener answers clients with, from {@link HttpMessageBundle}. */
public final class HTTPMessages {

    private HTTPMessages() {
    }

    /** The text of a message key in the current request's locale; the key when unknown. */
    public static String getClientMessage(String key) {
        try {
            return ResourceBundle.getBundle(HttpMessageBundle.class.getName(), InvokeState.getCurrentLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
