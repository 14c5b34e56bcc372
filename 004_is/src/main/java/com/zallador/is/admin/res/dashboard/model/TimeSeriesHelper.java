/*
 * Holds the samples of one time bucket: its start and end timestamps plus nine lists of metric
 * records, each of which starts empty. TimeSeriesInfo reads these lists to build one output entry
 * per bucket. It calls isEmptyInterval to decide whether the bucket may be dropped when empty
 * buckets are suppressed.
 */
package com.zallador.is.admin.res.dashboard.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeriesHelper {
	
	/**
	 * Bucket bounds as plain long values; TimeSeriesInfo writes them both raw and through
	 * DashboardHelper.formatTimestamp.
	 */
	private long startTimeStamp;
	private long endTimeStamp;
	/**
	 * Each list is created empty, so its getter returns a non-null list until a setter replaces
	 * it. Setters store the caller's list itself, so later changes the caller makes to that list
	 * show here.
	 */
	private List<TopNServiceInfo> topNSvcList= new ArrayList<TopNServiceInfo>();
	private List<SessionInfo> sessionInfoList = new ArrayList<SessionInfo>();
	private List<DiskspaceInfo> diskInfoList = new ArrayList<DiskspaceInfo>();
	private List<MemoryInfo> memInfoList = new ArrayList<MemoryInfo>();
	private List<RequestInfo> requestInfoList = new ArrayList<RequestInfo>();
	private List<CpuInfo> cpuInfoList = new ArrayList<CpuInfo>();
	private List<JvmInfo> jvmInfoList = new ArrayList<JvmInfo>();
	private List<ServiceTableInfo> serviceTableList = new ArrayList<ServiceTableInfo>();
	private List<APIinfo> apiInfoList = new ArrayList<APIinfo>();
	
	public long getStartTimeStamp() {
		return startTimeStamp;
	}
	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}
	
	public long getEndTimeStamp() {
		return endTimeStamp;
	}
	public void setEndTimeStamp(long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}
	
	public List<TopNServiceInfo> getTopNSvcList() {
		return topNSvcList;
	}
	public void setTopNSvcList(List<TopNServiceInfo> topNSvcList) {
		this.topNSvcList = topNSvcList;
	}
	
	public List<SessionInfo> getSessionInfoList() {
		return sessionInfoList;
	}
	public void setSessionInfoList(List<SessionInfo> sessionInfoList) {
		this.sessionInfoList = sessionInfoList;
	}
	
	public List<DiskspaceInfo> getDiskInfoList() {
		return diskInfoList;
	}
	public void setDiskInfoList(List<DiskspaceInfo> diskInfoList) {
		this.diskInfoList = diskInfoList;
	}
	
	public List<MemoryInfo> getMemInfoList() {
		return memInfoList;
	}
	public void setMemInfoList(List<MemoryInfo> memInfoList) {
		this.memInfoList = memInfoList;
	}
	
	public List<RequestInfo> getRequestInfoList() {
		return requestInfoList;
	}
	public void setRequestInfoList(List<RequestInfo> requestInfoList) {
		this.requestInfoList = requestInfoList;
	}
	
	public List<CpuInfo> getCpuInfoList() {
		return cpuInfoList;
	}
	public void setCpuInfoList(List<CpuInfo> cpuInfoList) {
		this.cpuInfoList = cpuInfoList;
	}
	
	public List<JvmInfo> getJvmInfoList() {
		return jvmInfoList;
	}
	public void setJvmInfoList(List<JvmInfo> jvmInfoList) {
		this.jvmInfoList = jvmInfoList;
	}
	
	public List<ServiceTableInfo> getServiceTableList() {
		return serviceTableList;
	}
	public void setServiceTableList(List<ServiceTableInfo> serviceTableList) {
		this.serviceTableList = serviceTableList;
	}
	
	public List<APIinfo> getApiInfoList() {
		return apiInfoList;
	}
	public void setApiInfoList(List<APIinfo> apiInfoList) {
		this.apiInfoList = apiInfoList;
	}
	
	/**
	 * Adds the sizes of all nine lists and reports true only when the total is zero. For example,
	 * a bucket holding two cpu records and nothing else gives a tally of 2 and is not empty.
	 */
	public boolean isEmptyInterval() {
		int tally = 0;
		tally += topNSvcList.size();
		tally += sessionInfoList.size();
		tally += diskInfoList.size();
		tally += memInfoList.size();
		tally += requestInfoList.size();
		tally += cpuInfoList.size();
		tally += jvmInfoList.size();
		tally += serviceTableList.size();
		tally += apiInfoList.size();
		return (tally <= 0); 
	}
}
