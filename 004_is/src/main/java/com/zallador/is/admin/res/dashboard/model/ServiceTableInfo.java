/*
 * Groups per-service statistics by package and serializes them into an IData keyed by package
 * name, where each value is an array of per-service documents. Callers fill or replace the nested
 * map. getIData derives only the average response time and copies every other statistic as stored.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

import java.util.HashMap;
import java.util.Map;

public class ServiceTableInfo implements IDataCodable {


	/**
	 * The outer key is the package name and becomes an output key; the inner key is the service
	 * name and becomes "name" in each service document. Both are HashMaps, so the order of
	 * services within a package's array is not fixed.
	 */
	private Map<String, Map<String, ServiceStats>> pkgSvcMap = new HashMap<String, Map<String, ServiceStats>>();

	public Map<String, Map<String, ServiceStats>> getPkgSvcMap() {
		return pkgSvcMap;
	}

	public void setPkgSvcMap(Map<String, Map<String, ServiceStats>> pkgSvcMap) {
		this.pkgSvcMap = pkgSvcMap;
	}

	/**
	 * Accumulated figures for one service; totalExecTime and hits together yield the average
	 * emitted by getIData.
	 */
	public static class ServiceStats {
		private long count;
		private long lastRan;
		private int hits;
		private int totalExecTime;
		/**
		 * The extreme starting values mean any real time is smaller than the min and larger than
		 * the max; if the setters are never called, getIData emits these values unchanged.
		 */
		private int minResponseTime = Integer.MAX_VALUE;
		private int maxResponseTime = Integer.MIN_VALUE;
		private int successCount;
		private int failureCount;

		public long getCount() {
			return count;
		}

		public void setCount(long count) {
			this.count = count;
		}

		public long getLastRan() {
			return lastRan;
		}

		public void setLastRan(long lastRan) {
			this.lastRan = lastRan;
		}

		public int getHits() {
			return hits;
		}

		public void setHits(int hits) {
			this.hits = hits;
		}

		public int getTotalExecTime() {
			return totalExecTime;
		}

		public void setTotalExecTime(int totalExecTime) {
			this.totalExecTime = totalExecTime;
		}

		public int getMinResponseTime() {
			return minResponseTime;
		}

		public void setMinResponseTime(int minResponseTime) {
			this.minResponseTime = minResponseTime;
		}

		public int getMaxResponseTime() {
			return maxResponseTime;
		}

		public void setMaxResponseTime(int maxResponseTime) {
			this.maxResponseTime = maxResponseTime;
		}

		public int getSuccessCount() {
			return successCount;
		}

		public void setSuccessCount(int successCount) {
			this.successCount = successCount;
		}

		public int getFailureCount() {
			return failureCount;
		}

		public void setFailureCount(int failureCount) {
			this.failureCount = failureCount;
		}

	}

	@Override
	public void setIData(IData data) {

	}

	@Override
	public IData getIData() {

		IDataMap pkgIDataMap =  new IDataMap();

		for (Map.Entry<String, Map<String, ServiceStats>> pkgMap:getPkgSvcMap().entrySet() ) {
			String pkgName = pkgMap.getKey();
			// This lookup returns the same map as pkgMap.getValue(); every package must map to a
			// non-null inner map, or size() below throws NullPointerException.
			Map<String, ServiceStats> svcMap  = getPkgSvcMap().get(pkgName);
			// Sized to the inner map so the index fills every slot; a package with no services
			// yields an empty array.
			IData[] svcArray=new IData[svcMap.size()];
			int index=0;

			for(Map.Entry<String, ServiceStats> svcMapEntry:svcMap.entrySet()){
				String svcName = svcMapEntry.getKey();
				ServiceStats stats =svcMapEntry.getValue();

				IDataMap svcIDataMap =  new IDataMap();
				svcIDataMap.put("name", svcName);
				svcIDataMap.put("count",stats.getCount());
				svcIDataMap.put("lastRan",stats.getLastRan());
				svcIDataMap.put("minRespTime",stats.getMinResponseTime());
				// A service with zero hits is emitted with an average of 0.
				// Integer division truncates: 250 ms over 3 hits gives 83.
				svcIDataMap.put("avgRespTime",stats.getHits() == 0 ? 0 : stats.getTotalExecTime()/stats.getHits());
				svcIDataMap.put("maxRespTime",stats.getMaxResponseTime());
				svcIDataMap.put("successCount",stats.getSuccessCount());
				svcIDataMap.put("failureCount",stats.getFailureCount());

				svcArray[index]=svcIDataMap.getIData();
				index++;
			}
			// Each package becomes its own top-level key whose value is that package's service
			// array.
			pkgIDataMap.put(pkgName, svcArray);
		}
		return pkgIDataMap.getIData();
	}

}
