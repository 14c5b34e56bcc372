package com.wm.app.b2b.server.sftp.client;

import com.wm.util.LocalizedMessage;

/** A failure of the SFTP client: with its text, or with a message of a bundle and its values. */
public class SFTPClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public SFTPClientException(String message) {
        super(message);
    }

    public SFTPClientException(Class<?> bundleClass, String key, String sourceId, Object[] values) {
        super(new LocalizedMessage(bundleClass, key, sourceId, values).getMessage());
    }
}
