package com.wm.util;

/**
 * The registration of one callback under one property pattern, used to unregister it.
 */
public class ServerPropertyCallbackHandle {

    private final String pattern;
    private final ServerPropertyChangeEvent callback;

    public ServerPropertyCallbackHandle(String pattern, ServerPropertyChangeEvent callback) {
        this.pattern = pattern;
        this.callback = callback;
    }

    public String getPattern() {
        return pattern;
    }

    public ServerPropertyChangeEvent getCallback() {
        return callback;
    }
}
