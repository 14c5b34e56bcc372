/*
 * Holds an alias and an optional transfer info and converts them to and from IData under the keys
 * ILiveInfo declares. The IData constructor delegates to setIData, which rebuilds any nested
 * transfer info as an ILiveTransferInfo. getIData writes the transfer info back through that
 * object's own getIData.
 */
package com.zallador.is.integrationlive;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class ILiveInfoStruct implements ILiveInfo {
    private static final long serialVersionUID = 1L;

    private String alias = null;
    private ITransferInfo transferInfo = null;

    public ILiveInfoStruct(IData data) {
        setIData(data);
    }

    public ILiveInfoStruct(String alias) {
        this.alias = alias;
    }

    @Override
    public void setIData(IData data) {
        IDataMap map = new IDataMap(data);

        // required
        alias = map.getAsString(ALIAS_PARAM);

        // optional
        IData transferData = map.getAsIData(TRANSFER_INFO_PARAM);
        // When the key is absent the field keeps its current value, which is null on the
        // constructor path.
        if (transferData != null) {
            transferInfo = new ILiveTransferInfo(transferData);
        }
    }

    @Override
    public IData getIData() {
        IDataMap map = new IDataMap();

        // required
        map.put(ALIAS_PARAM, alias);

        // optional
        if (transferInfo != null) {
            // The nested transfer info is written only when present, so an info without one
            // round-trips as IData holding just the alias.
            map.put(TRANSFER_INFO_PARAM, transferInfo.getIData());
        }

        return map.getIData();
    }

    /**
     * @return the alias
     */
    @Override
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias to set
     */
    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return the transfer info
     */
    @Override
    public ITransferInfo getTransferInfo() {
        return transferInfo;
    }

    /**
     * @param transferInfo the transfer info to set
     */
    @Override
    public void setTransferInfo(ITransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

    @Override
    public long getLastSaved() {
        return 0;
    }
}
