package com.wm.app.b2b.server.sftp.client.common;

import com.wm.app.b2b.server.sftp.client.SFTPClientException;

/** Where a host key check that accepts every key keeps the key it was shown, and the error of keeping it. */
public interface ISFTPTempRepo {

    /** The error met while keeping the key; null when there was none. */
    SFTPClientException getAddExecption();

    /** The file that holds the key. */
    String getPublicKeyFile();
}
