package com.wm.app.b2b.server.cm;

import com.wm.app.b2b.server.resources.CommonMessagingBundle;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A failure of the common messaging layer. A message that is a key of CommonMessagingBundle is
 * shown as that bundle's text with the given arguments; any other text is shown as it is.
 */
public class CommonMessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonMessagingException(String keyOrMessage, Object... args) {
        super(format(keyOrMessage, args));
    }

    public CommonMessagingException(Throwable cause) {
        super(cause == null ? null : cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    private static String format(String key, Object[] args) {
        try {
            String text = ResourceBundle.getBundle(CommonMessagingBundle.class.getName()).getString(key);
            return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
        } catch (MissingResourceException | IllegalArgumentException | NullPointerException e) {
            return key;
        }
    }
}
