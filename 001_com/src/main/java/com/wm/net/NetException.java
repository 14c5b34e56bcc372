package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A network operation failed. The message is plain text or a key of a message bundle class with
 * its arguments; a failed HTTP exchange may carry the body the server answered with.
 */
public class NetException extends IOException {

    private static final long serialVersionUID = 1L;

    private Class<?> bundle;
    private String key;
    private Object[] args;
    private transient InputStream responseStream;

    public NetException(String message) {
        super(message);
    }

    public NetException(Class<?> bundle, String key, String what) {
        this(bundle, key, what, (Object[]) null);
    }

    public NetException(Class<?> bundle, String key, String what, String param) {
        this(bundle, key, what, new Object[] { param });
    }

    public NetException(Class<?> bundle, String key, String what, Object[] args) {
        super(key);
        this.bundle = bundle;
        this.key = key;
        this.args = args;
    }

    /** A failed HTTP exchange: param fills the message, stream holds the server's answer. */
    public NetException(Class<?> bundle, String key, String what, String param, InputStream stream) {
        this(bundle, key, what, param);
        this.responseStream = stream;
    }

    /** The bundle key of the message; null for a plain message. */
    public String getKey() {
        return bundle == null ? null : key;
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public String getMessage() {
        return bundle == null ? super.getMessage() : getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage() {
        return getMessage();
    }

    public String getLocalizedMessage(Locale locale) {
        if (bundle == null)
            return super.getMessage();
        try {
            String pattern = ResourceBundle.getBundle(bundle.getName(), locale == null ? Locale.getDefault() : locale).getString(key);
            return args == null ? pattern : MessageFormat.format(pattern, args);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
