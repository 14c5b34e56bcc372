package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that the coders write as the IData it gives and rebuild from that IData.
 */
public interface IDataCodable {

    IData getIData();

    void setIData(IData data);
}
