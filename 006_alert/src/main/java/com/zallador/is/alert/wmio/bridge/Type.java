package com.zallador.is.alert.wmio.bridge;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** The kind of an alert sent to the cloud: its channel's id and display name. */
public class Type {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IData toIData() {
        IDataMap map = new IDataMap();
        map.put(Constants.ID, id);
        map.put(Constants.NAME, name);
        return map.getIData();
    }
}
