/*
 * Stand-in for the maker's shared logging library (com.webmethods.sc.logging.log4j2.message),
 * which no registry serves: what a journal log message is made from (source, component and
 * facility, resource bundle, timestamp format, optional properties). Messages go to log4j2.
 */
package com.webmethods.sc.logging.log4j2.message;

import java.util.HashMap;
import java.util.Map;

public class MessageFactoryContext {

    final String sourceId;
    final String sourceType;
    final String productId;
    String timestampFormat = "yyyy-MM-dd HH:mm:ss z";
    String componentId;
    String subcomponentId;
    String bundleName;
    ClassLoader classLoader;
    final Map<String, String> optional = new HashMap<>();

    private MessageFactoryContext(String sourceId, String sourceType, String productId) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.productId = productId;
    }

    /** A new context for one message. */
    public static MessageFactoryContext getInstance(String sourceId, String sourceType, String productId) {
        return new MessageFactoryContext(sourceId, sourceType, productId);
    }

    public void setTimestampFormat(String format) {
        timestampFormat = format;
    }

    public void setComponentId(String id) {
        componentId = id;
    }

    public void setSubcomponentId(String id) {
        subcomponentId = id;
    }

    /** The bundle (by base name) that message keys are looked up in, loaded through loader (null: this class's). */
    public void setResourceBundle(String name, ClassLoader loader) {
        bundleName = name;
        classLoader = loader;
    }

    /** Such as "msg_prefix" and "msg_suffix", put before and after the message text. */
    public void setOptionalProperty(String key, String value) {
        optional.put(key, value);
    }
}
