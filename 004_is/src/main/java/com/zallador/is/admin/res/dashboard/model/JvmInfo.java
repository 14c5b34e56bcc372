/*
 * Collects a snapshot of JVM statistics through setters and turns it into an IData document in
 * getIData. Per-collector and per-pool figures live in two name-keyed maps. Callers fill these
 * through the live maps from getGcMap and getMemoryMap, using the empty entries that getGcClass
 * and getMemClass create. getIData always writes the active thread and open file counts. It writes
 * everything else only when showJvmStats is true, and in that case cpuInfo must be set. Collector
 * and pool figures are divided by a per-entry count field before output.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

import java.util.HashMap;
import java.util.Map;

public class JvmInfo implements IDataCodable{

	private CpuInfo cpuInfo;
	private int activeThreadCount;
	private int openFileCount;
	private int heapUsed;



	private int nonHeapUsed;
	private int classLoaded;

	private int classUnLoaded;
	private int classTotal;
	private long psEdenUsed;
	private long psEdenMax;
	private long psEdenInit;
	private long psEdenCommitted;
	private long psSurvivorUsed;

	private long psSurvivorMax;
	private long psSurvivorInit;
	private long psSurvivorCommitted;
	private long psOldUsed;
	private long psOldMax;

	private long psOldInit;
	private long psOldCommitted;
	/**
	 * Gates every output key except activeThreadCount and openFileCount in getIData.
	 */
	private boolean showJvmStats;
	private long threadWaiting;
	private long threadTimedWaiting;

	private long threadRunnable;
	private long threadBlocked;

	/**
	 * The key is the collector name and becomes the "name" field in the output; because this is a
	 * HashMap, the order of the output array is not fixed.
	 */
	private Map<String, GarbageCollector> gcMap = new HashMap<String, GarbageCollector> ();
	/**
	 * The key is the pool name and is emitted as "name"; as with gcMap, iteration order and
	 * therefore array order are not fixed.
	 */
	private Map<String, MemoryPool> memoryMap = new HashMap<String, MemoryPool> ();

	public CpuInfo getCpuInfo() {
		return cpuInfo;
	}
	public void setCpuInfo(CpuInfo cpuInfo) {
		this.cpuInfo = cpuInfo;
	}
	public int getActiveThreadCount() {
		return activeThreadCount;
	}
	public void setActiveThreadCount(int activeThreadCount) {
		this.activeThreadCount = activeThreadCount;
	}
	public int getOpenFileCount() {
		return openFileCount;
	}
	public void setOpenFileCount(int openFileCount) {
		this.openFileCount = openFileCount;
	}
	public int getHeapUsed() {
		return heapUsed;
	}
	public void setHeapUsed(int heapUsed) {
		this.heapUsed = heapUsed;
	}
	public int getNonHeapUsed() {
		return nonHeapUsed;
	}
	public void setNonHeapUsed(int nonHeapUsed) {
		this.nonHeapUsed = nonHeapUsed;
	}
	public int getClassLoaded() {
		return classLoaded;
	}
	public void setClassLoaded(int classLoaded) {
		this.classLoaded = classLoaded;
	}
	public int getClassUnLoaded() {
		return classUnLoaded;
	}
	public void setClassUnLoaded(int classUnLoaded) {
		this.classUnLoaded = classUnLoaded;
	}
	public int getClassTotal() {
		return classTotal;
	}
	public void setClassTotal(int classTotal) {
		this.classTotal = classTotal;
	}
	public long getPsEdenUsed() {
		return psEdenUsed;
	}
	public void setPsEdenUsed(long psEdenUsed) {
		this.psEdenUsed = psEdenUsed;
	}
	public long getPsEdenMax() {
		return psEdenMax;
	}
	public void setPsEdenMax(long psEdenMax) {
		this.psEdenMax = psEdenMax;
	}
	public long getPsEdenInit() {
		return psEdenInit;
	}
	public void setPsEdenInit(long psEdenInit) {
		this.psEdenInit = psEdenInit;
	}
	public long getPsEdenCommitted() {
		return psEdenCommitted;
	}
	public void setPsEdenCommitted(long psEdenCommitted) {
		this.psEdenCommitted = psEdenCommitted;
	}
	public long getPsSurvivorUsed() {
		return psSurvivorUsed;
	}
	public void setPsSurvivorUsed(long psSurvivorUsed) {
		this.psSurvivorUsed = psSurvivorUsed;
	}
	public long getPsSurvivorMax() {
		return psSurvivorMax;
	}
	public void setPsSurvivorMax(long psSurvivorMax) {
		this.psSurvivorMax = psSurvivorMax;
	}
	public long getPsSurvivorInit() {
		return psSurvivorInit;
	}
	public void setPsSurvivorInit(long psSurvivorInit) {
		this.psSurvivorInit = psSurvivorInit;
	}
	public long getPsSurvivorCommitted() {
		return psSurvivorCommitted;
	}
	public void setPsSurvivorCommitted(long psSurvivorCommitted) {
		this.psSurvivorCommitted = psSurvivorCommitted;
	}
	public long getPsOldUsed() {
		return psOldUsed;
	}
	public void setPsOldUsed(long psOldUsed) {
		this.psOldUsed = psOldUsed;
	}
	public long getPsOldMax() {
		return psOldMax;
	}
	public void setPsOldMax(long psOldMax) {
		this.psOldMax = psOldMax;
	}
	public long getPsOldInit() {
		return psOldInit;
	}
	public void setPsOldInit(long psOldInit) {
		this.psOldInit = psOldInit;
	}
	public long getPsOldCommitted() {
		return psOldCommitted;
	}
	public void setPsOldCommitted(long psOldCommitted) {
		this.psOldCommitted = psOldCommitted;
	}
	public boolean isShowJvmStats() {
		return showJvmStats;
	}
	public void setShowJvmStats(boolean showJvmStats) {
		this.showJvmStats = showJvmStats;
	}
	public long getThreadWaiting() {
		return threadWaiting;
	}
	public void setThreadWaiting(long threadWaiting) {
		this.threadWaiting = threadWaiting;
	}
	public long getThreadTimedWaiting() {
		return threadTimedWaiting;
	}
	public void setThreadTimedWaiting(long threadTimedWaiting) {
		this.threadTimedWaiting = threadTimedWaiting;
	}
	public long getThreadRunnable() {
		return threadRunnable;
	}
	public void setThreadRunnable(long threadRunnable) {
		this.threadRunnable = threadRunnable;
	}
	public long getThreadBlocked() {
		return threadBlocked;
	}
	public void setThreadBlocked(long threadBlocked) {
		this.threadBlocked = threadBlocked;
	}


	/**
	 * Only these four state counters are summed; for example 10 waiting, 2 timed waiting, 1
	 * blocked and 5 runnable give 18.
	 */
	public long getThreadTotalCount() {
		return getThreadWaiting() + getThreadTimedWaiting()+ getThreadBlocked() + getThreadRunnable();
	}

	/**
	 * Returns the map itself, so entries a caller puts here are the ones getIData later
	 * serializes.
	 */
	public Map<String, GarbageCollector> getGcMap() {
		return gcMap;
	}

	public Map<String, MemoryPool> getMemoryMap() {
		return memoryMap;
	}

	/**
	 * Each call builds a new, unattached instance; nothing reaches the output until the caller
	 * puts it into gcMap under a name.
	 */
	public GarbageCollector getGcClass() {
		return new GarbageCollector();
	}

	/**
	 * Like getGcClass, the new pool must be put into memoryMap by the caller before getIData will
	 * see it.
	 */
	public MemoryPool getMemClass() {
		return new MemoryPool();
	}

	/**
	 * getIData divides both gcCollCount and gcCollMillis by gcTotalCount, so gcTotalCount must be
	 * nonzero whenever either of them is nonzero.
	 */
	public static class GarbageCollector {

		private int gcCollMillis;
		private int gcCollCount;
		private int gcTotalCount;

		public int getGcCollMillis() {
			return gcCollMillis;
		}
		public void setGcCollMillis(int gcCollMillis) {
			this.gcCollMillis = gcCollMillis;
		}
		public int getGcCollCount() {
			return gcCollCount;
		}
		public void setGcCollCount(int gcCollCount) {
			this.gcCollCount = gcCollCount;
		}
		public int getGcTotalCount() {
			return gcTotalCount;
		}
		public void setGcTotalCount(int gcTotalCount) {
			this.gcTotalCount = gcTotalCount;
		}


	}

	/**
	 * getIData divides the four memory figures by poolCount and passes poolType through unchanged.
	 */
	public static class MemoryPool {

		private int poolMemUsed;
		private int poolMemMax;
		private int poolMemInit;
		private int poolMemCommitted;
		private int poolCount;
		private String poolType;

		public int getPoolMemUsed() {
			return poolMemUsed;
		}
		public void setPoolMemUsed(int poolMemUsed) {
			this.poolMemUsed = poolMemUsed;
		}
		public int getPoolMemMax() {
			return poolMemMax;
		}
		public void setPoolMemMax(int poolMemMax) {
			this.poolMemMax = poolMemMax;
		}
		public int getPoolMemInit() {
			return poolMemInit;
		}
		public void setPoolMemInit(int poolMemInit) {
			this.poolMemInit = poolMemInit;
		}
		public int getPoolMemCommitted() {
			return poolMemCommitted;
		}
		public void setPoolMemCommitted(int poolMemCommitted) {
			this.poolMemCommitted = poolMemCommitted;
		}
		public int getPoolCount() {
			return poolCount;
		}
		public void setPoolCount(int poolCount) {
			this.poolCount = poolCount;
		}
		public String getPoolType() {
			return poolType;
		}
		public void setPoolType(String poolType) {
			this.poolType = poolType;
		}

	}

	@Override
	public void setIData(IData data) {

	}

	@Override
	public IData getIData() {
		IDataMap jvmDataMap = new IDataMap();

		// Both arrays are sized from the maps up front, so the index in each loop fills every slot
		// exactly once, provided the maps are not changed while getIData runs.
		IData[] gcDataMapArray = new IData[getGcMap().size()];
		IData[] memPoolDataMapArray = new IData[getMemoryMap().size()];

		jvmDataMap.put("activeThreadCount", getActiveThreadCount());
		jvmDataMap.put("openFileCount", getOpenFileCount());

		// When this is false, the result holds only the two counts written above.
		if(isShowJvmStats()){

			jvmDataMap.put("heapUsed", getHeapUsed());
			jvmDataMap.put("nonHeapUsed", getNonHeapUsed());
			// cpuInfo must be non-null here, or these two calls throw NullPointerException.
			jvmDataMap.put("systemCpuLoad", getCpuInfo().getSystemCpuLoad());
			jvmDataMap.put("processCpuLoad", getCpuInfo().getProcessCpuLoad());

			int index=0;

			for (Map.Entry<String, JvmInfo.GarbageCollector> entry : getGcMap().entrySet() ){

				IDataMap gcDataMap = new IDataMap();

				JvmInfo.GarbageCollector gcObj = entry.getValue();

				gcDataMap.put("name", entry.getKey());
				// A zero numerator short-circuits to 0 without dividing, even when gcTotalCount is
				// 0. Otherwise integer division truncates: a count of 7 over gcTotalCount 2 yields
				// 3.
				gcDataMap.put("count", gcObj.getGcCollCount() == 0? 0 : (gcObj.getGcCollCount()/gcObj.getGcTotalCount()));
				// Same rule as count: 0 millis emits 0, otherwise the value is divided by
				// gcTotalCount, so 1000 over 3 gives 333.
				gcDataMap.put("timeMillis", gcObj.getGcCollMillis() == 0? 0 : (gcObj.getGcCollMillis()/gcObj.getGcTotalCount()));

				gcDataMapArray[index++] = gcDataMap.getIData();
			}
			jvmDataMap.put("garbageCollectorInfo", gcDataMapArray);

			jvmDataMap.put("threadTotal", getThreadTotalCount());
			jvmDataMap.put("threadWaiting", getThreadWaiting());
			jvmDataMap.put("threadTimedWaiting", getThreadTimedWaiting());
			jvmDataMap.put("threadRunnable", getThreadRunnable());
			jvmDataMap.put("threadBlocked", getThreadBlocked());

			jvmDataMap.put("classLoaded", getClassLoaded());
			jvmDataMap.put("classUnLoaded", getClassUnLoaded());

			// Reset so the pool loop fills memPoolDataMapArray from slot 0.
			index=0;

			for (Map.Entry<String, JvmInfo.MemoryPool> entry : getMemoryMap().entrySet() ){

				IDataMap memoryDataMap = new IDataMap();

				JvmInfo.MemoryPool memObj = entry.getValue();

				memoryDataMap.put("name", entry.getKey());
				// Each size uses the same zero guard, so poolCount must be nonzero whenever the
				// value being divided is nonzero. For example, a max of 1000 with poolCount 3 is
				// emitted as 333.
				memoryDataMap.put("max", memObj.getPoolMemMax() == 0? 0 : (memObj.getPoolMemMax()/memObj.getPoolCount()));
				memoryDataMap.put("used", memObj.getPoolMemUsed() == 0? 0 : (memObj.getPoolMemUsed()/memObj.getPoolCount()));
				memoryDataMap.put("init", memObj.getPoolMemInit() == 0? 0 : (memObj.getPoolMemInit()/memObj.getPoolCount()));
				memoryDataMap.put("committed", memObj.getPoolMemCommitted() == 0? 0 : (memObj.getPoolMemCommitted()/memObj.getPoolCount()));
				// Copied as set and not divided, so it may be null if the caller never set it.
				memoryDataMap.put("poolType", memObj.getPoolType());

				memPoolDataMapArray[index++] = memoryDataMap.getIData();
			}

			jvmDataMap.put("memoryPoolInfo", memPoolDataMapArray);
		}

		return jvmDataMap.getIData();
	}
}
