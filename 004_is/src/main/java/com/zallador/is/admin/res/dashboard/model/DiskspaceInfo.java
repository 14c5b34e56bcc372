/*
 * Holds free, in-use and total disk space with a disk threshold, and getIData encodes the three
 * sizes as a nested IData under one diskSpace key.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

public class DiskspaceInfo implements IDataCodable {

    private long freeDiskSpace;

    private long inUseDiskSpace;

    private long totalDiskSpace;

    /**
     * Kept for callers of the getter but not sent by getIData.
     */
    private double thresholdDiskSpace;

    public long getFreeDiskSpace() {

        return freeDiskSpace;
    }

    public void setFreeDiskSpace(long freeDiskSpace) {

        this.freeDiskSpace = freeDiskSpace;
    }

    public long getInUseDiskSpace() {

        return inUseDiskSpace;
    }

    public void setInUseDiskSpace(long inUseDiskSpace) {

        this.inUseDiskSpace = inUseDiskSpace;
    }

    public long getTotalDiskSpace() {

        return totalDiskSpace;
    }

    public void setTotalDiskSpace(long totalDiskSpace) {

        this.totalDiskSpace = totalDiskSpace;
    }

    public double getThresholdDiskSpace() {

        return thresholdDiskSpace;
    }

    public void setThresholdDiskSpace(double thresholdDiskSpace) {

        this.thresholdDiskSpace = thresholdDiskSpace;
    }

    /**
     * Puts the three sizes in an inner map and nests it under diskSpace, so readers must open that
     * key first.
     */
    public IData getIData() {

        IDataMap diskDataMap = new IDataMap();
        IDataMap dm = new IDataMap();
        dm.put("freeDiskSpace", getFreeDiskSpace());
        dm.put("inUseDiskSpace", getInUseDiskSpace());
        dm.put("totalDiskSpace", getTotalDiskSpace());
        diskDataMap.put("diskSpace", dm.getIData());
        return diskDataMap.getIData();
    }

    /**
     * Has an empty body: input IData is ignored and the fields keep their values.
     */
    public void setIData(IData data) {

    }

}
