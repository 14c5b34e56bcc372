package com.zallador.is.metadata.util;

import com.zallador.util.IDataMap;

/**
 * The data a checksum is taken over: a copy of the map without its own "checksum" entry (as
 * Asset.getChecksumData carries it), so a stored checksum does not change the digest.
 */
public class ChecksumDataFilter {

    public IDataMap filter(IDataMap dm) {
        if (dm == null) {
            return null;
        }
        IDataMap filtered = new IDataMap(dm);
        filtered.remove("checksum");
        return filtered;
    }
}
