/*
 * Contract for a serializable, IData-codable record identified by an alias, optionally linked to
 * an ITransferInfo, with a last-saved time.
 */
package com.zallador.is.integrationlive;

import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

public interface ILiveInfo extends Serializable, IDataCodable {
    String APPLICATION_INFO = "Application";
    String ACCOUNT_INFO = "Accounts";
    String CONNECTION_INFO = "Connections";

    /**
     * Key names for IData; ILiveInfoStruct writes the alias under "alias" and the nested transfer
     * info under "transferInfo".
     */
    String ALIAS_PARAM = "alias";
    String TRANSFER_INFO_PARAM = "transferInfo";
    String LAST_SAVED_PARAM = "lastSavedTime";
    String LAST_UPLOADED_PARAM = "lastUploadedTime";
    String VERSION_PARAM = "version";

    String getAlias();

    void setAlias(String alias);

    ITransferInfo getTransferInfo();

    void setTransferInfo(ITransferInfo transferInfo);

    /**
     *
     * @return long time at which this was last saved.
     */
    long getLastSaved();
}
