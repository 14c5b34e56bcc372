package com.wm.app.b2b.server.sftp.client;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;

/**
 * The secrets of the SFTP user aliases (passwords and key pass phrases). An alias keeps only the
 * handle of its secret; the secrets are kept by handle in config/sftp/sftpPasswords.cnf.
 */
public class SFTPClientManager {

    private static final SFTPClientManager instance = new SFTPClientManager();

    public static SFTPClientManager getInstance() {
        return instance;
    }

    /** Keeps the secret under the handle, which it answers. */
    public synchronized String storePassword(String handle, String secret) throws ServiceException {
        IDataMap all = load();
        all.put(handle, secret);
        try {
            new IDataXMLCoder().writeToFile(file(), all.getIData());
        } catch (IOException e) {
            throw new ServiceException("Cannot write " + file() + ": " + e.getMessage());
        }
        return handle;
    }

    /** The secret kept under the handle (of the tenant, none here), or null. */
    public synchronized String retrivePasswordAsString(String tenant, String handle) throws ServiceException {
        return handle == null ? null : load().getAsString(handle);
    }

    private static File file() {
        return new File(Server.getResources().getSFTPDir(), "sftpPasswords.cnf");
    }

    private static IDataMap load() throws ServiceException {
        try {
            return new IDataMap(file().isFile() ? new IDataXMLCoder().readFromFile(file()) : com.wm.data.IDataFactory.create());
        } catch (IOException e) {
            throw new ServiceException("Cannot read " + file() + ": " + e.getMessage());
        }
    }
}
