/*
 * Stand-in for the maker's shared logging library (com.webmethods.sc.logging.log4j2.message),
 * which no registry serves: makes the log4j2 message of a journal entry, the bundle's text for the
 * key with the parameters filled in, as "timestamp [component.subcomponent.key] text".
 */
package com.webmethods.sc.logging.log4j2.message;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;

public class JournalLogMessageFactory {

    private final MessageFactoryContext ctx;

    public JournalLogMessageFactory(MessageFactoryContext ctx) {
        this.ctx = ctx;
    }

    public Message newMessage(String key, Object[] params) {
        String text = key;
        if (ctx.bundleName != null) {
            try {
                ClassLoader loader = ctx.classLoader != null ? ctx.classLoader : JournalLogMessageFactory.class.getClassLoader();
                text = ResourceBundle.getBundle(ctx.bundleName, Locale.getDefault(), loader).getString(key);
            } catch (MissingResourceException e) {
                // the key stands for the text
            }
        }
        if (params != null && params.length > 0) {
            text = MessageFormat.format(text, params);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat(ctx.timestampFormat).format(new Date())).append(" [")
          .append(ctx.componentId).append('.').append(ctx.subcomponentId).append('.').append(key).append("] ");
        String prefix = ctx.optional.get("msg_prefix");
        String suffix = ctx.optional.get("msg_suffix");
        sb.append(prefix == null ? "" : prefix).append(text).append(suffix == null ? "" : suffix);
        return new SimpleMessage(sb.toString());
    }
}
