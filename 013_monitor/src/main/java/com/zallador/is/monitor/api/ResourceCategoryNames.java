/*
 * Short fixed strings that name the categories of monitored data. MonitorAPI passes the server
 * statistics and server details names as event categories.
 */
package com.zallador.is.monitor.api;

/**
 * Names of the categories of resources that can be monitored.
 */
public interface ResourceCategoryNames {
	
	public static final String MONITOR_CATEGORY_NAME = "mon";

	public static final String METADATA_CATEGORY_NAME = "meta";
	
	public static final String DIRECTORY_CATEGORY_NAME = "dir";

	public static final String SERVER_LOG_CATEGORY_NAME = "serverlog";
	
	/**
	 * Server details and statistics events are created with these category names in MonitorAPI.
	 */
	public static final String SERVER_DETAILS_CATEGORY_NAME = "serverdetails";

	public static final String SERVER_STATISTICS_CATEGORY_NAME = "serverstats";
	
	public static final String SERVICE_STATISTICS_CATEGORY_NAME = "servicestats";

	public static final String PROMETHEUS_CATEGORY_NAME = "prom";
	
	public static final String JVM_STATISTICS_CATEGORY_NAME = "jvmstats";
	
	public static final String QUAKES_CATEGORY_NAME = "quakes";
}
