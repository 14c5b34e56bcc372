/*
 * Holds one server's current state for the dashboard: JVM memory, disk space, CPU load, build
 * data, hardware details, cluster status and the server ids. getIData copies these values into one
 * flat IData under fixed keys and reads the server id from the first element of the id set.
 * setIData throws, so the object can only be filled through its setters and then encoded.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

import java.util.HashSet;
import java.util.Set;

public class CurrentInfo implements IDataCodable {

    private long freeMemory;

    private long inUseMemory;

    private long committedMemory;

    private long maxMemory;

    /**
     * A double, sent as thresholdMemory next to the long memory figures.
     */
    private double thresholdMemory;

    private long freeDiskSpace;

    private long inUseDiskSpace;

    private long totalDiskSpace;

    private double thresholdDiskSpace;

    private int processCpuLoad;

    private int systemCpuLoad;

    private String version;

    private int buildNumber;

    private long upTime;

    /**
     * A boxed Integer, so it can stay null and is then passed to the output as null.
     */
    private Integer numOfCores;

    /**
     * Backs both the current total accessors and the deprecated hardware memory accessors, so
     * either pair reads and writes the same value.
     */
    private int totalHardwareMemory;

    private int usedHardwareMemory;

    private String hardwareArch;

    private String hardwareCpuType;

    private String clusterStatus;

    private String clusterState;

    /**
     * Starts as an empty HashSet; getIData needs at least one id in it.
     */
    private Set<String> serverIdSet = new HashSet<String>();

    public long getFreeMemory() {

        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {

        this.freeMemory = freeMemory;
    }

    public long getInUseMemory() {

        return inUseMemory;
    }

    public void setInUseMemory(long inUseMemory) {

        this.inUseMemory = inUseMemory;
    }

    public long getCommittedMemory() {

        return committedMemory;
    }

    public void setCommittedMemory(long committedMemory) {

        this.committedMemory = committedMemory;
    }

    public long getMaxMemory() {

        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {

        this.maxMemory = maxMemory;
    }

    public double getThresholdMemory() {

        return thresholdMemory;
    }

    public void setThresholdMemory(double thresholdMemory) {

        this.thresholdMemory = thresholdMemory;
    }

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

    public int getProcessCpuLoad() {

        return processCpuLoad;
    }

    public void setProcessCpuLoad(int processCpuLoad) {

        this.processCpuLoad = processCpuLoad;
    }

    public int getSystemCpuLoad() {

        return systemCpuLoad;
    }

    public void setSystemCpuLoad(int systemCpuLoad) {

        this.systemCpuLoad = systemCpuLoad;
    }

    public String getVersion() {

        return version;
    }

    public void setVersion(String version) {

        this.version = version;
    }

    public int getBuildNumber() {

        return buildNumber;
    }

    public void setBuildNumber(int buildNumber) {

        this.buildNumber = buildNumber;
    }

    public long getUpTime() {

        return upTime;
    }

    public void setUpTime(long upTime) {

        this.upTime = upTime;
    }

    public Integer getNumOfCores() {

        return numOfCores;
    }

    public void setNumOfCores(Integer numOfCores) {

        this.numOfCores = numOfCores;
    }

    /**
     * Deprecated alias that reads the same field as getTotalHardwareMemory.
     */
    @Deprecated
    public int getHardwareMemory() {

        return totalHardwareMemory;
    }

    /**
     * Deprecated alias that writes the same field as setTotalHardwareMemory.
     */
    @Deprecated
    public void setHardwareMemory(int hardwareMemory) {

        this.totalHardwareMemory = hardwareMemory;
    }

    public int getTotalHardwareMemory() {

        return totalHardwareMemory;
    }

    public void setTotalHardwareMemory(int totalHardwareMemory) {

        this.totalHardwareMemory = totalHardwareMemory;
    }

    public int getUsedHardwareMemory() {

        return usedHardwareMemory;
    }

    public void setUsedHardwareMemory(int usedHardwareMemory) {

        this.usedHardwareMemory = usedHardwareMemory;
    }

    public String getHardwareArch() {

        return hardwareArch;
    }

    public void setHardwareArch(String hardwareArch) {

        this.hardwareArch = hardwareArch;
    }

    public String getHardwareCpuType() {

        return hardwareCpuType;
    }

    public void setHardwareCpuType(String hardwareCpuType) {

        this.hardwareCpuType = hardwareCpuType;
    }

    public String getClusterStatus() {

        return clusterStatus;
    }

    public void setClusterStatus(String clusterStatus) {

        this.clusterStatus = clusterStatus;
    }

    public String getClusterState() {

        return clusterState;
    }

    public void setClusterState(String clusterState) {

        this.clusterState = clusterState;
    }

    public Set<String> getServerIdSet() {

        return serverIdSet;
    }

    public void setServerIdSet(Set<String> serverIdSet) {

        this.serverIdSet = serverIdSet;
    }

    /**
     * Builds one flat map in which every stored field gets its own key, with hardware values under
     * short hdw keys.
     */
    public IData getIData() {
        // Only the first server id of the set is reported, as a single string.
        IDataMap dataMap = new IDataMap();
        // An empty set makes next() throw NoSuchElementException; with several ids a HashSet keeps
        // no fixed order, so which id appears isn't set.
        dataMap.put("serverId", getServerIdSet().iterator().next());
        dataMap.put("systemCpuLoad", getSystemCpuLoad());
        dataMap.put("processCpuLoad", getProcessCpuLoad());
        dataMap.put("version", getVersion());
        dataMap.put("buildNumber", getBuildNumber());
        dataMap.put("numOfCores", getNumOfCores());
        dataMap.put("hdwTotMem", getTotalHardwareMemory());
        dataMap.put("hdwUsedMem", getUsedHardwareMemory());
        dataMap.put("hdwArch", getHardwareArch());
        dataMap.put("hdwCpuType", getHardwareCpuType());
        dataMap.put("upTime", getUpTime());
        dataMap.put("clusterStatus", getClusterStatus());
        dataMap.put("clusterState", getClusterState());
        dataMap.put("freeDiskSpace", getFreeDiskSpace());
        dataMap.put("inUseDiskSpace", getInUseDiskSpace());
        dataMap.put("thresholdDiskSpace", getThresholdDiskSpace());
        dataMap.put("totalDiskSpace", getTotalDiskSpace());
        // Free memory is sent under two keys, freeMemory and freeJVMMemory, with the same value.
        dataMap.put("freeMemory", getFreeMemory());
        dataMap.put("freeJVMMemory", getFreeMemory());
        // In-use memory is likewise sent twice, as inUseMemory and inUseJVMMemory.
        dataMap.put("inUseMemory", getInUseMemory());
        dataMap.put("inUseJVMMemory", getInUseMemory());
        dataMap.put("thresholdMemory", getThresholdMemory());
        dataMap.put("committedMemory", getCommittedMemory());
        dataMap.put("maxMemory", getMaxMemory());
        return dataMap.getIData();
    }

    /**
     * Always throws UnsupportedOperationException, so code must not decode this class from IData.
     */
    public void setIData(IData data) {

        throw new UnsupportedOperationException();
    }
}
