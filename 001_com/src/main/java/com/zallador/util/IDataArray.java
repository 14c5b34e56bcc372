package com.zallador.util;

import com.wm.data.IData;

import java.util.ArrayList;

/** A growing list of records, given out as an IData[]. */
public class IDataArray extends ArrayList<IDataMap> {

    private static final long serialVersionUID = 1L;

    public IData[] toIDataArray() {
        IData[] out = new IData[size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = get(i) == null ? null : get(i).getIData();
        }
        return out;
    }
}
