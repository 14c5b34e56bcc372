/*
 * Reads and updates Integration Server resource settings for sections such as email notification,
 * server thread pool, session, outbound HTTP and MWS single sign-on, by invoking services in the
 * wm.server.query and wm.server.admin folders. Reads go through resourcesDetails, which walks each
 * field of the section returned by getResourceSettings, renames it to an API key with a unit
 * suffix, and converts most values to Long. Updates go through resourcesUpdate, which uses a
 * per-section changeKeyFormat method to validate API keys and map them to watt.* property names,
 * calls setSettings, then rereads the section. Operation names starting with a lower-case letter
 * accept any non-empty subset of fields, while those starting with "Put" demand every required
 * field. The thread percentages and maximum thread count live in instance fields; a read
 * overwrites them and then uses them to derive absolute thread counts.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.CamelCaser;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.webmethods.util.Pair;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.util.ArrayList;

public class ResourcesHelper {

	/**
	 * Folder of the read-only getResourceSettings service; the admin folder below holds
	 * setSettings.
	 */
	private static final String RESOURCE_QUERY_FOLDER = "wm.server.query";
	private static final String RESOURCE_ADMIN_FOLDER = "wm.server.admin";
	/**
	 * Pool size used to turn percentages into thread counts. It is seeded from
	 * watt.server.threadPool with 75 as the default, then replaced by the maximumThreads field on
	 * each serverThreadPool read.
	 */
	private int maxThread = Integer.parseInt(Config.getProperty("75", "watt.server.threadPool"));
	/**
	 * Percentages seeded from configuration and overwritten by transformKeyAndValue when the
	 * matching field is read; the values persist on the instance between calls.
	 */
	private int availableThreadsWarningThresholdPct = Integer
			.parseInt(Config.getProperty("15", "watt.server.control.serverThreadThreshold"));
	private int schedulerThreadThrottlePct = Integer.parseInt(Config.getProperty("75", "watt.server.scheduler.threadThrottle"));
	/**
	 * Absolute counts derived from the percentages and maxThread; they stay 0 until a
	 * serverThreadPool read computes them.
	 */
	private int availableThreadsWarningThreshold = 0;
	private int schedulerThreadThrottle = 0;
	

	/**
	 * Reads the resource settings of one section and returns them keyed by that section.
	 * 
	 * @param in User Input
	 * @param topKey Name of the resource section
	 * @return Map holding the section's settings under topKey
	 * @throws AdminAPIException
	 */
	protected IDataMap resourcesDetails(IDataMap in,String topKey) throws AdminAPIException {

		IDataMap responsePayload = new IDataMap();
		// Collects the converted fields of the section; it is wrapped under topKey at the end.
		IDataMap temp = new IDataMap();

		try {
			// The whole resource settings document is fetched, and the requested section's entries
			// are taken from Resources, topKey, fields.
			IData resourceSettings_response = Service.doInvoke(RESOURCE_QUERY_FOLDER, "getResourceSettings", null);

			IDataMap rS_IDM = new IDataMap(resourceSettings_response);

			IData fields = (IData) rS_IDM.getNested("Resources",topKey,"fields");

			IDataCursor fieldsNestedCur = fields.getCursor();

			// Each field entry is itself an IData whose value entry holds the display string;
			// handleResourceRequest converts that string and adds it to temp.
			while (fieldsNestedCur.next()) {

				handleResourceRequest(topKey,fieldsNestedCur,temp);
			}
			
			// Matched ignoring case, and run after the loop so both percentages and maxThread
			// reflect this read whatever the field order. Example: 15% of 75 threads is 11.25,
			// rounded to 11; 75% of 75 is 56.25, rounded to 56.
			if(topKey.equalsIgnoreCase("serverThreadPool")) {
				availableThreadsWarningThreshold = Math.round((availableThreadsWarningThresholdPct * maxThread)/100.0F);
				schedulerThreadThrottle = Math.round((schedulerThreadThrottlePct * maxThread)/100.0F);
				temp.put("availableThreadsWarningThreshold",availableThreadsWarningThreshold);
				temp.put("schedulerThreadThrottle",schedulerThreadThrottle);
			}
			
			responsePayload.put(topKey,temp);

		} catch (Exception e) {
			// Any failure during the read, including a number that cannot be parsed, is rewrapped
			// through AdminAPIUtils.
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return responsePayload;
	}


	/**
	 * Converts one field of the section. Entries without a value key are skipped, so the response
	 * holds only fields that carry a value.
	 */
	private void handleResourceRequest(String topKey,IDataCursor fieldsNested, IDataMap temp) {

		String fieldsKey = fieldsNested.getKey();

		IData insideFieldValue = DataConverter.getAsIData(fieldsNested.getValue());

		IDataCursor valueOfInsideCur = insideFieldValue.getCursor();

		String valueOfInsideField = "";

		if (valueOfInsideCur.first("value")) {

			valueOfInsideField = (String) valueOfInsideCur.getValue();

			ArrayList<Pair<String, Object>> keyValues = transformKeyAndValue(fieldsKey,valueOfInsideField);

			appendToResponse(keyValues, topKey,temp);
		}

		// Only the inner cursor is destroyed here; the outer cursor belongs to the caller's loop.
		valueOfInsideCur.destroy();

	}


	/**
	 * Returns one or two key/value pairs for a field. It renames the key with a unit suffix and,
	 * for thread fields, records the raw number in the instance fields that resourcesDetails uses
	 * afterwards. Matching ignores case and the first matching branch wins.
	 */
	private ArrayList<Pair<String, Object>> transformKeyAndValue(String fieldsKey, String valueOfInsideField) {

		
		ArrayList<Pair<String, Object>> keyValuePairs = new ArrayList<Pair<String, Object>>();

		String key = fieldsKey;

		 if (fieldsKey.equalsIgnoreCase("AvailableThreadsWarningThreshold")) {

			// Parsed so that resourcesDetails can derive the absolute threshold; a non-numeric
			// value throws NumberFormatException, which resourcesDetails rewraps.
			availableThreadsWarningThresholdPct = Integer.parseInt(valueOfInsideField);
			key = CamelCaser.convert(fieldsKey, "Percentage");

		}
		else if (fieldsKey.equalsIgnoreCase("SchedulerThreadThrottle")) {

			schedulerThreadThrottlePct = Integer.parseInt(valueOfInsideField);
			key = fieldsKey + "Percentage";

		}
		else if (fieldsKey.equalsIgnoreCase("SessionWarning")) {

			key = fieldsKey + "Percentage";

		}
		else if(fieldsKey.equalsIgnoreCase("maximumThreads")) {
			
			// The key is kept as is; the only effect is updating maxThread.
			maxThread = Integer.parseInt(valueOfInsideField);
		}

		else if (fieldsKey.equalsIgnoreCase("SessionTimeout")) {

			key = fieldsKey + "Minutes";

		}

		else if (fieldsKey.equalsIgnoreCase("Timeout")) {

			key = fieldsKey + "Seconds";

		}

		else if (fieldsKey.equalsIgnoreCase("availableThreads")) {

			key = fieldsKey + "Percentage";

			// Expects a percentage followed by more text. For "40% 30", the split gives "40" and "
			// 30", and stripping everything but digits and dots leaves "40" for
			// availableThreadsPercentage and "30" for availableThreads.
			String[] arrOfStr = valueOfInsideField.split("%");
		
			valueOfInsideField = arrOfStr[0].replaceAll("[^\\d.]", "");
			
			String availableThreadsVal = arrOfStr[1].replaceAll("[^\\d.]", "");

			keyValuePairs.add(new Pair<>("availableThreads", availableThreadsVal));
		}

		else if (fieldsKey.equalsIgnoreCase("availableMemory")) {

			key = fieldsKey + "Percentage";

			String[] arrOfStr = valueOfInsideField.split("%");
		
			valueOfInsideField = arrOfStr[0].replaceAll("[^\\d.]", "");
			
			String availableMemVal = arrOfStr[1].replaceAll("[^\\d.]", "");

			keyValuePairs.add(new Pair<>("availableMemory", availableMemVal));
		}

		// Lowercases only the first character, so SessionTimeoutMinutes becomes
		// sessionTimeoutMinutes.
		String camelCasedKey = key.substring(0, 1).toLowerCase() + key.substring(1);

		// The main pair is added last, so for availableThreads and availableMemory the absolute
		// value comes before the percentage.
		keyValuePairs.add(new Pair<>(camelCasedKey, valueOfInsideField));

		return keyValuePairs;

	}

	/**
	 * Puts each pair into temp, choosing the value type by section name and key.
	 */
	private void appendToResponse(ArrayList<Pair<String, Object>> keyValues, String sectionName,IDataMap temp) {

		for (Pair<String, Object> keyVal : keyValues) {

			String key = keyVal.getFirst();

			Object val = keyVal.getSecond();

			// These stay strings: every MWS SSO value, every email value except port, and the HTTP
			// userAgent.
			if (sectionName.equals("mwsSso") || (sectionName.equals("EmailNotification") && !key.equals("port"))
					|| (sectionName.equals("OutboundHTTPSettings") && key.equals("userAgent"))) {
				temp.put(key, val);
			}
			else if(sectionName.equals("Session") && key.equals("sessionLimitEnable")) {
				
				// Only the exact lowercase "true" gives true; any other text, including "TRUE",
				// gives false.
				boolean newVal = val.equals("true") ? true : false;
				temp.put(key, newVal);
			}
			else {

				if (val == null) {
					temp.put(key, null);
				}

				else {

					// Every other value must be a whole-number string: "75" becomes 75L, while
					// "1.5" or "" throws NumberFormatException.
					temp.put(key, Long.parseLong((String) val));
				}

			}

		}
		
	}
	
	
	/**
	 * Validates and renames the input, applies it, then returns the section freshly read, so the
	 * caller sees the stored values rather than its own input.
	 */
	protected IDataMap resourcesUpdate(IDataMap in,String operation,String topKey) throws AdminAPIException {
		
		// Runs outside the try, so its validation errors reach the caller before anything is sent
		// to the server.
		IDataMap upatedInput = changeKeyFormat(in,operation,topKey);
		
		try {
			
			IData resourceSettings_response = Service.doInvoke(RESOURCE_ADMIN_FOLDER, "setSettings",upatedInput.getIData());
			
			// setSettings can report failure in its output instead of throwing; this turns a
			// FAILURE status into a 400 error before the reread.
			handleServiceError(resourceSettings_response);
			
			Service.doInvoke(RESOURCE_QUERY_FOLDER, "getResourceSettings", resourceSettings_response);
			
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		
		return resourcesDetails(null,topKey);
		
	}


	/**
	 * Dispatches on exact, case-sensitive section names; any other topKey returns null.
	 */
	private IDataMap changeKeyFormat(IDataMap in, String operation,String topKey) throws AdminAPIException {

		if (topKey.equals("EmailNotification")) {
			return changeKeyFormatEmail(in.getIData(),operation);
		}
		
		else if(topKey.equals("ServerThreadPool")) {
			return changeKeyFormatThread(in.getIData(),operation);
		}
		
		else if(topKey.equals("Session")) {
			return changeKeyFormatSession(in.getIData(),operation);
		}
		
		else if(topKey.equals("OutboundHTTPSettings")) {
			return changeKeyFormatHttp(in.getIData(),operation);
		}
		
		else if(topKey.equals("mwsSso")) {
			return changeKeyFormatMwssso(in.getIData(),operation);
		}
		
		return null;
		
	}


	/**
	 * Maps email fields to watt.server.* SMTP and mail properties, then checks the auth rules and
	 * the fields required by the operation. The flags record which keys were present, so every
	 * check can run after the whole input has been read.
	 */
	private IDataMap changeKeyFormatEmail(IData inIdata,String operation) throws AdminAPIException {

		IDataMap inputIDMNew = new IDataMap();

		IDataCursor inCursor = inIdata.getCursor();
		
		boolean accessTokenExpiryTime= false;
		boolean refreshInterval= false;
		boolean accessTokenURL= false;
		boolean redirectURL= false;
		boolean scope= false;
		boolean authorizationCode= false;
		boolean clientSecret= false;
		boolean clientId= false;
		boolean authURL= false;
		boolean authType = false;
		boolean password = false;
		boolean username = false;
		boolean defaultEmailCharset = false;
		boolean serviceEmail = false;
		boolean internalEmail = false;
		boolean trustStoreAlias = false;
		boolean tlsSettings = false;
		boolean port = false;
		boolean smtpServer = false;
		
		try {
			while (inCursor.next()) {

				String key = inCursor.getKey();
				String val = "";

				// A null value is written back into the caller's input as an empty string. A key
				// sent with null therefore counts as present, both for the flags and for the
				// username/password checks below.
				if (inCursor.getValue() == null) {
					inCursor.setValue("");
				}

				if (key.equalsIgnoreCase("smtpServer")) {

					val = (String) inCursor.getValue();
					smtpServer = true;
					inputIDMNew.put("watt.server.smtpServer", val);
				}
				else if (key.equalsIgnoreCase("port")) {

					port = true;
					// Uses toString, so a numeric port is accepted as well as text.
					val = inCursor.getValue().toString();

					inputIDMNew.put("watt.server.smtpServerPort", val);
				}

				else if (key.equalsIgnoreCase("tlsSettings")) {

					tlsSettings = true;
					val = (String) inCursor.getValue();

					// checkTLSVal normalises the casing and turns an empty value into None.
					String newVal = checkTLSVal(val);

					inputIDMNew.put("tlsSettings", newVal);

				}
				else if (key.equalsIgnoreCase("trustStoreAlias")) {

					trustStoreAlias = true;
					val = (String) inCursor.getValue();
					
					// Must name an existing trust store or be none or empty; none and empty are
					// stored as an empty string.
					String newVal = checkTrustStoreVal(val);

					inputIDMNew.put("trustStoreAlias", newVal);

				}

				else if (key.equalsIgnoreCase("internalEmail")) {

					internalEmail = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.errorMail", val);

				}

				else if (key.equalsIgnoreCase("serviceEmail")) {

					serviceEmail = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.serviceMail", val);

				}

				else if (key.equalsIgnoreCase("defaultEmailCharset")) {

					defaultEmailCharset = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.email.charset", val);

				}
				
				else if (key.equalsIgnoreCase("username")) {

					
					username = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.userName", val);

				}
				else if (key.equalsIgnoreCase("password")) {

					password = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.password", val);
					// passwordChanged is added whenever a password key is sent, even an empty one.
					inputIDMNew.put("passwordChanged", "true");

				}
				else if (key.equalsIgnoreCase("authType")) {

					authType = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.authentication.type", val);

				}
				else if (key.equalsIgnoreCase("authURL")) {

					authURL = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.authURL", val);

				}
				else if (key.equalsIgnoreCase("clientId")) {

					
					clientId = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.clientID", val);

				}
				else if (key.equalsIgnoreCase("clientSecret")) {

					clientSecret = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.clientSecret", val);

				}
				else if (key.equalsIgnoreCase("authorizationCode")) {

					authorizationCode = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.authorizationCode", val);

				}
				else if (key.equalsIgnoreCase("scope")) {

					scope = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.scope", val);

				}
				else if (key.equalsIgnoreCase("redirectURL")) {

					redirectURL = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.redirectURL", val);

				}
				else if (key.equalsIgnoreCase("accessTokenURL")) {

					
					accessTokenURL = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.smtp.oauth.accessTokenURL", val);

				}
				else if (key.equalsIgnoreCase("tokenRefreshInterval")) {

					
					refreshInterval = true;
					val = inCursor.getValue().toString();
					// Validator checks the interval against the bounds 1 and 43200 before it is
					// stored.
					Validator.validateIntegerInRange(val,"tokenRefreshInterval",1,43200);
					inputIDMNew.put("watt.server.smtp.oauth.token.refreshInterval", val);

				}
			}
			
			String authTypeValue;
			// A supplied authType must be basic or oauth, ignoring case. Otherwise the stored auth
			// type is read back from the server, so the rules below also apply to a partial
			// update.
			if (authType) {
				authTypeValue = String.valueOf(Values.use(inIdata).get("authType"));
				if(!"basic".equalsIgnoreCase(authTypeValue) && !"oauth".equalsIgnoreCase(authTypeValue)){
					String msg = "Auth Type should be either basic or OAuth.";
					throw new AdminAPIException(msg, 400);
				}
			} else {
				authTypeValue = getEmailNotificationAuthType();
			}
			
			
			// Basic auth needs username and password together and forbids every OAuth field. Any
			// other auth type is handled as OAuth, including a stored value that comes back as the
			// string "null".
			if("basic".equalsIgnoreCase(authTypeValue)){
				if(Values.use(inIdata).get("password") != null && Values.use(inIdata).get("username") == null) {
					String msg = "SMTP username is required.";
					throw new AdminAPIException(msg, 400);
				}
				
				if(Values.use(inIdata).get("username") != null && Values.use(inIdata).get("password") == null) {
					String msg = "SMTP username must have a password.";
					throw new AdminAPIException(msg, 400);
				}

				if (authURL || clientId || clientSecret || scope || redirectURL || authorizationCode || accessTokenURL || refreshInterval){
					throw new AdminAPIException(AdminAPIUtils.formatMessage("30.260"), 400);
				}	
				
			} else {
				// Any OAuth client detail requires an authorizationCode in the same request, and a
				// password is rejected.
				if ((authURL || clientId || clientSecret || scope || redirectURL) && !authorizationCode){
					throw new AdminAPIException(AdminAPIUtils.formatMessage("30.259"), 400);
				}

				if (password){
					throw new AdminAPIException(AdminAPIUtils.formatMessage("30.261"), 400);
				}
			}
			
			
			
			// The "emailNotification" operation needs at least one recognised field.
			// "PutEmailNotification" (below) needs all nine core fields, password only for basic
			// auth. The OAuth fields and authType are never required.
			if(operation.equals("emailNotification") && (!smtpServer && !port && !tlsSettings && !trustStoreAlias && !internalEmail && !serviceEmail && !defaultEmailCharset && !authType && !username && !password && !authURL && !clientId && !clientSecret && !scope && !redirectURL && !authorizationCode && !accessTokenURL && !refreshInterval )) {
				String msg = AdminAPIUtils.formatMessage("30.245",
						"smtpServer, port, tlsSettings, trustStoreAlias, internalEmail, serviceEmail, defaultEmailCharset, authType (Basic or OAuth), userName and/or password, authURL , clientId , clientSecret , authorizationCode , scope , redirectURL , accessTokenURL, refreshInterval");
				throw new AdminAPIException(msg, 400);
			}

			if (operation.equals("PutEmailNotification") && (!smtpServer || !port || !tlsSettings || !trustStoreAlias
					|| !internalEmail || !serviceEmail || !defaultEmailCharset || !username || (!password && "basic".equalsIgnoreCase(authTypeValue))))  {

				// The last argument is true for non-basic auth, so password is reported missing
				// only under basic auth. Example: a basic request lacking port and password
				// reports " port, password".
				String missingField = checkMissingFieldEmail(smtpServer, port, tlsSettings, trustStoreAlias, internalEmail, serviceEmail,defaultEmailCharset,username,password || !"basic".equalsIgnoreCase(authTypeValue));

				throw new AdminAPIException(
						AdminAPIUtils.formatMessage("30.246", missingField),
						400);

			}

		}

		catch (AdminAPIException e) {
			// Validation errors are rewrapped through AdminAPIUtils before they leave the method.
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return inputIDMNew;

	}
	
	/**
	 * Maps thread pool fields to watt.server.threadPool, threadPoolMin,
	 * control.serverThreadThreshold and scheduler.threadThrottle. Each value passes through
	 * checkIfInteger with its key's limits.
	 */
	private IDataMap changeKeyFormatThread(IData inIdata, String operation) throws AdminAPIException {

		IDataMap inputIDMNew = new IDataMap();

		IDataCursor inCursor = inIdata.getCursor();
		
		boolean schedulerThreadThrottle = false;
		boolean availableThreadsWarningThreshold = false;
		boolean minimumThreads = false;
		boolean maximumThreads = false;
		// Starts from the configured maximum, so a minimum sent alone is compared against the
		// current pool size.
		long maximumThreadsValue = Long.parseLong(Config.getProperty("75", "watt.server.threadPool"));
		long minimumThreadsValue = 0;

		try {
			
			while (inCursor.next()) {

				String key = inCursor.getKey();
				String val = "";

				if (inCursor.getValue() == null) {
					inCursor.setValue("");
				}

				if (key.equalsIgnoreCase("maximumThreads")) {

					maximumThreads = true;
					
					val = inCursor.getValue().toString();
				
					// The property receives the text form, while the checked number feeds the
					// minimum/maximum comparison.
					maximumThreadsValue = checkIfInteger(inCursor.getValue(),"maximumThreads");

					inputIDMNew.put("watt.server.threadPool", val);
				}

				else if (key.equalsIgnoreCase("minimumThreads")) {

					minimumThreads = true;
					val = inCursor.getValue().toString();

					minimumThreadsValue = checkIfInteger(inCursor.getValue(), "minimumThreads");

					inputIDMNew.put("watt.server.threadPoolMin", val);
				}

				else if (key.equalsIgnoreCase("availableThreadsWarningThreshold")) {

					val = inCursor.getValue().toString();

					 availableThreadsWarningThreshold = true;

					checkIfInteger(inCursor.getValue(),"availableThreadsWarningThreshold");

					inputIDMNew.put("watt.server.control.serverThreadThreshold", val);
				}

				else if (key.equalsIgnoreCase("schedulerThreadThrottlePercentage")) {

					 schedulerThreadThrottle = true;
					
					val = inCursor.getValue().toString();

					checkIfInteger(inCursor.getValue(), "schedulerThreadThrottlePercentage");

					inputIDMNew.put("watt.server.scheduler.threadThrottle", val);

				}

			}

			

			// The minimum is checked after all keys are read, against the new maximum if one was
			// given, else the configured maximum.
			if (minimumThreads && maximumThreadsValue < minimumThreadsValue) {

				// Example: a minimumThreads of 80 sent with no maximum, on a configured pool of
				// 75, fails here with 80 and 75 in the message.
				String msg = AdminAPIUtils.formatMessage("30.250", minimumThreadsValue, maximumThreadsValue);
				throw new AdminAPIException(msg, 400);

			}

			if (operation.equals("serverThreadPool") && (!maximumThreads && !minimumThreads && !availableThreadsWarningThreshold && !schedulerThreadThrottle )) {

				String msg = AdminAPIUtils.formatMessage("30.245",
						"maximumThreads, minimumThreads, availableThreadsWarningThreshold and/or schedulerThreadThrottlePercentage");
				throw new AdminAPIException(msg, 400);

			}
			
			// A partial update always sends one pool bound alongside the input: the configured
			// maximum when none is given, otherwise the configured minimum (default 10) when no
			// minimum is given. When both are absent, only the maximum is filled in.
			if (operation.equals("serverThreadPool")) {
				
				if(!maximumThreads) {
					inputIDMNew.put("watt.server.threadPool", Config.getProperty("75", "watt.server.threadPool"));
				}
				else if(!minimumThreads) {
					inputIDMNew.put("watt.server.threadPoolMin", Config.getProperty("10", "watt.server.threadPoolMin"));
				}
			}
			
			else if (operation.equals("PutServerThreadPool") && (!maximumThreads || !minimumThreads || !availableThreadsWarningThreshold || !schedulerThreadThrottle)) {

				// A full replacement needs all four keys; the message lists the missing ones.
				String missingField = checkMissingFieldThread(maximumThreads,minimumThreads,availableThreadsWarningThreshold,schedulerThreadThrottle);

				throw new AdminAPIException(
						AdminAPIUtils.formatMessage("30.246", missingField),
						400);

			}
			
		}

		catch (AdminAPIException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return inputIDMNew;

	}
	
	/**
	 * Maps session fields to watt.server.clientTimeout and the stateful session properties. The
	 * numeric fields go through checkIfInteger, and sessionLimitEnable must be true or false.
	 */
	private IDataMap changeKeyFormatSession(IData inIdata, String operation) throws AdminAPIException {

		IDataMap inputIDMNew = new IDataMap();

		IDataCursor inCursor = inIdata.getCursor();
		
		boolean sessionWarning = false;
		boolean sessionMax = false;
		boolean sessionLimitEnable = false;
		boolean sessionTimeout = false;
		
		try {
			
			while (inCursor.next()) {

				String key = inCursor.getKey();
				String val="";

				if (inCursor.getValue() == null) {
					inCursor.setValue("");
				}

				if (key.equalsIgnoreCase("sessionTimeoutMinutes")) {

					val = inCursor.getValue().toString();

					sessionTimeout = true;
					
					checkIfInteger(inCursor.getValue(), "sessionTimeoutMinutes");

					inputIDMNew.put("watt.server.clientTimeout", val);
				}

				else if (key.equalsIgnoreCase("sessionLimitEnable")) {

					sessionLimitEnable = true;
					// Keeps the caller's casing, so TRUE is stored as TRUE.
					val = checkEnableSession(inCursor.getValue().toString());

					inputIDMNew.put("watt.server.session.stateful.enableLimit", val);
				}

				else if (key.equalsIgnoreCase("sessionMax")) {

					sessionMax = true;
					
					val = inCursor.getValue().toString();

					checkIfInteger(inCursor.getValue(), "sessionMax");

					inputIDMNew.put("watt.server.session.stateful.max", val);
				}

				else if (key.equalsIgnoreCase("sessionWarningPercentage")) {

					sessionWarning = true;
					
					val = inCursor.getValue().toString();

					checkIfInteger(inCursor.getValue(), "sessionWarningPercentage");

					inputIDMNew.put("watt.server.session.stateful.warning", val);

				}
				
			}

			// A partial update needs at least one key; PutSession needs all four.
			if (operation.equals("session") && (!sessionTimeout && !sessionLimitEnable && !sessionMax && !sessionWarning )) {

				String msg = AdminAPIUtils.formatMessage("30.245", "sessionTimeoutMinutes, sessionLimitEnable, sessionMax and/or sessionWarningPercentage");
						
				throw new AdminAPIException(msg, 400);
			}
			
			else if (operation.equals("PutSession") && (!sessionTimeout || !sessionLimitEnable || !sessionMax || !sessionWarning)) {

				String missingField = checkMissingFieldSessiion(sessionTimeout,sessionLimitEnable,sessionMax,sessionWarning);

				throw new AdminAPIException(
						AdminAPIUtils.formatMessage("30.246", missingField),
						400);

			}
			
		}

		catch (AdminAPIException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return inputIDMNew;

	}
	
	/**
	 * Maps outbound HTTP fields to watt.net.* properties. Only this method trims keys, so "
	 * retries " matches here but would not match in the other sections.
	 */
	private IDataMap changeKeyFormatHttp(IData inIdata, String operation) throws AdminAPIException {

		IDataMap inputIDMNew = new IDataMap();

		IDataCursor inCursor = inIdata.getCursor();
		
		boolean retries = false;
		boolean timeout = false;
		boolean maximumRedirects = false;
		boolean userAgent = false;
		
		try {
			
			while (inCursor.next()) {

				String key = inCursor.getKey().trim();
				String val = "";

				if (inCursor.getValue() == null) {
					inCursor.setValue("");
				}

				if (key.equalsIgnoreCase("userAgent")) {

					userAgent= true;
					// userAgent is stored as sent, with no check; a null value becomes an empty
					// string.
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.net.userAgent", val);

				}
				
				else if (key.equalsIgnoreCase("maximumRedirects")) {

					maximumRedirects = true;
					val = inCursor.getValue().toString();

					checkIfInteger(inCursor.getValue(), "maximumRedirects");

					inputIDMNew.put("watt.net.maxRedirects", val);

				}

				else if (key.equalsIgnoreCase("timeoutSeconds")) {

					timeout = true;
					val = inCursor.getValue().toString();

					checkIfInteger(inCursor.getValue(), "timeoutSeconds");

					inputIDMNew.put("watt.net.timeout", val);
					
				}

				else if (key.equalsIgnoreCase("retries")) {

					retries = true;
					val = inCursor.getValue().toString();

					checkIfInteger(inCursor.getValue(), "retries");

					inputIDMNew.put("watt.net.retries", val);

				}
				
			}

			// outboundHTTPSettings needs any one of the keys, and PutOutboundHTTPSettings needs
			// all four.
			if (operation.equals("outboundHTTPSettings") && ( !userAgent && !maximumRedirects && !timeout && !retries )) {

				String msg = AdminAPIUtils.formatMessage("30.245",
						"userAgent, maximumRedirects,timeoutSeconds and/or retries");
				
				throw new AdminAPIException(msg, 400);
			}
			
			else if (operation.equals("PutOutboundHTTPSettings") && (!userAgent || !maximumRedirects || !timeout || !retries)) {

				String missingField = checkMissingFieldHttp(userAgent,maximumRedirects,timeout,retries);

				throw new AdminAPIException(
						AdminAPIUtils.formatMessage("30.246", missingField),
						400);

			}
			
		}

		catch (AdminAPIException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return inputIDMNew;

	}
	
	/**
	 * Recognises only samlUrl, which maps to watt.server.auth.samlResolver; both operations
	 * require it and report its absence with different messages.
	 */
	private IDataMap changeKeyFormatMwssso(IData inIdata, String operation) throws AdminAPIException {

		IDataMap inputIDMNew = new IDataMap();

		IDataCursor inCursor = inIdata.getCursor();
		
		boolean samlUrl = false;
		
		try {
			
			while (inCursor.next()) {

				String key = inCursor.getKey();
				String val = "";

				if (inCursor.getValue() == null) {
					inCursor.setValue("");
				}

				if (key.equalsIgnoreCase("samlUrl")) {

					samlUrl = true;
					val = (String) inCursor.getValue();

					inputIDMNew.put("watt.server.auth.samlResolver", val);

				}
			
			}

			if (operation.equals("mwsSso") && ( !samlUrl )) {

				String msg = AdminAPIUtils.formatMessage("30.245","samlUrl");
				
				throw new AdminAPIException(msg, 400);
			}
			
			else if (operation.equals("PutMwsSso") && ( !samlUrl )) {


				String msg = AdminAPIUtils.formatMessage("30.246","samlUrl");

				throw new AdminAPIException(msg,
					400);

			}
			
		} catch (AdminAPIException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return inputIDMNew;

	}


	/**
	 * Accepts None, Explicit or Implicit in any case and returns the canonical spelling; an empty
	 * value means None. Anything else is a 400 error that lists the three choices.
	 */
	private String checkTLSVal(String in) throws AdminAPIException {

		if (in.equalsIgnoreCase("None") || in.length() == 0) {
			return "None";
		}

		else if (in.equalsIgnoreCase("Explicit")) {
			return "Explicit";
		}

		else if (in.equalsIgnoreCase("Implicit")) {
			return "Implicit";
		}

		else {
			
			throw new AdminAPIException("30.247",new Object[]{"tlsSettings","None,","Explicit","Implicit"},400);
		}
	}

	/**
	 * Checks an alias against the trust stores of the package named in the trustStoreAlias field
	 * of the stored email settings. An exact, case-sensitive match is returned unchanged, and
	 * "none" in any case or an empty value returns an empty string. Otherwise a 400 error lists
	 * the known names.
	 */
	public String checkTrustStoreVal(String in) throws AdminAPIException{

		ArrayList<String> res = null;

		try {
			IData getResp = Service.doInvoke(RESOURCE_QUERY_FOLDER, "getResourceSettings", null);

			IDataMap rS_IDM = new IDataMap(getResp);

			IData fields = (IData) rS_IDM.getNested("Resources","EmailNotification", "fields", "trustStoreAlias");

			Values temp = Values.use(fields);

			res = trustStoresList(temp);

			if (res.contains(in)) {
				return in;
			}

			else if (in.equalsIgnoreCase("none") || in.length() == 0) {
				return "";
			} else {

				// The list's toString gives "[a, b]"; stripping the brackets leaves "a, b" for the
				// message.
				String trustStoreList = res.toString();
				
				trustStoreList = trustStoreList.replace("[", "");
				trustStoreList = trustStoreList.replace("]", "");
				
				String msg = AdminAPIUtils.formatMessage("30.247","trustStoreAlias","",trustStoreList,"");
						
				throw new AdminAPIException(msg,400);
			}

		}
		catch (Exception e) {
			// Catches the error thrown above as well as service failures, and rewraps both.
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Only true or false pass, ignoring case; the input is returned unchanged.
	 */
	private String checkEnableSession(String in) throws AdminAPIException{

		 if (!(in.equalsIgnoreCase("true")) && !(in.equalsIgnoreCase("false"))) {
			 
			String msg = AdminAPIUtils.formatMessage("30.247","sessionLimitEnable","","true","false");
			 throw new AdminAPIException(msg, 400);

		}
		 
		 return in;
		
	}

	/**
	 * Returns the value as a long after per-key rules. It must be a Number and not negative. It
	 * must be at least 1 for sessionMax, sessionTimeoutMinutes, schedulerThreadThrottlePercentage
	 * and both thread counts, and at most 100 for the three percentage keys.
	 */
	private long checkIfInteger(Object val, String keyName) throws AdminAPIException{

		long ans = 0;

		String msg = AdminAPIUtils.formatMessage("30.248",keyName);

		String msg2 = AdminAPIUtils.formatMessage("30.249",keyName);

		try {

			
			// A numeric string such as "5" is rejected; the input value must already be a number.
			if(!(val instanceof Number)) {
				throw new AdminAPIException(msg, 400);
			}
			
			
			ans = (long) val;
			
			if(ans < 0) {
				
				throw new AdminAPIException(msg, 400);
			}
			
			else if (ans < 1) {

				// Zero passes for keys not listed here, for example maximumRedirects, retries or
				// sessionWarningPercentage.
				if(keyName.equalsIgnoreCase("sessionMax") || keyName.equalsIgnoreCase("sessionTimeoutMinutes") || keyName.equalsIgnoreCase("schedulerThreadThrottlePercentage") || keyName.equalsIgnoreCase("minimumThreads") || keyName.equalsIgnoreCase("maximumThreads") ) {
					
					throw new AdminAPIException(msg, 400);
				}
			}

			else if (keyName.equalsIgnoreCase("availableThreadsWarningThreshold") || keyName.equalsIgnoreCase("schedulerThreadThrottlePercentage") || keyName.equalsIgnoreCase("sessionWarningPercentage") ) {

				// Reached only for values of 1 or more. For example, 150 for
				// availableThreadsWarningThreshold raises the 30.249 message, while 100 passes.
				if ((ans < 0 || ans > 100)) {
					throw new AdminAPIException(msg2, 400);
				}

			}
			return ans;
		}

		catch (NumberFormatException | NullPointerException nfe) {

			throw new AdminAPIException(msg, 400);
		}

	}
	
	/**
	 * A FAILURE status, in any case, becomes a 400 error carrying the service's own message; a
	 * result without a status passes.
	 */
	private static void handleServiceError(IData result) throws AdminAPIException {
		
		IDataMap resultMap = new IDataMap(result);
		
		if (resultMap.containsKey("status") && (resultMap.getAsString("status").equalsIgnoreCase("FAILURE"))) {

			throw new AdminAPIException(resultMap.getAsString("message"), 400);

		}

	}
	
	/**
	 * Appends each missing name with a leading space and a trailing comma, then drops the final
	 * comma. Callers pass at least one false flag; for example, port and userName missing give "
	 * port, userName".
	 */
	private String checkMissingFieldEmail(boolean smtpServer, boolean port, boolean tlsSettings, boolean trustStoreAlias, boolean internalEmail,
			boolean serviceEmail, boolean defaultEmailCharset,boolean userName, boolean password) {

		
		StringBuilder msg = new StringBuilder();
		
		if (!smtpServer) {
			msg.append(" smtpServer,");
		}

		if (!port) {
			msg.append(" port,");
		}
		
		if (!tlsSettings) {
			msg.append(" tlsSettings,");
		}
		if (!trustStoreAlias) {
			msg.append(" trustStoreAlias,");
		}

		if (!internalEmail) {
			msg.append(" internalEmail,");
		}

		if (!serviceEmail) {
			msg.append(" serviceEmail,");
		}
		
		if (!defaultEmailCharset) {
			msg.append(" defaultEmailCharset,");
		}
		
		if (!userName) {
			msg.append(" userName,");
		}
		
		if (!password) {
			msg.append(" password,");
		}

		
		return msg.toString().substring(0, msg.length() - 1 );
	}
	
	/**
	 * Same pattern for the four thread keys, using the API spelling
	 * schedulerThreadThrottlePercentage.
	 */
	private String checkMissingFieldThread(boolean maximumThreads, boolean minimumThreads, boolean availableThreadsWarningThreshold, boolean schedulerThreadThrottle) {

		
		StringBuilder msg = new StringBuilder();
		
		if (!maximumThreads) {
			msg.append(" maximumThreads,");
		}

		if (!minimumThreads) {
			msg.append(" minimumThreads,");
		}
		
		if (!availableThreadsWarningThreshold) {
			msg.append(" availableThreadsWarningThreshold,");
		}
		if (!schedulerThreadThrottle) {
			msg.append(" schedulerThreadThrottlePercentage,");
		}

		return msg.toString().substring(0, msg.length() - 1 );
	}
	
	/**
	 * Same pattern for the four session keys, using their API names.
	 */
	private String checkMissingFieldSessiion(boolean sessionTimeout, boolean sessionLimitEnable, boolean sessionMax, boolean sessionWarning) {

		
		StringBuilder msg = new StringBuilder();
		
		if (!sessionTimeout) {
			msg.append(" sessionTimeoutMinutes,");
		}

		if (!sessionLimitEnable) {
			msg.append(" sessionLimitEnable,");
		}
		
		if (!sessionMax) {
			msg.append(" sessionMax,");
		}
		if (!sessionWarning) {
			msg.append(" sessionWarningPercentage,");
		}

		return msg.toString().substring(0, msg.length() - 1 );
	}

	/**
	 * Same pattern for the four outbound HTTP keys.
	 */
	private String checkMissingFieldHttp(boolean userAgent, boolean maximumRedirects, boolean timeout,
			boolean retries) {

		StringBuilder msg = new StringBuilder();
		
		if (!userAgent) {
			msg.append(" userAgent,");
		}

		if (!maximumRedirects) {
			msg.append(" maximumRedirects,");
		}
		
		if (!timeout) {
			msg.append(" timeoutSeconds,");
		}
		if (!retries) {
			msg.append(" retries,");
		}

		return msg.toString().substring(0, msg.length() - 1 );
		
	}

	/**
	 * Lists the trust store names for the package named by iLiveTenantPackage, sorted by
	 * keyStoreName; entries without that key are skipped.
	 */
	private static ArrayList<String> trustStoresList(Values in) throws AdminAPIException {

		IData[] trustStores = null;

		ArrayList<String> resp = new ArrayList<String>();

		try {

			String packageName = in.getString("iLiveTenantPackage");	

			trustStores = ISKeyStoreManager.getInstance().listTrustStoresAsIDataList(packageName);
			trustStores = IDataUtil.sortIDataArrayByKey(trustStores, "keyStoreName", 0, false);

			for (IData trustStore : trustStores) {

				IDataMap temp = new IDataMap(trustStore);

				if (temp.containsKey("keyStoreName")) {
					resp.add(temp.getAsNonEmptyString("keyStoreName"));
				}

			}

			return resp;

		} catch (ServerException e) {

			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	/**
	 * Reads the current email settings through resourcesDetails, which invokes getResourceSettings
	 * again. A missing authType yields the string "null", which the caller treats as non-basic.
	 */
	private String getEmailNotificationAuthType() throws AdminAPIException {
		IDataMap out = resourcesDetails(new IDataMap(), "EmailNotification");
		IDataMap emailNotificationMap = new IDataMap(out.getAsIData("EmailNotification"));
		
		return String.valueOf(emailNotificationMap.get("authType"));
	}

}
