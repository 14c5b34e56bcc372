package com.wm.app.store.impl;

/** The server's message store; here only the setting that its configuration defaults name. */
public final class TSMessageStore {

    /** Whether the message store logs the exceptions it meets. */
    public static final String LOG_EXCPTN_PROP = "watt.server.messageStore.logException";

    private TSMessageStore() {
    }
}
