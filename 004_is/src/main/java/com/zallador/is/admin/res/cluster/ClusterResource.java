/*
 * Exposes the server's cluster configuration as GET, PUT, POST and PATCH operations on
 * /admin/cluster. Each operation builds an IData pipeline and calls built-in server services
 * through Service.doInvoke. Writes go to setSettings in the cluster folder, and reads go to
 * getClusterSettings and getClusterError in the query folder. The returned pipelines are then
 * reshaped into a response map. Write operations run the private validators first, and PUT
 * requires every setting. PATCH fills an absent clusterAware and actionOnStartupError from the
 * current settings, and only proceeds when a cluster name is already configured. A failing service
 * call becomes an AdminAPIException with status 500, and invalid input gives 400.
 */
package com.zallador.is.admin.res.cluster;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cluster resource, providing the ability to modify the cluster settings of the IS server from a REST-style API.
 *
 */
@Resource(name = "Cluster")
public class ClusterResource {

	/**
	 * Query folder holding getClusterSettings and getClusterError; POST also sends its edit
	 * request to getClusterSettings here.
	 */
	private static final String QUERY_FLDR = "wm.server.query";
	/**
	 * Folder holding setSettings, which PUT and PATCH call to store new settings.
	 */
	private static final String CLUSTER_FLDR = "wm.server.cluster";
	/**
	 * Status for invalid client input, as opposed to STATUS_CODE, which is used when a server
	 * service call fails.
	 */
	private static final int ERROR400 = 400;

	private static final String TSAURLS = "tsaURLs";
	private static final String GET_CLUSTER_SETTINGS = "getClusterSettings";
	private static final String GET_CLUSTER_ERROR = "getClusterError";
	private static final String CLUSTER_AWARE = "clusterAware";
	private static final String CLUSTER_NAME = "clusterName";
	/**
	 * Key and value are the same string; write requests set it to itself together with
	 * action=update before calling setSettings.
	 */
	private static final String CLUSTER_ACTION = "cluster-action";
	private static final String CLUSTER_SESSION_TIMEOUT = "clusterSessTimeout";
	private static final String REQUEST_ACTION = "action";
	private static final String CACHE_MANAGER_NAME = "cacheManagerName";

	private static final String RESULT_MESSAGE = "message";
	private static final String UPDATE_SUCCESS = "success";

	private static final String CLUSTER_HOSTS = "hosts";
	private static final String CACHE_NAME = "cacheName";
	private static final String ACTION_ONSTARTUPERROR = "actionOnStartupError";
	private static final String CURRENTLY_CLUSTERED = "currentlyClustered";
	private static final String PENDING_RESTART = "pendingRestart";
	private static final String FALSE = "false";
	private static final String ERROR = "error";
	/**
	 * Status attached to every exception wrapped from a failing Service.doInvoke call in this
	 * class.
	 */
	public static final int STATUS_CODE = 500;

	/**
	 * gets cluster information
	 *
	 * @param in - request object of type IDataMap
	 * @return - response object of type IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description ="Retrieves cluster settings and a list of cluster members.",method = "GET", url = "/admin/cluster", out = "com.zallador.is.admin.rec.cluster.ClusterInfoOut")
	public IDataMap get(IDataMap in) throws AdminAPIException {
			IData result = null;
			IData errorResult = null;
		try {
			// Settings are read with an empty pipeline, since the query needs no input.
			result = Service.doInvoke(QUERY_FLDR, GET_CLUSTER_SETTINGS, IDataFactory.create());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false);
		}

		try {
			// A second query fetches the last cluster error, whose error field is copied into the
			// response below.
			errorResult = Service.doInvoke(QUERY_FLDR, GET_CLUSTER_ERROR, IDataFactory.create());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false);
		}
			// processResult reshapes the settings, and the message is then read from the raw
			// service result through a cursor positioned on the message key.
			IDataMap resultMap = processResult(new IDataMap(result));
			IDataCursor cur= result.getCursor();
			cur.first(RESULT_MESSAGE);
			// Adding additional key value pair for adding message pair to resultMap
			resultMap.put(RESULT_MESSAGE, cur.getValue());
			IDataMap errorResultMap= new IDataMap(errorResult);
			resultMap.put(ERROR,errorResultMap.get(ERROR));
			resultMap.put (RESULT_MESSAGE, cur.getValue());

			return resultMap;
	}

	/**
	 * replace cluster information
	 *
	 * @param in - request object of type IDataMap
	 * @return - response object of type IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(
		description = "Replaces cluster settings.",
		method = "PUT",
		url = "/admin/cluster",
		in = "com.zallador.is.admin.rec.cluster.UpdateClusterIn",
		out = "com.zallador.is.admin.rec.cluster.ClusterUpdateInfo"
	)
	public IDataMap put(IDataMap in) throws AdminAPIException {
		// action=update and cluster-action mark this as an update request for setSettings,
		// matching what patch sends.
		in.put(REQUEST_ACTION, "update");

		in.put(CLUSTER_ACTION, CLUSTER_ACTION);

		// All required fields are validated here, so a bad body throws 400 before setSettings is
		// ever invoked.
		IDataMap processedIn = preprocessPutPayload(in);
		IData input = processedIn.getIData();
		IData result = null;
		IData clusterDataResult =null;
		try {  result = Service.doInvoke(CLUSTER_FLDR, "setSettings", input); }
		catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }

		// Settings are read again after writing so the response shows what the server stored
		// rather than what was requested.
		try { clusterDataResult= Service.doInvoke(QUERY_FLDR, "getClusterSettings", IDataFactory.create());
		} catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }

		final IData errorResult;
		try { errorResult= Service.doInvoke(QUERY_FLDR, GET_CLUSTER_ERROR, IDataFactory.create());
		} catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }

		IDataMap errorResultMap= new IDataMap(errorResult);
		IDataMap resultMap = new IDataMap(clusterDataResult);
		// This cursor reads the message from the setSettings result, not from the re-read
		// settings.
		IDataCursor cur= result.getCursor();
		resultMap=processResult(resultMap);
		cur.first(RESULT_MESSAGE);
		// Adding additional key value pair for adding message pair to resultMap
		resultMap.put(ERROR,errorResultMap.get(ERROR));
		resultMap.put (RESULT_MESSAGE, cur.getValue());
		//Adding additional key value pair for adding success pair to resultMap
		resultMap.put(UPDATE_SUCCESS, Boolean.valueOf(((String) cur.getValue()).contains("successfully")));
		return resultMap;
	}

	/**
	 * Enables or disables cluster awareness.
	 *
	 * @param in - request object of type IDataMap
	 * @return - response object of type IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(
			description="Enables or disables clustering.",
			method = "POST",
			url = "/admin/cluster",
			out="com.zallador.is.admin.rec.cluster.ClusterUpdateInfo")
	@Parameter(
			name ="action",
			description="The action to take on clustering.",
			values = {"enable","disable"})
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// Only the exact words enable and disable are accepted, because matches compares the whole
		// string; "Enable" or "enabled" falls into the 400 branch, which lists both valid values.
		if(in.getAsString("action")!=null) {
			if (in.getAsString("action").matches("enable")) {
				in.put(CLUSTER_AWARE, "true");
			} else if (in.getAsString("action").matches("disable")) {
				in.put(CLUSTER_AWARE, "false");
			} else {
				String[] validActionArray = {"enable", "disable"};
				List<String> validActions = Arrays.asList(validActionArray);
				String msg = AdminAPIUtils.formatMessage("30.9997", "action", validActions);
				throw new AdminAPIException(msg, ERROR400);
			}
		}
		else {
			// A missing action gives 400 with message 30.5 naming the action field.
			throw new AdminAPIException("30.5", new Object[]{"action"}, ERROR400);
		}
		// doc=edit and action=change ask getClusterSettings to apply the new clusterAware flag;
		// both keys are removed again from the response.
		in.put("doc","edit");
		in.put(REQUEST_ACTION, "change");
		IData input = in.getIData();
		IData result =null;
		try {  result = Service.doInvoke(QUERY_FLDR, GET_CLUSTER_SETTINGS, input);
		   } catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }
		final IData errorResult;
		try { errorResult= Service.doInvoke(QUERY_FLDR, GET_CLUSTER_ERROR, IDataFactory.create());
		} catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }
		IDataMap errorResultMap= new IDataMap(errorResult);
		// The response starts from the request map rather than the service result, so it echoes
		// request fields plus the values copied in below.
		IDataMap resultMap = new IDataMap(in);
		resultMap.remove("doc");
		resultMap.remove(REQUEST_ACTION);
		IDataCursor cur= result.getCursor();
		cur.first("message");
		resultMap.put(ERROR,errorResultMap.get(ERROR));
		resultMap.put (RESULT_MESSAGE, cur.getValue());
		// Unlike put and patch, success here means the service returned an empty or missing
		// message: "" or null gives true, and any text gives false.
		resultMap.put(UPDATE_SUCCESS, Boolean.valueOf("".equals(cur.getValue())|| cur.getValue() == null));
		// clusterAware is overwritten with the value the service reports, so the response shows
		// the stored flag rather than the requested one.
		cur.first(CLUSTER_AWARE);
		resultMap.put(CLUSTER_AWARE,cur.getValue());
		// Cache fields are removed in both cases; when clustering is off, cluster-specific fields
		// echoed from the request are removed too.
		if(Boolean.parseBoolean(resultMap.getAsString(CLUSTER_AWARE))){
			resultMap.remove(CACHE_MANAGER_NAME);
			resultMap.remove(CACHE_NAME);
		}else {
			resultMap.remove(CACHE_MANAGER_NAME);
			resultMap.remove(CACHE_NAME);
			resultMap.remove(CLUSTER_NAME);
			resultMap.remove(ACTION_ONSTARTUPERROR);
			resultMap.remove(CLUSTER_SESSION_TIMEOUT);
			resultMap.remove(TSAURLS);
		}
		return resultMap;
	}

	/**
	 * update cluster information
	 *
	 * @param in - request object of type IDataMap
	 * @return - response object of type IDataMap
	 * @throws AdminAPIException
	 */
	@ResourceOperation(
			description ="Updates cluster settings.",
			method = "PATCH",
			url = "/admin/cluster",
			in = "com.zallador.is.admin.rec.cluster.UpdateClusterIn",
			out = "com.zallador.is.admin.rec.cluster.ClusterUpdateInfo")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		// Defaults and markers are added to this separate map, while the original request is still
		// used to see which fields the caller actually sent.
		IDataMap preprocessedInput = new IDataMap(in);
		String[] inputParamArray = {CLUSTER_NAME, CLUSTER_AWARE, TSAURLS, CLUSTER_SESSION_TIMEOUT, ACTION_ONSTARTUPERROR};
		// Intersects the patchable keys with the request keys: for example, {clusterName, foo}
		// leaves {clusterName}, while {foo} alone leaves an empty set.
		Set<String> inputParam = new HashSet<>(Arrays.asList(inputParamArray));
		inputParam.retainAll(in.keySet());
		// An empty body gives 30.159, and a non-empty body with no patchable field gives 30.161;
		// both are 400.
		if(in.isEmpty()){
			throw new AdminAPIException("30.159", new Object[0], ERROR400);
		}	else if (inputParam.isEmpty()) {
			throw new AdminAPIException("30.161", new Object[0], ERROR400);
		}
		IData clusterDataResult =null;
		try {clusterDataResult= Service.doInvoke(QUERY_FLDR, GET_CLUSTER_SETTINGS, IDataFactory.create());
		} catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }
		IDataMap clusterSettingsMap= new IDataMap(clusterDataResult);
		// Patching requires a non-empty cluster name in the current settings; otherwise the else
		// branch throws 30.160 with 400. Each supplied field is validated only when present.
		if(clusterSettingsMap.get(CLUSTER_NAME)!=null && !clusterSettingsMap.getAsString(CLUSTER_NAME).isEmpty()){
			// Invalid Session timeout
			if (preprocessedInput.get(CLUSTER_SESSION_TIMEOUT) != null) {
				validateSessionTimeout(preprocessedInput);
			}
			// Invalid TSA URLs
			if (preprocessedInput.get(TSAURLS) != null) {
				validateTsaUrls(preprocessedInput);
			}
			//invalid clustername
			if(preprocessedInput.get(CLUSTER_NAME)!=null){
				validateClusterName(preprocessedInput);
			}
			// Invalid StartUpError
			if (preprocessedInput.get(ACTION_ONSTARTUPERROR) != null) {
				validateActionOnStartupError(preprocessedInput);
			}
			IDataMap existingSettings= new IDataMap(clusterDataResult);
			//prerequisites for setSettings method is to be handled
			preprocessedInput.put(REQUEST_ACTION, "update");
			preprocessedInput.put(CLUSTER_ACTION, CLUSTER_ACTION);
			// Replaces the timeout with its string form, as PUT does; validateSessionTimeout has
			// already confirmed it parses as an int.
			preprocessedInput.computeIfPresent(CLUSTER_SESSION_TIMEOUT, (key, val) -> {
				return preprocessedInput.getAsString(CLUSTER_SESSION_TIMEOUT);
			});
			// A field left out of the request takes its current stored value, so setSettings
			// always receives both clusterAware and actionOnStartupError.
			preprocessedInput.put(CLUSTER_AWARE,in.get(CLUSTER_AWARE)==null?existingSettings.getAsString(CLUSTER_AWARE):in.getAsString(CLUSTER_AWARE));
			preprocessedInput.put(ACTION_ONSTARTUPERROR,in.get(ACTION_ONSTARTUPERROR)==null?existingSettings.getAsString(ACTION_ONSTARTUPERROR):in.getAsString(ACTION_ONSTARTUPERROR));
			// Runs after merging, so even a value carried over from current settings must be
			// exactly "true" or "false".
			validateClusterAware(preprocessedInput);
			IData result = null;
			try {  result = Service.doInvoke(CLUSTER_FLDR, "setSettings", preprocessedInput.getIData()); }
			catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }
			// Settings are re-read after the write so the response reflects the stored state.
			try { clusterDataResult= Service.doInvoke(QUERY_FLDR, GET_CLUSTER_SETTINGS, IDataFactory.create());
			} catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }
			final IData errorResult;
			try { errorResult= Service.doInvoke(QUERY_FLDR, GET_CLUSTER_ERROR, IDataFactory.create());
			} catch (Exception e) { throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false); }
			IDataMap errorResultMap= new IDataMap(errorResult);
			IDataMap resultMap = new IDataMap(clusterDataResult);
			IDataCursor cur= result.getCursor();
			resultMap=processResult(resultMap);
			cur.first(RESULT_MESSAGE);
			// Adding additional key value pair for adding message pair to resultMap
			resultMap.put(ERROR,errorResultMap.get(ERROR));
			resultMap.put (RESULT_MESSAGE, cur.getValue());
			//Adding additional key value pair for adding success pair to resultMap
			resultMap.put(UPDATE_SUCCESS, Boolean.valueOf(((String) cur.getValue()).contains("successfully")));
			return resultMap;
		}
		else{
			throw new AdminAPIException("30.160", new Object[]{CLUSTER_NAME},ERROR400);
		}

	}

	/**
	 * Converts the cluster settings into the response format, including the list of cluster hosts.
	 *
	 * @param input - request object of type IDataMap
	 * @return - response object of type IDataMap
	 */
	private IDataMap processResult(IDataMap input) {
		IDataMap output=new IDataMap(input);
		// Both branches drop the cache manager and cache names, and turn clusterAware,
		// currentlyClustered and pendingRestart into Booleans; anything other than a
		// case-insensitive "true", including null, becomes false. Only the clustered branch also
		// rewrites the startup action, name, timeout as an Integer, and TSA URLs.
		if(!Boolean.parseBoolean(input.getAsString(CLUSTER_AWARE))) {
			output.remove(CACHE_MANAGER_NAME);
			output.remove(CACHE_NAME);
			output.put(CLUSTER_AWARE, Boolean.valueOf(Boolean.parseBoolean(input.getAsString(CLUSTER_AWARE))));
			output.put(CURRENTLY_CLUSTERED, Boolean.valueOf(Boolean.parseBoolean(input.getAsString(CURRENTLY_CLUSTERED))));
			output.put(PENDING_RESTART, Boolean.valueOf(Boolean.parseBoolean(input.getAsString(PENDING_RESTART))));
		}
		else{
			output=new IDataMap(input);
			output.remove(CACHE_MANAGER_NAME);
			output.remove(CACHE_NAME);
			output.put(CLUSTER_AWARE, Boolean.valueOf(Boolean.parseBoolean(input.getAsString(CLUSTER_AWARE))));
			output.put (CURRENTLY_CLUSTERED, Boolean.valueOf(Boolean.parseBoolean(input.getAsString(CURRENTLY_CLUSTERED))));
			output.put(PENDING_RESTART, Boolean.valueOf(Boolean.parseBoolean(input.getAsString(PENDING_RESTART))));
			output.put(ACTION_ONSTARTUPERROR,input.getAsString(ACTION_ONSTARTUPERROR));
			output.put(CLUSTER_NAME,input.getAsString(CLUSTER_NAME));
			output.put(CLUSTER_SESSION_TIMEOUT,input.getAsInteger(CLUSTER_SESSION_TIMEOUT));
			output.put(TSAURLS,input.getAsString(TSAURLS));
		}
		// Each host is rebuilt under response names: for example, logicalServerName becomes
		// serverName, svrT becomes svrThreadCount and reqAvg becomes averageDuration. Source
		// fields not listed are not carried over.
		List<IData> hostList= new ArrayList<>();
		if (input.getAsIDataArray(CLUSTER_HOSTS) != null){
			for(IData host: input.getAsIDataArray(CLUSTER_HOSTS)) {
				IDataMap hostDetails = new IDataMap();
				IDataMap hostMap= new IDataMap(host);
			    hostDetails.put("serverName",hostMap.getAsString("logicalServerName"));
			    hostDetails.put("hostAddress",hostMap.getAsString("hostAddress"));
				hostDetails.put("startTime",hostMap.getAsString("startTime"));
				hostDetails.put("upTime",hostMap.getAsString("uptime"));
				hostDetails.put("totalMem",hostMap.getAsString("totalMem"));
				hostDetails.put("freeMem",hostMap.getAsString("freeMem"));
				hostDetails.put("usedMem",hostMap.getAsString("usedMem"));
				hostDetails.put("svrThreadCount",hostMap.getAsString("svrT"));
				hostDetails.put("svrThreadCountPeak",hostMap.getAsString("svrTMax"));
				hostDetails.put("currentJavaThreads",hostMap.getAsString("sysT"));
				hostDetails.put("maxJavaThreads",hostMap.getAsString("sysTMax"));
				hostDetails.put("reqTotal",hostMap.getAsString("reqTotal"));
				hostDetails.put("averageDuration",hostMap.getAsString("reqAvg"));
				hostList.add(hostDetails.getIData());
			}
		}
		// When the input has no hosts, an empty array is still stored, so the hosts key is present
		// in every response.
		IData[] hostArray = new IData[hostList.size()];
		hostArray = hostList.toArray(hostArray);
		output.put(CLUSTER_HOSTS, hostArray);
		return output;
	}

	/**
	 * Checks a full PUT body in order: clusterAware present and valid, timeout present, startup
	 * action present, then name and TSA URLs, the startup action value and the timeout number. The
	 * first failure throws 400. It then stores clusterAware and the timeout as strings and returns
	 * the same map it received.
	 */
	private IDataMap preprocessPutPayload(IDataMap inputMap) throws AdminAPIException {

		if (inputMap.get(CLUSTER_AWARE)==null){
			throw new AdminAPIException("30.5", new Object[]{CLUSTER_AWARE}, ERROR400);
		}
		validateClusterAware(inputMap);
		if (inputMap.get(CLUSTER_SESSION_TIMEOUT)==null){
			throw new AdminAPIException("30.5", new Object[]{CLUSTER_SESSION_TIMEOUT}, ERROR400);
		}
		if (inputMap.get(ACTION_ONSTARTUPERROR)==null){
			throw new AdminAPIException("30.5", new Object[]{ACTION_ONSTARTUPERROR}, ERROR400);
		}
		validateNameTsaUrls(inputMap);
		validateActionOnStartupError(inputMap);
		// Stores clusterAware as its string form, so a boolean true in the body is passed on as
		// "true".
		inputMap.put(CLUSTER_AWARE, inputMap.getAsString(CLUSTER_AWARE));
		validateSessionTimeout(inputMap);
		// Converts the validated timeout to a string, for example 60 becomes "60", matching what
		// patch sends.
		inputMap.computeIfPresent(CLUSTER_SESSION_TIMEOUT, (key, val) -> {
			return inputMap.getAsString(key);
		});
		return inputMap;
	}

	// Validates ClusterName and TsaUrls Input
	private void validateNameTsaUrls(IDataMap inputMap) throws AdminAPIException {
		// PUT needs a non-empty clusterName and, with it, tsaURLs; a missing value gives 30.5
		// naming the absent field.
		if(inputMap.get(CLUSTER_NAME)!=null && !inputMap.getAsString(CLUSTER_NAME).isEmpty() ){
			if((inputMap.get(TSAURLS)==null)){
				throw new AdminAPIException("30.5", new Object[]{TSAURLS}, ERROR400);
			}
			validateTsaUrls(inputMap);
			validateClusterName(inputMap);
		}
		else{
			throw new AdminAPIException("30.5", new Object[]{CLUSTER_NAME}, ERROR400);
		}
	}

	// Validates Tsaurl inputs
	private void validateTsaUrls(IDataMap inputMap) throws AdminAPIException {
		// The value must be a String that is non-blank after trimming; for example, "   " fails
		// with 30.158.
		String tsaUrls =inputMap.getAsString(TSAURLS).trim();
		if(!(inputMap.get(TSAURLS) instanceof String)){
			throw new AdminAPIException("30.158", new Object[]{TSAURLS}, ERROR400);
		}
		if(tsaUrls.isEmpty()){
			throw new AdminAPIException("30.158", new Object[]{TSAURLS}, ERROR400);
		}
	}

	// Validates cluster name
	private void validateClusterName(IDataMap inputMap) throws AdminAPIException {
		// Checks run in order: String type, non-blank after trim, then the CacheManagerUtil rules
		// for special characters, invalid first or last character and OS device names. Each
		// failure gives 30.158 naming clusterName.
		String clusName=inputMap.getAsString(CLUSTER_NAME).trim();
		if(!(inputMap.get(CLUSTER_NAME) instanceof String)) {
			throw new AdminAPIException("30.158", new Object[]{CLUSTER_NAME}, ERROR400);
		}
		if(clusName.isEmpty()){
			throw new AdminAPIException("30.158", new Object[]{CLUSTER_NAME}, ERROR400);
		}
		if(CacheManagerUtil.nameContainsSpecialChars(clusName)){
			throw new AdminAPIException("30.158", new Object[]{CLUSTER_NAME}, ERROR400);
		}
		if(CacheManagerUtil.nameStartOrEndWithInvalidChar(clusName)){
			throw new AdminAPIException("30.158", new Object[]{CLUSTER_NAME}, ERROR400);
		}
		if(CacheManagerUtil.nameContainsOSDeviceName(clusName)){
			throw new AdminAPIException("30.158", new Object[]{CLUSTER_NAME}, ERROR400);
		}
	}

	// Validates ClusterAware input
	private void validateClusterAware(IDataMap inputMap) throws AdminAPIException {
		// Only the exact lowercase strings "true" and "false" pass; "TRUE" gives 400 with a
		// message listing the valid values.
		String aware=	inputMap.getAsString(CLUSTER_AWARE);
		if ("true".equals(aware) || aware.equals(FALSE)) {
		}
		else{
			String[] validInputArray = {"true", FALSE};
			List<String> validActions = Arrays.asList(validInputArray);
			String msg = AdminAPIUtils.formatMessage("30.9997", CLUSTER_AWARE, validActions);
			throw new AdminAPIException(msg, ERROR400);
		}
	}

	// Validates OnStartUpError input
	private void validateActionOnStartupError(IDataMap inputMap) throws AdminAPIException {
			// The value must be a String equal to standalone, quiesce or shutdown, compared
			// case-sensitively; any other value gives 400 listing those three.
			String action= 	inputMap.getAsString("actionOnStartupError");
			String[] validActionArray = {"standalone", "quiesce", "shutdown"};
			List<String> validActions = Arrays.asList(validActionArray);
			if(!(inputMap.get(ACTION_ONSTARTUPERROR) instanceof String)) {
				throw new AdminAPIException("30.158", new Object[]{ACTION_ONSTARTUPERROR}, ERROR400);
			}
			if (validActions.contains(action)) {
			}
			else {
				String msg = AdminAPIUtils.formatMessage("30.9997", ACTION_ONSTARTUPERROR, validActions);
				throw new AdminAPIException(msg, ERROR400);
			}
	}

	// Validates Session timeout string
	private void validateSessionTimeout(IDataMap inputMap) throws AdminAPIException {
		  // A missing timeout passes here, and the caller decides whether it is required. Trimmed
		  // text must parse as an int, so "abc" or "99999999999" gives 30.170. A negative number
		  // also gives 30.170, while 0 passes.
		  String sessTimeout = inputMap.getAsString(CLUSTER_SESSION_TIMEOUT);
		  if (sessTimeout!= null) {
			  sessTimeout = sessTimeout.trim();
			  try {
				  Integer.parseInt(sessTimeout);
			  } catch (NumberFormatException e) {
				  throw new AdminAPIException("30.170", new Object[]{CLUSTER_SESSION_TIMEOUT}, ERROR400);
			  }
			  if (inputMap.getAsInteger(CLUSTER_SESSION_TIMEOUT)<0) {

				  throw new AdminAPIException("30.170", new Object[]{CLUSTER_SESSION_TIMEOUT}, ERROR400);
			  }
		  }
	}
}
