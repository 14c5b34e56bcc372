package com.wm.app.b2b.server.sftp.client;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/** An SFTP server alias as it is kept in config/sftp/sftpServerAliases.cnf (its name is alias). */
public class SFTPServerAlias {

    private IData data;

    public void setIData(IData data) {
        this.data = data;
    }

    public IData getIData() {
        return data;
    }

    public String getAliasName() {
        IDataCursor c = data.getCursor();
        try {
            return IDataUtil.getString(c, "alias");
        } finally {
            c.destroy();
        }
    }
}
