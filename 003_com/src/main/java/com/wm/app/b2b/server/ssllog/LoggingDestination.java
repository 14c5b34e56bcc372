package com.wm.app.b2b.server.ssllog;

/** Where the SSL session log goes. */
public enum LoggingDestination {
    FILE_ONLY, FILE_AND_CONSOLE, CONSOLE_ONLY
}
