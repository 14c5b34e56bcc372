package com.zallador.is.integrationlive;

import com.pcbsys.nirvana.client.nSession;
import com.zallador.is.alert.AlertConstants;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.is.integrationlive.health.AlertEnum;
import com.zallador.is.integrationlive.health.HybridAlertMailer;
import com.zallador.is.integrationlive.health.TenantConnectionMonitor;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.ConcurrentRequestLimitConfig;
import com.wm.lang.ns.NSName;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.security.DataSanitizer;
import com.wm.util.xform.DateTimeDT;
import com.wm.validator.ValidationResults;
import com.wm.validator.Validator;
import com.wm.validator.ValidatorFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers shared by Integration Live: log sanitising and truncation, message lookup,
 * notifications and service setup.
 */
public class IntegrationLiveUtils {

	private static final ResourceBundle BUNDLE = BundleUtil.getBundle(ILiveMsgBundle.class.getName());

	private static final String MSG_PREFIX = "21.";

	public static final int TRACE_MESSAGE_DEFAULT_LENGTH = 1000;

	public static final String[] SENSITIVE_KEYS = new String[] { "password", "pwd", "pass" };

	public static final String ELLIPSIS = " ... ";

	/**
	 * Utility method used to sanitize IData objects meant for writing to the Journal log mostly, and truncate them
	 * so they do not impact the Journal log size. The reason is any sensitive data, like passwords, need to be
	 * "scrubbed" out of the raw IData object. This method internally clones the incoming data to ensure the original
	 * data set is not manipulated.
	 * <p>
	 * Length of output by the method is set at {@link #TRACE_MESSAGE_DEFAULT_LENGTH}. Excess string length is always removed
	 * from the middle of the input, and if the input is below the specified threshold, then the string is returned in full.
	 * 
	 * @param inData - IData object to manipulate
	 * @param sensitiveKeys - array of keys to specifically cleanse with a {@link DataSanitizer}
	 * @return String of the sanitized {@link IData}
	 */
	public static String sanitizedAndTruncated(IData inData, String ... sensitiveKeys) {
		// A null input, or any failure while cloning, sanitising or formatting, returns this empty
		// string.
		String outStr = "";
		if (inData != null) {
			try {
                // Works on a clone so that sanitising never alters the caller's IData.
                IData cloned = DataSanitizer.cloneIData(inData);
                if (sensitiveKeys != null && sensitiveKeys.length > 0) {
                	DataSanitizer ds = new DataSanitizer(sensitiveKeys);
                	ds.sanitize(cloned);
                }
                String inStr = cloned.toString();
                String ellipsis = "";
                int len = inStr.length();
                // Anything shorter than 1000 characters is returned whole, e.g. 999 characters in
                // gives the same 999 out.
                if (len < TRACE_MESSAGE_DEFAULT_LENGTH) { 
                	outStr = inStr;
                } else {
                	// Keeps the first and last 500 characters around an ellipsis. For example,
                	// 1200 characters keeps 0-499, adds " ... ", then keeps 700-1199, giving 1005
                	// characters.
                	int segment = TRACE_MESSAGE_DEFAULT_LENGTH / 2;
                	int preLimit = Math.min(len, segment);
                	int postLimit = len - segment;  // minimum 500 chars to start from end of string, so if total < 1000 chars, below
                	if (postLimit < segment) {
                		postLimit = len - preLimit;  // prevent overlap going over the half way point in the original input
                	} else {
                		ellipsis = ELLIPSIS;
                	}
                	outStr = inStr.substring(0, preLimit) + ellipsis + inStr.substring(postLimit, len);
                }
            } catch (Exception e) {
            	// Failures are only journalled, so logging a message can never throw back into the
            	// caller.
            	JournalLogger.log(ILiveMsgBundle.ILIVE_DATA_SANITATION_ERROR, 21, 8, stackToString(e));
            }
		}
		return outStr;
	}

	/**
	 * Utility method used to sanitize strings meant for writing to the Journal log mostly, and truncate them
	 * so they do not impact the Journal log size.
	 * <p>
	 * Length of output by the method is set at {@link #TRACE_MESSAGE_DEFAULT_LENGTH}. Excess string length is always removed
	 * from the middle of the input.
	 * 
	 * @param dirtyString - String object to manipulate
	 * @param sensitiveKeys - array of keys to specifically cleanse with a {@link DataSanitizer}
	 * @return String of the sanitized {@link String}
	 */
	public static String sanitizedAndTruncatedString(String dirtyString, String ... sensitiveKeys) {
		String outStr = "";
		// A null input returns an empty string.
		if (dirtyString != null) {
			try {
                outStr = dirtyString;
                if (sensitiveKeys != null && sensitiveKeys.length > 0) {
                	DataSanitizer ds = new DataSanitizer(sensitiveKeys);
                	outStr = ds.sanitize(dirtyString);
                }
                String ellipsis = "";
                int len = outStr.length();
                if (len > TRACE_MESSAGE_DEFAULT_LENGTH) { 
                	int segment = TRACE_MESSAGE_DEFAULT_LENGTH / 2;
                	int preLimit = Math.min(len, segment);
                	int postLimit = len - segment;  // minimum 500 chars to start from end of string, so if total < 1000 chars, below
                	if (postLimit < segment) {
                		postLimit = len - preLimit;  // prevent overlap going over the half way point in the original input
                	} else {
                		ellipsis = ELLIPSIS;
                	}
                	outStr = outStr.substring(0, preLimit) + ellipsis + outStr.substring(postLimit, len);
                }
            } catch (Exception e) {
            	JournalLogger.log(ILiveMsgBundle.ILIVE_DATA_SANITATION_ERROR, 21, 8, stackToString(e));
            }
		}
		return outStr;
	}

	/**
	 * Get the requested resource from the i Live resource bundle.
	 * 
	 * @param key - the message key
	 * @return the localised message
	 * @see #getMessage(String, String)
	 * @see #getMessage(String, Object[])
	 * @see #getMessage(int, String)
	 * @see #getMessage(int, Object[])
	 */
	public static String getMessage(String key) {
		return BundleUtil.getString(BUNDLE, key);
	}

	/**
	 * Get the requested resource from the i Live resource bundle, with a single string parameter.
	 * 
	 * @param key - the message key
	 * @param param - the parameter which will replace the {@link MessageFormat} token
	 * @return the localised message
	 * @see #getMessage(String)
	 * @see #getMessage(String, Object[])
	 * @see #getMessage(int, String)
	 * @see #getMessage(int, Object[])
	 */
	public static String getMessage(String key, String param) {
		return BundleUtil.getString(BUNDLE, key, param);
	}

	/**
	 * Get the requested resource from the i Live resource bundle, with message parameters.
	 * 
	 * @param key - the message key
	 * @param params - the parameters which will replace the {@link MessageFormat} tokens
	 * @return the localised message
	 * @see #getMessage(String)
	 * @see #getMessage(String, String)
	 * @see #getMessage(int, String)
	 * @see #getMessage(int, Object[])
	 */
	public static String getMessage(String key, Object[] params) {
		return BundleUtil.getString(BUNDLE, key, params);
	}

	public static String getMessage(int msgID) {
		return getMessage(MSG_PREFIX + msgID);
	}

	/**
	 * Get the requested resource from the i Live resource bundle.
	 * 
	 * @param msgID - the message key, does not contain the message prefix, integer type
	 * @param param - the parameter which will replace the {@link MessageFormat} token
	 * @return the localised message
	 * @see #getMessage(String)
	 * @see #getMessage(String, String)
	 * @see #getMessage(String, Object[])
	 * @see #getMessage(int, Object[])
	 */
	public static String getMessage(int msgID, String param) {
		// The prefix joins the id as text, e.g. 8085 becomes the key "21.8085".
		return BundleUtil.getString(BUNDLE, MSG_PREFIX + msgID, param);
	}

	/**
	 * Get the requested resource from the i Live resource bundle, with message parameters.
	 * 
	 * @param msgID - the message key, does not contain the message prefix, integer type
	 * @param params - the parameters which will replace the {@link MessageFormat} tokens
	 * @return the localised message
	 * @see #getMessage(String)
	 * @see #getMessage(String, String)
	 * @see #getMessage(String, Object[])
	 * @see #getMessage(int, String)
	 */
	public static String getMessage(int msgID, Object[] params) {
		return BundleUtil.getString(BUNDLE, MSG_PREFIX + msgID, params);
	}

	/**
	 * Check to see if the provided String is numeric in type, checked in turn as integer, float,
	 * double and long.
	 * <p>
	 * <b>Note:</b> this method will assume success if any of the above validations pass
	 * 
	 * @param value - the string value in question
	 * @return true if it is a number, else false
	 */
	public static boolean isNumeric(String value) {
		// Validators are tried in the order integer, float, double, long. The first pass returns
		// true.
		try {
			Validator validator = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_INTEGER);
			ValidationResults results = validator.validate(value);
			if (results.didPass()) {
				return true;
			} else {
				validator = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_FLOAT);
				results = validator.validate(value);
				if (results.didPass()) {
					return true;
				} else {
					validator = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_DOUBLE);
					results = validator.validate(value);
					if (results.didPass()) {
						return true;
					} else {
						validator = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_LONG);
						results = validator.validate(value);
						if (!results.didPass()) {
							return false;
						} else {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception raised during validation is reported as not numeric.
			return false;
		}
	}

	/**
	 * Use the Message ID only to return a resolved message.
	 * 
	 * @param code - to lookup in the dictionary
	 * @param args - to insert into the {@link MessageFormat} pattern, can be null
	 * @return the resolved message
	 */
	public static String getMessage(int code, String[] args) {
		String resolvedMsg = null;
		if (args == null || args.length == 0) {
			// Builds the same "21.<code>" key as MSG_PREFIX, so 3041 looks up "21.3041". An empty
			// or null args array uses the no-parameter lookup.
			resolvedMsg = IntegrationLiveUtils.getMessage(String.format("%s.%s", 21, code));
		} else {
			resolvedMsg = IntegrationLiveUtils.getMessage(String.format("%s.%s", 21, code), args);
		}
		return resolvedMsg;
	}

	/**
	 * Resolve the <i>no data provided</i> message.
	 * 
	 * @return String-ified message
	 */
	public static String getNoDataProvided() {
		// Passes an empty parameter array, so the message is resolved with no substitutions.
		return IntegrationLiveUtils.getMessage(ILiveMsgBundle.SERVICE_DATA_PROVIDED_AT_TRACE_ONLY, new Object[0]);
	}

	/**
	 * Generic method for determining the last message recorded, given the supplied {@link ITransferInfo}.
	 * <p>
	 * <b>Note:</b> the string produced is used primarily for logging/tracing purposes
	 * 
	 * @param transferInfo - the relevant transfer info
	 * @return the last message, or an empty string if no transfer info is given
	 */
	public static String createLogMessage(ITransferInfo transferInfo) {
		String message = null;
		// A null transfer info gives an empty string rather than null.
		if(transferInfo == null) {
			message = "";
		} else {
			message = transferInfo.getLastMessage();
		}
		return message;
	}

	/**
	 * Convert the given milliseconds as a {@link String} in the format <code>yyyy-MM-dd HH:mm:ss z</code> or set
	 * to the value of the defined <code>watt.server.dateStampFmt</code> server parameter.
	 * 
	 * @param milliseconds - the target time in milliseconds
	 * @return the formatted message, or null if the time is not positive
	 */
	public static String getDateForDisplay(long milliseconds) {
		// Zero or negative times return null, so callers must handle a missing display value.
		if (milliseconds > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliseconds);
			return DateTimeDT.convertDate(
					cal.getTime(),
					Config.getProperty("yyyy-MM-dd HH:mm:ss z", "watt.server.dateStampFmt"),
					null,
					InvokeState.getCurrentLocale());
		}
		return null;
	}

	/**
	 * Used to convert an incoming array of IData into a nice formatted comma separated string.
	 * 
	 * @param arData - array of IData to process
	 * @param displayKey - key value used to display against in the returned string
	 * @return the formatted array as above, most appropriate for logging purposes
	 */
	public static String formatIDataArray(IData[] arData, String displayKey) {
		StringBuilder sb = new StringBuilder();
		// A null array gives an empty string.
		if (arData != null) {
			for (int idx = 0; idx < arData.length; idx++) {
				// A null element adds nothing, but its separator is still written, so [a, null, b]
				// gives "a, , b".
				if (arData[idx] != null) {
					IDataMap m = new IDataMap(arData[idx]);
					sb.append(m.getAsString(displayKey));
				}
				if (idx + 1 < arData.length) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Convert the given stacktrace into a {@link String} representation, writing to new line breaks.
	 * 
	 * @param t - the throwable to print
	 * @return {@link String} holding the printed stack trace
	 */
	public static String stackToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The PrintWriter writes into the StringWriter, so the full trace is captured in memory.
		t.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Converts the provided {@link ITransferInfo} instance to its JSON representation. Return
	 * null if the provided instance is null too.
	 * 
	 * @param transferInfo - the instance to be marshalled into JSON format
	 * @return the JSON representation or null if the provided transferInfo instance is null
	 * @throws ServiceException - IF a conversion to JSON cannot be made
	 */
	public static String transferInfoToJSON(ITransferInfo transferInfo) throws ServiceException {
		String jsonString = null;
		// A null input returns null without calling toJSON. Any conversion failure is wrapped in a
		// ServiceException.
		if (transferInfo != null) {
			try {
				jsonString = transferInfo.toJSON();
			} catch (Exception e) {
				throw new ServiceException(e);
			}
		}
		return jsonString;
	}

	/**
	 * Utility method to check the supplied time stamps to determine if an
	 * upload/deployment is pending.
	 * @param lastSavedTime
	 * @param lastUploadedTime
	 * @return true/false depending on whether the artefact has been modified recently
	 * and not yet uploaded
	 */
	public static boolean isUploadPending(Long lastSavedTime, Long lastUploadedTime) {
		// nothing saved means nothing pending; saved but never uploaded means pending
		if (lastSavedTime == null || lastSavedTime == 0) {
			return false;
		} else {
			if (lastUploadedTime == null || lastUploadedTime == 0) {
				return true;
			} else {
				// Compares the two instants, so equal save and upload times count as not pending.
				Calendar uploadCal = Calendar.getInstance();
				uploadCal.setTimeInMillis(lastUploadedTime);
				Calendar saveCal = Calendar.getInstance();
				saveCal.setTimeInMillis(lastSavedTime);
				return saveCal.after(uploadCal);
			}
		}
	}

	/**
	 * Fetch all the tenants associated with the incoming collection of {@link UMConnectionKey} instances.
	 * 
	 * @param keys - the {@link UMConnectionKey} instances to evaluate, may be null
	 * @return collection tenants
	 */
	public static Set<String> getTenantAliases(Collection<UMConnectionKey> keys) {
		// The set removes duplicates, so tenants shared by several keys appear once.
		Set<String> tenants = new HashSet<>();
		if (keys != null) {
			for (UMConnectionKey key : keys) {
				UMConnection umConn = UMConnectionManager.instance().getConnection(key);
				// Keys with no current connection are skipped, as are connections without a tenant
				// alias.
				if (umConn == null) {
					continue;
				}
				String tenantAlias = umConn.getTenantAlias();
				if (StringUtils.isNotEmpty(tenantAlias)) {
					tenants.add(tenantAlias);
				}
			}
		}
		return tenants;
	}

	/**
	 * Simple utility to convert the session ID from a long value into a hex-string, primarily used by all logging,
	 * auditing and general diagnostic reporting statements, to assist the analyst.
	 * 
	 * @param umSession - the UM session instance, assumed never null
	 * @return hex-encoded string to be used for labelling a given session reference
	 */
	public static String getUMSessionID(nSession umSession) {
		// The connection id is shown in hex, e.g. 255 becomes "ff".
		return Long.toHexString(umSession.getSessionConnectionId());
	}

	/**
	 * Method to allow deviation in the tenant specific failure
	 * status code handling based on the server parameter
	 * watt.wmcloud.ignoreTenantFailures.
	 * 
	 * @return true or false depending on the property setting, true is default
	 */
	public static boolean ignoreTenantCloudFailures() {
		// Defaults to true when the parameter is not set.
		return Config.getBooleanProperty(true, "watt.wmcloud.ignoreTenantFailures");
	}

	/**
	 * Utility method to notify user if any connections were disconnected and if it
	 * was successful it also notifies the same.
	 * 
	 * @param sessionID
	 * @param severity
	 * @param state
	 * @param aliasName
	 */
	public static void notifyUser(long sessionID, AlertConstants.Severity severity, String state, String aliasName) {
		// When the parameter is unset, the DEFAULT option applies.
		String alertOption = Config.getProperty(AlertEnum.DEFAULT.getValue(),
				"watt.wmcloud.hybridConnectivityAlert.notifications");
		AlertEnum option = AlertEnum.getInputValue(alertOption);
		String EMPTY = "";
		int messageCode = 0;
		String subject = EMPTY;
		String alertBody = EMPTY;
		String emailBody = EMPTY;
		String[] messageParams = {aliasName};
		// The state must be non-null, and it is matched case-sensitively against "Disconnected"
		// and "Connected" only.
		if(state.equals("Disconnected")) {
			messageCode = 3035;
			subject = IntegrationLiveUtils.getMessage(ILiveMsgBundle.SESSION_DISCONNECTED_ALERT, messageParams);
			alertBody = IntegrationLiveUtils.getMessage(ILiveMsgBundle.SESSION_DISCONNECTED_ALERT_BODY, messageParams);
			emailBody = getMailMessage(alertBody,"Disconnected", aliasName);
		} else if(state.equals("Connected")) {
			messageCode = 3036;
			subject = IntegrationLiveUtils.getMessage(ILiveMsgBundle.SESSION_RECONNECTED_ALERT, messageParams);
			alertBody = IntegrationLiveUtils.getMessage(ILiveMsgBundle.SESSION_RECONNECTED_ALERT_BODY, messageParams);
			emailBody = getMailMessage(alertBody,"Connected", aliasName);
		}
		// ALERT only emits a server alert, and EMAIL only journals and mails. DEFAULT does all
		// three.
		switch(option) {
		case ALERT:
			Server.emitAlert(AlertConstants.Channel.HybridConnections.getId(), severity, subject,
					AlertConstants.ContentType.PLAIN, alertBody);
			break;
		case EMAIL:
			// The session id is journalled in hex, matching getUMSessionID.
			JournalLogger.logDebugPlus(messageCode, 21,
					new String[] { Long.toHexString(sessionID) });
			sendMail(subject, emailBody);
			break;
		case DEFAULT:
			Server.emitAlert(AlertConstants.Channel.HybridConnections.getId(), severity, subject,
					AlertConstants.ContentType.PLAIN, alertBody);
			JournalLogger.logDebugPlus(messageCode, 21,
					new String[] { Long.toHexString(sessionID) });
			sendMail(subject, emailBody);
			break;
		default:
			break;
		}
	}

	private static String getMailMessage(String prefix, String message, String aliasName) {
		// The tenant is resolved from the current connection list by account alias.
		String tenantAlias = getTenantAlias(aliasName);
		String timeStamp = TenantConnectionMonitor.getCurrentTimeStamp();
		// The mail body is an HTML table holding tenant, alias, status and time.
		StringBuilder result = new StringBuilder("<table width='100%' border='1' align='center'>");
		result.append("<tr align='center'> <td>Tenant Name</td> <td>Account Alias</td> <td>Connection Status</td>"
				+ " <td>Time</td> </tr>");
		result.append("<tr align='center'> <td>" + tenantAlias + "</td> <td>" + aliasName + "</td> <td>" + message
				+ "</td>");
		result.append("<td>" + timeStamp + "</td> </tr>");
		return result.toString();
	}

	private static void sendMail(String subject, String body) {
		try {
			HybridAlertMailer mailer = new HybridAlertMailer(subject, body);
			// Nothing is scheduled when the mailer reports missing mail configuration.
			if (!mailer.isMissingConfig()) {
				Scheduler.scheduleTask("Account Connection Notifier", mailer, 0L, 1);
			}
		} catch (Exception e) {
			// Failures are logged only and never reach the notifying caller.
			JournalLogger.logError(9998, 21,
					e.getMessage());
			Server.logError(e);
		}
	}

	private static String getTenantAlias(String aliasName) {
		UMConnectionManager connMgr = UMConnectionManager.instance();
		// The first account whose aliasName matches supplies the tenant alias.
		IData[] accountsArr = connMgr.listIntegrationLiveConnections();
		IDataMap[] reqIDM = Arrays.stream(accountsArr).map(IDataMap::new)
				.filter(account -> aliasName.equals(account.getAsString("aliasName"))).toArray(IDataMap[]::new);
		return reqIDM[0].getAsString("tenantAlias");
	}

	/**
	 * Ensures the named service has concurrent request limit settings, creating disabled settings
	 * with a maximum of 5 concurrent requests and re-registering the service if none exist.
	 * 
	 * @param serviceName - the fully qualified name of the service to configure
	 */
	public static void setServiceConcurrentRequestLimitConfig(String serviceName) {
		try {
			// Any failure, from lookup through re-registration, is journalled with the service
			// name and not thrown.
			BaseService executeService = Namespace.getService(NSName.create(serviceName));
			ConcurrentRequestLimitConfig concurrentRequestLimitConfig = executeService
					.getConcurrentRequestLimitSettings();
			// Existing settings are left untouched. Only services without any settings get the
			// disabled default of 5.
			if (concurrentRequestLimitConfig == null) {
				concurrentRequestLimitConfig = new ConcurrentRequestLimitConfig();
				concurrentRequestLimitConfig
						.setServiceName(executeService.getNSName().getFullName());
				concurrentRequestLimitConfig.setConcurrentRequestLimitEnabled(false);
				concurrentRequestLimitConfig
						.setMaxConcurrentRequests(5L);
				executeService
						.setConcurrentRequestLimitSettings(concurrentRequestLimitConfig);
				// The service is unregistered and registered again after its settings are changed.
				executeService.unregister();
				executeService.register();
				// Keeps the package's service entry pointing at the updated service.
				com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) executeService.getPackage();
				pkg.setServiceInfo(executeService.getNSName(), executeService);
			}
		} catch (Exception e) {
			JournalLogger.logError(ILiveMsgBundle.ILIVE_CONCURRENT_REQUEST_LIMIT_SETTINGS_ERROR, 21,
					new String[] { e.getMessage(), serviceName });
		}
	}
	
}
