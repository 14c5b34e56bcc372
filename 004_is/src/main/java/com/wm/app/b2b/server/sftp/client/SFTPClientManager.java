package com.wm.app.b2b.server.sftp.client;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The secrets of the SFTP user aliases (passwords and key pass phrases). An alias keeps only the
 * handle of its secret; the secrets are kept by handle in the server's outbound password store.
 */
public class SFTPClientManager {

    private static final SFTPClientManager instance = new SFTPClientManager();

    public static SFTPClientManager getInstance() {
        return instance;
    }

    /** Keeps the secret under the handle, which it answers. */
    public String storePassword(String handle, String secret) throws ServiceException {
        try {
            OutboundPasswordManager.storePassword(handle, new WmSecureString(secret));
        } catch (PasswordManagerException e) {
            throw new ServiceException(e.getMessage());
        }
        return handle;
    }

    /** The secret kept under the handle (of the tenant, none here), or null. */
    public String retrivePasswordAsString(String tenant, String handle) throws ServiceException {
        try {
            WmSecureString s = handle == null ? null : OutboundPasswordManager.retrievePassword(handle);
            return s == null ? null : s.toString();
        } catch (PasswordManagerException e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
