/*
 * Serves the admin dashboard's REST resources by querying the monitor search API for stored
 * serverstats, servicestats and jvmstats records and folding them into model objects returned as
 * IDataMap. Each time-series endpoint validates its input through DashboardHelper, splits the
 * requested span into search ranges, and for every range calls private calculate methods that each
 * run their own search, then sum, average or rank the matching records. A TimeSeriesHelper per
 * range collects those results and joins the TimeSeriesInfo unless it is empty and empty intervals
 * are suppressed. The current-metrics endpoint instead reads live server details, statistics and
 * cluster state. Search failures surface as AdminAPIException with status 500.
 */
package com.zallador.is.admin.res.dashboard;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.dashboard.model.APIinfo;
import com.zallador.is.admin.res.dashboard.model.CpuInfo;
import com.zallador.is.admin.res.dashboard.model.CurrentInfo;
import com.zallador.is.admin.res.dashboard.model.DiskspaceInfo;
import com.zallador.is.admin.res.dashboard.model.InputVO;
import com.zallador.is.admin.res.dashboard.model.JvmInfo;
import com.zallador.is.admin.res.dashboard.model.MemoryInfo;
import com.zallador.is.admin.res.dashboard.model.RequestInfo;
import com.zallador.is.admin.res.dashboard.model.ServiceInfo;
import com.zallador.is.admin.res.dashboard.model.ServiceTableInfo;
import com.zallador.is.admin.res.dashboard.model.SessionInfo;
import com.zallador.is.admin.res.dashboard.model.TimeSeriesHelper;
import com.zallador.is.admin.res.dashboard.model.TimeSeriesInfo;
import com.zallador.is.admin.res.dashboard.model.TopNServiceInfo;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.health.SagHealthIndicator;
import com.zallador.is.health.SagHealthIndicatorException;
import com.zallador.is.health.SagHealthIndicatorManager;
import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.IMonitorAPI;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchRequest;
import com.zallador.is.monitor.api.ISearchRequestBuilder;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Build;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cache.config.CacheManagerConfig;
import com.wm.app.b2b.server.cluster.ClusterManager;
import com.wm.app.b2b.server.stats.Statistics;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered as an internal admin resource; each public method tagged with ResourceOperation is
 * bound to the GET URL in its annotation and receives request parameters in an IDataMap. Every
 * endpoint except serverId first checks that the monitor API is enabled and, if not, returns only
 * a localized message under MESSAGE_KEY instead of metrics.
 */
@Resource(name = "Dashboard Controller",
internal = true)
public class DashboardController {

    /**
     * Per-instance message bundle; only its "45.157" entry is read here, as the text returned when
     * the monitor is disabled.
     */
    ResourceBundle bundle =
            BundleUtil.getBundle("com.zallador.is.monitor.resources.LuceneMonitorMsgBundle");
    /**
     * Key of the single entry in the reply each endpoint returns when the monitor API reports
     * itself disabled.
     */
    private static final String MESSAGE_KEY = "message";
    /**
     * Message code shared by every JournalLogger call in this class, derived once at class load by
     * DashboardHelper.getJustTheMsgCode.
     */
    private static final int DASHBOARD_DEBUG_MSG_CODE =
            DashboardHelper.getJustTheMsgCode("30.858");

    /**
     * Builds a snapshot of the local server: version and build from Build, hardware and uptime
     * from the monitor's current server details, CPU, disk and cluster figures from its current
     * server stats, and heap figures from Statistics. Unlike the time-series endpoints it runs no
     * search and reads nothing from the input map.
     */
    @ResourceOperation(description = "Collection of current metrics",
            method = "GET",
            url = "/admin/dashboard/current")
    public IDataMap retrieveCurrentMetrics(final IDataMap in) throws AdminAPIException {
        // Logged on entry, before the enabled check, so disabled-monitor calls are journaled too.
        JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE,
                30, 6,
                "GET /admin/dashboard/current -> ");
        // Statistics.debug is a static field, so the value read from the watt property on each
        // call holds process-wide until the next call sets it again.
        Statistics.debug =
                Config.getBooleanProperty(false,
                        "watt.server.statistics.debug");
        if (!isLuceneMonitorEnabled()) {
            return new IDataMap(MESSAGE_KEY, BundleUtil.getString(bundle, "45.157"));
        }
        // Fields of CurrentInfo whose source below is null keep whatever defaults the model gives
        // them.
        CurrentInfo currentInfo = new CurrentInfo();
        String serverId = null;
        try {
            serverId = API.get().getServerId();

            // Only the local server id goes into the server id set; this endpoint never reports
            // other servers.
            currentInfo.getServerIdSet().add(serverId);

            final IMonitorEvent serverDetails = API.get().getCurrentServerDetails();
            // When the monitor has no details event, version, build, uptime, core count and
            // hardware fields are all skipped.
            if (serverDetails != null) {
                currentInfo.setVersion(Build.getVersion());
                int buildNo = 0;
                // A build string that is not a plain integer, or a null one, leaves the build
                // number at 0 rather than failing the request.
                try {
                    buildNo = Integer.parseInt(Build.getBuild());
                } catch (Exception e) {
                }
                currentInfo.setBuildNumber(buildNo);
                // getLongValue and getIntValue fall back to 0 when the key is absent or
                // unreadable, so a partial details event still yields a result.
                currentInfo.setUpTime(getLongValue(serverDetails,
                        "uptime",
                        0L));
                currentInfo.setNumOfCores(getIntValue(serverDetails,
                        "coreCount",
                        0));
                // Total hardware memory set here is overwritten further down from server stats
                // whenever those stats exist, so the stats value wins.
                currentInfo.setTotalHardwareMemory(getIntValue(serverDetails,
                        "hdwTotMem",
                        0));
                currentInfo.setHardwareArch(serverDetails.getStringValue("hdwArch"));
                currentInfo.setHardwareCpuType(serverDetails.getStringValue("hdwCpuType"));
            }

            // The threshold properties give the percentage of capacity to keep free; a value above
            // 100 falls back to the default 20.
            int memoryThresholdWattProperty =
                    Config.getPositiveIntProperty(20,
                            "watt.server.dashboard.memory.threshold");
            if (memoryThresholdWattProperty > 100) {
                memoryThresholdWattProperty = 20; // Default to 20
            }
            int diskSpaceThresholdWattProperty =
                    Config.getPositiveIntProperty(20,
                            "watt.server.dashboard.diskspace.threshold");
            if (diskSpaceThresholdWattProperty > 100) {
                diskSpaceThresholdWattProperty = 20; // Default to 20
            }
            // Turns the free-percentage into the fraction of capacity where the threshold line
            // sits. With the default 20: (100 − 20) / 100 = 0.8; with 35 it is 0.65. Casting to
            // double before dividing keeps the fraction from truncating to 0.
            double memoryThreshold = (double) (100 - memoryThresholdWattProperty) / 100;
            double diskspaceThreshold = (double) (100 - diskSpaceThresholdWattProperty) / 100;
            // With a microservices license, a non-empty threshold property on the Memory or
            // Diskspace health indicator replaces the watt-derived fraction, e.g. "15" gives 0.85.
            // A non-numeric value makes Long.parseLong throw, which the generic catch reports as a
            // 500.
            if (Server.isMicroservicesLicensed()) {
                String threshold = getHealthIndicatorThreshold("Memory");
                if (StringUtils.isNotEmpty(threshold)) {
                    memoryThreshold = (double) (100 - Long.parseLong(threshold)) / 100;
                }
                threshold = getHealthIndicatorThreshold("Diskspace");
                if (StringUtils.isNotEmpty(threshold)) {
                    diskspaceThreshold = (double) (100 - Long.parseLong(threshold)) / 100;
                }
            }

            // Live CPU, disk, cluster and hardware-memory values come only from this stats event;
            // if it is null those fields keep their defaults.
            IMonitorEvent serverStats = API.get().getCurrentServerStats();
            if (serverStats != null) {

                currentInfo.setSystemCpuLoad(serverStats.getIntValue("sysCpu"));
                currentInfo.setProcessCpuLoad(serverStats.getIntValue("procCpu"));
                String clusterStatus = serverStats.getStringValue("clusterState");
                // Any status other than "up", matched without case, including a missing one, is
                // reported as "off".
                currentInfo.setClusterStatus(("up".equalsIgnoreCase(clusterStatus)) ? "on" : "off");
                // The state from getClusterState is reported as is unless it appears in
                // DashboardConstants.CLUSTER_STATE_LIST, in which case it is collapsed to "down".
                String clusterState = getClusterState();
                if (DashboardConstants.CLUSTER_STATE_LIST.contains(clusterState)) {
                    clusterState = "down";
                }
                currentInfo.setClusterState(clusterState);
                currentInfo.setTotalDiskSpace(serverStats.getLongValue("totDisk"));
                currentInfo.setInUseDiskSpace(serverStats.getLongValue("usedDisk"));
                // Free space is derived rather than read, so it always equals total minus used;
                // the threshold is total times the disk fraction, e.g. 500,000 total at 0.8 gives
                // 400,000.
                final long freeDiskSpace = currentInfo.getTotalDiskSpace() - currentInfo.getInUseDiskSpace();
                currentInfo.setFreeDiskSpace(freeDiskSpace);
                currentInfo.setThresholdDiskSpace(currentInfo.getTotalDiskSpace() * diskspaceThreshold);
                currentInfo.setTotalHardwareMemory(getIntValue(serverStats,
                        "hdwTotMem",
                        0));
                currentInfo.setUsedHardwareMemory(getIntValue(serverStats,
                        "hdwUsedMem",
                        0));

            }

            // Statistics figures are divided by 1024 with integer division. In-use memory is
            // computed as committed minus free; the threshold line is max memory times the memory
            // fraction, e.g. 1,000,000 at 0.8 gives 800,000.
            currentInfo.setMaxMemory(Statistics.getMaxMem() / 1024L);
            currentInfo.setCommittedMemory(Statistics.getTotalMem() / 1024L);
            currentInfo.setFreeMemory(Statistics.getFreeMem() / 1024L);
            currentInfo.setInUseMemory(currentInfo.getCommittedMemory() - currentInfo.getFreeMemory());
            currentInfo.setThresholdMemory(currentInfo.getMaxMemory() * memoryThreshold);

        } catch (SagHealthIndicatorException e) {
            // Health-indicator lookup errors keep their own message; this catch has to precede the
            // Exception catch, which Java requires for a subtype.
            Server.logError(e);
            throw new AdminAPIException(e.getMessage(),
                    500);
        } catch (final Exception e) {
            // Any other failure, including a NumberFormatException from a bad threshold, is logged
            // and rethrown as message 30.385 carrying the original message.
            Server.logError(e);
            throw new AdminAPIException("30.385",
                    new Object[]{e.getMessage()},
                    500);
        }
        // The reply is pretty-printed into the journal only when logging is enabled for these
        // arguments, so the formatting cost is skipped otherwise.
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/current " + IDataUtil.prettyString(currentInfo.getIData()));
        }
        return new IDataMap(currentInfo.getIData());

    }

    /**
     * Returns, for each sub-range of the requested span, the top services, server statistics and
     * request totals together. Each sub-range costs five searches: three in calculateTopNService,
     * one in calculateServerStats and one in calculateRequest, so the default of 10 ticks runs 50
     * searches.
     */
    @ResourceOperation(description = "Collection of all time series metrics",
            method = "GET",
            url = "/admin/dashboard/timeseries")
    public IDataMap retrieveTimeSeriesAllMetrics(final IDataMap in) throws AdminAPIException {
        JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE,
                30, 6,
                "GET /admin/dashboard/timeseries -> ");
        TimeSeriesInfo timeSeriesInfo = new TimeSeriesInfo();
        if (!isLuceneMonitorEnabled()) {
            return new IDataMap(MESSAGE_KEY, BundleUtil.getString(bundle, "45.157"));
        }
        try {
            // Validation runs before any parameter is read; validateTimeStamps is handed the same
            // TimeSeriesInfo whose isSuppressEmptyIntervals answer the loop checks below.
            DashboardHelper.validateTimeStamps(null, timeSeriesInfo, in);
            DashboardHelper.validateTimeSeriesSearch(in);

            // The monitor API is fetched once and passed down, so every calculation in this
            // request uses the same instance.
            final IMonitorAPI iMonitorApi = API.get();
            final long startTS = in.getAsLong("startTimeStamp");
            long endTS = in.getAsLong("endTimeStamp");
            // An end time of 0 means "until now"; this endpoint is the only one in this class that
            // fills it in.
            if (endTS == 0) {
                endTS = System.currentTimeMillis();
            }
            //Default ticks and top # services is 10 and 5 respectively
            int ticks = 10;
            String serverId = null;
            int top = 5;
            if (in.getAsInteger("ticks") != null) {
                ticks = in.getAsInteger("ticks");
            }
            // A supplied serverId restricts every search and is the only id reported; without it,
            // the id set comes from DashboardHelper.getServerId and searches run over every
            // server's records. An empty string counts as supplied for reporting but, failing
            // isNotEmpty, filters nothing.
            if (in.getAsString("serverId") != null) {
                serverId = in.getAsString("serverId");
                timeSeriesInfo.getServerIdSet().add(serverId);
            } else {
                timeSeriesInfo.setServerIdSet(DashboardHelper.getServerId());
            }
            if (in.getAsInteger("top") != null) {
                top = in.getAsInteger("top");
            }

            timeSeriesInfo.setEndPoint("all");
            // System services are excluded unless the caller passes excludeSystemServices as
            // false.
            final boolean excludeSystemServices = in.getAsBoolean("excludeSystemServices", Boolean.valueOf(true));
            // Each SearchRange returned by partitionTimeRange becomes at most one entry of the
            // reply, in list order.
            final List<SearchRange> partitionTimeRangeList = DashboardHelper.partitionTimeRange(startTS, endTS, ticks);
            for (final SearchRange sRange : partitionTimeRangeList) {

                final TimeSeriesHelper timeSeriesHelper = new TimeSeriesHelper();
                timeSeriesHelper.setStartTimeStamp(sRange.getStart());
                timeSeriesHelper.setEndTimeStamp(sRange.getEnd());

                // The three calls are independent: each runs its own search and writes only its
                // own lists on the helper, so their order does not change the result.
                timeSeriesHelper.getTopNSvcList().add(calculateTopNService(iMonitorApi, sRange, top, serverId, excludeSystemServices));
                calculateServerStats(iMonitorApi, sRange, timeSeriesHelper, serverId);
                timeSeriesHelper.getRequestInfoList().add(calculateRequest(iMonitorApi, sRange, serverId, excludeSystemServices));

                // The empty test runs only after all three calculations, since isEmptyInterval
                // judges what they added.
                if (timeSeriesInfo.isSuppressEmptyIntervals() &&
                        timeSeriesHelper.isEmptyInterval()) {
                    continue;
                }
                timeSeriesInfo.getTimeSeriesHelperList().add(timeSeriesHelper);
            }

        } catch (final SearchException e) {
            // Only SearchException is turned into a 500 here; runtime failures from parsing record
            // fields propagate unchanged.
            Server.logError(e);
            throw new AdminAPIException("30.385",
                    new Object[]{e.getMessage()},
                    500);
        }
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/timeseries " + IDataUtil.prettyString(timeSeriesInfo.getIData()));
        }
        return new IDataMap(timeSeriesInfo.getIData());
    }

    /**
     * Returns one metric family per sub-range, chosen by the {requests} path segment; a name
     * outside DashboardConstants.INDIVIDUAL_RESOURCE_LIST yields a 404 before any search runs.
     */
    @ResourceOperation(description = "Collection of time series individual metrics",
            method = "GET",
            url = "/admin/dashboard/timeseries/{requests}")
    public IDataMap retrieveTimeSeriesIndividualMetrics(final IDataMap in) throws AdminAPIException {
        if (!isLuceneMonitorEnabled()) {
            return new IDataMap(MESSAGE_KEY, BundleUtil.getString(bundle, "45.157"));
        }
        TimeSeriesInfo timeSeriesInfo = new TimeSeriesInfo();
        try {
            final String requestName = AdminAPIUtils.getRequiredStrParam(in, "requests");
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE,
                    30, 6,
                    String.format("GET /admin/dashboard/timeseries/{ requestName = %s } -> ", requestName));
            if (!DashboardConstants.INDIVIDUAL_RESOURCE_LIST.contains(requestName)) {
                throw new AdminAPIException("30.389",
                        new Object[]{"/admin/dashboard/timeseries/" + requestName},
                        404);
            }
            DashboardHelper.validateTimeStamps("servicestats", timeSeriesInfo, in);
            DashboardHelper.validateTimeSeriesSearch(in);
            final IMonitorAPI iMonitorApi = API.get();
            final long startTS = in.getAsLong("startTimeStamp");
            // Unlike the all-metrics endpoint, an end time of 0 is passed to partitionTimeRange as
            // is.
            final long endTS = in.getAsLong("endTimeStamp");
            //Default ticks is 10
            int ticks = 10;
            String serverId = null;
            if (in.getAsInteger("ticks") != null) {
                ticks = in.getAsInteger("ticks");
            }
            if (in.getAsString("serverId") != null) {
                serverId = in.getAsString("serverId");
                timeSeriesInfo.getServerIdSet().add(serverId);
            } else {
                // For jvm without a serverId the search is pinned to the local server, since
                // calculateJvm would otherwise average figures from all servers together.
                if ("jvm".equals(requestName)) {
                    serverId = API.get().getServerId();
                    timeSeriesInfo.getServerIdSet().add(serverId);
                } else {
                    timeSeriesInfo.setServerIdSet(DashboardHelper.getServerId());
                }
            }
            timeSeriesInfo.setEndPoint(requestName);
            final boolean excludeSystemServices = in.getAsBoolean("excludeSystemServices", Boolean.valueOf(true));
            final List<SearchRange> partitionTimeRangeList = DashboardHelper.partitionTimeRange(startTS, endTS, ticks);
            for (final SearchRange sRange : partitionTimeRangeList) {
                final TimeSeriesHelper timeSeriesHelper = new TimeSeriesHelper();
                timeSeriesHelper.setStartTimeStamp(sRange.getStart());
                timeSeriesHelper.setEndTimeStamp(sRange.getEnd());
                // At most one branch matches a given name; a listed name with no branch here
                // leaves the helper's lists empty.
                if ("session".equals(requestName)) {
                    timeSeriesHelper.getSessionInfoList().add(calculateSession(iMonitorApi, sRange, serverId));
                } else if ("diskspace".equals(requestName)) {
                    timeSeriesHelper.getDiskInfoList().add(calculateDiskspace(iMonitorApi, sRange, serverId));
                } else if ("memory".equals(requestName)) {
                    timeSeriesHelper.getMemInfoList().add(calculateMemory(iMonitorApi, sRange, serverId));
                } else if ("request".equals(requestName)) {
                    timeSeriesHelper.getRequestInfoList().add(calculateRequest(iMonitorApi, sRange, serverId, excludeSystemServices));
                } else if ("cpu".equals(requestName)) {
                    timeSeriesHelper.getCpuInfoList().add(calculateCpu(iMonitorApi, sRange, serverId));
                } else if ("jvm".equals(requestName)) {
                    // The jvm view combines thread, open-file and jvmstats figures from
                    // calculateJvm with a separate CPU search, so each jvm interval costs three
                    // searches.
                    final JvmInfo jvmInfo = calculateJvm(iMonitorApi, sRange, serverId);
                    jvmInfo.setCpuInfo(calculateCpu(iMonitorApi, sRange, serverId));
                    timeSeriesHelper.getJvmInfoList().add(jvmInfo);
                }
                // Here the empty test runs after this interval's metrics are added.
                if (timeSeriesHelper.isEmptyInterval() && timeSeriesInfo.isSuppressEmptyIntervals()) {
                    continue;
                }
                timeSeriesInfo.getTimeSeriesHelperList().add(timeSeriesHelper);
            }
        } catch (final SearchException e) {
            Server.logError(e);
            throw new AdminAPIException("30.385",
                    new Object[]{e.getMessage()},
                    500);
        }
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/timeseries/{request} " + IDataUtil.prettyString(timeSeriesInfo.getIData()));
        }
        return new IDataMap(timeSeriesInfo.getIData());
    }

    /**
     * Ranks services per sub-range both by execution time and by execution count from a single
     * servicestats search. Ticks default to 1, so the whole span is normally one interval, and top
     * defaults to 5 services.
     */
    @ResourceOperation(description = "Collection of time series top services",
            method = "GET",
            url = "/admin/dashboard/timeseries/service/topServices")
    public IDataMap retrieveTimeSeriesTopServices(final IDataMap in) throws AdminAPIException {
        JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE,
                30, 6,
                "GET /admin/dashboard/timeseries/service/topServices -> ");
        if (!isLuceneMonitorEnabled()) {
            return new IDataMap(MESSAGE_KEY, BundleUtil.getString(bundle, "45.157"));
        }
        TimeSeriesInfo timeSeriesInfo = new TimeSeriesInfo();
        try {
            DashboardHelper.validateTimeStamps("servicestats", timeSeriesInfo, in);
            DashboardHelper.validateTimeSeriesSearch(in);
            final IMonitorAPI iMonitorApi = API.get();
            final long startTS = in.getAsLong("startTimeStamp");
            final long endTS = in.getAsLong("endTimeStamp");
            //Default ticks and top # services is 1 and 5 respectively
            int ticks = 1;
            int top = 5;
            String serverId = null;
            if (in.getAsInteger("ticks") != null) {
                ticks = in.getAsInteger("ticks");
            }
            if (in.getAsInteger("top") != null) {
                top = in.getAsInteger("top");
            }
            if (in.getAsString("serverId") != null) {
                serverId = in.getAsString("serverId");
                timeSeriesInfo.getServerIdSet().add(serverId);
            } else {
                timeSeriesInfo.setServerIdSet(DashboardHelper.getServerId());
            }

            timeSeriesInfo.setEndPoint("topServices");
            final boolean excludeSystemServices = in.getAsBoolean("excludeSystemServices", Boolean.valueOf(true));
            final List<SearchRange> partitionTimeRangeList = DashboardHelper.partitionTimeRange(startTS, endTS, ticks);
            for (final SearchRange sRange : partitionTimeRangeList) {

                final TimeSeriesHelper timeSeriesHelper = new TimeSeriesHelper();
                //Start time stamp of the period
                timeSeriesHelper.setStartTimeStamp(sRange.getStart());
                //End time stamp of the period
                timeSeriesHelper.setEndTimeStamp(sRange.getEnd());

                final TopNServiceInfo topNSvcInfo = new TopNServiceInfo();
                topNSvcInfo.setEndpoint("topServices");

                // The server term is added only for a non-empty serverId; otherwise records of
                // every server are ranked together.
                final ISearchRequest serviceExecRequest;
                if (StringUtils.isNotEmpty(serverId)) {
                    serviceExecRequest = iMonitorApi.createSearch(sRange).addTerm("cat", "servicestats").addTerm("serverId", serverId);
                } else {
                    serviceExecRequest = iMonitorApi.createSearch(sRange).addTerm("cat", "servicestats");
                }
                // try-with-resources closes the results on every path, including the continue
                // below and a thrown SearchException.
                try (final ISearchResults serviceSearchResults = iMonitorApi.search(serviceExecRequest)) {
                    // A status of -1 marks a failed search; its info text becomes the
                    // SearchException message and, through the catch, the 500 reply.
                    if (-1 == serviceSearchResults.getStatus()) {
                        throw new SearchException(serviceSearchResults.getInfo());
                    }
                    final Iterator<ISearchResult> serviceResultIterator = serviceSearchResults.iterator();
                    // The iterator is drained into a list once so that both rankings below can
                    // walk the same records; an iterator can be consumed only once.
                    final List<ISearchResult> serviceLists = DashboardHelper.convertIteratorToISearchResultList(serviceResultIterator);

                    //Get All Services sorted By Execution Time
                    final List<ServiceInfo> serviceListsOnExecMsMetric = DashboardHelper.convertIteratorToServiceListOnMetricWithoutGroup(serviceLists, "execMs", true, excludeSystemServices);
                    // Same records, two metrics: execMs with the boolean true and execTot with
                    // false, each cut to the top N in descending order.
                    topNSvcInfo.setAllSvcTopNInfoByExecTimeList(DashboardHelper.topServiceFilter(serviceListsOnExecMsMetric, top, "desc"));

                    //Get All Services sorted By total Execution count
                    final List<ServiceInfo> serviceListsOnExecCountMetric = DashboardHelper.convertIteratorToServiceListOnMetricWithoutGroup(serviceLists, "execTot", false, excludeSystemServices);
                    topNSvcInfo.setAllSvcTopNInfoByExecTotalList(DashboardHelper.topServiceFilter(serviceListsOnExecCountMetric, top, "desc"));

                    timeSeriesHelper.getTopNSvcList().add(topNSvcInfo);

                    // Checked only after the top-N entry is added, so isEmptyInterval sees it.
                    if (timeSeriesInfo.isSuppressEmptyIntervals() &&
                            timeSeriesHelper.isEmptyInterval()) {
                        continue;
                    }
                    timeSeriesInfo.getTimeSeriesHelperList().add(timeSeriesHelper);
                }

            }

        } catch (final SearchException e) {
            Server.logError(e);
            throw new AdminAPIException("30.385",
                    new Object[]{e.getMessage()},
                    500);
        }
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/timeseries/service/topServices " + IDataUtil.prettyString(timeSeriesInfo.getIData()));
        }
        return new IDataMap(timeSeriesInfo.getIData());
    }

    /**
     * Reports per sub-range the slowest APIs, the busiest API types and the spread of response
     * codes. Only servicestats records whose apiCat starts with "API_" count; calculateTopApi
     * applies the full filter.
     */
    @ResourceOperation(description = "Collection of time series top APIs",
            method = "GET",
            url = "/admin/dashboard/timeseries/api/topApis")
    public IDataMap retrieveTimeSeriesTopAPIs(final IDataMap in) throws AdminAPIException {
        JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 6, "GET /admin/dashboard/timeseries/api/topApis -> ");
        if (!isLuceneMonitorEnabled()) {
            return new IDataMap(MESSAGE_KEY, BundleUtil.getString(bundle, "45.157"));
        }
        TimeSeriesInfo timeSeriesInfo = new TimeSeriesInfo();
        try {
            DashboardHelper.validateTimeStamps("servicestats", timeSeriesInfo, in);
            // The raw map is converted once to an InputVO and the rest reads typed values from it;
            // ticks default to 1 and top to 5 when absent.
            final InputVO input = DashboardHelper.convertIdataToInputVO(in);
            DashboardHelper.validateTimeSeriesSearch(input);
            final IMonitorAPI iMonitorApi = API.get();
            final long startTS = input.getStartTimeStamp();
            final long endTS = input.getEndTimeStamp();
            final int ticks = input.getTicks() != null ? input.getTicks().intValue() : 1;
            final int top = input.getTop() != null ? input.getTop().intValue() : 5;
            final boolean excludeSystemServices;
            // When isRangeIncluded is false, system services are included and the false flag is
            // written back into both the input map and the reply, so the caller sees the value
            // used. Otherwise the flag is read from timeSeriesInfo as validateTimeStamps left it.
            if (!timeSeriesInfo.isRangeIncluded()) {
                excludeSystemServices = false;
                in.put("excludeSystemServices", Boolean.valueOf(excludeSystemServices));
                timeSeriesInfo.setExcludeSystemServices(excludeSystemServices);
            } else {
                excludeSystemServices = timeSeriesInfo.isExcludeSystemServices();
            }
            timeSeriesInfo.setEndPoint("topApis");
            String serverId = null;
            if (input.getServerId() != null) {
                serverId = input.getServerId();
                timeSeriesInfo.getServerIdSet().add(serverId);
            } else {
                timeSeriesInfo.setServerIdSet(DashboardHelper.getServerId());
            }
            final List<SearchRange> partitionTimeRangeList = DashboardHelper.partitionTimeRange(startTS, endTS, ticks);
            for (final SearchRange sRange : partitionTimeRangeList) {
                final TimeSeriesHelper timeSeriesHelper = new TimeSeriesHelper();
                timeSeriesHelper.setStartTimeStamp(sRange.getStart());
                timeSeriesHelper.setEndTimeStamp(sRange.getEnd());
                final APIinfo apiInfo = calculateTopApi(iMonitorApi, sRange, serverId, top, excludeSystemServices, "desc");
                // An empty APIinfo is not attached, so the interval can then count as empty and be
                // dropped by suppression.
                if (!apiInfo.isEmpty()) {
                    timeSeriesHelper.getApiInfoList().add(apiInfo);
                }
                if (timeSeriesInfo.isSuppressEmptyIntervals() && timeSeriesHelper.isEmptyInterval()) {
                    continue;
                }
                timeSeriesInfo.getTimeSeriesHelperList().add(timeSeriesHelper);
            }
        } catch (final SearchException e) {
            Server.logError(e);
            throw new AdminAPIException("30.385",
                    new Object[]{e.getMessage()},
                    500);
        }
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/timeseries/api/topApis " + IDataUtil.prettyString(timeSeriesInfo.getIData()));
        }
        return new IDataMap(timeSeriesInfo.getIData());
    }

    /**
     * Builds a sortable, pageable table of every API seen across the whole requested span. Ticks
     * are fixed at 1, so the reply holds at most one interval and paging covers all APIs at once.
     */
    @ResourceOperation(description = "Collection of time series top APIs",
            method = "GET",
            url = "/admin/dashboard/timeseries/api/allApis")
    public IDataMap retrieveTimeSeriesAllAPIs(final IDataMap in) throws AdminAPIException {
        JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 6, "GET /admin/dashboard/timeseries/api/allApis -> ");
        if (!isLuceneMonitorEnabled()) {
            return new IDataMap(MESSAGE_KEY, BundleUtil.getString(bundle, "45.157"));
        }
        TimeSeriesInfo timeSeriesInfo = new TimeSeriesInfo();
        try {
            DashboardHelper.validateTimeStamps("servicestats", timeSeriesInfo, in);
            final InputVO inputVo = DashboardHelper.convertIdataToInputVO(in);
            DashboardHelper.validateTimeSeriesSearch(inputVo);
            final boolean excludeSystemServices;
            // Same system-service rule as the top-APIs endpoint: forced to false and echoed back
            // unless the range was included.
            if (!timeSeriesInfo.isRangeIncluded()) {
                excludeSystemServices = false;
                in.put("excludeSystemServices", Boolean.valueOf(excludeSystemServices));
                timeSeriesInfo.setExcludeSystemServices(excludeSystemServices);
            } else {
                excludeSystemServices = timeSeriesInfo.isExcludeSystemServices();
            }
            final IMonitorAPI iMonitorApi = API.get();
            final long startTS = inputVo.getStartTimeStamp();
            final long endTS = inputVo.getEndTimeStamp();
            final int ticks = 1;
            timeSeriesInfo.setEndPoint("allApis");
            String serverId = null;
            if (inputVo.getServerId() != null) {
                serverId = inputVo.getServerId();
                timeSeriesInfo.getServerIdSet().add(serverId);
            } else {
                timeSeriesInfo.setServerIdSet(DashboardHelper.getServerId());
            }

            final List<SearchRange> partitionTimeRangeList = DashboardHelper.partitionTimeRange(startTS, endTS, ticks);
            for (final SearchRange sRange : partitionTimeRangeList) {
                final TimeSeriesHelper timeSeriesHelper = new TimeSeriesHelper();
                timeSeriesHelper.setStartTimeStamp(sRange.getStart());
                timeSeriesHelper.setEndTimeStamp(sRange.getEnd());
                final APIinfo apiInfo = calculateApiTable(iMonitorApi, sRange, serverId, excludeSystemServices, inputVo);
                if (!apiInfo.isEmpty()) {
                    timeSeriesHelper.getApiInfoList().add(apiInfo);
                }
                if (timeSeriesInfo.isSuppressEmptyIntervals() && timeSeriesHelper.isEmptyInterval()) {
                    continue;
                }
                timeSeriesInfo.getTimeSeriesHelperList().add(timeSeriesHelper);
            }
        } catch (final SearchException e) {
            Server.logError(e);
            throw new AdminAPIException("30.385",
                    new Object[]{e.getMessage()},
                    500);
        }
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/timeseries/api/allApis " + IDataUtil.prettyString(timeSeriesInfo.getIData()));
        }
        return new IDataMap(timeSeriesInfo.getIData());
    }

    /**
     * Returns the local monitor server id. It skips the enabled check, so it answers even when the
     * monitor is off.
     */
    @ResourceOperation(description = "ServerId is used to group metrics for a specific IS instance",
            method = "GET",
            url = "/admin/dashboard/serverId")
    public IDataMap getServerID(final IDataMap in) throws AdminAPIException {
        JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 6, "GET /admin/dashboard/serverId -> ");
        final String serverId = API.get().getServerId();
        if (JournalLogger.isLogEnabled(30, 10)) {
            JournalLogger.log(DASHBOARD_DEBUG_MSG_CODE, 30, 10,
                    "<- /admin/dashboard/serverId returns" + serverId);
        }
        return new IDataMap("serverId", serverId);
    }

    /**
     * Builds three top-N lists for one range: services by successful executions (execStat Y), by
     * failed executions (N), and over all records. Each list comes from its own search, ranked on
     * execTot in descending order and cut to top entries.
     */
    private TopNServiceInfo calculateTopNService(final IMonitorAPI iMonitorApi,
                                                 final SearchRange searchRange,
                                                 final int top,
                                                 final String serverId,
                                                 final boolean excludeSystemServices
    ) throws SearchException {
        final TopNServiceInfo topNSvcInfo = new TopNServiceInfo();
        topNSvcInfo.setEndpoint("timeseries");
        final ISearchRequest successRequest;
        final ISearchRequest failureRequest;
        final ISearchRequest allRequest;
        // All three requests share category and range; only the execStat term differs, plus the
        // server term when a serverId is given.
        if (StringUtils.isNotEmpty(serverId)) {
            successRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats").addTerm("execStat", "Y").addTerm("serverId", serverId);
            failureRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats").addTerm("execStat", "N").addTerm("serverId", serverId);
            allRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats").addTerm("serverId", serverId);
        } else {
            successRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats").addTerm("execStat", "Y");
            failureRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats").addTerm("execStat", "N");
            allRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats");
        }

        try (final ISearchResults successRequestResults = iMonitorApi.search(successRequest)) {
            if (-1 == successRequestResults.getStatus()) {
                throw new SearchException(successRequestResults.getInfo());
            }
            final Iterator<ISearchResult> successIterator = successRequestResults.iterator();
            final List<ServiceInfo> successList = DashboardHelper.convertIteratorToServiceListOnMetricWithoutGroup(successIterator, "execTot", false, excludeSystemServices);
            topNSvcInfo.getSuccessSvcTopNInfoList().addAll(DashboardHelper.topServiceFilter(successList, top, "desc"));
            // The success results are closed before the failure and all-records searches start, so
            // their result set is not held open during those searches.
            if (null != successRequestResults) {
                successRequestResults.close();
            }
            // The failure and all-records searches sit inside the success block, so a
            // SearchException from any of them leaves the method with no partial result.
            try (final ISearchResults failureRequestResults = iMonitorApi.search(failureRequest)) {
                if (-1 == failureRequestResults.getStatus()) {
                    throw new SearchException(failureRequestResults.getInfo());
                }
                final Iterator<ISearchResult> failureIterator = failureRequestResults.iterator();
                final List<ServiceInfo> failureList = DashboardHelper.convertIteratorToServiceListOnMetricWithoutGroup(failureIterator, "execTot", false, excludeSystemServices);
                topNSvcInfo.getFailureSvcTopNInfoList().addAll(DashboardHelper.topServiceFilter(failureList, top, "desc"));
            }
            try (final ISearchResults allRequestResults = iMonitorApi.search(allRequest)) {
                if (-1 == allRequestResults.getStatus()) {
                    throw new SearchException(allRequestResults.getInfo());
                }
                final Iterator<ISearchResult> allIterator = allRequestResults.iterator();
                final List<ServiceInfo> allList = DashboardHelper.convertIteratorToServiceListOnMetricWithoutGroup(allIterator, "execTot", false, excludeSystemServices);
                topNSvcInfo.getAllSvcTopNInfoList().addAll(DashboardHelper.topServiceFilter(allList, top, "desc"));
            }
        }
        return topNSvcInfo;
    }

    /**
     * Fills all five server-level lists of one helper from a single serverstats search. Session
     * counts are summed across records, while disk, memory, CPU and thread figures are averaged
     * per record: two records with 40 and 60 max sessions report 100, but CPU loads of 30 and 45
     * report 37.
     */
    private void calculateServerStats(final IMonitorAPI iMonitorApi,
                                      final SearchRange sRange,
                                      final TimeSeriesHelper timeSeriesHelper,
                                      final String serverId) throws SearchException {
        final ISearchRequestBuilder serverStatsRequest = iMonitorApi.createSearch(sRange).addTerm("cat", "serverstats");
        if (StringUtils.isNotEmpty(serverId)) {
            serverStatsRequest.addTerm("serverId", serverId);
        }
        try (final ISearchResults serverStatsRequestResults = iMonitorApi.search(serverStatsRequest)) {
            if (-1 == serverStatsRequestResults.getStatus()) {
                throw new SearchException(serverStatsRequestResults.getInfo());
            }
            final SessionInfo sessionInfo = new SessionInfo();
            final DiskspaceInfo diskInfo = new DiskspaceInfo();
            final MemoryInfo memInfo = new MemoryInfo();
            final CpuInfo cpuInfo = new CpuInfo();
            final JvmInfo jvmInfo = new JvmInfo();

            final Iterator<ISearchResult> serverStatsIterator = serverStatsRequestResults.iterator();
            ISearchResult serverStatsDetailResult = null;

            int maxSessions = 0, statelessSession = 0, statefulSessions = 0, licensedSessions = 0;
            long freeDiskSpace = 0, inUseDiskSpace = 0, totalDiskspace = 0;
            long freeJvmMemory = 0, totalJvmMemory = 0, inUseJvmMemory = 0;
            int totalHdwMemory = 0, usedHdwMemory = 0;
            int sysCpuLoad = 0, procCpuLoad = 0;
            int activeThreadCount = 0;
            int openFileCount = 0;
            int count = 0;
            while (serverStatsIterator.hasNext()) {
                serverStatsDetailResult = serverStatsIterator.next();
                // Stored props of serverstats records hold numbers as strings, hence the casts and
                // parsing below.
                Map<String, Serializable> map = serverStatsDetailResult.getStoredProps();

                // Missing session fields count as "0"; the disk, memory and CPU keys below are
                // parsed without such a check, so every record must carry them.
                String maxSess = (String) map.get("maxSess");
                maxSess = maxSess == null ? "0" : maxSess;
                maxSessions += Integer.parseInt(maxSess);

                String statelessSess = (String) map.get("statelessSess");
                statelessSess = statelessSess == null ? "0" : statelessSess;
                statelessSession += Integer.parseInt(statelessSess);

                String statefulSess = (String) map.get("statefulSess");
                statefulSess = statefulSess == null ? "0" : statefulSess;
                statefulSessions += Integer.parseInt(statefulSess);

                String licensedSess = (String) map.get("licSess");
                licensedSess = licensedSess == null ? "0" : licensedSess;
                licensedSessions += Integer.parseInt(licensedSess);

                totalDiskspace += Long.parseLong((String) map.get("totDisk"));
                inUseDiskSpace += Long.parseLong((String) map.get("usedDisk"));
                // Free disk is accumulated per record as total minus used, so its average matches
                // average total minus average used up to truncation.
                freeDiskSpace += (Long.parseLong((String) map.get("totDisk")) - Long.parseLong((String) map.get("usedDisk")));

                totalJvmMemory += Long.parseLong((String) map.get("jvmTotMem"));
                inUseJvmMemory += Long.parseLong((String) map.get("jvmUsedMem"));
                freeJvmMemory += (Long.parseLong((String) map.get("jvmTotMem")) - Long.parseLong((String) map.get("jvmUsedMem")));

                usedHdwMemory += Integer.parseInt((String) map.get("hdwUsedMem"));
                totalHdwMemory += Integer.parseInt((String) map.get("hdwTotMem"));

                // Parsed as long and added to an int through compound assignment, which narrows
                // the running sum back to int.
                sysCpuLoad += Long.parseLong((String) map.get("sysCpu"));
                procCpuLoad += Long.parseLong((String) map.get("procCpu"));

                // An absent or non-numeric thread count adds nothing for this record, but the
                // record still counts toward the divisor: threads 8 and missing over 2 records
                // give 4.
                try {
                    activeThreadCount += Long.parseLong((String) map.get("actThread"));
                } catch (final Exception e) {
                }
                // Open files are added only when present; as with threads, a record without them
                // still counts in the divisor.
                if ((String) map.get("openFile") != null) {
                    openFileCount += Long.parseLong((String) map.get("openFile"));
                }
                count++;
            }
            // With no records every info object keeps its defaults; they are still added so each
            // list holds one entry per interval.
            if (count != 0) {
                sessionInfo.setMaxSessions(maxSessions);
                sessionInfo.setStatelessSessions(statelessSession);
                sessionInfo.setStatefulSessions(statefulSessions);
                sessionInfo.setLicensedSessions(licensedSessions);

                diskInfo.setTotalDiskSpace(totalDiskspace / count);
                diskInfo.setInUseDiskSpace(inUseDiskSpace / count);
                diskInfo.setFreeDiskSpace(freeDiskSpace / count);

                memInfo.setTotalJvmMemory(totalJvmMemory / count);
                memInfo.setInUseJvmMemory(inUseJvmMemory / count);
                memInfo.setFreeJvmMemory(freeJvmMemory / count);
                memInfo.setTotalHdwMemory(totalHdwMemory / count);
                memInfo.setUsedHdwMemory(usedHdwMemory / count);

                cpuInfo.setSystemCpuLoad(sysCpuLoad / count);
                cpuInfo.setProcessCpuLoad(procCpuLoad / count);

                jvmInfo.setActiveThreadCount(activeThreadCount / count);
                jvmInfo.setOpenFileCount(openFileCount / count);
            }
            //Get serverstats for all serverIds in which the serverstats are collected in the time range
            timeSeriesHelper.getSessionInfoList().add(sessionInfo);
            timeSeriesHelper.getDiskInfoList().add(diskInfo);
            timeSeriesHelper.getMemInfoList().add(memInfo);
            timeSeriesHelper.getCpuInfoList().add(cpuInfo);
            timeSeriesHelper.getJvmInfoList().add(jvmInfo);
        }
    }

    /**
     * Sums the four session counts over all serverstats records in the range, with no averaging; a
     * missing field counts as zero.
     */
    private SessionInfo calculateSession(final IMonitorAPI iMonitorApi,
                                         final SearchRange searchRange,
                                         final String serverId
    ) throws SearchException {

        final ISearchRequestBuilder sessionRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "serverstats");
        if (StringUtils.isNotEmpty(serverId)) {
            sessionRequest.addTerm("serverId", serverId);
        }
        final SessionInfo sessionInfo = new SessionInfo();
        try (final ISearchResults sessionRequestResults = iMonitorApi.search(sessionRequest)) {
            if (-1 == sessionRequestResults.getStatus()) {
                throw new SearchException(sessionRequestResults.getInfo());
            }
            final Iterator<ISearchResult> sessionIterator = sessionRequestResults.iterator();
            ISearchResult sessionDetailResult = null;

            int maxSessions = 0, statelessSession = 0, statefulSessions = 0, licensedSessions = 0;
            int count = 0;
            while (sessionIterator.hasNext()) {
                sessionDetailResult = sessionIterator.next();
                Map<String, Serializable> map = sessionDetailResult.getStoredProps();

                String maxSess = (String) map.get("maxSess");
                maxSess = maxSess == null ? "0" : maxSess;
                maxSessions += Integer.parseInt(maxSess);

                String statelessSess = (String) map.get("statelessSess");
                statelessSess = statelessSess == null ? "0" : statelessSess;
                statelessSession += Integer.parseInt(statelessSess);

                String statefulSess = (String) map.get("statefulSess");
                statefulSess = statefulSess == null ? "0" : statefulSess;
                statefulSessions += Integer.parseInt(statefulSess);

                String licensedSess = (String) map.get("licSess");
                licensedSess = licensedSess == null ? "0" : licensedSess;
                licensedSessions += Integer.parseInt(licensedSess);
                count++;
            }
            // No records leaves the SessionInfo defaults in place.
            if (count != 0) {
                sessionInfo.setMaxSessions(maxSessions);
                sessionInfo.setStatelessSessions(statelessSession);
                sessionInfo.setStatefulSessions(statefulSessions);
                sessionInfo.setLicensedSessions(licensedSessions);
            }
        }
        return sessionInfo;
    }

    /**
     * Averages total, used and free disk across serverstats records in the range, computing free
     * per record as total minus used. Records (1000, 400) and (1000, 600) give total 1000, used
     * 500, free 500.
     */
    private DiskspaceInfo calculateDiskspace(final IMonitorAPI iMonitorApi,
                                             final SearchRange searchRange,
                                             final String serverId
    ) throws SearchException {
        final DiskspaceInfo diskInfo = new DiskspaceInfo();
        final ISearchRequestBuilder diskRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "serverstats");
        if (StringUtils.isNotEmpty(serverId)) {
            diskRequest.addTerm("serverId", serverId);
        }
        try (final ISearchResults diskRequestResults = iMonitorApi.search(diskRequest)) {
            if (-1 == diskRequestResults.getStatus()) {
                throw new SearchException(diskRequestResults.getInfo());
            }
            final Iterator<ISearchResult> diskMemIterator = diskRequestResults.iterator();
            ISearchResult diskDetailResult = null;

            long freeDiskSpace = 0, inUseDiskSpace = 0, totalDiskspace = 0;
            // A long counter keeps the divisions below in long arithmetic.
            long count = 0;
            while (diskMemIterator.hasNext()) {
                diskDetailResult = diskMemIterator.next();
                Map<String, Serializable> map = diskDetailResult.getStoredProps();

                totalDiskspace += Long.parseLong((String) map.get("totDisk"));
                inUseDiskSpace += Long.parseLong((String) map.get("usedDisk"));
                freeDiskSpace += (Long.parseLong((String) map.get("totDisk")) - Long.parseLong((String) map.get("usedDisk")));

                count += 1;
            }
            if (count != 0) {
                diskInfo.setTotalDiskSpace(totalDiskspace / count);
                diskInfo.setInUseDiskSpace(inUseDiskSpace / count);
                diskInfo.setFreeDiskSpace(freeDiskSpace / count);
            }
        }
        return diskInfo;
    }

    /**
     * Averages JVM total, used and free memory and hardware total and used memory across
     * serverstats records; integer division truncates, so used values 300 and 301 over 2 records
     * give 300.
     */
    private MemoryInfo calculateMemory(final IMonitorAPI iMonitorApi,
                                       final SearchRange searchRange,
                                       final String serverId
    ) throws SearchException {
        final MemoryInfo memInfo = new MemoryInfo();
        final ISearchRequestBuilder memRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "serverstats");
        if (StringUtils.isNotEmpty(serverId)) {
            memRequest.addTerm("serverId", serverId);
        }
        try (final ISearchResults memRequestResults = iMonitorApi.search(memRequest)) {
            if (-1 == memRequestResults.getStatus()) {
                throw new SearchException(memRequestResults.getInfo());
            }
            final Iterator<ISearchResult> memIterator = memRequestResults.iterator();
            ISearchResult memDetailResult = null;

            long freeJvmMemory = 0, totalJvmMemory = 0, inUseJvmMemory = 0;
            int totalHdwMemory = 0, usedHdwMemory = 0;
            int count = 0;
            while (memIterator.hasNext()) {
                memDetailResult = memIterator.next();
                Map<String, Serializable> map = memDetailResult.getStoredProps();

                totalJvmMemory += Long.parseLong((String) map.get("jvmTotMem"));
                inUseJvmMemory += Long.parseLong((String) map.get("jvmUsedMem"));
                freeJvmMemory += (Long.parseLong((String) map.get("jvmTotMem")) - Long.parseLong((String) map.get("jvmUsedMem")));

                usedHdwMemory += Integer.parseInt((String) map.get("hdwUsedMem"));
                totalHdwMemory += Integer.parseInt((String) map.get("hdwTotMem"));
                count++;
            }
            if (count != 0) {
                memInfo.setTotalJvmMemory(totalJvmMemory / count);
                memInfo.setInUseJvmMemory(inUseJvmMemory / count);
                memInfo.setFreeJvmMemory(freeJvmMemory / count);
                memInfo.setTotalHdwMemory(totalHdwMemory / count);
                memInfo.setUsedHdwMemory(usedHdwMemory / count);
            }
        }
        return memInfo;
    }

    /**
     * Totals requests and averages response times over servicestats records in the range, split
     * into success (Y), error (N) and all. Averages are the mean of per-record execMs, not
     * weighted by execTot: a Y record with 4 runs at 100 ms and an N record with 1 run at 300 ms
     * give 5 total requests and a 200 average.
     */
    private RequestInfo calculateRequest(final IMonitorAPI iMonitorApi,
                                         final SearchRange searchRange,
                                         final String serverId,
                                         final boolean excludeSystemSvc
    ) throws SearchException {

        final RequestInfo requestInfo = new RequestInfo();
        final ISearchRequestBuilder reqRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats");
        if (StringUtils.isNotEmpty(serverId)) {
            reqRequest.addTerm("serverId", serverId);
        }

        try (final ISearchResults reqRequestResults = iMonitorApi.search(reqRequest)) {
            if (-1 == reqRequestResults.getStatus()) {
                throw new SearchException(reqRequestResults.getInfo());
            }
            final Iterator<ISearchResult> reqIterator = reqRequestResults.iterator();
            ISearchResult reqDetailResult = null;

            int totalRequest = 0, avgTotalResponseTime = 0, errorRequest = 0, avgErrorResponseTime = 0, successRequest = 0, avgSuccessResponseTime = 0;
            int totalCount = 0, successCount = 0, errorCount = 0;

            while (reqIterator.hasNext()) {
                reqDetailResult = reqIterator.next();
                Map<String, Serializable> map = reqDetailResult.getStoredProps();
                final String execStats = (String) map.get("execStat");
                final String svcName = (String) map.get("nsName");
                final String pkgName = (String) map.get("pkg");
                final String execPath = reqDetailResult.getStringValue("execPath");
                // A record counts only if DashboardHelper.validateService accepts its service, its
                // status is not U in any case, and it has no execPath. A status that is neither Y
                // nor N still adds to the overall totals.
                if (DashboardHelper.validateService(pkgName, svcName, excludeSystemSvc) && !"U".equalsIgnoreCase(execStats) && execPath == null) {

                    if ("Y".equals(execStats)) {
                        // Unlike serverstats, these stored props hold execTot and execMs as
                        // Integer objects, so they are cast rather than parsed.
                        successRequest += (Integer) map.get("execTot");
                        avgSuccessResponseTime += (Integer) map.get("execMs");
                        successCount++;
                    }
                    if ("N".equals(execStats)) {
                        errorRequest += (Integer) map.get("execTot");
                        avgErrorResponseTime += (Integer) map.get("execMs");
                        errorCount++;
                    }

                    totalRequest += (Integer) map.get("execTot");
                    avgTotalResponseTime += (Integer) map.get("execMs");
                    totalCount++;
                }
            }
            // Each figure is set only when its own count is non-zero, which also keeps each
            // division from dividing by zero.
            if (totalCount != 0) {
                requestInfo.setTotalRequests(totalRequest);
                requestInfo.setAvgResponseTime(avgTotalResponseTime / totalCount);
            }
            if (successCount != 0) {
                requestInfo.setSuccessRequests(successRequest);
                requestInfo.setAvgSuccessResponseTime(avgSuccessResponseTime / successCount);
            }
            if (errorCount != 0) {
                requestInfo.setErrorRequests(errorRequest);
                requestInfo.setAvgErrorResponseTime(avgErrorResponseTime / errorCount);
            }
        }
        return requestInfo;
    }

    /**
     * Averages system and process CPU load across serverstats records in the range; with none,
     * CpuInfo keeps its defaults.
     */
    private CpuInfo calculateCpu(final IMonitorAPI iMonitorApi,
                                 final SearchRange searchRange,
                                 final String serverId
    ) throws SearchException {
        final CpuInfo cpuInfo = new CpuInfo();
        final ISearchRequestBuilder cpuRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "serverstats");
        if (StringUtils.isNotEmpty(serverId)) {
            cpuRequest.addTerm("serverId", serverId);
        }

        try (final ISearchResults cpuRequestResults = iMonitorApi.search(cpuRequest)) {
            if (-1 == cpuRequestResults.getStatus()) {
                throw new SearchException(cpuRequestResults.getInfo());
            }
            final Iterator<ISearchResult> cpuIterator = cpuRequestResults.iterator();
            ISearchResult cpuDetailResult = null;

            int sysCpuLoad = 0, procCpuLoad = 0;
            int count = 0;
            while (cpuIterator.hasNext()) {
                cpuDetailResult = cpuIterator.next();
                Map<String, Serializable> map = cpuDetailResult.getStoredProps();

                sysCpuLoad += Integer.parseInt((String) map.get("sysCpu"));
                procCpuLoad += Integer.parseInt((String) map.get("procCpu"));
                count++;
            }
            if (count != 0) {
                cpuInfo.setSystemCpuLoad(sysCpuLoad / count);
                cpuInfo.setProcessCpuLoad(procCpuLoad / count);
            }
        }
        return cpuInfo;
    }

    /**
     * Averages active threads and open files across serverstats records, then passes the same
     * object to calculateJvmStats for jvmstats figures, so each call runs two searches. The result
     * always has its showJvmStats flag set.
     */
    private JvmInfo calculateJvm(final IMonitorAPI iMonitorApi,
                                 final SearchRange searchRange,
                                 final String serverId
    ) throws SearchException {
        final JvmInfo jvmInfo = new JvmInfo();
        jvmInfo.setShowJvmStats(true);
        final ISearchRequestBuilder jvmRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "serverstats");
        if (StringUtils.isNotEmpty(serverId)) {
            jvmRequest.addTerm("serverId", serverId);
        }

        // The built request is written to the journal only when logging is enabled for these
        // arguments.
        if (JournalLogger.isLogEnabled(30, 8)) {
            DashboardHelper.logInfo("( serverstats request))" + " -> " + jvmRequest);
        }
        try (final ISearchResults jvmRequestResults = iMonitorApi.search(jvmRequest)) {
        if (-1 == jvmRequestResults.getStatus()) {
            throw new SearchException(jvmRequestResults.getInfo());
        }
        final Iterator<ISearchResult> jvmIterator = jvmRequestResults.iterator();
        ISearchResult jvmDetailResult = null;

        int activeThreadCount = 0;
        int openFileCount = 0;
        int count = 0;
        String atCount, ofCount;
        while (jvmIterator.hasNext()) {
            jvmDetailResult = jvmIterator.next();
            Map<String, Serializable> map = jvmDetailResult.getStoredProps();
            atCount = (String) map.get("actThread");
            // A record with a missing or empty thread count still counts toward the divisor with
            // nothing added.
            if (StringUtils.isNotEmpty(atCount)) {
                try {
                    activeThreadCount += Integer.parseInt(atCount);
                } catch (final NumberFormatException nfe) {
                    continue;
                }
                ofCount = (String) map.get("openFile");
                if (StringUtils.isNotEmpty(ofCount)) {
                    try {
                        openFileCount += Integer.parseInt(ofCount);
                    } catch (final NumberFormatException nfe) {
                        // A non-numeric open-file count undoes the thread count just added and
                        // skips the record, so both figures come from the same records. Trace: (5,
                        // "10"), ("x", any), (7, "y"), ("", any) give threads 5, files 10 and
                        // count 2, hence 2 and 5.
                        activeThreadCount -= Integer.parseInt(atCount);
                        continue;
                    }
                }
            }
            count++;
        }
        if (count != 0) {
            jvmInfo.setActiveThreadCount(activeThreadCount / count);
            jvmInfo.setOpenFileCount(openFileCount / count);
        }
        // Called inside the try, so the serverstats results are still open while the jvmstats
        // search runs.
        calculateJvmStats(iMonitorApi, searchRange, serverId, jvmInfo);
        }
        return jvmInfo;
    }

    /**
     * Folds jvmstats records into jvmInfo by their type field: Memory, Threading and ClassLoading
     * records are averaged per type, while GarbageCollector and MemoryPool records are summed into
     * per-name map entries with a record count. Records without a type are ignored, and the object
     * passed in is returned.
     */
    private JvmInfo calculateJvmStats(final IMonitorAPI iMonitorApi,
                                      final SearchRange searchRange,
                                      final String serverId,
                                      final JvmInfo jvmInfo) throws SearchException {

        final ISearchRequestBuilder jvmStatsRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "jvmstats");
        if (StringUtils.isNotEmpty(serverId)) {
            jvmStatsRequest.addTerm("serverId", serverId);
        }

        try (final ISearchResults jvmStatsRequestResults = iMonitorApi.search(jvmStatsRequest)) {
            if (-1 == jvmStatsRequestResults.getStatus()) {
                throw new SearchException(jvmStatsRequestResults.getInfo());
            }
            final Iterator<ISearchResult> jvmStatsIterator = jvmStatsRequestResults.iterator();
            ISearchResult jvmStatsDetailResult = null;

            int heapUsed = 0;
            int nonHeapUsed = 0;
            int heapCount = 0;

            int classLoaded = 0;
            int classUnloaded = 0;
            int classTotal = 0;
            int classCount = 0;

            long threadWaiting = 0;
            long threadTimedWaiting = 0;
            long threadRunnable = 0;
            long threadBlocked = 0;
            long threadCount = 0;
            String gcName, statsType, memPoolName;

            while (jvmStatsIterator.hasNext()) {
                jvmStatsDetailResult = jvmStatsIterator.next();
                // jvmstats values are read through the result's typed getters rather than parsed
                // from stored-prop strings.
                statsType = jvmStatsDetailResult.getStringValue("type");
                // The type names differ, so a record matches at most one branch; each type keeps
                // its own counter so averages divide only by records of that type.
                if (statsType != null) {
                    if ("Memory".equalsIgnoreCase(statsType)) {
                        heapUsed += jvmStatsDetailResult.getIntValue("heapUsed");
                        nonHeapUsed += jvmStatsDetailResult.getIntValue("nonHeapUsed");

                        heapCount++;
                    }
                    if ("GarbageCollector".equalsIgnoreCase(statsType)) {
                        gcName = jvmStatsDetailResult.getStringValue("name");
                        // The entry for a collector is seeded once with the object returned by
                        // jvmInfo.getGcClass(); every record then adds its collection count and
                        // milliseconds and bumps the record total. These stay as sums, not
                        // averages.
                        jvmInfo.getGcMap().putIfAbsent(gcName, jvmInfo.getGcClass());
                        // The lambda needs an effectively final copy, because the loop variable is
                        // reassigned each iteration.
                        final ISearchResult finalJvmStatsDetailResult = jvmStatsDetailResult;
                        jvmInfo.getGcMap().computeIfPresent(gcName, (key, gcObj) -> {
                            gcObj.setGcCollCount(gcObj.getGcCollCount() + finalJvmStatsDetailResult.getIntValue("gcCollCount"));
                            gcObj.setGcCollMillis(gcObj.getGcCollMillis() + finalJvmStatsDetailResult.getIntValue("gcCollMillis"));
                            gcObj.setGcTotalCount(gcObj.getGcTotalCount() + 1);
                            return gcObj;
                        });
                    }
                    if ("Threading".equalsIgnoreCase(statsType)) {
                        threadWaiting += jvmStatsDetailResult.getLongValue("sWait");
                        threadTimedWaiting += jvmStatsDetailResult.getLongValue("sTimedWait");
                        threadRunnable += jvmStatsDetailResult.getLongValue("sRun");
                        threadBlocked += jvmStatsDetailResult.getLongValue("sBlocked");
                        threadCount++;
                    }
                    if ("ClassLoading".equalsIgnoreCase(statsType)) {
                        classLoaded += jvmStatsDetailResult.getIntValue("classLoaded");
                        classUnloaded += jvmStatsDetailResult.getIntValue("classUnloaded");
                        classTotal += jvmStatsDetailResult.getIntValue("classTotal");

                        classCount++;
                    }
                    if ("MemoryPool".equalsIgnoreCase(statsType)) {
                        memPoolName = jvmStatsDetailResult.getStringValue("name");
                        // Pool sizes are summed per pool name across records, the pool type comes
                        // from the latest record, and the pool count tracks how many records were
                        // added.
                        jvmInfo.getMemoryMap().putIfAbsent(memPoolName, jvmInfo.getMemClass());
                        final ISearchResult finalJvmStatsDetailResult = jvmStatsDetailResult;
                        jvmInfo.getMemoryMap().computeIfPresent(memPoolName, (key, memObj) -> {
                            memObj.setPoolMemUsed(memObj.getPoolMemUsed() + finalJvmStatsDetailResult.getIntValue("poolMemUsed"));
                            memObj.setPoolMemMax(memObj.getPoolMemMax() + finalJvmStatsDetailResult.getIntValue("poolMemMax"));
                            memObj.setPoolMemInit(memObj.getPoolMemInit() + finalJvmStatsDetailResult.getIntValue("poolMemInit"));
                            memObj.setPoolMemCommitted(memObj.getPoolMemCommitted() + finalJvmStatsDetailResult.getIntValue("poolMemCommitted"));
                            memObj.setPoolType(finalJvmStatsDetailResult.getStringValue("poolType"));
                            memObj.setPoolCount(memObj.getPoolCount() + 1);
                            return memObj;
                        });
                    }
                }
            }
            // Each average is set only when its own type was seen, which keeps the divisions from
            // running on a zero counter.
            if (heapCount != 0) {
                jvmInfo.setHeapUsed(heapUsed / heapCount);
                jvmInfo.setNonHeapUsed(nonHeapUsed / heapCount);
            }
            if (classCount != 0) {
                jvmInfo.setClassLoaded(classLoaded / classCount);
                jvmInfo.setClassUnLoaded(classUnloaded / classCount);
                jvmInfo.setClassTotal(classTotal / classCount);
            }
            if (threadCount != 0) {
                jvmInfo.setThreadWaiting(threadWaiting / threadCount);
                jvmInfo.setThreadTimedWaiting(threadTimedWaiting / threadCount);
                jvmInfo.setThreadRunnable(threadRunnable / threadCount);
                jvmInfo.setThreadBlocked(threadBlocked / threadCount);
            }
        }
        return jvmInfo;
    }

    /**
     * This method returns the service information of all the services filtered for given start time and end time
     *
     * @param startTimeStamp (epoch time) start time stamp.
     * @param endTimeStamp   (epoch time) end time stamp.
     */
    public IDataMap calculateServiceTable(final long startTimeStamp,
                                          final long endTimeStamp,
                                          final int ticks,
                                          final String serverId
    ) throws SearchException {

        // Unlike the time-series endpoints, this public method takes its parameters directly, does
        // no enabled check or validation, and keeps every interval even when it has no services.
        final IMonitorAPI iMonitorApi = API.get();
        final TimeSeriesInfo timeSeriesInfo = new TimeSeriesInfo();
        if (StringUtils.isNotEmpty(serverId)) {
            timeSeriesInfo.getServerIdSet().add(serverId);
        } else {
            timeSeriesInfo.setServerIdSet(DashboardHelper.getServerId());
        }
        final List<SearchRange> partitionTimeRangeList = DashboardHelper.partitionTimeRange(startTimeStamp, endTimeStamp, ticks);
        for (final SearchRange sRange : partitionTimeRangeList) {

            final TimeSeriesHelper timeSeriesHelper = new TimeSeriesHelper();
            timeSeriesHelper.setStartTimeStamp(sRange.getStart());
            timeSeriesHelper.setEndTimeStamp(sRange.getEnd());

            // Results are requested sorted by timestamp, which decides whose time becomes lastRan
            // below.
            final ISearchRequestBuilder serviceStatsRequest = iMonitorApi.createSearch(sRange).addTerm("cat", "servicestats").sortBy("ts");
            if (StringUtils.isNotEmpty(serverId)) {
                serviceStatsRequest.addTerm("serverId", serverId);
            }

            try (final ISearchResults serviceStatsRequestResults = iMonitorApi.search(serviceStatsRequest)) {
                if (-1 == serviceStatsRequestResults.getStatus()) {
                    throw new SearchException(serviceStatsRequestResults.getInfo());
                }
                final Iterator<ISearchResult> serviceStatsIterator = serviceStatsRequestResults.iterator();
                ISearchResult serviceStatsDetailResult = null;

                ServiceTableInfo svcTableInfo = new ServiceTableInfo();
                // Two-level map: package name, then service name, to running statistics for that
                // service.
                Map<String, Map<String, ServiceTableInfo.ServiceStats>> pkgSvcMap = new HashMap<>();
                while (serviceStatsIterator.hasNext()) {
                    serviceStatsDetailResult = serviceStatsIterator.next();
                    String svcName = serviceStatsDetailResult.getStringValue("nsName");
                    String pkgName = serviceStatsDetailResult.getStringValue("pkg");
                    int execTot = serviceStatsDetailResult.getIntValue("execTot");
                    long ts = serviceStatsDetailResult.getTimestamp();
                    int execMs = serviceStatsDetailResult.getIntValue("execMs");
                    String execStat = serviceStatsDetailResult.getStringValue("execStat");

                    // A record is accepted only when validateService passes with exclusion off and
                    // its execStat is present and not U.
                    if (DashboardHelper.validateService(svcName, pkgName, false)
                            && execStat != null && !"U".equalsIgnoreCase(execStat)) {

                        // A fresh map and stats object are built for each record and swapped for
                        // existing ones when present, so the puts below either add new entries or
                        // rewrite the same ones.
                        Map<String, ServiceTableInfo.ServiceStats> svcMap = new HashMap<>();
                        ServiceTableInfo.ServiceStats svcStatObj = new ServiceTableInfo.ServiceStats();
                        if (pkgSvcMap.containsKey(pkgName)) {
                            svcMap = pkgSvcMap.get(pkgName);
                        }
                        if (svcMap.containsKey(svcName)) {
                            svcStatObj = svcMap.get(svcName);
                        }

                        // Hits counts records, count sums execTot and total time sums execMs; min
                        // and max compare each record's execMs. Records (3 runs, 40 ms) and (2
                        // runs, 90 ms) give hits 2, count 5 and total 130.
                        svcStatObj.setHits(svcStatObj.getHits() + 1);
                        svcStatObj.setCount(svcStatObj.getCount() + execTot);
                        svcStatObj.setTotalExecTime(svcStatObj.getTotalExecTime() + execMs);
                        // lastRan takes the timestamp of the first accepted record in search order
                        // and is never changed afterwards.
                        if (svcStatObj.getLastRan() == 0) {
                            svcStatObj.setLastRan(ts);
                        }
                        if (execMs < svcStatObj.getMinResponseTime()) {
                            svcStatObj.setMinResponseTime(execMs);
                        }
                        if (execMs > svcStatObj.getMaxResponseTime()) {
                            svcStatObj.setMaxResponseTime(execMs);
                        }
                        // Success and failure counts add execTot, so they count runs rather than
                        // records.
                        if ("Y".equals(execStat)) {
                            svcStatObj.setSuccessCount(svcStatObj.getSuccessCount() + execTot);
                        }
                        if ("N".equals(execStat)) {
                            svcStatObj.setFailureCount(svcStatObj.getFailureCount() + execTot);
                        }
                        svcMap.put(svcName, svcStatObj);
                        pkgSvcMap.put(pkgName, svcMap);
                    }
                }
                svcTableInfo.setPkgSvcMap(pkgSvcMap);
                timeSeriesHelper.getServiceTableList().add(svcTableInfo);
                timeSeriesInfo.getTimeSeriesHelperList().add(timeSeriesHelper);
            }

        }
        final IDataMap out = new IDataMap(timeSeriesInfo.getIData());
        if (JournalLogger.isLogEnabled(30, 8)) {
            DashboardHelper.logInfo("<- calculateServiceTable() (response) " + out);
        }
        return out;
    }

    /**
     * Groups accepted API records into three maps: by origin with summed execMs, by apiCat with
     * summed execTot, and by response code with summed execTot. The first two are sorted and cut
     * to top entries; the code list is sorted ascending and returned whole.
     */
    private APIinfo calculateTopApi(final IMonitorAPI iMonitorApi,
                                    final SearchRange searchRange,
                                    final String serverId,
                                    final int top,
                                    final boolean excludeSystemSvc,
                                    final String sortOrder
    ) throws SearchException {

        final ISearchRequestBuilder apiExecRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats");
        if (StringUtils.isNotEmpty(serverId)) {
            apiExecRequest.addTerm("serverId", serverId);
        }
        final APIinfo apiInfo = new APIinfo();

        try (final ISearchResults apiTopSearchResults = iMonitorApi.search(apiExecRequest)) {
            if (-1 == apiTopSearchResults.getStatus()) {
                throw new SearchException(apiTopSearchResults.getInfo());
            }
            if (JournalLogger.isLogEnabled(30, 8)) {
                DashboardHelper.logInfo(String.format("Top API search hits: %s Exclude Wm* system services? %s", apiTopSearchResults.size(), excludeSystemSvc));
            }
            final Iterator<ISearchResult> apiTopResultIterator = apiTopSearchResults.iterator();
            ISearchResult apiTopDetailResult = null;
            Map<String, APIinfo.Api> respTimeMap = new HashMap<>();
            Map<String, APIinfo.Api> apiTypeMap = new HashMap<>();
            Map<Integer, APIinfo.Api> respCodeMap = new HashMap<>();

            while (apiTopResultIterator.hasNext()) {
                apiTopDetailResult = apiTopResultIterator.next();
                final String svcName = apiTopDetailResult.getStringValue("nsName");
                final String pkgName = apiTopDetailResult.getStringValue("pkg");
                final String apiType = apiTopDetailResult.getStringValue("apiCat");
                final String apiName = apiTopDetailResult.getStringValue("origin");
                final String execStat = apiTopDetailResult.getStringValue("execStat");
                // A record counts only when validateService accepts it, apiCat and origin are
                // present and not the text "null", apiCat starts with "API_", and execStat is
                // present and not U.
                boolean includeIt = DashboardHelper.validateService(pkgName, svcName, excludeSystemSvc)
                        && apiType != null && apiName != null
                        && execStat != null && !"U".equalsIgnoreCase(execStat)
                        && !"null".equalsIgnoreCase(apiType) && !"null".equalsIgnoreCase(apiName)
                        && apiType.startsWith("API_");
                if (JournalLogger.isLogEnabled(30, 8)) {
                    DashboardHelper.logInfo(String.format("%s in %s package. apiType: %s apiName: %s. execStat: %s. includeMetric? %s",
                            svcName, pkgName, apiType, apiName, execStat, includeIt));
                }
                if (includeIt) {
                    final int code = apiTopDetailResult.getIntValue("code");
                    final int execMs = apiTopDetailResult.getIntValue("execMs");
                    final int execTot = apiTopDetailResult.getIntValue("execTot");

                    // putIfAbsent ensures the key exists, so computeIfPresent always runs its
                    // update; avgVal is total over hits, e.g. 120 ms and 80 ms give total 200,
                    // hits 2, average 100.
                    respTimeMap.putIfAbsent(apiName, new APIinfo.Api());
                    respTimeMap.computeIfPresent(apiName, (key, apiObj) -> {
                        apiObj.setApiName(apiName);
                        apiObj.setTotal(apiObj.getTotal() + execMs);
                        apiObj.setHits(apiObj.getHits() + 1);
                        apiObj.setAvgVal(apiObj.getTotal() / apiObj.getHits());
                        return apiObj;
                    });
                    apiTypeMap.putIfAbsent(apiType, new APIinfo.Api());
                    // For types the average is executions per record, since execTot rather than
                    // execMs is summed.
                    apiTypeMap.computeIfPresent(apiType, (key, apiObj) -> {
                        apiObj.setApiType(apiType);
                        apiObj.setTotal(apiObj.getTotal() + execTot);
                        apiObj.setHits(apiObj.getHits() + 1);
                        apiObj.setAvgVal(apiObj.getTotal() / apiObj.getHits());
                        return apiObj;
                    });
                    respCodeMap.putIfAbsent(code, new APIinfo.Api());
                    // Response-code entries get no average, only total executions and hits.
                    respCodeMap.computeIfPresent(code, (key, apiObj) -> {
                        apiObj.setRespCode(code);
                        apiObj.setTotal(apiObj.getTotal() + execTot);
                        apiObj.setHits(apiObj.getHits() + 1);
                        return apiObj;
                    });
                }
            }
            // The response-time and type lists are sorted in the requested order, with different
            // boolean flags passed to customSort; response codes are always ascending.
            List<APIinfo.Api> respTimeList = DashboardHelper.customSort(new ArrayList<>(respTimeMap.values()), sortOrder, true);
            List<APIinfo.Api> apiTypeList = DashboardHelper.customSort(new ArrayList<>(apiTypeMap.values()), sortOrder, false);
            List<APIinfo.Api> respCodeList = DashboardHelper.customSort(new ArrayList<>(respCodeMap.values()), "asc", false);

            // limit(top) keeps the first top entries after sorting; a top of 0 gives empty lists,
            // and a negative one makes Stream.limit throw IllegalArgumentException.
            apiInfo.setApiByRespTimeList(respTimeList.stream().limit(top).collect(Collectors.toList()));
            apiInfo.setApiByApiTypeList(apiTypeList.stream().limit(top).collect(Collectors.toList()));
            apiInfo.setApiByRespCodeList(respCodeList);
        }
        return apiInfo;
    }

    /**
     * Aggregates each API name across the range into one table row: counts, success and failure
     * counts, min, max and average response time, average request and response size, and first
     * timestamp; then sorts and pages the rows as inputVo asks.
     */
    private APIinfo calculateApiTable(final IMonitorAPI iMonitorApi,
                                      final SearchRange searchRange,
                                      final String serverId,
                                      final boolean excludeSystemSvc,
                                      final InputVO inputVo
    ) throws SearchException, AdminAPIException {

        // Sorted by timestamp so lastExecTS takes the time of the first accepted record in that
        // order.
        final ISearchRequestBuilder apiExecRequest = iMonitorApi.createSearch(searchRange).addTerm("cat", "servicestats").sortBy("ts");
        if (StringUtils.isNotEmpty(serverId)) {
            apiExecRequest.addTerm("serverId", serverId);
        }
        final APIinfo apiInfo = new APIinfo();

        try (final ISearchResults apiTableSearchResults = iMonitorApi.search(apiExecRequest)) {
            if (-1 == apiTableSearchResults.getStatus()) {
                throw new SearchException(apiTableSearchResults.getInfo());
            }
            final Iterator<ISearchResult> apiTableResultIterator = apiTableSearchResults.iterator();
            ISearchResult apiTableDetailResult = null;
            Map<String, APIinfo.ApiTable> allApiMap = new HashMap<>();

            while (apiTableResultIterator.hasNext()) {
                apiTableDetailResult = apiTableResultIterator.next();
                final String svcName = apiTableDetailResult.getStringValue("nsName");
                final String pkgName = apiTableDetailResult.getStringValue("pkg");
                final String apiType = apiTableDetailResult.getStringValue("apiCat");
                final String apiName = apiTableDetailResult.getStringValue("origin");
                final String execStat = apiTableDetailResult.getStringValue("execStat");

                if (DashboardHelper.validateService(pkgName, svcName, excludeSystemSvc)
                        && apiType != null && apiName != null
                        && !"null".equalsIgnoreCase(apiType) && !"null".equalsIgnoreCase(apiName)
                        && apiType.startsWith("API_")
                        && execStat != null && !"U".equalsIgnoreCase(execStat)) {
                    int count = apiTableDetailResult.getIntValue("execTot");
                    int execMs = apiTableDetailResult.getIntValue("execMs");
                    int reqSize = apiTableDetailResult.getIntValue("reqSize");
                    int respSize = apiTableDetailResult.getIntValue("respSize");
                    long ts = apiTableDetailResult.getTimestamp();

                    allApiMap.putIfAbsent(apiName, new APIinfo.ApiTable());
                    // The type is overwritten by each record's apiCat, so a name seen under
                    // several categories shows the latest one.
                    allApiMap.computeIfPresent(apiName, (key, apiTableObj) -> {
                        apiTableObj.setApiName(apiName);
                        apiTableObj.setType(apiType);
                        apiTableObj.setCount(apiTableObj.getCount() + count);
                        apiTableObj.setHits(apiTableObj.getHits() + 1);
                        if (execMs < apiTableObj.getMinResponseTime()) {
                            apiTableObj.setMinResponseTime(execMs);
                        }
                        apiTableObj.setTotalResponseTime(apiTableObj.getTotalResponseTime() + execMs);
                        // Averages are recomputed after each record from running totals; responses
                        // of 100 and 50 ms give total 150, hits 2, average 75.
                        apiTableObj.setAvgResponseTime(apiTableObj.getTotalResponseTime() / apiTableObj.getHits());
                        if (execMs > apiTableObj.getMaxResponseTime()) {
                            apiTableObj.setMaxResponseTime(execMs);
                        }
                        apiTableObj.setTotalReqSize(apiTableObj.getTotalReqSize() + reqSize);
                        apiTableObj.setReqSize(apiTableObj.getTotalReqSize() / apiTableObj.getHits());
                        apiTableObj.setTotalRespSize(apiTableObj.getTotalRespSize() + respSize);
                        apiTableObj.setRespSize(apiTableObj.getTotalRespSize() / apiTableObj.getHits());
                        if ("Y".equals(execStat)) {
                            apiTableObj.setSuccessCount(apiTableObj.getSuccessCount() + count);
                        }
                        if ("N".equals(execStat)) {
                            apiTableObj.setFailureCount(apiTableObj.getFailureCount() + count);
                        }
                        if (apiTableObj.getLastExecTS() == 0) {
                            apiTableObj.setLastExecTS(ts);
                        }
                        return apiTableObj;
                    });
                }
            }
            List<APIinfo.ApiTable> sortList = new ArrayList<>(allApiMap.values());
            //Begin - Find Page specific list
            final String sortOrder = inputVo.getSortAscending().booleanValue() ? "asc" : "desc";
            final String sortColumn = inputVo.getSortColumn();
            final int totalRecords = allApiMap.size();
            final int pageNumber = inputVo.getPageNumber();
            final int pageSize = (inputVo.getPageSize() != null) ? inputVo.getPageSize().intValue() : totalRecords;
            int totalPages = 0;
            // totalPages is the ceiling of records over page size: 23 records at 10 per page give
            // 2 with remainder 3, so 3 pages. A page size of 0, as with no records and no size
            // given, skips sorting and paging and sets no table list.
            if (pageSize > 0) {
                totalPages = (totalRecords / pageSize);
                apiInfo.getPageInfo().setTotalPages(((totalRecords % pageSize) == 0) ? totalPages : totalPages + 1);
                sortList = DashboardHelper.customSort(sortList, sortOrder, sortColumn);
                sortList = DashboardHelper.findPage(sortList, pageNumber, pageSize);
                apiInfo.setApiTableList(sortList);
            }
            //End - Find Page specific list
            apiInfo.getPageInfo().setTotalRecords(totalRecords);
            apiInfo.getPageInfo().setCurrentPage(pageNumber);
            apiInfo.getPageInfo().setPageSize(pageSize);
            //Get threshold api response time from properties
            apiInfo.setApiThresholdRespTime(Config.getPositiveIntProperty(50, "watt.server.dashboard.api.responseTime.threshold"));
        }
        return apiInfo;
    }

    /**
     * Returns the threshold property of the named health indicator, or null when there is no
     * indicator with that name; lookup errors propagate as SagHealthIndicatorException.
     */
    private String getHealthIndicatorThreshold(final String healthIndicatorName) throws SagHealthIndicatorException {
        final SagHealthIndicator healthIndicator = SagHealthIndicatorManager.current().getHealthIndicator(healthIndicatorName);
        if (healthIndicator != null) {
            return healthIndicator.getProperty("threshold");
        }
        return null;
    }

    /**
     * Every endpoint except serverId returns early when this is false.
     */
    private boolean isLuceneMonitorEnabled() {
        return API.get().isEnabled();
    }

    /**
     * Reduces cluster manager state to one word, checked in this order: standalone when clustering
     * is off, error on a cluster error, down when the cache cluster is offline, up or down by
     * current membership when cluster-aware, and enabled otherwise.
     */
    private static String getClusterState() {
        String state = "standalone";
        if (ClusterManager.isEnabled()) {
            state = "enabled";
            if (ClusterManager.clusterError()) {
                state = "error";
            } else {
                if (!CacheManagerConfig.isClusterOnline()) {
                    state = "down";
                } else {
                    if (ClusterManager.isClusterAware()) {
                        state = "down";
                        if (ClusterManager.isCurrentlyClustered()) {
                            state = "up";
                        }
                    }
                }
            }
        }
        return state;
    }
    /**
     * Reads an int from a monitor event, returning the default when the event is null or the
     * getter throws.
     */
    public static int getIntValue(IMonitorEvent monEvent,
                                   String key,
                                   int defaultValue) {
        int returnValue = defaultValue;
        try {
            if (monEvent != null) {
                returnValue = monEvent.getIntValue(key);
            }
        } catch (Exception e) {
            // ignore
        }
        return returnValue;
     }
    /**
     * Long counterpart of getIntValue, with the same fallback to the default on a null event or a
     * failing getter.
     */
    public static long getLongValue(IMonitorEvent monEvent,
                                    String key,
                                    long defaultValue) {
        long returnValue = defaultValue;
        try {
            if (monEvent != null) {
                returnValue = monEvent.getLongValue(key);
            }
        } catch (Exception e) {
            // ignore
        }
        return returnValue;
    }


}
