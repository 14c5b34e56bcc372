package com.zallador.is.core;

/**
 * Lets callers fetch localized text by key without depending directly on the implementing class.
 */
public interface IDynamicMessages
{
    /**
     * Returns the message for the given key from locales
     * 
     * @param key
     *            the message key
     * @return the localized message
     */
    String getMessageForKey(String key);
}
