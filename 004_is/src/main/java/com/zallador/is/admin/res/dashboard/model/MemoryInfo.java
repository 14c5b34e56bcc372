/*
 * Holds JVM and host memory figures and emits them nested under a single "memory" key, writing
 * each JVM figure twice under two names. This type can only be serialized: setIData rejects
 * decoding.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

public class MemoryInfo implements IDataCodable {

	private long freeMemory;
	private long inUseMemory;
	private long totalMemory;

	private int totalHdwMemory;
	private int usedHdwMemory;
	private double thresholdMemory;

	public long getFreeJvmMemory() {
		return freeMemory;
	}
	public void setFreeJvmMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}
	public long getInUseJvmMemory() {
		return inUseMemory;
	}
	public void setInUseJvmMemory(long inUseMemory) {
		this.inUseMemory = inUseMemory;
	}
	public long getTotalJvmMemory() {
		return totalMemory;
	}
	public void setTotalJvmMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}

	public int getTotalHdwMemory() {
		return totalHdwMemory;
	}
	public void setTotalHdwMemory(int totalMemory) {
		this.totalHdwMemory = totalMemory;
	}
	public int getUsedHdwMemory() {
		return usedHdwMemory;
	}
	public void setUsedHdwMemory(int usedMemory) {
		this.usedHdwMemory = usedMemory;
	}
	public double getThresholdMemory() {
		return thresholdMemory;
	}
	public void setThresholdMemory(double thresholdMemory) {
		this.thresholdMemory = thresholdMemory;
	}
	@Override
	public void setIData(IData data) {
		// Decoding an IData back into this object is not supported, so any call throws.
		throw new UnsupportedOperationException();
	}
	@Override
	public IData getIData() {
		IDataMap memDataMap = new IDataMap();
		// dm is the inner document, and memDataMap wraps it so the result has the shape {memory:
		// {...}}.
		IDataMap dm=new IDataMap();
		// Each JVM value goes under both a plain key and a "jvm"-prefixed key, so readers of
		// either name get the same number.
		dm.put("freeMemory", getFreeJvmMemory());
		dm.put("jvmFreeMemory", getFreeJvmMemory());
		dm.put("inUseMemory", getInUseJvmMemory());
		dm.put("jvmInUseMemory", getInUseJvmMemory());
		dm.put("totalMemory", getTotalJvmMemory());
		dm.put("jvmTotalMemory", getTotalJvmMemory());
		dm.put("hdwInUseMemory", getUsedHdwMemory());
		dm.put("hdwTotalMemory", getTotalHdwMemory());

		memDataMap.put("memory",dm.getIData());

		return memDataMap.getIData();
	}

}
