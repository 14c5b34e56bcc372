/*
 * Holds request counts and average response times for all, successful and failed requests.
 * getIData copies the six values into one flat IData without computing anything, so the averages
 * must already be computed by whoever calls the setters.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

public class RequestInfo implements IDataCodable {

	private int totalRequests;
	private int avgResponseTime;
	private int successRequests;
	private int avgSuccessResponseTime;
	private int errorRequests;
	private int avgErrorResponseTime;

	public int getTotalRequests() {
		return totalRequests;
	}
	public void setTotalRequests(int totalRequests) {
		this.totalRequests = totalRequests;
	}
	public int getAvgResponseTime() {
		return avgResponseTime;
	}
	public void setAvgResponseTime(int avgResponseTime) {
		this.avgResponseTime = avgResponseTime;
	}
	public int getSuccessRequests() {
		return successRequests;
	}
	public void setSuccessRequests(int successRequests) {
		this.successRequests = successRequests;
	}
	public int getAvgSuccessResponseTime() {
		return avgSuccessResponseTime;
	}
	public void setAvgSuccessResponseTime(int avgSuccessResponseTime) {
		this.avgSuccessResponseTime = avgSuccessResponseTime;
	}
	public int getErrorRequests() {
		return errorRequests;
	}
	public void setErrorRequests(int errorRequests) {
		this.errorRequests = errorRequests;
	}
	public int getAvgErrorResponseTime() {
		return avgErrorResponseTime;
	}
	public void setAvgErrorResponseTime(int avgErrorResponseTime) {
		this.avgErrorResponseTime = avgErrorResponseTime;
	}
	@Override
	public void setIData(IData data) {

	}
	@Override
	public IData getIData() {
		IDataMap requestMap = new IDataMap();

		// Three output keys are singular ("totalRequest", "successRequest", "errorRequest") while
		// the getters are plural; consumers read these exact names, so renaming them changes the
		// output.
		requestMap.put("totalRequest", getTotalRequests());
		requestMap.put("avgResponseTime", getAvgResponseTime());
		requestMap.put("successRequest", getSuccessRequests());
		requestMap.put("avgSuccessResponseTime", getAvgSuccessResponseTime());
		requestMap.put("errorRequest", getErrorRequests());
		requestMap.put("avgErrorResponseTime", getAvgErrorResponseTime());

		return requestMap.getIData();
	}

}
