/*
 * Mutable holder of a dashboard request's query, with a getter and setter per field and no checks.
 * All fields are wrapper types, so each starts null on a new instance, and a reader can tell an
 * unset value from zero or false. The class fills in no defaults and does not check that the start
 * time comes before the end.
 */
package com.zallador.is.admin.res.dashboard.model;

/**
 * The query of a dashboard request: its time range (epoch milliseconds), number of ticks and of
 * top entries, server, whether system services are left out, and paging and sorting of tables.
 */
public class InputVO {

	/**
	 * Start of the time range in epoch milliseconds; the setter stores it as given, null included.
	 */
	private Long startTimeStamp;
	private Long endTimeStamp;
	private Integer ticks;
	private Integer top;
	private String serverId;
	private Boolean excludeSystemServices;
	/**
	 * Paging of tables; nothing here checks that pageNumber or pageSize is positive.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * Column name to sort tables by, kept as given; a null sortAscending leaves the direction
	 * unset.
	 */
	private String sortColumn;
	private Boolean sortAscending;

	public Long getStartTimeStamp() {
		return startTimeStamp;
	}
	public void setStartTimeStamp(Long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}
	public Long getEndTimeStamp() {
		return endTimeStamp;
	}
	public void setEndTimeStamp(Long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}
	public Integer getTicks() {
		return ticks;
	}
	public void setTicks(Integer ticks) {
		this.ticks = ticks;
	}
	public Integer getTop() {
		return top;
	}
	public void setTop(Integer top) {
		this.top = top;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public Boolean getExcludeSystemServices() {
		return excludeSystemServices;
	}
	public void setExcludeSystemServices(Boolean excludeSystemServices) {
		this.excludeSystemServices = excludeSystemServices;
	}
	public Integer getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public String getSortColumn() {
		return sortColumn;
	}
	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}
	public Boolean getSortAscending() {
		return sortAscending;
	}
	public void setSortAscending(Boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
}
