package com.zallador.is.core.l10n;

import com.zallador.is.core.IDynamicMessages;

/**
 * Instance wrapper so the static DynamicMessages lookup can be passed where an IDynamicMessages is
 * expected.
 */
public class CoreDynamicMessages implements IDynamicMessages
{
    public CoreDynamicMessages()
    {

    }

    /**
     * Returns the message for the given key from locales
     */
    @Override
    public String getMessageForKey(String key)
    {
        return DynamicMessages.getMessageForKey(key);
    }
}
