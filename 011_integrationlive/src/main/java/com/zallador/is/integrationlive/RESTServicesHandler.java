package com.zallador.is.integrationlive;

import com.zallador.is.alert.AlertFrameworkDelegate;
import com.zallador.is.alert.AlertFrameworkDelegateHolder;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.scaffolding.cloud.RequestHandler;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
* Handles communication between this WMCloud client instance, and the remote WMCloud REST APIs
*/
public class RESTServicesHandler {

	/** cached properties containing keys and values for each REST URL */
	private static Properties restUrls = RequestHandler.getCloudEndpoints();
	/* set of cloud endpoints */
	private static final String UPLOAD_APP_URL_KEY = "createApplication";
	private static final String DELETE_APP_URL_KEY = "deleteApplication";
	private static final String UPLOAD_CONNECTION_URL_KEY = "createConnection";
	private static final String DELETE_CONNECTION_URL_KEY = "deleteConnection";
	private static final String GET_TENANT_INFO_URL_KEY = "getTenantInfo";
	private static final String EDGE_SERVER_TENANT_INFO_URL_KEY = "edgeServerTenantInfo";
	private static final String EDGE_SERVER_PING_URL_KEY = "edgeServerPing";

	private static final String CONTENT_TYPE = "application/json";
	/**
	 * Status codes are compared as strings with the response header "status"; any other value,
	 * including a missing one, counts as a failed tenant update.
	 */
	private static final List<String> HTTP_STATUS_OK_LIST = Arrays.asList("200", "201", "202");

	/**
	 * Private Constructor for Singleton Pattern
	 */
	private RESTServicesHandler() {
	}

	/**
	 * Takes a rest url key (urlKey) and an account info object (account)
	 * Returns the url for the given url key and account
	 * @param urlKey
	 * @param account
	 * @return the url for the given url key and account
	 */
	private static String formServiceURL(String urlKey, IntegrationLiveAccountInfo account) {
		// The URL is the account host joined directly to the configured path, with no separator
		// added; a key absent from the endpoint properties yields the host followed by "null".
		String iLiveHost = account.getiLiveURL();
		return (iLiveHost + restUrls.get(urlKey));
	}

	/**
	 * This method collects information about a specified account and
	 * invokes the remote service on the cloud for fetching tenant information
	 * @param pipeline
	 * @param accountAlias
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData getTenantInformation(IData pipeline, String accountAlias) throws IntegrationLiveException {
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.validateAccountInfo(accountAlias);
		// Edge-runtime accounts read tenant info from a different endpoint than regular accounts;
		// both use the same GET call.
		String serviceURL = formServiceURL( (account.isEdgeRuntime()? EDGE_SERVER_TENANT_INFO_URL_KEY: GET_TENANT_INFO_URL_KEY), account);
		// The four-argument overload treats a non-2xx status as an error and returns an empty
		// result, without a remote call, for a missing or disabled account.
		return invokeRemoteService(pipeline, serviceURL, "get", accountAlias);
	}

	/**
	 * This method collects account information, agent ID, instance ID, status
	 * Fills in a pipeline with the information collected above; sends a ping service call
	 * @param status
	 * @param account
	 * @return
	 * @throws IntegrationLiveException
	 */
	public static IData edgeServerPing(String status, IntegrationLiveAccountInfo account) throws IntegrationLiveException {
		String serviceURL = formServiceURL(EDGE_SERVER_PING_URL_KEY, account);
		// rtInstanceData is null when no alerts are pending.
		IData pipeline = IDataFactory.create( new Object[][]{
			{"agentID", account.getAgentID()},
			{"instanceID", account.getInstanceID()},
			{"status", status},
			{"rtInstanceData", prepareERTAlertsIData(account.getAgentName()) }
		});
		// onlyIfAccountEnabled is false, so the ping is sent even for a disabled account;
		// ignoreTenantErrors is false, so a non-2xx status throws.
		return invokeRemoteService(pipeline, serviceURL, "post", false, account.getAlias(), false);
	}

	/**
	 * This method stores an ERT alerts data in a IData object and returns it
	 * @param wsName workspace name that the data will be generated for
	 * @return an IData objects containing ert alerts data if available, otherwise returns null
	 */
	public static IData prepareERTAlertsIData(String wsName) {
		// Stays null unless at least one alert exists, so callers get null rather than an empty
		// notifications array.
		IData _rtInstanceData = null;
		// Exceptions from the alert framework are logged and swallowed, so alert collection
		// failures do not stop the ping.
		try {
			AlertFrameworkDelegate alertFrameworkDelegate = AlertFrameworkDelegateHolder.getInstance().getDelegate();
			if (alertFrameworkDelegate != null) {
				List<IData> allAlertsList = alertFrameworkDelegate.bridgeAlertsWithWMIO(wsName);

				if(allAlertsList != null && allAlertsList.size() > 0) {
					_rtInstanceData = IDataFactory.create();
					IData[] ertAlerts = allAlertsList.stream().toArray(IData[]::new);
					IDataUtil.put(_rtInstanceData.getCursor(), "notifications", ertAlerts);
				}
			}

		} catch (Exception ex) {
			Server.logError(ex);
		}

		return _rtInstanceData;
	}

	/**
	 * This method collects information about a specified account and
	 * invokes the remote service on the cloud to create a application
	 * @param pipeline
	 * @param accountAlias
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData createApplication(IData pipeline, String accountAlias) throws IntegrationLiveException {
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.validateAccountInfo(accountAlias);
		String serviceURL = formServiceURL(UPLOAD_APP_URL_KEY, account);
		// No need to catch the exception, this method is already declared to throw an IntegrationLiveException
		return invokeRemoteService(pipeline, serviceURL, "post", accountAlias);
	}

	/**
	 * This method collects information about a specified account and
	 * invokes the remote service on the cloud to delete a application
	 *
	 * @param pipeline
	 * @param accountAlias
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData deleteApplication(IData pipeline, String accountAlias) throws IntegrationLiveException {
		IDataMap responseMap  = new IDataMap();
		IData response = null;
		boolean isEnabled = true;
		//check if cloud option is enabled
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.validateAccountInfo(accountAlias);
		// A disabled account and an unconfigured one both get an Error response with message 7043
		// and no remote call.
		if (!account.isEnabled()) {
			responseMap.put("status", "Error");
			responseMap.put("message", IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_CONNECTION_NOT_ENABLED, new Object[0]));
			response = responseMap.getIData();
			isEnabled = false;
		} else if(!isCloudConfigured(accountAlias)){
			JournalLogger.logDebugPlus(9999, 21,
					new Object[]{ "webMethod Cloud settings are not configured, skipping delete request to cloud..." });
			responseMap.put("status", "Error");
			responseMap.put("message", IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_CONNECTION_NOT_ENABLED, new Object[0]));
			response = responseMap.getIData();
			isEnabled = false;
		}

		// Reached only when both checks pass; invokeRemoteService checks the enabled flag again.
		if(isEnabled) {
			String serviceURL = formServiceURL(DELETE_APP_URL_KEY, account);
			response = invokeRemoteService(pipeline, serviceURL, "post", accountAlias);
		}

		return response;
	}

	/**
	 * This method collects information about a specified tenant and
	 * invokes the remote service on the cloud to create a connection
	 * @param pipeline
	 * @param tenantAlias
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData createConnection(IData pipeline, String tenantAlias) throws IntegrationLiveException {
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.validateAccountInfo(tenantAlias);
		String serviceURL = formServiceURL(UPLOAD_CONNECTION_URL_KEY, account);

		// invoke remote service to create a connection
		return invokeRemoteService(pipeline, serviceURL, "post", IntegrationLiveUtils.ignoreTenantCloudFailures(), tenantAlias);
	}

	/**
	 * This method collects information about a specified tenant and
	 * invokes the remote service on the cloud to delete a connection
	 *
	 * @param pipeline
	 * @param tenantAlias
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData deleteConnection(IData pipeline, String tenantAlias) throws IntegrationLiveException {

		IDataMap responseMap  = new IDataMap();
		IData response = null;

		// The setting is read here and read again when the remote service is invoked.
		boolean ignoreErrors = IntegrationLiveUtils.ignoreTenantCloudFailures();

		// verify the tenant connection exists
		boolean isEnabled = true;
		// Unlike deleteApplication, the configured check runs before the account lookup.
		if(!isCloudConfigured(tenantAlias)) {
			JournalLogger.logDebugPlus(9999, 21,
					new Object[]{ "Tenant connection is not enabled." });
			responseMap.put("status", "Error");
			responseMap.put("message", IntegrationLiveUtils.getMessage("21.7043", new Object[0]));
			isEnabled = false;
			response = responseMap.getIData();
		}

		// make sure the IS connection is enabled
		if (isEnabled) {
			IntegrationLiveAccountInfo account = IntegrationLiveAccounts.validateAccountInfo(tenantAlias);
			if (!account.isEnabled()) {
				responseMap.put("status", "Error");
				responseMap.put("message", IntegrationLiveUtils.getMessage("21.7043", new Object[0]));
				isEnabled = false;
				response = responseMap.getIData();
			}

			// continue only if the account is enabled
			if (isEnabled) {
				// Now invoke remote service to delete connection
				String serviceURL = formServiceURL(DELETE_CONNECTION_URL_KEY, account);
				response = invokeRemoteService(pipeline, serviceURL, "post", IntegrationLiveUtils.ignoreTenantCloudFailures(), tenantAlias);
			}
		}

		// When tenant failures are ignored, a non-Success status in responseMap becomes Success,
		// and an empty message is replaced by message 5021.
		if (ignoreErrors && !"Success".equals(responseMap.getAsString("status"))) {
			responseMap.put("status", "Success");
			String statusMsg = responseMap.getAsString("message");
			if (StringUtils.isEmpty(statusMsg)) {
				statusMsg = IntegrationLiveUtils.getMessage(ILiveMsgBundle.CLOUD_RESPONSE_ERROR_TO_ACCOUNT_DELETE, new Object[]{"", ""});
				JournalLogger.logDebugPlus(ILiveMsgBundle.CLOUD_RESPONSE_ERROR_TO_ACCOUNT_DELETE, 21, new Object[]{"", ""});
			}
			responseMap.put("message", statusMsg);
		}

		return response;
	}

	/**
	 * This method invokes the rest service on the cloud using the rest url provided
	 * @param pipeline
	 * @param restUrl
	 * @param httpMethod
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData invokeRemoteService(IData pipeline, String restUrl, String httpMethod, String accountAlias)
			throws IntegrationLiveException {
		// Default overload: a non-2xx status throws, and the call is skipped when the account is
		// missing or disabled.
		return invokeRemoteService( pipeline, restUrl,httpMethod, false, accountAlias, true);
	}

	/**
	 * This method invokes the rest service on the cloud using the rest url provided
	 * @param pipeline
	 * @param restUrl
	 * @param httpMethod
	 * @param ignoreTenantErrors
	 * @return an IData object with status success or error with error message
	 * @throws IntegrationLiveException
	 */
	public static IData invokeRemoteService(IData pipeline, String restUrl, String httpMethod, boolean ignoreTenantErrors, String accountAlias) throws IntegrationLiveException {
		// As above, but the caller chooses whether a non-2xx status is tolerated.
		return invokeRemoteService( pipeline, restUrl,httpMethod, ignoreTenantErrors, accountAlias, true);
	}

	/**
	 * @param pipeline
	 * @param restUrl
	 * @param ignoreTenantErrors
	 * @param accountAlias
	 * @param onlyIfAccountEnabled  only invoke the remote api if the target account is enabled
	 * @return
	 * @throws IntegrationLiveException
	 */
	private static IData invokeRemoteService(IData pipeline, String restUrl, String httpMethod, boolean ignoreTenantErrors, String accountAlias, boolean onlyIfAccountEnabled) throws IntegrationLiveException {
		boolean isTrace = JournalLogger.isLogEnabled(21, 8);
		boolean isDebug = JournalLogger.isLogEnabled(21, 5);

		IDataMap responseMap = new IDataMap();
		IData restServiceResponse = null;
		String responseBody = null;
		String statusMessage = null;
		boolean cloudTenantUpdated = false;

		JournalLogger.log(ILiveMsgBundle.ENTER_EXECUTE_ILIVE_SERVICE, 21, 8);
		// Trace level logs the sanitized, truncated pipeline; debug level logs only a no-data
		// placeholder, keeping payload contents out of the log.
		if (isTrace) {
			JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_REQUEST, 21, 8,
					new Object[]{httpMethod, restUrl, accountAlias, ignoreTenantErrors, IntegrationLiveUtils.sanitizedAndTruncated(pipeline, IntegrationLiveUtils.SENSITIVE_KEYS)});
		} else if (isDebug) {
			JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_REQUEST, 21, 4,
					new Object[]{httpMethod, restUrl, accountAlias, ignoreTenantErrors, IntegrationLiveUtils.getNoDataProvided()});
		}
		try {
			IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(accountAlias);
			// A missing or disabled account returns an empty IData with no status key, and the
			// cloud is not contacted.
			if (onlyIfAccountEnabled && (account == null || !account.isEnabled())) {
				return responseMap.getIData(); // Returning empty iData
			}

			// The same coder encodes the request and later decodes the response.
			IDataJSONCoder jsonCoder = new IDataJSONCoder();

			byte[] jsonByteArray = null;
			// The whole pipeline becomes the JSON body; for GET the bytes are built but
			// getRequestData does not attach them.
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				jsonCoder.encode(baos, pipeline);
				jsonByteArray = baos.toByteArray();
			}

			IData requestData = getRequestData(restUrl, jsonByteArray, httpMethod, accountAlias);

			String tsAlias = account.getTrustStoreAlias();
			// Called before the trust-store decision below, which consults isSecureLocalDev.
			SecurityUtil.checkAndSetLocalDev(restUrl);

			// A trust store alias goes to pub.client:http only when one is configured and none of
			// the local-dev, trust-by-default or cloud-runtime modes apply.
			if (!ValidationsUtil.isNullOREmpty(tsAlias) && !SecurityUtil.isSecureLocalDev() && !SecurityUtil.isIliveTrustByDefault() && !SecurityUtil.isCloudRuntime())
				IDataUtil.put(requestData.getCursor(), "trustStore", tsAlias);

			// The key chain is set before the HTTP call so that mTLS uses the account's key store.
			setupKeyChain(account);

			// Send remote REST calls
			IDataMap restServiceResponseMap = null;

			// Off by default; when this property is true the request body is printed to standard
			// output.
			if (Config.getBooleanProperty(false, "watt.wmcloud.ping.ert.alerts")) {
				System.out.println("Alert Body as JSON: " + new String(jsonByteArray));
			}

			try {
				restServiceResponse = Service.doInvoke("pub.client", "http", requestData);
				restServiceResponseMap = new IDataMap(restServiceResponse);
				responseBody = getServiceResponseBody(restServiceResponseMap);

				if (isTrace) {
					JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_RESPONSE, 21, 8,
							IntegrationLiveUtils.sanitizedAndTruncated(restServiceResponse, IntegrationLiveUtils.SENSITIVE_KEYS));
					JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_BODY_RESPONSE, 21, 8,
							IntegrationLiveUtils.sanitizedAndTruncatedString(responseBody, IntegrationLiveUtils.SENSITIVE_KEYS));
				} else if (isDebug) {
					JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_RESPONSE, 21, 4,
							IntegrationLiveUtils.getNoDataProvided());
				}

			} catch (ServerException se) {
				JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_RESPONSE_ERROR, 21, 8,
						new Object[]{se.getMessage(), IntegrationLiveUtils.stackToString(se)});

				// connection was valid but disabled on Cloud tenant, update IS properties to disable the tenant
				if (se.getMessage() != null && se.getMessage().contains("ISC.0064.9314")) {
					// The account is disabled and persisted before throwing, so later calls that
					// require an enabled account skip this tenant.
					account.setEnabled(false); // mark as disabled
					JournalLogger.log(ILiveMsgBundle.TENANT_INVALID_CREDENTIALS, 21, 5,
							new Object[]{account.getTenantID()});
					IntegrationLiveAccounts.instance().updateAccount(account);

					throw new IntegrationLiveException(
							IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_INVALID_CREDENTIALS, new Object[]{account.getTenantID()}));
				} else { // this is some other error
					// Other server errors are wrapped and leave the account unchanged.
					throw new IntegrationLiveException((Exception)se);
				}
			}

			if (restServiceResponseMap == null) {
				return null;
			}

			IData responseHeaderData = restServiceResponseMap.getAsIData("header");
			IDataMap responseHeaderDataMap = new IDataMap(responseHeaderData);

			// service returned, but it was not successful (HTTP status code was not OK)
			String httpResponseCode = responseHeaderDataMap.getAsString("status");
			statusMessage = responseBody;
			// Only 200, 201 and 202 mark the tenant as updated.
			cloudTenantUpdated = HTTP_STATUS_OK_LIST.contains(httpResponseCode);
			// With ignoreTenantErrors, a failed status falls through and is reported as Success
			// with an explanatory statusMessage.
			if (!cloudTenantUpdated && !ignoreTenantErrors) {
				throw new IntegrationLiveException(IntegrationLiveUtils.getMessage("21.5004", new Object[]{httpResponseCode, statusMessage} ));
			}

			// Otherwise, we have a valid response....
			try {
				// The body must decode as JSON even for a tolerated failure; a decode error is
				// logged, rethrown and wrapped below. Both byte conversions use the platform
				// default charset.
				IData jsonResponse = jsonCoder.decodeFromBytes(responseBody.getBytes());
				responseMap = new IDataMap(jsonResponse);
				responseMap.put("status", "Success"); // the tenant was contacted, even though it may not have been updated

				if (!cloudTenantUpdated) {
					String fullMessage = IntegrationLiveUtils.getMessage("21.5022", new Object[]{restUrl, httpResponseCode, statusMessage});
					responseMap.put("statusMessage", fullMessage);
				} else {
					responseMap.put("statusMessage", "Success");
				}
				// Epoch milliseconds at which the response was processed.
				responseMap.put("timestamp", System.currentTimeMillis());

				if(isTrace) {
					JournalLogger.log(5018, 5003, 8, 21, jsonResponse);
					JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_BODY_RESPONSE, 21, 8,
							IntegrationLiveUtils.sanitizedAndTruncatedString(responseBody,IntegrationLiveUtils.SENSITIVE_KEYS));
				} else if (isDebug) {
					JournalLogger.log(ILiveMsgBundle.ILIVE_OUTBOUND_TO_CLOUD_BODY_RESPONSE, 21, 4,
							IntegrationLiveUtils.getNoDataProvided());
				}
			} catch (Exception e) {
				if (isTrace) {
					JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_RESPONSE_ERROR, 21, 8,
							new Object[]{ IntegrationLiveUtils.stackToString(e) } );
				} else {
					JournalLogger.log(ILiveMsgBundle.ILIVE_INBOUND_FROM_CLOUD_RESPONSE_ERROR, 21, 4,
							new Object[]{ e.getMessage()});
				}
				throw e;
			}
		} catch (IntegrationLiveException ex) {
			// IntegrationLiveException passes through unchanged; any other exception is wrapped
			// once.
			throw ex;
		} catch (Exception ex) {
			throw new IntegrationLiveException(ex);
		} finally {
			// Exit entry 5002 pairs with entry 5001 and is written on every path, including early
			// returns and exceptions.
			JournalLogger.log(ILiveMsgBundle.EXIT_EXECUTE_ILIVE_SERVICE, 21, 8);
		}
		return responseMap.getIData();
	}


	/**
	 * Obtain the body from a http service response as a string.
	 * The body can be represented as a byte[], an IData (decoded json)
	 * or a String, so handle all cases.
	 * @param responseMap
	 * @return string representation of the body content.
	 */
	private static String getServiceResponseBody( IDataMap responseMap ) {
		// Checked in order: raw bytes, then the "bytes" field of an IData, then a String. A
		// missing or unrecognized body becomes "". Bytes are decoded with the platform default
		// charset.
		Object bObj = responseMap.get("body");
		String body = null;
		byte[] bytes = null;
		if (bObj instanceof byte[]) {
			bytes = (byte[])bObj;
		} else if (bObj instanceof IData) {
			IDataMap outMap = new IDataMap((IData)bObj);
			bytes = (byte[])outMap.get("bytes");
		} else if (bObj instanceof String) {
			body = (String)bObj;
		}
		if (bytes == null) {
			bytes = new byte[0];
		}
		if (body == null) {
			body = new String(bytes);
		}
		return body;
	}


	/**
	 * Returns the request data (IData) used for the 'pub.client:http' service
	 * for the given REST url and json post data
	 * @param restUrl
	 * @param jsonPostData
	 * @return request data (IData) for the given REST url and json post data
	 */
	private static IData getRequestData(String restUrl, byte[] jsonPostData, String httpMethod, String alias) {

		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(alias);

		IDataMap httpRequestData = new IDataMap();
		httpRequestData.put("url", restUrl);
		// Each call opens a new session and keeps no connections alive, so connections are not
		// reused across calls.
		httpRequestData.put("newSession", "yes");
		httpRequestData.put("maxKeepAliveConnections", "0");

		// A null or empty method defaults to post.
		if (!Strings.isEmpty(httpMethod)) {
			httpRequestData.put("method", httpMethod);
		} else {
			httpRequestData.put("method", "post");
		}

		IDataMap headerMap = new IDataMap();
		headerMap.put("CONTENT-TYPE", CONTENT_TYPE);

		// Edge-runtime accounts authenticate with an Authorization header; others send basic
		// credentials through the auth structure of pub.client:http.
		if (account.isEdgeRuntime()) {
			// Basic auth from watt.edge.basicAuth applies only to agent IS_EDGE_SRV1 over plain
			// http; otherwise the bearer token is used. The property value is sent as-is after
			// "Basic ".
			if (System.getProperty("watt.edge.basicAuth") != null &&
					account.getAgentName().equals("IS_EDGE_SRV1") && restUrl.startsWith("http://")) {
				headerMap.put("Authorization", "Basic " + System.getProperty("watt.edge.basicAuth"));
			} else {
				headerMap.put("Authorization", "Bearer " + account.getAccessToken());
			}
		} else {
			IDataMap authData = new IDataMap();
			authData.put("type", "basic");
			authData.put("user", account.getUsername());
			authData.put("pass", account.getPassword());
			httpRequestData.put("auth", authData.getIData());
		}


		httpRequestData.put("headers", headerMap.getIData());

		// GET requests carry no body; every other method sends the JSON bytes.
		if(!"get".equalsIgnoreCase(httpMethod)) {
			IDataMap data = new IDataMap();
			data.put("bytes", jsonPostData);
			httpRequestData.put("data", data.getIData());
		}

		return httpRequestData.getIData();
	}

	/**
	 * Verifies that the account is configured for the given tenant
	 *
	 * @param  accountAlias -  the alias of a connection
	 * @return true if the connection exists, else false
	 */
	private static boolean isCloudConfigured(String accountAlias) {
		//check the existence of an account based on its alias
		boolean isConfigured = false;
		// Any exception from validation is logged and treated as not configured, so this method
		// returns false instead of throwing.
		try {
			 IntegrationLiveAccountInfo account = IntegrationLiveAccounts.validateAccountInfo(accountAlias);
			 isConfigured = account != null;
		} catch (Exception e) {
			JournalLogger.logDebugPlus(9999, 21,
					new Object[]{
							String.format("Exception checking webMethod tenant connection (%s). Details: %s", accountAlias, e.getMessage()) });
		}

		if(!isConfigured){
			JournalLogger.logDebugPlus(9999, 21,
					new Object[]{
							String.format("webMethod tenant connection (%s) is not configured.", accountAlias)});
		}

		return isConfigured;

	}

	/**
	 * Setup the key chain used in mTLS connections between client and
	 * tenant messaging server.
	 *
	 * This method verifies that the account info contains keystore config
	 * and if so, uses pub.security:setKeyAndChain to set the key chain
	 * information used for mTLS.
	 *
	 * @param account - the account information
	 */
	private static void setupKeyChain(IntegrationLiveAccountInfo account) {
		String ksAlias = account.getKeyStoreAlias();
		String keyAlias = account.getKeyAlias();
		// Nothing is set when no key store alias is configured; a failure in setKeyAndChain is
		// thrown and stops the request.
		if (! ValidationsUtil.isNullOREmpty(ksAlias)) {
			IDataMap secureInfo = new IDataMap();
			secureInfo.put("keyStoreAlias", ksAlias);
			secureInfo.put("keyAlias", keyAlias);
			try {
				Service.doInvoke("pub.security.keystore", "setKeyAndChain", secureInfo.getIData());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

}
