/*
 * Holds one message, keyed "10", whose {0} takes the path of the public key file that could not be
 * written; ListResourceBundle looks it up through getContents.
 */
package com.wm.app.b2b.server.sftp.client.resources;

import java.util.ListResourceBundle;

/** The messages of the SFTP client's errors. */
public class SFTPClientExceptionBundle extends ListResourceBundle {

    public static final String ERROR_CANNOT_WRITE_PUBLIC_KEY_FILE = "10";

    static final Object[][] contents = {
        { ERROR_CANNOT_WRITE_PUBLIC_KEY_FILE, "Cannot write the public key file {0}" },
    };

    protected Object[][] getContents() {
        return contents;
    }
}
