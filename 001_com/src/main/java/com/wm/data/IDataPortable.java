package com.wm.data;

/**
 * An object that can give itself as an IData and take its state back from one.
 */
public interface IDataPortable {

    IData getAsData();

    void setFromData(IData data);
}
