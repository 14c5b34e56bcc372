package com.wm.app.b2b.server.quiesce.framework;

/** The mode the server is in when its assets are quiesced. */
public enum IS_STATUS {
    ACTIVE, QUIESCE
}
