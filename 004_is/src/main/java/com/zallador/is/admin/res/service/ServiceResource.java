/*
 * Serves admin REST operations for services: resetting service caches, listing running instances
 * of a service, listing service names, and building the dashboard's service, cache/prefetch and
 * circuit-breaker statistics tables. Most operations call built-in server services through
 * Service.doInvoke and reshape the IData they return. The full statistics path fetches the raw
 * rows, rebuilds each name as "ifc:svc", filters by package and service, optionally keeps running
 * services only, merges in metrics from DashboardController for a time window, converts numeric
 * columns to Long, sorts, pages, and nulls zero epoch dates. Service-to-package maps come from
 * packageList plus one packageInfo call per package and are rebuilt on every request; the only
 * instance fields are column arrays that are only read.
 */
package com.zallador.is.admin.res.service;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.dashboard.DashboardController;
import com.zallador.is.admin.res.dashboard.DashboardHelper;
import com.zallador.is.admin.res.monitor.ServiceNameTableSorter;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.is.admin.util.TableSorter;
import com.zallador.is.admin.util.TableUtil;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.monitor.api.API;
import com.zallador.util.IDataMap;
import com.webmethods.sc.StringUtils;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.Table;
import com.wm.util.Values;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Column arrays and key constants below are read-only; every public operation rebuilds its own
 * data per call, and each wraps any exception, including its own validation errors, through
 * AdminAPIUtils.newAdminAPIException.
 */
@Resource( name = "Service" )
public class ServiceResource
{
    /**
     * Namespaces of the server services invoked here; the second argument to Service.doInvoke
     * names the service inside them.
     */
    static final String WM_SERVER_PACKAGES_FOLDER = "wm.server.packages";
    static final String WM_SERVER_QUERY_FOLDER = "wm.server.query";
    static final String WM_SERVER_CACHE_FOLDER = "wm.server.cache";

    static final String RESET_CACHE = "resetCache";
    static final String GET_SERVICE_STATS = "getServiceStats";
    static final String GET_PACKAGE_LIST = "packageList";
    static final String GET_PACKAGE_INFO = "packageInfo";
    static final String GET_CIRCUIT_BREAKER_STATS = "getCircuitBreakerStats";
    static final String GET_RUNNING_INSTANCE_LIST = "getRunningInstances";
    static final String RESET_CACHE_ACTION_NAME = "action";
    static final String RESET_CACHE_ACTION_VALUE = "reset";

    static final String PACKAGE = "package";
    static final String SERVICE = "service";
    static final String CUSTOM_ONLY = "customOnly";
    static final String MATCH_SERVICE = "matchService";
    static final String MATCH_PACKAGE = "matchPackage";
    static final String RUNNING_ON_TOP = "runningOnTop";
    static final String RUNNING_ONLY = "runningOnly";

    static final String PACKAGES_K = "packages";
    static final String SERVICES_K = "services";
    static final String PACKAGE_K = "package";
    /**
     * Prefix matched with startsWith, case-sensitively, to drop packages when customOnly is set,
     * so "WmART" is skipped but "wmART" is kept.
     */
    static final String WM_PACKAGE = "Wm";
    /**
     * Package value written when a service name is absent from the service-to-package map or the
     * row has no name.
     */
    static final String UNKNOWN_PACKAGE = "UnknownPackage";

    /**
     * Input flag that routes getStatistics to the cache/prefetch table instead of the full
     * statistics table.
     */
    static final String STATS_CACHE_PREFETCH = "cachePrefetchOnly";

    // output keys
    static final String service_stats_K = "SvcStats";
    static final String name_K = "name";
    static final String ifc_K = "ifc";
    static final String svc_K = "svc";
    static final String isCached_K = "isCached";
    static final String isPrefetched_K = "isPrefetched";
    /**
     * Text form of the last access time; fixServices removes it and its siblings so only the epoch
     * keys reach the output.
     */
    static final String sAccessLast_K = "sAccessLast";
    static final String sAccessLastEpoch_K = "sAccessLastEpoch";
    static final String sAccessTotal_K = "sAccessTotal";
    static final String sRunning_K = "sRunning";
    static final String cHitLast_K = "cHitLast";
    static final String cHitLastEpoch_K = "cHitLastEpoch";
    static final String cHitTotal_K = "cHitTotal";
    static final String cHitRatio_K = "cHitRatio";
    static final String cEntries_K = "cEntries";
    static final String cExpires_K = "cExpires";
    static final String cPrefetchLast_K = "cPrefetchLast";
    static final String cPrefetchLastEpoch_K = "cPrefetchLastEpoch";
    static final String cPrefetchTotal_K = "cPrefetchTotal";
    static final String cPrefetched_K = "cPrefetched";
    static final String cSvcErrors_K = "cSvcErrors";
    static final String cCircuitBreaker_K = "cCircuitBreaker";
    static final String sMaxConcurrentRequests_K = "sMaxConcurrentRequests";
    static final String sAvailPercentage_K = "sAvailPercentage";
    static final String isConcurrentRequestLimitEnabled_K = "isConcurrentRequestLimitEnabled";

    static final String values_K = "values";
    static final String serviceInfo_K = "serviceInfo";
    static final String lastRan_K = "lastRan";

    static final String minRespTime_K = "minRespTime";
    static final String avgRespTime_K = "avgRespTime";
    static final String maxRespTime_K = "maxRespTime";
    static final String count_K = "count";
    static final String successCount_K = "successCount";
    static final String failureCount_K = "failureCount";

    static final String svcRespTimeThresholdPct_K = "svcRespTimeThresholdPct";
    /**
     * Server property holding the response-time threshold percentage that getServiceThreshold
     * parses into svcRespTimeThresholdPct.
     */
    static final String SVC_TIME_THRESHOLD = "watt.server.dashboard.service.responseTime.threshold";

    /**
     * Flag values compared case-insensitively in getCachePrefetch; NO also fills the flag columns
     * of rows built from metrics alone.
     */
    static final String YES = "Y";
    static final String NO = "N";
    static final String SERVICE_STATS_COUNT = "totalCounts";

    /**
     * Always sent as "yes" to getServiceStats by invokeGetServiceStats; CACHED is the only caller
     * key forwarded with it.
     */
    static final String PROMETHEUS = "prometheus";
    static final String CACHED = "cached";

    //output keys for circuitBreaker
    static final String serviceName_K = "serviceName";
    static final String state_K = "state";
    static final String circuitOpenTime_K = "circuitOpenTime";
    static final String circuitOpenTimeEpoch_K = "circuitOpenTimeEpoch";
    static final String circuitHalfOpenTime_K = "circuitHalfOpenTime";
    static final String circuitHalfOpenTimeEpoch_K = "circuitHalfOpenTimeEpoch";
    static final String circuitClosedTime_K = "circuitClosedTime";
    static final String circuitClosedTimeEpoch_K = "circuitClosedTimeEpoch";
    static final String circuitOpenCount_K = "circuitOpenCount";
    static final String requestCount_K = "requestCount";

    /**
     * Placeholder text that fixNBSP swaps for a substitute, so circuit counts convert to numbers.
     */
    static final String NBSP = "&nbsp;";
    static final String ZERO = "0";
    /**
     * Defaults for rows built from metrics alone; MINUS_ONE_LONG fills the two concurrency
     * columns, the zero epochs later become null, and addDefaultMetrics uses ZERO_INT.
     */
    static final Long ZERO_LONG = 0L;
    static final Integer ZERO_INT = 0;
    static final Long MINUS_ONE_LONG = -1L;

    static final String SERVICES = "services";

    // columns of a service
    private final String[] svcColumns =
    {
                    name_K, ifc_K, svc_K, isCached_K,
                    isPrefetched_K,
                    sAccessLastEpoch_K,
                    sAccessTotal_K, sRunning_K,
                    cHitLastEpoch_K, cHitTotal_K,
                    cHitRatio_K, cEntries_K, cExpires_K,
                    cPrefetchLastEpoch_K, cPrefetchTotal_K,
                    cPrefetched_K, cSvcErrors_K,
                    cCircuitBreaker_K, PACKAGE_K,
                    minRespTime_K, avgRespTime_K, maxRespTime_K, successCount_K, failureCount_K,
                    sMaxConcurrentRequests_K, sAvailPercentage_K, isConcurrentRequestLimitEnabled_K
    };

    /**
     * The first 19 columns of svcColumns, without the response-time and concurrency columns; its
     * order is the Table column order used when sorting cache/prefetch rows.
     */
    private final String[] svcCachePrefetchColumns =
    {
                    name_K, ifc_K, svc_K, isCached_K,
                    isPrefetched_K,
                    sAccessLastEpoch_K,
                    sAccessTotal_K, sRunning_K,
                    cHitLastEpoch_K, cHitTotal_K,
                    cHitRatio_K, cEntries_K, cExpires_K,
                    cPrefetchLastEpoch_K, cPrefetchTotal_K,
                    cPrefetched_K, cSvcErrors_K, cCircuitBreaker_K, PACKAGE_K
    };

    /**
     * Allowed sortColumn values for the full statistics table; checkIfInStringList rejects any
     * other value with error 30.478 and status 400 before any service is invoked.
     */
    private final String[] svcSortColumns =
    {
                    name_K,
                    isCached_K,
                    isPrefetched_K,
                    sAccessLastEpoch_K,
                    sAccessTotal_K,
                    sRunning_K,
                    PACKAGE_K,
                    minRespTime_K, avgRespTime_K, maxRespTime_K, successCount_K, failureCount_K,
                    sAvailPercentage_K
    };

    /**
     * Allowed sortColumn values when cachePrefetchOnly is set; they are checked against this list
     * only, and paging parameters are not checked on that path.
     */
    private final String[] svcCachePrefetchSortColumns =
    {
                    name_K,
                    cHitLastEpoch_K,
                    cHitTotal_K,
                    cHitRatio_K,
                    cEntries_K,
                    cExpires_K,
                    cPrefetchLastEpoch_K,
                    cPrefetchTotal_K,
                    cPrefetched_K,
                    PACKAGE_K
    };

    /**
     * Column order for circuit-breaker rows, keyed by serviceName_K rather than name_K;
     * sortServices uses it both for TableUtil and for the Table built around
     * ServiceNameTableSorter.
     */
    private final String[] svcCircuitColumns =
    {
                    serviceName_K, ifc_K, svc_K, state_K,
                    circuitOpenTimeEpoch_K,
                    circuitHalfOpenTimeEpoch_K,
                    circuitClosedTimeEpoch_K,
                    circuitOpenCount_K,
                    requestCount_K,
                    PACKAGE_K
    };

    private final String[] svcCircuitSortColumns =
    {
                    serviceName_K, state_K,
                    circuitOpenTimeEpoch_K,
                    circuitHalfOpenTimeEpoch_K,
                    circuitClosedTimeEpoch_K,
                    circuitOpenCount_K,
                    requestCount_K,
                    PACKAGE_K
    };

    /**
     * Keys converted to Long before sorting so that counts and epochs compare numerically rather
     * than as text; for instance "9" would otherwise sort after "10".
     */
    private final String[] svcLongKeys =
    {
                    sAccessTotal_K, sRunning_K,
                    cHitTotal_K, cHitRatio_K, cEntries_K, cExpires_K,
                    cPrefetchTotal_K, cPrefetched_K,
                    cSvcErrors_K, sAccessLastEpoch_K,
                    cHitLastEpoch_K, cPrefetchLastEpoch_K,
                    sAvailPercentage_K, sMaxConcurrentRequests_K
    };

    /**
     * Same array instance as svcLongKeys, so editing either list changes both conversions.
     */
    private final String[] svcCachePrefetchLongKeys = svcLongKeys;

    /**
     * Circuit counts and epochs converted to Long after the "&nbsp;" counts have become "0".
     */
    private final String[] svcCircuitLongKeys =
    {
                    circuitOpenCount_K,
                    requestCount_K,
                    circuitOpenTimeEpoch_K,
                    circuitHalfOpenTimeEpoch_K,
                    circuitClosedTimeEpoch_K
    };

    /**
     * Epoch keys whose zero values become null on each returned row; the text time keys are
     * removed earlier.
     */
    private final String[] svcCircuitDateKeys = {circuitOpenTimeEpoch_K, circuitHalfOpenTimeEpoch_K, circuitClosedTimeEpoch_K};
    private final String[] svcDateKeys = {sAccessLastEpoch_K, cHitLastEpoch_K, cPrefetchLastEpoch_K};

    @ResourceOperation( description = "Reset a service cache or all service caches.", method = "POST", url = "/admin/service/cache",
                        out = "com.zallador.is.admin.rec.cache.ServiceCache", internal = true )
    @Parameters( { @Parameter( description = "Action to reset a service cache or all service caches.", name = RESET_CACHE_ACTION_NAME,
                               values = RESET_CACHE_ACTION_VALUE, required = true ),

                   @Parameter( description = "The servicename cache to reset.", name = "serviceName", type = "string", required = false ) } )
    public IDataMap resetCache( IDataMap input ) throws AdminAPIException
    {
        // The action is checked before anything runs, so a bad action never reaches the cache
        // service; only serviceName is forwarded, and the cache service's own output is returned
        // as is.
        try
        {
            // Throws status 400 for any action other than "reset"; the catch below passes it
            // through newAdminAPIException.
            validateAction( input );
            IDataMap svcInput = new IDataMap();
            IDataMapUtil.copyKeyValuePairs( input, svcInput, "serviceName" );
            IData result = Service.doInvoke( WM_SERVER_CACHE_FOLDER, RESET_CACHE, svcInput.getIData() );
            IDataMap resultMap = new IDataMap( result );
            return (resultMap);
        }
        catch( Exception e )
        {
            throw AdminAPIUtils.newAdminAPIException( e );
        }
    }

    @ResourceOperation( description = "Gets Integration Server services statistics.", method = "GET", url = "/admin/dashboard/timeseries/service/allServices",
                        internal = true )
    public IDataMap getStatistics( IDataMap input ) throws AdminAPIException
    {
        try
        {
            // Absent flag defaults to false, so a plain request returns the full statistics table
            // with metrics and paging.
            boolean cachePrefetchOnly = input.getAsBoolean( STATS_CACHE_PREFETCH, false );

            if( cachePrefetchOnly )
            {
                return (getCachePrefetchServices( input ));
            }
            else
            {
                return (getServiceStats( input ));
            }
        }
        catch( Exception e )
        {
            throw AdminAPIUtils.newAdminAPIException( e );
        }
    }

    @ResourceOperation( description = "Gets Integration Server service circuit breaker statistics.", method = "GET", url = "/admin/dashboard/timeseries/service/circuit_breaker",
                        internal = true )
    public IDataMap getCircuitBreakerStats( IDataMap input ) throws AdminAPIException
    {
        try
        {
            // Sort column and paging values are checked before the query service runs, so invalid
            // input costs no service call.
            validateInput( input, svcCircuitSortColumns );
            // Called with an empty input, so the server returns breaker rows for all services;
            // sorting, paging and package tagging happen here afterwards.
            IData result = invokeService( WM_SERVER_QUERY_FOLDER, GET_CIRCUIT_BREAKER_STATS );
            return (createCircuitBreakerStatsOutput( input, result ));
        }
        catch( Exception e )
        {
            throw AdminAPIUtils.newAdminAPIException( e );
        }
    }

    @ResourceOperation( description = "Gets Integration Server services filtered by package name.", method = "GET", url = "/admin/dashboard/service/services",
                        internal = true )
    public IDataMap getServices( IDataMap input ) throws AdminAPIException
    {
        try
        {
            return (getFullyQualifiedServiceArray( input ));
        }
        catch( Exception e )
        {
            throw AdminAPIUtils.newAdminAPIException( e );
        }
    }

    @ResourceOperation( description = "Returns a list of all the running services instances.", method = "GET", url = "/admin/service/running/{serviceName}",
                        out = "com.zallador.is.admin.rec.services.ServiceInstance", internal = true )
    public IDataMap getRunningServices( IDataMap input ) throws AdminAPIException
    {
        try
        {
            // serviceName is the path parameter of the URL and is the only value sent to
            // getRunningInstances.
            String serviceName = AdminAPIUtils.getRequiredStrParam( input, "serviceName" );
            IDataMap svcInput = new IDataMap();
            svcInput.put( "serviceName", serviceName );

            IData result = Service.doInvoke( WM_SERVER_QUERY_FOLDER, GET_RUNNING_INSTANCE_LIST,
                svcInput.getIData() );
            IDataMap resultMap = new IDataMap( result );
            IDataMap outMap = new IDataMap();
            IData[] threadData = resultMap.getAsIDataArray( "threads" );
            // instanceCount is always set, even when it is 0; the instances key appears only when
            // at least one thread is returned.
            outMap.put( "instanceCount", Long.valueOf( threadData.length ) );

            // With no threads the output holds only instanceCount, so callers must treat a missing
            // instances key as empty.
            if( threadData.length > 0 )
            { // number of running instance is greater than 0
                IData[] instanceData = new IData[threadData.length];
                int i = 0;

                for( IData data : threadData )
                {
                    IDataMap instanceMap = new IDataMap();
                    IDataMap threadMap = new IDataMap( data );
                    // Server keys are renamed on output: threadid becomes threadId and startedat
                    // becomes startTime; the three flags are read as booleans.
                    instanceMap.put( "threadId", threadMap.getAsString( "threadid" ) );
                    instanceMap.put( "threadName", threadMap.getAsString( "threadName" ) );
                    instanceMap.put( "priority", threadMap.getAsString( "priority" ) );
                    instanceMap.put( "protocol", threadMap.getAsString( "protocol" ) );
                    instanceMap.put( "interrupted", threadMap.getAsBoolean( "interrupted" ) );
                    instanceMap.put( "cankill", threadMap.getAsBoolean( "cankill" ) );
                    instanceMap.put( "cancancel", threadMap.getAsBoolean( "cancancel" ) );
                    instanceMap.put( "startTime", threadMap.getAsString( "startedat" ) );
                    instanceData[i++] = instanceMap.getIData();
                }

                outMap.put( "instances", instanceData );
            }

            return (outMap);
        }
        catch( Exception e )
        {
            throw AdminAPIUtils.newAdminAPIException( e );
        }
    }

    /**
     * Builds the sorted "ifc:svc" name list for the services endpoint from the package map, then
     * applies the service filter; packages are never limited to custom ones here.
     */
    private IDataMap getFullyQualifiedServiceArray( IDataMap input )
        throws Exception
    {
        String pkgFilter = input.getAsString( PACKAGE );
        boolean matchPackage = input.getAsBoolean( MATCH_PACKAGE );
        // A null or all-blank package filter counts as no filter, so every installed package is
        // scanned.
        boolean isValidPkg = isValidString( pkgFilter );
        HashMap<String,String> serviceMap;

        if( isValidPkg )
        {
            // customOnly is passed as false, so packages starting with "Wm" are kept whenever they
            // match the filter.
            serviceMap = getServices( pkgFilter, matchPackage, false );
        }
        else
        {
            // get All services
            serviceMap = getAllServices();
        }

        List<String> serviceList = new ArrayList<>();
        // Names come from a HashMap, so their order is unspecified until sortServices below orders
        // them.
        Iterator<String> it = serviceMap.keySet().iterator();

        while( it.hasNext() )
        {
            serviceList.add( it.next() );
        }

        String serviceFilter = input.getAsString( SERVICE );
        boolean matchService = input.getAsBoolean( MATCH_SERVICE );

        // Every name comes from the map's own keys, so the containsKey check in filterServices
        // always passes and only the service filter decides.
        String[] services = filterServices( serviceList.toArray( new String[0] ), serviceFilter, matchService, serviceMap );
        // Sorts the array in place by the text before the first colon, then by the text after it.
        sortServices( services );

        IDataMap res = new IDataMap();
        res.put( SERVICES, services );
        return (res);
    }

    private void sortServices( String[] serviceNames )
    {
        // Each name must contain a colon, since index 1 of the split is read. Example: "a.b:zeta"
        // and "a.b:alpha" share "a.b", so the second parts decide and "alpha" comes first;
        // "a.a:zeta" precedes both.
        Arrays.sort( serviceNames, new Comparator<String>()
        {
            @Override
            public int compare( String s0, String s1 )
            {
                String[] array0 = s0.split( ":" );
                String[] array1 = s1.split( ":" );

                String packageName0 = array0[0];
                String serviceName0 = array0[1];
                String packageName1 = array1[0];
                String serviceName1 = array1[1];

                int res = packageName0.compareTo( packageName1 );

                if( res != 0 )
                {
                    return (res);
                }

                return (serviceName0.compareTo( serviceName1 ));
            }
        } );
    }

    private IDataMap getCachePrefetchServices( IDataMap input )
        throws Exception
    {
        // Only the sort column is validated on this path, because the cache/prefetch output is
        // returned whole without paging.
        validateSortingParams( input, svcCachePrefetchSortColumns );
        IData result = invokeGetServiceStats( input );
        IDataMap resultMap = createCachePrefetchServiceOutput( input, result );
        return (resultMap);
    }

    private IDataMap createCachePrefetchServiceOutput( IDataMap input, IData result )
        throws Exception
    {
        IDataMap resultMap = new IDataMap( result );
        IDataMap outputMap = new IDataMap();

        // The cast requires the server to return a Values array under SvcStats; a missing key
        // gives null and an empty result.
        Values[] serviceStats = (Values[])resultMap.getAsIDataArray( service_stats_K );

        // A null result yields an empty array and a count of 0 without calling packageList.
        if( serviceStats == null )
        {
            serviceStats = new Values[0];
        }
        else
        {
            // Rows are narrowed to cached or prefetched services first, so names, packages and
            // conversions are only done for kept rows.
            serviceStats = getCachePrefetch( serviceStats );
            // Uses the map of all packages; package and customOnly inputs do not limit this table.
            HashMap<String,String> serviceToPackage = getAllServices();

            // fixing service names with known namespaces
            fixServices( serviceStats );
            // Runs after fixServices because the lookup key is the rebuilt "ifc:svc" name;
            // unmatched rows get UnknownPackage. The returned array is not kept, and the rows
            // passed in are used afterwards.
            addPackageToService( serviceStats, serviceToPackage, name_K );
            // Converted before sorting so numeric columns sort by value.
            replaceWithLong( serviceStats, svcCachePrefetchLongKeys );
            serviceStats = sortServices( serviceStats, input, name_K, svcCachePrefetchColumns );
            // Zero or absent epochs become null only after sorting, so the sort compares them as
            // 0.
            nullifyDateFieldIfZeroOrNotPresent( serviceStats, svcDateKeys );
        }

        // Count of all kept rows, which is also the number returned since this table is not paged.
        outputMap.put( SERVICE_STATS_COUNT, Long.valueOf( serviceStats.length ) );
        outputMap.put( service_stats_K, serviceStats );

        return (outputMap);
    }

    /**
     * Keeps a row when isCached or isPrefetched equals "Y" ignoring case, checking isPrefetched
     * only if isCached fails. Example: isCached "N" and isPrefetched "y" keeps the row; both empty
     * drops it.
     */
    private Values[] getCachePrefetch( Values[] serviceStats )
    {
        ArrayList<Values> list = new ArrayList<>();

        Arrays.stream( serviceStats ).forEach( service -> {
        IDataMap map = new IDataMap( service );
        String isCached = map.getAsNonEmptyString( isCached_K );

        if( (isCached != null) && isCached.equalsIgnoreCase( YES ) )
        {
            list.add( service );
        }
        else
        {
            String isPrefetched = map.getAsNonEmptyString( isPrefetched_K );

            if( (isPrefetched != null) && isPrefetched.equalsIgnoreCase( YES ) )
            {
                list.add( service );
            }
        }
        } );
        return (list.toArray( new Values[0] ));
    }

    /**
     * Time stamps are validated first, then sort and paging values, and only then is the stats
     * service invoked and merged with metrics.
     */
    private IDataMap getServiceStats( IDataMap input )
        throws Exception
    {
        DashboardHelper.validateTimeStamps( "servicestats", null, input );
        validateInput( input, svcSortColumns );
        IData result = invokeGetServiceStats( input );
        IDataMap resultMap = createServiceStatsWithMetricsOutput( input, result );
        return (resultMap);
    }

    /**
     * Forwards only the caller's CACHED value and forces PROMETHEUS to "yes"; all other input keys
     * stay local.
     */
    private IData invokeGetServiceStats( IDataMap input )
        throws Exception
    {
        IDataMap svcInput = new IDataMap();
        IDataMapUtil.copyKeyValuePairs( input, svcInput, CACHED );
        svcInput.put( PROMETHEUS, "yes" );
        return Service.doInvoke( WM_SERVER_QUERY_FOLDER, GET_SERVICE_STATS, svcInput.getIData() );
    }

    /**
     * Returns the total row count before paging together with one page of sorted rows; the count
     * is 0 when the server returns no rows.
     */
    private IDataMap createCircuitBreakerStatsOutput( IDataMap input, IData result )
        throws Exception
    {
        long count = 0L;
        IDataMap resultMap = new IDataMap( result );
        IDataMap outputMap = new IDataMap();

        Values[] serviceStats = (Values[])resultMap.getAsIDataArray( service_stats_K );
        IData[] page;

        if( serviceStats == null )
        {
            page = new Values[0];
        }
        else
        {
            // Captured before paging so the client can compute page totals from it.
            count = serviceStats.length;
            // Converts counts to Long and attaches packages before sorting, so the numeric and
            // package columns sort correctly.
            fixCircuitBreakers( serviceStats );
            serviceStats = sortServices( serviceStats, input, serviceName_K, svcCircuitColumns );
            page = PageUtil.getPage( input, serviceStats );
            // Zero epochs are nulled only on the rows of the returned page.
            nullifyDateFieldIfZeroOrNotPresent( page, svcCircuitDateKeys );
        }

        outputMap.put( SERVICE_STATS_COUNT, Long.valueOf( count ) );
        outputMap.put( service_stats_K, page );

        return (outputMap);
    }

    /**
     * For each key, reads the value as Long with null as default, turns 0 into null, and writes
     * the result back even when it is null. Example: 0 becomes null, while 12345 stays 12345.
     */
    private void copyLongsOrNullifyIfZero( IDataMap data, String... keys )
    {
        if( data != null )
        {
            for( String key: keys )
            {
                Long value = data.getAsLong( key, null );

                if( (value != null) && (value.longValue() == 0L) )
                {
                    value = null;
                }

                data.put( key, value );
            }
        }
    }

    /**
     * Applies the zero-to-null rule to each given row.
     */
    private void nullifyDateFieldIfZeroOrNotPresent( IData[] services, String... dateKeys )
    {
        Arrays.stream( services ).forEach( service -> {
        IDataMap map = new IDataMap( service );
        copyLongsOrNullifyIfZero( map, dateKeys );
        } );
    }

    /**
     * For each row, a "&nbsp;" count becomes "0" before the long conversion so it converts as a
     * number. The package is looked up by serviceName_K, not name_K. The text time keys are
     * removed, so only their epoch forms remain.
     */
    private void fixCircuitBreakers( Values[] serviceStats )
        throws Exception
    {
        // The package map is fetched once per call and shared by every row instead of being looked
        // up per row.
        HashMap<String,String> serviceToPackage = getAllServices();

        Arrays.stream( serviceStats ).forEach( stat -> {
        IDataMap map = new IDataMap( stat );
        fixNBSP( ZERO, map, circuitOpenCount_K, requestCount_K );
        addPackageToService( map, serviceToPackage, serviceName_K );
        IDataMapUtil.replaceLongs( map, svcCircuitLongKeys );
        removeKeys( map, circuitOpenTime_K, circuitHalfOpenTime_K, circuitClosedTime_K );
        } );
    }

    private IDataMap createServiceStatsWithMetricsOutput( IDataMap input, IData result )
        throws Exception
    {
        IDataMap resultMap = new IDataMap( result );
        IDataMap outputMap = new IDataMap();

        Values[] serviceStats = (Values[])resultMap.getAsIDataArray( service_stats_K );

        if( serviceStats == null )
        {
            // An empty array lets the later steps still run, so merge can add rows that exist only
            // in the metrics.
            serviceStats = new Values[0];
        }

        String pkgFilter = input.getAsString( PACKAGE );
        String serviceFilter = input.getAsString( SERVICE );
        boolean customOnly = input.getAsBoolean( CUSTOM_ONLY );
        boolean matchService = input.getAsBoolean( MATCH_SERVICE );
        boolean matchPackage = input.getAsBoolean( MATCH_PACKAGE );
        boolean isValidPkg = isValidString( pkgFilter );
        HashMap<String,String> services = null;

        // The package map is narrowed only when a non-blank package filter or customOnly is given;
        // otherwise all packages are used. Rows whose names are missing from it are dropped by
        // filterServices.
        if( isValidPkg || customOnly )
        {
            services = getServices( pkgFilter, matchPackage, customOnly );
        }
        else
        {
            services = getAllServices();
        }

        // fix names by appending namespace to the service name
        fixServices( serviceStats );

        // Filter services based on input parameters and package
        serviceStats = filterServices( serviceStats, serviceFilter, matchService, services );

        // if runningOnly==true, getting services with sRunning > 0
        boolean runningOnly = input.getAsBoolean( RUNNING_ONLY );

        // Filtering happens before merge, and merge also drops rows that exist only in the metrics
        // when this flag is set, so every output row has sRunning above 0.
        if( runningOnly )
        {
            // Keeps rows whose sRunning reads as a long above 0; a missing value counts as 0.
            serviceStats = getRunningServices( serviceStats );
        }

        // getting service metrics
        List<IData> serviceMetrics = getServiceMetrics( input );

        // merging metrics
        Values[] merged = merge( serviceMetrics, serviceStats, runningOnly );

        // converting values to long, so it can be sorted
        replaceWithLong( merged, svcLongKeys );
        // Sorting happens after merge, so the metric columns from the time window can be sort
        // keys.
        merged = sortServices( merged, input, name_K, svcColumns );
        // PageUtil selects the page from the sorted rows; the count below still covers every
        // merged row.
        IData[] page = PageUtil.getPage( input, merged );
        // Zero epochs are nulled only on the rows being returned.
        nullifyDateFieldIfZeroOrNotPresent( page, svcDateKeys );
        outputMap.put( SERVICE_STATS_COUNT, Long.valueOf( merged.length ) );
        // Always included, using 50 when the property is missing, not a number or negative.
        outputMap.put( svcRespTimeThresholdPct_K, Integer.valueOf( getServiceThreshold() ) );
        outputMap.put( service_stats_K, page );

        String val = input.getAsString( "tickInterval" );

        // The time-window keys are echoed back only when tickInterval is non-empty; otherwise the
        // output has only the count, threshold and rows.
        if( StringUtils.isNotEmpty( val ) )
        {
            outputMap.put( "tickInterval", val );

            val = input.getAsString( "lastIndexedTS" );

            if( StringUtils.isNotEmpty( val ) )
            {
                outputMap.put( "lastIndexedTS", val );
            }

            // this holds the timestamp of oldest doc in the metrics index
            Date dt = API.get().getStatsDataCollectorMBean().getOldestDocTS();
            // The oldest stored metrics time is added only when the collector reports one,
            // formatted through DashboardHelper.
            if( dt != null )
            {
                outputMap.put( "oldestDocTS",
                    DashboardHelper.formatTimestamp( dt.getTime(), true ) );
            }

            val = input.getAsString( "suppressEmptyTicks" );

            if( StringUtils.isNotEmpty( val ) )
            {
                outputMap.put( "suppressEmptyTicks", val );
            }

            val = input.getAsString( "excludeSystemServices" );

            if( StringUtils.isNotEmpty( val ) )
            {
                outputMap.put( "excludeSystemServices", val );
            }
        }

        return (outputMap);
    }

    /**
     * Parses the threshold property; an unset property makes parseInt throw NumberFormatException,
     * which also yields 50. Example: "75" gives 75, "-5" gives 50, "abc" gives 50.
     */
    private int getServiceThreshold()
    {
        int threshold;

        try
        {
            threshold = Integer.parseInt( Config.getProperty( SVC_TIME_THRESHOLD ) );

            if( threshold < 0 )
            {
                threshold = 50;
            }
        }
        catch( NumberFormatException nfe )
        {
            threshold = 50;
        }

        return (threshold);
    }

    /**
     * Reads one tick of service metrics for a window that defaults to the last hour, then keeps
     * the metric rows matching the same package and service filters as the stats rows.
     */
    private List<IData> getServiceMetrics( IDataMap input )
        throws Exception
    {
        long currentTime = Instant.now().toEpochMilli();
        // One hour in milliseconds is 3,600,000, used both as the default start and when the
        // window is reversed.
        long oneHourAgo = currentTime - (60 * 60 * 1000);
        long toDate = input.getAsLong( "endTimeStamp", Long.valueOf( currentTime ) );
        long fromDate = input.getAsLong( "startTimeStamp", Long.valueOf( oneHourAgo ) );
        // A single tick puts the whole window into one bucket, which is why only values[0] is read
        // below.
        final int ticks = 1;

        // Example: endTimeStamp 7,200,000 with startTimeStamp 9,000,000 is reversed, so fromDate
        // becomes 3,600,000.
        if( toDate < fromDate )
        {
            // if endTimeStamp < startTimeStamp, set fromDate by one hour before toDate
            fromDate = toDate - (60 * 60 * 1000);
        }

        DashboardController stats = new DashboardController();
        // null when serverId is absent or empty; it is passed on to calculateServiceTable as is.
        String serverId = getServerId( input );
        IDataMap res = stats.calculateServiceTable( fromDate, toDate, ticks, serverId );
        IData[] values = res.getAsIDataArray( values_K );
        IData serviceMetric = values[0];
        IDataMap map = new IDataMap( serviceMetric );
        // serviceInfo maps each package name to an array of that package's metric rows, as
        // filterMetrics reads it.
        IData serviceInfo = map.getAsIData( serviceInfo_K );
        List<IData> serviceMetrics = filterMetrics( input, serviceInfo );
        return (serviceMetrics);
    }

    private String getServerId( IDataMap input )
    {
        return (input.getAsNonEmptyString( "serverId", null ));
    }

    /**
     * Skips null or empty input; otherwise rebuilds each name from ifc and svc and drops the three
     * text time keys.
     */
    private void fixServices( Values[] serviceStats )
    {
        if( isValidServices( serviceStats ) )
        {
            Arrays.stream( serviceStats ).forEach( service -> {
            IDataMap data = new IDataMap( service );
            fixNames( data );
            removeKeys( data, sAccessLast_K, cHitLast_K, cPrefetchLast_K );
            } );
        }
    }

    private void removeKeys( IDataMap map, String... keys )
    {
        Arrays.stream( keys ).forEach( key -> map.remove( key ) );
    }

    private boolean isValidServices( Values[] serviceStats )
    {
        return ((serviceStats != null) && (serviceStats.length > 0));
    }

    /**
     * Example: stats rows A and B with metric rows B and C. B gets the metric fields, C becomes a
     * metrics-only row unless runningOnly is set, and A gets zero metrics. Metric-derived rows
     * come first in metric order, then stats-only rows in stats order.
     */
    private Values[] merge( List<IData> serviceMetrics, IData[] serviceStats, boolean runningOnly )
    {
        List<IData> mergeList = new ArrayList<>();
        // Both maps are keyed by name_K; with duplicate names the later row replaces the earlier
        // one.
        HashMap<String,IData> serviceStatMap = createServiceMap( Arrays.stream( serviceStats ) );
        HashMap<String,IData> serviceMetricMap = createServiceMap( serviceMetrics.stream() );

        // add services that have metrics
        serviceMetrics.stream().forEach( metric -> {
        IDataMap metricMap = new IDataMap( metric );
        String name = metricMap.getAsNonEmptyString( name_K );

        if( serviceStatMap.containsKey( name ) )
        {
            // add existing entry into statsMap
            IData stats = serviceStatMap.get( name );
            // mergeService writes the metric fields into the stats row, and that stats row is the
            // one added to the output.
            mergeService( metric, stats );
            mergeList.add( stats );
        }
        else if( !runningOnly )
        {
            // there is metrics only
            IData metricOnly = createStatsFromMetricEntry( metricMap );
            mergeList.add( metricOnly );
        }
        } );

        // Services with no metrics
        Arrays.stream( serviceStats ).forEach( stat -> {
        IDataMap metricMap = new IDataMap( stat );
        String name = metricMap.getAsNonEmptyString( name_K );

        if( !serviceMetricMap.containsKey( name ) )
        {
            // no metrics for this service
            IData stats = serviceStatMap.get( name );
            // Rows without metrics still get the five metric columns, so every merged row has the
            // full column set.
            stats = addDefaultMetrics( stats );
            mergeList.add( stats );
        }
        } );

        return (mergeList.toArray( new Values[0] ));
    }

    /**
     * Maps name_K to its row; a row without a name is stored under null, and a repeated name keeps
     * the last row.
     */
    private HashMap<String,IData> createServiceMap( Stream<IData> stream )
    {
        HashMap<String,IData> serviceMap = new HashMap<>();

        stream.forEach( service -> {
        IDataMap map = new IDataMap( service );
        String name = map.getAsNonEmptyString( name_K );
        serviceMap.put( name, service );
        } );

        return (serviceMap);
    }

    /**
     * Fills the five response-time and count columns with Integer zeros for services with no
     * metrics in the window.
     */
    private IData addDefaultMetrics( IData service )
    {
        IDataMap statMap = new IDataMap( service );
        statMap.put( minRespTime_K, ZERO_INT );
        statMap.put( avgRespTime_K, ZERO_INT );
        statMap.put( maxRespTime_K, ZERO_INT );
        statMap.put( successCount_K, ZERO_INT );
        statMap.put( failureCount_K, ZERO_INT );

        return (statMap.getIData());
    }

    /**
     * The name must contain a colon: "a.b:svc" gives ifc "a.b" and svc "svc". The 27 values follow
     * svcColumns in order, with sAccessTotal taken from the metric count and the concurrency
     * columns set to -1.
     */
    private IData createStatsFromMetricEntry( IDataMap metricMap )
    {
        String ns = metricMap.getAsNonEmptyString( name_K );
        String[] parts = ns.split( ":" );

        IDataMap stats = new IDataMap( new Values());
        setAllFields( stats, svcColumns, metricMap.get( name_K ), parts[0], parts[1], NO, NO, ZERO_LONG,
            metricMap.get( count_K ), ZERO, ZERO_LONG,
            ZERO, ZERO, ZERO, ZERO, ZERO_LONG,
            ZERO, ZERO, ZERO, NO, metricMap.get( PACKAGE_K ), metricMap.get( minRespTime_K ),
            metricMap.get( avgRespTime_K ), metricMap.get( maxRespTime_K ), metricMap.get( successCount_K ),
            metricMap.get( failureCount_K ), MINUS_ONE_LONG, MINUS_ONE_LONG, NO );

        return (stats.getIData());
    }

    /**
     * Positional fill; when the counts differ nothing is written at all, so a column added to
     * svcColumns needs a value in the same position in createStatsFromMetricEntry.
     */
    private void setAllFields( IDataMap stats, String[] columns, Object... values )
    {
        if( columns.length == values.length )
        {
            for( int i = 0; i < columns.length; i++ )
            {
                stats.put( columns[i], values[i] );
            }
        }
    }

    /**
     * Copies the five metric fields and replaces sAccessTotal with the metric count, so the access
     * total reflects only the requested time window.
     */
    private void mergeService( IData metric, IData stats )
    {
        IDataMap metricMap = new IDataMap( metric );
        IDataMap statsMap = new IDataMap( stats );

        // metrics only fields
        IDataMapUtil.copyKeyValuePairs( metricMap, statsMap, minRespTime_K, avgRespTime_K, maxRespTime_K );
        IDataMapUtil.copyKeyValuePairs( metricMap, statsMap, successCount_K, failureCount_K );
        // overwriting sAccessTotal
        statsMap.put( sAccessTotal_K, metricMap.get( count_K ) );
    }

    /**
     * Walks each package entry in serviceInfo, skips packages starting with "Wm" when customOnly
     * is set, applies the package filter exactly or as a case-insensitive substring, and lets
     * filterService apply the service filter. The result comes from a HashMap, so its order is
     * unspecified.
     */
    private List<IData> filterMetrics( IDataMap input, IData serviceInfo )
    {
        String pkgFilter = input.getAsString( PACKAGE );
        String serviceFilter = input.getAsString( SERVICE );
        boolean customOnly = input.getAsBoolean( CUSTOM_ONLY );
        boolean matchService = input.getAsBoolean( MATCH_SERVICE );
        boolean matchPackage = input.getAsBoolean( MATCH_PACKAGE );
        boolean isFilterProvided = isValidString( pkgFilter );
        HashMap<String,IData> serviceMap = new HashMap<>();

        // The cursor yields one key per package name, with that package's service rows as the
        // value.
        IDataCursor cursor = serviceInfo.getCursor();

        while( cursor.next() )
        {
            String pkgName = cursor.getKey();
            IData[] pkgServices = (IData[])cursor.getValue();

            if( customOnly )
            {
                // ignoring WmPackage
                if( pkgName.startsWith( WM_PACKAGE ) )
                {
                    continue;
                }
            }

            if( matchPackage )
            {
                // matching package name exactly
                if( isFilterProvided )
                {
                    // matching package name
                    if( !pkgName.equals( pkgFilter ) )
                    {
                        // no match
                        continue;
                    }

                    filterService( serviceMap, pkgName, pkgServices, serviceFilter, matchService );
                }
                else
                {
                    filterService( serviceMap, pkgName, pkgServices, serviceFilter, matchService );
                }
            }
            else
            {
                // Both names are upper-cased for a case-insensitive substring match. Example:
                // filter "art" matches package "WmART".
                String upperPkgFiler = (isFilterProvided) ? pkgFilter.toUpperCase() : null;
                String upperPkgName = pkgName.toUpperCase();

                if( isFilterProvided )
                {
                    // matching package name
                    if( !upperPkgName.contains( upperPkgFiler ) )
                    {
                        // no match
                        continue;
                    }

                    filterService( serviceMap, pkgName, pkgServices, serviceFilter, matchService );
                }
                else
                {
                    filterService( serviceMap, pkgName, pkgServices, serviceFilter, matchService );
                }
            }
        }

        List<IData> services = new ArrayList<>();
        services.addAll( serviceMap.values() );
        return (services);
    }

    /**
     * With no service filter every row is kept; otherwise a row must equal the filter exactly or
     * contain it ignoring case. putIfAbsent keeps the first row seen for a name, so a package
     * visited earlier wins a name that occurs in two packages.
     */
    private void filterService( HashMap<String,IData> serviceNameToServiceMap,
                                String pkgName, IData[] pkgServices,
                                String serviceFilter, boolean matchService )
    {
        boolean isFilterProvided = isValidString( serviceFilter );

        if( !isFilterProvided )
        {
            // no filtering for services
            Arrays.stream( pkgServices ).forEach( service -> {
            IDataMap map = new IDataMap( service );
            String name = map.getAsNonEmptyString( name_K );
            // adding package to service
            map.put( PACKAGE_K, pkgName );
            // The package is written into the row before it is offered to the map.
            serviceNameToServiceMap.putIfAbsent( name, service );
            } );
        }
        else
        {
            Arrays.stream( pkgServices ).forEach( service -> {
            IDataMap map = new IDataMap( service );
            String name = map.getAsNonEmptyString( name_K );
            boolean passed = false;

            if( matchService )
            {
                // exact matching
                passed = serviceFilter.equals( name );
            }
            else
            {
                String upperServiceFilter = serviceFilter.toUpperCase();
                String upperService = name.toUpperCase();
                passed = upperService.contains( upperServiceFilter );
            }

            if( passed )
            {
                serviceNameToServiceMap.putIfAbsent( name, service );
                // The key is always present after putIfAbsent, so this callback runs each time and
                // writes the package into the current row.
                serviceNameToServiceMap.computeIfPresent( name, ( key, val ) -> {
                                                              // adding package to service
                                                              map.put( PACKAGE_K, pkgName );
                                                              return (val);
                } );
            }
            } );
        }
    }

    /**
     * Rebuilds name_K from the Name objects under ifc and svc. Example: ifc "pub.flow" and svc
     * "debugLog" give "pub.flow:debugLog", the form the package maps use as keys.
     */
    private void fixNames( IDataMap map )
    {
        Name ifc = (Name)map.get( ifc_K );
        Name svc = (Name)map.get( svc_K );
        String name = ifc.toString() + ":" + svc.toString();
        map.replace( name_K, name );
    }

    /**
     * Returns an empty array for null input, and returns the original array itself when every row
     * is running. Example: sRunning values 2, 0 and 1 keep the first and third rows.
     */
    private Values[] getRunningServices( Values[] services )
    {
        if( services == null )
        {
            return new Values[0];
        }

        ArrayList<Values> runningList = new ArrayList<>();

        Arrays.stream( services ).forEach( service -> {
        IDataMap map = new IDataMap( service );
        long count = map.getAsLong( sRunning_K, Long.valueOf( 0L ) );
        if( count > 0L )
        {
            runningList.add( service );
        }
        } );

        if( runningList.size() == services.length )
        {
            return (services);
        }
        else
        {
            return (runningList.toArray( new Values[0] ));
        }
    }

    /**
     * With no sortColumn the rows keep their order. A column other than the service key goes to
     * TableUtil.sortTable; the service key column uses ServiceNameTableSorter over a Table built
     * with the given columns.
     */
    private Values[] sortServices( Values[] serviceStats, IDataMap input, String serviceKey, String[] columns )
    {
        if( (serviceKey != null) && (columns != null) && (columns.length > 0) )
        {
            String sortCol = input.getAsString( "sortColumn" );
            String sortAscend = input.getAsString( "sortAscending" );

            if( sortCol == null )
            {
                return (serviceStats);
            }
            else if( !serviceKey.equals( sortCol ) )
            {
                return (TableUtil.sortTable( columns, serviceStats, input ));
            }
            else
            {
                TableSorter sorter;
                // Ascending only when sortAscending equals "true" ignoring case; absent or any
                // other value sorts descending.
                boolean ascending = (sortAscend != null) && sortAscend.equalsIgnoreCase( "true" );
                Table table = new Table( columns );
                table.appendRows( serviceStats );
                // sort service
                sorter = new ServiceNameTableSorter( table, sortCol, ascending );
                sorter.sort();
                return (table.getValues());
            }
        }

        return (serviceStats);
    }

    /**
     * Applies IDataMapUtil.replaceLongs to the given keys of each row.
     */
    private void replaceWithLong( Values[] services, String[] longKeys )
    {
        Arrays.stream( services ).forEach( service -> {
        IDataMap map = new IDataMap( service );
        IDataMapUtil.replaceLongs( map, longKeys );
        } );
    }

    /**
     * Falls back to UnknownPackage when the row has no name under the given key or the name is not
     * in the map.
     */
    private void addPackageToService( IDataMap map, HashMap<String,String> services, String serviceNameKey )
    {
        String serviceName = map.getAsNonEmptyString( serviceNameKey );

        if( (serviceName != null) && services.containsKey( serviceName ) )
        {
            String pkgName = services.get( serviceName );
            map.put( PACKAGE_K, pkgName );
        }
        else
        {
            map.put( PACKAGE_K, UNKNOWN_PACKAGE );
        }
    }

    /**
     * Returns a new array holding the same row objects in the same order, each tagged with its
     * package.
     */
    private Values[] addPackageToService( Values[] serviceStats, HashMap<String,String> services, String serviceNameKey )
    {
        ArrayList<Values> list = new ArrayList<>();

        Arrays.stream( serviceStats ).forEach( stat -> {
        IDataMap map = new IDataMap( stat );

        addPackageToService( map, services, serviceNameKey );
        list.add( stat );
        } );

        return (list.toArray( new Values[0] ));
    }

    /**
     * Keeps names that pass matches and are keys of the map, preserving input order.
     */
    private String[] filterServices( String[] serviceArray, String serviceFilter, boolean exactMatch,
                                     HashMap<String,String> services )
    {
        ArrayList<String> list = new ArrayList<>();

        Arrays.stream( serviceArray ).forEach( serviceName -> {
        boolean passed = matches( serviceName, serviceFilter, exactMatch );

        if( passed && services.containsKey( serviceName ) )
        {
            list.add( serviceName );
        }
        } );

        return (list.toArray( new String[0] ));
    }

    /**
     * Drops rows with no name, rows failing the filter and rows missing from the map; each kept
     * row gets its package from the map.
     */
    private Values[] filterServices( Values[] serviceStats, String serviceFilter, boolean exactMatch,
                                     HashMap<String,String> services )
    {
        if( serviceStats == null )
        {
            return new Values[0];
        }

        ArrayList<Values> list = new ArrayList<>();

        // Filter out services that have filter string
        Arrays.stream( serviceStats ).forEach( service -> {
        IDataMap map = new IDataMap( service );
        String serviceName = map.getAsNonEmptyString( name_K );

        if( serviceName != null )
        {
            boolean passed = matches( serviceName, serviceFilter, exactMatch );

            // The serviceName is kept if it matches the filter and is present in the service map
            if( passed && services.containsKey( serviceName ) )
            {
                // adding package to service
                String pkgName = services.get( serviceName );
                map.put( PACKAGE_K, pkgName );
                list.add( service );
            }
        }
        } );

        return (list.toArray( new Values[0] ));
    }

    /**
     * A null filter passes everything. exactMatch compares case-sensitively; otherwise an
     * upper-cased substring test is used. Example: filter "DEBUG" matches "pub.flow:debugLog", and
     * an empty filter matches every name.
     */
    private boolean matches( String serviceName, String serviceFilter, boolean exactMatch )
    {
        boolean passed = true;

        if( serviceFilter != null )
        {
            String upperName = serviceName.toUpperCase();
            String upperServiceFilter = (serviceFilter == null) ? null : serviceFilter.toUpperCase();

            if( exactMatch )
            {
                passed = serviceName.equals( serviceFilter );
            }
            else
            {
                passed = upperName.contains( upperServiceFilter );
            }
        }

        return passed;
    }

    /**
     * Collects all services under the matching packages
     *
     * @return - map of Namespace:ServiceName ==> package name
     * @throws Exception
     */
    private HashMap<String,String> getServices( String pkgFilter, boolean exactMatch, boolean customOnly )
        throws Exception
    {
        // packageList is called with an empty input on every request; its packages array is the
        // starting point for all service lookups.
        IData res = invokeService( WM_SERVER_PACKAGES_FOLDER, GET_PACKAGE_LIST );
        IDataMap map = new IDataMap( res );

        Values[] packages = (Values[])map.getAsIDataArray( PACKAGES_K );

        // Filtering is skipped when neither customOnly nor a non-blank filter is given, so every
        // package is kept.
        if( customOnly || isValidString( pkgFilter ) )
        {
            packages = filterPackage( pkgFilter, exactMatch, customOnly, packages );
        }

        // Calls packageInfo once per remaining package to collect its service names.
        HashMap<String,String> services = getServices( packages );

        return (services);
    }

    /**
     * Every package, with no name filter and no exclusion of "Wm" packages.
     */
    private HashMap<String,String> getAllServices()
        throws Exception
    {
        return (getServices( null, false, false ));
    }

    /**
     * Drops unnamed packages, then, when customOnly is set, those starting with "Wm", then applies
     * the filter exactly or as a case-insensitive substring. Returns the original array when
     * nothing was dropped.
     */
    private Values[] filterPackage( String pkgFilter, boolean exactMatch, boolean customOnly, Values[] packages )
    {
        boolean isFilterProvided = isValidString( pkgFilter );
        String upperPkgFiler = (isFilterProvided) ? pkgFilter.toUpperCase() : null;
        ArrayList<Values> list = new ArrayList<>();

        Arrays.stream( packages ).forEach( pkg -> {
        IDataMap map = new IDataMap( pkg );
        String pkgName = map.getAsNonEmptyString( name_K );
        if( pkgName != null )
        {
            String upperPkgName = pkgName.toUpperCase();

            if( customOnly )
            {
                // ignoring WmPackage
                if( pkgName.startsWith( WM_PACKAGE ) )
                {
                    // ignoring wm package
                    return;
                }
            }

            if( exactMatch )
            {
                // matching package name
                if( isFilterProvided )
                {
                    if( pkgName.equals( pkgFilter ) )
                    {
                        list.add( pkg );
                    }
                }
                else
                {
                    // no filtering for package names
                    list.add( pkg );
                }
            }
            else
            {
                if( isFilterProvided )
                {
                    if( upperPkgName.contains( upperPkgFiler ) )
                    {
                        list.add( pkg );
                    }
                }
                else
                {
                    // no filtering for package names
                    list.add( pkg );
                }
            }
        }
        } );

        // Returning the original array avoids a copy when every package passed.
        if( list.size() == packages.length )
        {
            return (packages);
        }
        else
        {
            return (list.toArray( new Values[0] ));
        }
    }

    /**
     * One packageInfo call per named package; packages without services add nothing. Because
     * addServices uses put, a service name in two packages maps to the later package.
     */
    private HashMap<String,String> getServices( Values[] packages )
        throws Exception
    {
        HashMap<String,String> serviceMap = new HashMap<>();

        for( int i = 0; i < packages.length; i++ )
        {
            IDataMap map = new IDataMap( packages[i] );
            String pkgName = map.getAsNonEmptyString( name_K );

            if( pkgName != null )
            {
                IData res = invokeService( WM_SERVER_PACKAGES_FOLDER, GET_PACKAGE_INFO, PACKAGE, pkgName );
                IDataMap resMap = new IDataMap( res );
                String[] services = resMap.getAsStringArray( SERVICES_K );

                if( (services != null) && (services.length > 0) )
                {
                    addServices( serviceMap, services, pkgName );
                }
            }
        }

        return (serviceMap);
    }

    /**
     * Maps each service name to the package; an existing entry is overwritten.
     */
    private void addServices( HashMap<String,String> serviceMap, String[] services, String pkgName )
    {
        Arrays.stream( services ).forEach( service -> serviceMap.put( service, pkgName ) );
    }

    /**
     * Applies the row-level NBSP substitution to each element of the array.
     */
    private void fixNBSP( String substitute, IData[] valuesArray, String... keys )
    {
        Arrays.stream( valuesArray ).forEach( values -> {
        IDataMap map = new IDataMap( values );
        fixNBSP( substitute, map, keys );
        } );
    }

    /**
     * Replaces a value equal to "&nbsp;", ignoring case, with the substitute; other values and
     * absent keys are left unchanged.
     */
    private void fixNBSP( String substitute, IDataMap map, String... keys )
    {
        Arrays.stream( keys ).forEach( key -> {
        String val = map.getAsNonEmptyString( key );

        if( (val != null) && NBSP.equalsIgnoreCase( val ) )
        {
            map.replace( key, substitute );
        }
        } );
    }

    /**
     * Accepts only "reset"; any other value throws error 30.479 with status 400, citing the given
     * action and the allowed list.
     */
    private void validateAction( IDataMap in )
        throws AdminAPIException
    {
        String action = AdminAPIUtils.getRequiredStrParam( in, RESET_CACHE_ACTION_NAME );
        String[] selections =
        {
            RESET_CACHE_ACTION_VALUE
        };

        if( !Arrays.stream( selections ).anyMatch( action::equals ) )
        {
            throw new AdminAPIException( "30.479", new Object[] {
                            action, Arrays.toString( selections )
            }, 400 );
        }
    }

    /**
     * Values are cast to String, so they must arrive as text. pageNumber must be an integer from 0
     * to Integer.MAX_VALUE, and pageSize goes through Validator.validateInteger.
     */
    private void validatePagingParams( IDataMap in )
        throws AdminAPIException
    {
        if( in.containsKey( "pageNumber" ) )
        {
            String v = (String)in.get( "pageNumber" );
            Validator.validateIntegerInRange( v, "pageNumber", 0, Integer.MAX_VALUE );
        }

        if( in.containsKey( "pageSize" ) )
        {
            String v = (String)in.get( "pageSize" );
            Validator.validateInteger( v, "pageSize", true );
        }
    }

    /**
     * Validation runs only when sortColumn is present; an absent sortColumn is allowed and leaves
     * rows unsorted.
     */
    private void validateSortingParams( IDataMap in, String[] sortColumns )
        throws AdminAPIException
    {
        if( in.containsKey( "sortColumn" ) )
        {
            checkIfInStringList( sortColumns, "sortColumn",
                (String)in.get( "sortColumn" ) );
        }
    }

    /**
     * Sort checks run first, so an invalid sortColumn is reported before any paging error.
     */
    private void validateInput( IDataMap in, String[] sortColumns )
        throws AdminAPIException
    {
        validateSortingParams( in, sortColumns );
        validatePagingParams( in );
    }

    /**
     * The comparison is case-sensitive, so "Name" fails where "name" is allowed; the error names
     * the value, the key and the allowed list.
     */
    private void checkIfInStringList( String[] selections, String key, String value )
        throws AdminAPIException
    {
        if( !Arrays.stream( selections ).anyMatch( value::equals ) )
        {
            throw new AdminAPIException( "30.478", new Object[] {
                            value, key, Arrays.toString( selections )
            }, 400 );
        }
    }

    /**
     * Example: null, "" and "   " are all false, so blank filters behave as no filter.
     */
    private boolean isValidString( String literal )
    {
        return ((literal != null) && (literal.trim().length() > 0));
    }

    /**
     * Calls the service with an empty input.
     */
    private IData invokeService( String svcFolder, String name )
        throws Exception
    {
        return (Service.doInvoke( svcFolder, name, IDataFactory.create() ));
    }

    /**
     * Calls the service with a single key/value pair as its input, as packageInfo needs the
     * package name.
     */
    private IData invokeService( String svcFolder, String name, String key, Object value )
        throws Exception
    {
        IData input = IDataFactory.create( new Object[][] { { key, value } } );
        return (Service.doInvoke( svcFolder, name, input ));
    }
}
