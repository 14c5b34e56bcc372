package com.zallador.is.admin.res.dashboard.model;

/**
 * A service in a dashboard ranking: how many statistics records it had (hits) and the sum, or the
 * average, of the ranked figure over them (totalCount).
 */
public class ServiceInfo {

	private String serviceName;
	private long hits;
	private long totalCount;

	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public long getHits() {
		return hits;
	}
	public void setHits(long hits) {
		this.hits = hits;
	}
	public long getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
