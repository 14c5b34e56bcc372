/*
 * Shared constants for the admin dashboard: small numbers, default thresholds, HTTP status codes,
 * fixed lists of allowed names, request parameter names and a base URL for time series requests.
 */
package com.zallador.is.admin.res.dashboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dashboard constants class
 *
 */
public final class DashboardConstants {

    /**
     * Int constants like this one name a plain number so that arithmetic elsewhere reads by name
     * instead of by literal.
     */
    public static final int TEN = 10;

    /**
     * Int default threshold, kept beside THRESHOLD_API_SVC_DEFAULT below, which has its own
     * default.
     */
    public static final int THRESHOLD_DISK_MEM_DEFAULT = 20;

    /**
     * Threshold API response default
     */
    public static final int THRESHOLD_API_SVC_DEFAULT = 50;

    /** Double value of 100 */
    public static final double HUNDRED = 100.0;

    /**
     * One
     */
    public static final int ONE = 1;

    /**
     * Another named plain number, in the same style as TEN and ONE.
     */
    public static final int FIVE = 5;

    /**
     * The number of units in the next larger binary unit, for stepping between binary sizes.
     */
    public static final int THOUSAND_TWENTY_FOUR = 1024;

    /** Client Error Numeric Code */
    public static final int CLIENT_CODE = 400;

    /**
     * Server Error Numeric Code
     */
    public static final int SERVER_CODE = 500;

    /**
     * HTTP status code for a resource that was not found, beside the 400 and 500 codes above it.
     */
    public static final int NOT_FOUND_CODE = 404;

    /** List values */
    public static final List<String> CLUSTER_STATE_LIST = new ArrayList<String>(
        Arrays.asList("error", "enabled", "pendingRestart"));

    /**
     * Six fixed resource names, given in the same list style as CLUSTER_STATE_LIST.
     */
    public static final List<String> INDIVIDUAL_RESOURCE_LIST = new ArrayList<String>(
        Arrays.asList("memory", "cpu", "diskspace", "jvm", "session", "request"));

    /** parameters */
    public static final String TICKS_PARAM = "ticks";

    /**
     * Request parameter names follow from here; each value is the exact key text used to read a
     * request parameter.
     */
    public static final String TICK_INTERVAL_PARAM = "tickInterval";

    public static final String LAST_INDEX_TS_PARAM = "lastIndexedTS";

    public static final String OLDEST_DOC_TS_PARAM = "oldestDocTS";

    public static final String TOP_PARAM = "top";

    public static final String EXCLUDE_SYSTEM_SERVICES = "excludeSystemServices";

    public static final String SUPPRESS_EMPTY_TICKS_PARAM = "suppressEmptyTicks";

    public static final String GROUP_NAME = "GroupName";

    public static final String STARTTIMESTAMP = "startTimeStamp";

    public static final String ENDTIMESTAMP = "endTimeStamp";

    /**
     * Key text for a range parameter, given next to the start and end time stamp keys.
     */
    public static final String RANGE_PARAM = "range";

    /** Time Series base URL */
    public static final String BASE_TIMESERIES_URL = "/admin/dashboard/timeseries/";

    /** Sort column */
    public static final String SORT_COLUMN = "sortColumn";

    /** Sort ascending */
    public static final String SORT_ASCENDING = "sortAscending";

    /**
     * Paging parameter names, beside the sort column and sort direction keys.
     */
    public static final String PAGE_NUMBER = "pageNumber";

    public static final String PAGE_SIZE = "pageSize";

    /**
     * The class is final and this constructor is private, so it can't be created or subclassed and
     * is used only through its static members.
     */
    private DashboardConstants() {
        //private constructor
    }

}
