/*
 * Shared key names and package identifiers used by the monitor resources for the enablement check,
 * paging, expansion and links.
 */
package com.zallador.is.admin.res.internal.monitor;

public class ResourceConstants {
	public static final String WM_MONITOR = "WmMonitor";
	public static final String MONITOR = "Monitor";
	public static final String PAGE_NUMBER = "pageNumber";
	public static final String PAGE_SIZE = "pageSize";
	public static final String PAGE_COUNT = "totalCounts";
	public static final String EXPAND = "expand";
	public static final String LINK = "LINK";

}
