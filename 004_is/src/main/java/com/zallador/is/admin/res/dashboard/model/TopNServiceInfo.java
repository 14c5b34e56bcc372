/*
 * Turns five ranked lists of ServiceInfo records into an IData for the top-services views.
 * getIData builds an array of small maps for each list, each holding the service name and one
 * number under a list-specific key. The endpoint string then picks which arrays go out: timeseries
 * sends the success, failure and all-service arrays, and topServices sends the response-time and
 * execution-count arrays. TimeSeriesInfo uses the same endpoint value to choose the key it stores
 * this result under.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

public class TopNServiceInfo implements IDataCodable{
	private String endpoint;
	/**
	 * Lists start empty, so getIData yields a zero-length array, not null, for any list that was
	 * never set.
	 */
	private List<ServiceInfo> successSvcTopNInfoList = new ArrayList<ServiceInfo>();
	private List<ServiceInfo> failureSvcTopNInfoList = new ArrayList<ServiceInfo>();
	private List<ServiceInfo> allSvcTopNInfoList = new ArrayList<ServiceInfo>();
	private List<ServiceInfo> allSvcTopNInfoByExecTimeList = new ArrayList<ServiceInfo>();
	private List<ServiceInfo> allSvcTopNInfoByExecTotalList = new ArrayList<ServiceInfo>();
	
	public String getEndpoint() {
		return endpoint;
	}
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
	
	public List<ServiceInfo> getSuccessSvcTopNInfoList() {
		return successSvcTopNInfoList;
		
	}
	public void setSuccessSvcTopNInfoList(List<ServiceInfo> successSvcTopNInfoList) {
		this.successSvcTopNInfoList = successSvcTopNInfoList;
	}
	
	public List<ServiceInfo> getFailureSvcTopNInfoList() {
		return failureSvcTopNInfoList;
	}
	public void setFailureSvcTopNInfoList(List<ServiceInfo> failureSvcTopNInfoList) {
		this.failureSvcTopNInfoList = failureSvcTopNInfoList;
	}
	
	public List<ServiceInfo> getAllSvcTopNInfoList() {
		return allSvcTopNInfoList;
	}
	public void setAllSvcTopNInfoList(List<ServiceInfo> allSvcTopNInfoList) {
		this.allSvcTopNInfoList = allSvcTopNInfoList;
	}
	
	public List<ServiceInfo> getAllSvcTopNInfoByExecTimeList() {
		return allSvcTopNInfoByExecTimeList;
	}
	public void setAllSvcTopNInfoByExecTimeList(
			List<ServiceInfo> allSvcTopNInfoByExecTimeList) {
		this.allSvcTopNInfoByExecTimeList = allSvcTopNInfoByExecTimeList;
	}

	public List<ServiceInfo> getAllSvcTopNInfoByExecTotalList() {
		return allSvcTopNInfoByExecTotalList;
	}
	public void setAllSvcTopNInfoByExecTotalList(
			List<ServiceInfo> allSvcTopNInfoByExecTotalList) {
		this.allSvcTopNInfoByExecTotalList = allSvcTopNInfoByExecTotalList;
	}

	/**
	 * All five arrays are built on every call whatever the endpoint, and each keeps the order of
	 * its list.
	 */
	public IData getIData(){
		
		IData svcSuccessDataMap[] = new IData[getSuccessSvcTopNInfoList().size()];
		// Every entry's number comes from getTotalCount, whichever list it is in; only the key
		// name differs: successCount, failureCount, totalCount, execTime or execCount.
		String svcName = "svcName";
		
		for(int i=0;i< getSuccessSvcTopNInfoList().size();i++){
			ServiceInfo svcInfolocal = getSuccessSvcTopNInfoList().get(i);
			IDataMap dm = new IDataMap();
			dm.put(svcName,svcInfolocal.getServiceName());
			dm.put("successCount",svcInfolocal.getTotalCount());
			svcSuccessDataMap[i] = dm.getIData();
		}
		
		IData svcFailureDataMap[] = new IData[getFailureSvcTopNInfoList().size()];
		for(int i=0;i< getFailureSvcTopNInfoList().size();i++){
			ServiceInfo svcInfolocal = getFailureSvcTopNInfoList().get(i);
			IDataMap dm = new IDataMap();
			dm.put(svcName,svcInfolocal.getServiceName());
			dm.put("failureCount",svcInfolocal.getTotalCount());
			svcFailureDataMap[i] = dm.getIData();
		}
		
		IData allSvcDataMap[] = new IData[getAllSvcTopNInfoList().size()];
		for(int i=0;i< getAllSvcTopNInfoList().size();i++){
			ServiceInfo svcInfolocal = getAllSvcTopNInfoList().get(i);
			IDataMap dm = new IDataMap();
			dm.put(svcName,svcInfolocal.getServiceName());
			dm.put("totalCount",svcInfolocal.getTotalCount());
			allSvcDataMap[i] = dm.getIData();
		}
		
		IData execTimeDataMap[] = new IData[getAllSvcTopNInfoByExecTimeList().size()];
		for(int i=0;i< getAllSvcTopNInfoByExecTimeList().size();i++){
			ServiceInfo svcInfolocal = getAllSvcTopNInfoByExecTimeList().get(i);
			IDataMap dm = new IDataMap();
			dm.put(svcName,svcInfolocal.getServiceName());
			dm.put("execTime",svcInfolocal.getTotalCount());
			execTimeDataMap[i] = dm.getIData();
		}
		
		IData execCountDataMap[] = new IData[getAllSvcTopNInfoByExecTotalList().size()];
		for(int i=0;i< getAllSvcTopNInfoByExecTotalList().size();i++){
			ServiceInfo svcInfolocal = getAllSvcTopNInfoByExecTotalList().get(i);
			IDataMap dm = new IDataMap();
			dm.put(svcName,svcInfolocal.getServiceName());
			dm.put("execCount",svcInfolocal.getTotalCount());
			execCountDataMap[i] = dm.getIData();
		}
		
		// A null endpoint or any value other than the two names gives an empty map. equals is
		// called on the literal, so a null endpoint does not throw.
		IDataMap svcDataMap = new IDataMap();
		if("timeseries".equals(getEndpoint())){
			svcDataMap.put("successService",svcSuccessDataMap);
			svcDataMap.put("failureService",svcFailureDataMap);
			svcDataMap.put("allService",allSvcDataMap);
		}else if("topServices".equals(getEndpoint())) {
			// Only these two arrays reach the output for topServices; the three arrays built for
			// timeseries are dropped here, and for timeseries these two are dropped instead.
			svcDataMap.put("byResponseTime",execTimeDataMap);
			svcDataMap.put("byExecutionCount",execCountDataMap);
		}
		return svcDataMap.getIData();
	}

	public void setIData(IData data) {
	}

}
