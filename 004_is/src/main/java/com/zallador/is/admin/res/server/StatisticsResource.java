/*
 * Serves a GET that reads Integration Server runtime statistics. It invokes the wm.server.query
 * getStats service with an empty input and reshapes the result. getStatistics makes the call and
 * hands the raw IData to createStatisticsOutput, which builds a fresh map by copying selected keys
 * in a fixed sequence: the part-1 keys, then memArray, then the part-2 keys. The key constants
 * name the fields of both the getStats result and the response. Any failure, from the invocation
 * or from the reshaping, leaves as an AdminAPIException.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

@Resource(name = "Statistics", internal = true)
public class StatisticsResource {

	final static String WM_SERVER_QUERY_FOLDER = "wm.server.query";
	final static String GET_STATS = "getStats";

	// part 1
	final static String STARTTIME_K = "startTime";
	final static String UPTIME_K = "uptime";
	final static String UPTIMESECS_K = "uptimeInSeconds";
	final static String MAXMEM_K = "maxMem";
	final static String TOTALMEM_K = "totalMem";
	final static String FREEMEM_K = "freeMem";
	final static String USEDMEM_K = "usedMem";
	final static String FREEMEMPER_K = "freeMemPer";
	final static String USEDMEMPER_K = "usedMemPer";
	/**
	 * memArray is in neither key array; createStatisticsOutput copies it on its own with
	 * copyKeyValuePairs, between the two string groups.
	 */
	final static String MEMARRAY_K = "memArray";
	final static String PERCENT_K = "percent";
	final static String ACTUAL_K = "actual";

	// part 2
	final static String MEMARRAYMAX_K = "memArrayMax";
	final static String SVRT_K = "svrT";
	final static String SVRTMAX_K = "svrTMax";
	final static String SRVTHREADCNT_K = "srvThreadCount";
	final static String SRVTHREADCNTPEAK_K = "srvThreadCountPeak";
	final static String SYST_K = "sysT";
	final static String SYSTMAX_K = "sysTMax";
	final static String CONN_K = "conn";
	final static String CONNMAX_K = "connMax";
	final static String CONNAVG_K = "connAvg";
	final static String REQTOTAL_K = "reqTotal";
	final static String REQLIFETIME_K = "reqLifetime";
	final static String REQSTARTED_K = "reqStarted";
	final static String REQAVGL_K = "reqAvg";
	final static String REQTOTAVGL_K = "reqTotAvg";
	final static String NEWREQPM_K = "newReqPM";
	final static String ENDREQPM_K = "endReqPM";
	final static String ERRSVC_K = "errSvc";
	final static String SVCINVOKEMETRIC_K = "svcInvokeMetric";
	final static String ERRSVCPM_K = "errSvcPM";
	final static String ERRSYS_K = "errSys";
	final static String SVCRATE_K = "svcRate";
	final static String SSNUSED_K = "ssnUsed";
	final static String SSNPEAK_K = "ssnPeak";
	final static String SSNMAX_K = "ssnMax";
	final static String CONNSTATEFULSESSIONSCURRENT_K = "connStatefulSessionsCurrent";
	final static String CONNSTATEFULSESSIONSPEAK_K = "connStatefulSessionsPeak";
	final static String CONNSTATEFULSESSIONSLIMIT_K = "connStatefulSessionsLimit";
	final static String REQDUR_K = "reqDur";
	final static String REQTOTDUR_K = "reqTotDur";
	final static String SVCCOUNT_K = "svcCount";
	final static String ADAPTERCOUNT_K = "adapterCount";
	final static String PACKAGECOUNT_K = "packageCount";
	final static String SYSTEMPACKAGECOUNT_K = "systemPackageCount";
	final static String CLOUDSTREAMCOUNT_K = "cloudStreamCount";
	final static String THREADKILLSUPPORTED_K = "threadkillsupported";

	// part 3
	final static String KEY_EXPIRED_K = "keyExpired";
	final static String KEY_EXPIRES_IN_K = "keyExpiresIn";

	// part1 and part2 is to order the response
	private final String statisticsKeys_part1[] = { STARTTIME_K, UPTIME_K, UPTIMESECS_K, MAXMEM_K, TOTALMEM_K, FREEMEM_K, USEDMEM_K, FREEMEMPER_K, USEDMEMPER_K };
	/**
	 * The two part-3 key constants are appended at the end of this array, so they are copied after
	 * every other part-2 key.
	 */
	private final String statisticsKeys_part2[] = { MEMARRAYMAX_K, SVRT_K, SVRTMAX_K, SRVTHREADCNT_K, SRVTHREADCNTPEAK_K, SYST_K, SYSTMAX_K, CONN_K, CONNMAX_K, CONNAVG_K, REQTOTAL_K, REQLIFETIME_K, REQSTARTED_K, REQAVGL_K, REQTOTAVGL_K, NEWREQPM_K, ENDREQPM_K, ERRSVC_K, SVCINVOKEMETRIC_K, ERRSVCPM_K, ERRSYS_K, SVCRATE_K, SSNUSED_K, SSNPEAK_K, SSNMAX_K, CONNSTATEFULSESSIONSCURRENT_K, CONNSTATEFULSESSIONSPEAK_K, CONNSTATEFULSESSIONSLIMIT_K, REQDUR_K, REQTOTDUR_K, SVCCOUNT_K, ADAPTERCOUNT_K, PACKAGECOUNT_K, SYSTEMPACKAGECOUNT_K, CLOUDSTREAMCOUNT_K, THREADKILLSUPPORTED_K, KEY_EXPIRED_K, KEY_EXPIRES_IN_K };

	public StatisticsResource() {

	}

	@ResourceOperation(description = "Gets the statistics of Integration Server.", method = "GET", url = "/admin/server/statistics")
	public IDataMap getStatistics(IDataMap input) throws AdminAPIException {
		try {
			// getStats takes no parameters from the request: the caller's input map is ignored and
			// an empty IData is sent.
			IData result = Service.doInvoke(WM_SERVER_QUERY_FOLDER, GET_STATS, IDataFactory.create());

			return createStatisticsOutput(result);
		} catch (Exception e) {
			// Every exception from the try block, checked or runtime, is wrapped by
			// newAdminAPIException rather than propagated as is.
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Reads from the service result and writes only to a new map, so result keys not named in the
	 * three copy calls do not reach the response.
	 */
	private IDataMap createStatisticsOutput(IData result) {
		IDataMap outputMap = new IDataMap();

		// copy non-empty strings
		IDataMap resultMap = new IDataMap(result);
		IDataMapUtil.copyNonEmptyStrings(resultMap, outputMap, statisticsKeys_part1);

		// copy memArray from key-value pair to typed IDatas
		IDataMapUtil.copyKeyValuePairs(resultMap, outputMap, MEMARRAY_K);

		// copy non-empty strings
		IDataMapUtil.copyNonEmptyStrings(resultMap, outputMap, statisticsKeys_part2);

		return outputMap;
	}
}
