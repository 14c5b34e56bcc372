/*
 * Collects a series of time buckets and their shared settings, and encodes them into one IData for
 * the dashboard. Callers fill the list of TimeSeriesHelper buckets, the endpoint, the server ids
 * and the flags. The two timestamp setters only ever move their value later or earlier. getIData
 * writes the header fields, then walks the buckets in list order, skips empty ones when
 * suppression is on, and turns each remaining bucket's records into a map under fixed keys.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.is.admin.res.dashboard.DashboardHelper;
import com.zallador.is.monitor.api.API;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeSeriesInfo implements IDataCodable {
	
	private List<TimeSeriesHelper> timeSeriesHelperList;
	private String endPoint;
	private Set<String> serverIdSet;
	private boolean rangeIncluded = false;
	/**
	 * When non-null, getIData emits the header fields and formats every bucket date with the ISO
	 * flag set.
	 */
	private String tickInterval;
	private Date lastIndexTS = null;
	private Date oldestRecordTS = null;
	/**
	 * The default false keeps every bucket; when true, buckets whose isEmptyInterval is true are
	 * left out of values.
	 */
	private boolean suppressEmptyIntervals = false;
	private boolean excludeSystemServices = true;
	
	public TimeSeriesInfo() {
		timeSeriesHelperList = new ArrayList<TimeSeriesHelper>();
		serverIdSet = new HashSet<String>();
	}
	
	public List<TimeSeriesHelper> getTimeSeriesHelperList() {
		return timeSeriesHelperList;
	}
	public void setTimeSeriesHelperList(List<TimeSeriesHelper> timeSeriesHelperList) {
		this.timeSeriesHelperList = timeSeriesHelperList;
	}
	
	public String getEndPoint() {
		return endPoint;
	}
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
	
	/**
	 * Recreates an empty set if a setter stored null, so getIData can always iterate it.
	 */
	public Set<String> getServerIdSet() {
		if (serverIdSet == null) {
			serverIdSet = new HashSet<String>();
		}
		return serverIdSet;
	}
	public void setServerIdSet(Set<String> serverIdSet) {
		this.serverIdSet = serverIdSet;
	}
	
	public String getTickInterval() {
		return tickInterval;
	}
	public void setTickInterval(String tickInterval) {
		this.tickInterval = tickInterval;
	}

	public Date getLastIndexTS() {
		return lastIndexTS;
	}

	// keeps only the latest timestamp seen
	public void setLastIndexTS(Date lastIndexTS) {
		// A null current value counts as 0, so the first non-null date after the epoch is taken.
		// For example, with 1000 held, 500 is ignored and 2000 replaces it; a null argument never
		// changes anything.
		long ts = (this.lastIndexTS == null) ? 0 : this.lastIndexTS.getTime();
		if (lastIndexTS != null && lastIndexTS.getTime() > ts) 
			this.lastIndexTS = lastIndexTS;
	}
	
	public boolean isSuppressEmptyIntervals() {
		return suppressEmptyIntervals;
	}

	public void setSuppressEmptyIntervals(boolean suppressEmptyIntervals) {
		this.suppressEmptyIntervals = suppressEmptyIntervals;
	}
	
	public boolean isRangeIncluded() {
		return rangeIncluded;
	}

	public void setRangeIncluded(boolean rangeIncluded) {
		this.rangeIncluded = rangeIncluded;
	}
	
	public boolean isExcludeSystemServices() {
		return excludeSystemServices;
	}

	public void setExcludeSystemServices(boolean suppressEmptyIntervals) {
		this.excludeSystemServices = suppressEmptyIntervals;
	}
	
	public Date getOldestRecordTS() {
		return oldestRecordTS;
	}

	// keeps only the oldest timestamp seen
	public void setOldestRecordTS(Date oldestRecordTS) {
		// Long.MAX_VALUE as the starting point means any first non-null date is taken. After that
		// only a strictly earlier date replaces it, so an equal timestamp keeps the object already
		// held.
		long ts = (this.oldestRecordTS == null) ? Long.MAX_VALUE : this.oldestRecordTS.getTime();
		if (oldestRecordTS != null && oldestRecordTS.getTime() < ts) 
			this.oldestRecordTS = oldestRecordTS;
	}
	
	public IData getIData(){
		// ISO formatting depends only on a tick interval being set, and it applies to the header
		// dates and to every bucket's startDate and endDate.
		boolean useISODates = (this.tickInterval != null);
		IDataMap dataMap =  new IDataMap();
		// Sized to every bucket. Kept buckets are written in order from the start, and "values" is
		// cut to their count, so a suppressed bucket leaves no entry.
		IData timeSeriesDataMap[] = new IData[getTimeSeriesHelperList().size()];
		int count = 0;
		
		// For the jvm endpoint, serverId is one string taken from the set's iterator, which needs
		// at least one id; with several ids, HashSet gives no defined order. Every other endpoint
		// sends the whole set as an Object array.
		if("jvm".equals(getEndPoint())){
			dataMap.put("serverId",getServerIdSet().iterator().next());
		}else{
			dataMap.put("serverId",getServerIdSet().toArray());
		}
		boolean isAllApis = "allApis".equals(getEndPoint());
		
		if (this.tickInterval != null) {
			dataMap.put("tickInterval", this.tickInterval);
			if (this.lastIndexTS != null) {				
				dataMap.put("lastIndexedTS", DashboardHelper.formatTimestamp(lastIndexTS.getTime(), true)); 
			}
			// oldestDocTS comes from the stats collector MBean, not from the oldestRecordTS held
			// here.
			Date dt = API.get().getStatsDataCollectorMBean().getOldestDocTS();
			if (dt != null) {
				dataMap.put("oldestDocTS", DashboardHelper.formatTimestamp(dt.getTime(), true)); 
			}
			dataMap.put("suppressEmptyTicks", isSuppressEmptyIntervals());
			dataMap.put("excludeSystemServices", isExcludeSystemServices());
		}
		
		for (int i = 0; i < getTimeSeriesHelperList().size(); i++) {
			TimeSeriesHelper tsHelper = getTimeSeriesHelperList().get(i);
			// A bucket is written when suppression is off or when it has at least one record. For
			// example, with five buckets, suppression on and two of them empty, count ends at 3.
			if (!isSuppressEmptyIntervals() || !tsHelper.isEmptyInterval()) { 
				IDataMap dm = new IDataMap(); 
				dm.put("startTimeStamp",tsHelper.getStartTimeStamp());
				dm.put("endTimeStamp",tsHelper.getEndTimeStamp());
				dm.put("startDate",DashboardHelper.formatTimestamp(tsHelper.getStartTimeStamp(),useISODates));
				dm.put("endDate",DashboardHelper.formatTimestamp(tsHelper.getEndTimeStamp(),useISODates));
				
				// Routes by each record's own endpoint: timeseries records go under
				// topServicesExecutionCountInfo, topServices records go under topServicesInfo, and
				// any other record is not written.
				for (int j = 0; j < tsHelper.getTopNSvcList().size(); j++) {
					TopNServiceInfo topNInfo = tsHelper.getTopNSvcList().get(j);
					if("timeseries".equals(topNInfo.getEndpoint())) {
						dm.put("topServicesExecutionCountInfo",topNInfo.getIData());
					}else if("topServices".equals(topNInfo.getEndpoint())) {
						dm.put("topServicesInfo",topNInfo.getIData());
					}
					
				}
				
				// Each record in the list is put under the same key, sessionInfo; the request,
				// cpu, jvm and service lists below follow the same pattern with their own keys.
				for (int j = 0; j < tsHelper.getSessionInfoList().size(); j++) {
					SessionInfo sessionInfo = tsHelper.getSessionInfoList().get(j);
					dm.put("sessionInfo",sessionInfo.getIData());
				}
				
				// Disk and memory records are copied field by field into new maps here, instead of
				// through a getIData of their own.
				for (int j = 0; j < tsHelper.getDiskInfoList().size(); j++) {
					DiskspaceInfo diskInfo = tsHelper.getDiskInfoList().get(j);
					IDataMap diskDataMap = new IDataMap();
					diskDataMap.put("freeDiskSpace",diskInfo.getFreeDiskSpace());
					diskDataMap.put("inUseDiskSpace",diskInfo.getInUseDiskSpace());
					diskDataMap.put("totalDiskSpace",diskInfo.getTotalDiskSpace());
					dm.put("diskSpaceInfo",diskDataMap.getIData());
				}
				
				for (int j=0; j< tsHelper.getMemInfoList().size(); j++) {
					MemoryInfo memInfo = tsHelper.getMemInfoList().get(j);
					IDataMap memDataMap = new IDataMap();
					memDataMap.put("freeMemory",memInfo.getFreeJvmMemory());
					memDataMap.put("inUseMemory",memInfo.getInUseJvmMemory());
					memDataMap.put("totalMemory",memInfo.getTotalJvmMemory());
					memDataMap.put("totalHdwMemory",memInfo.getTotalHdwMemory());
					memDataMap.put("usedHdwMemory",memInfo.getUsedHdwMemory());
					dm.put("memoryInfo",memDataMap.getIData());
				}
				
				for (int j = 0; j< tsHelper.getRequestInfoList().size();j++) {
					RequestInfo requestInfo = tsHelper.getRequestInfoList().get(j);
					dm.put("requestInfo",requestInfo.getIData());
				}
				
				for (int j = 0; j< tsHelper.getCpuInfoList().size();j++) {
					CpuInfo cpuInfo = tsHelper.getCpuInfoList().get(j);
					dm.put("cpuInfo",cpuInfo.getIData());
				}
				
				for (int j = 0; j< tsHelper.getJvmInfoList().size();j++) {
					JvmInfo jvmInfo = tsHelper.getJvmInfoList().get(j);
					dm.put("jvmInfo",jvmInfo.getIData());
				}
				
				for (int j = 0; j< tsHelper.getServiceTableList().size();j++) {
					ServiceTableInfo svcInfo = tsHelper.getServiceTableList().get(j);
					dm.put("serviceInfo",svcInfo.getIData());
				}
				for (int j = 0; j< tsHelper.getApiInfoList().size();j++) {
					APIinfo api = tsHelper.getApiInfoList().get(j);
					if (isAllApis) {
						dm.put("pageInfo", api.getPageData());
					}
					dm.put("apiInfo", api.getIData());
				}
				
				// apiInfo is always present, as an empty IData when the bucket has no API records;
				// pageInfo gets the same default, but only for the allApis endpoint.
				if (dm.get("apiInfo") == null) {
					dm.put("apiInfo", (new IDataMap()).getIData());
				}
				
				if (isAllApis) {
					if (dm.get("pageInfo") == null) {
						dm.put("pageInfo", (new IDataMap()).getIData());
					}
				}

				timeSeriesDataMap[count++] = dm.getIData();
			}
		}
		
		dataMap.put("values",Arrays.copyOf(timeSeriesDataMap, count));
		return dataMap.getIData();
	}

	public void setIData(IData data) {
	}

}
