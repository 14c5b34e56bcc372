/*
 * Exposes REST admin operations for email listener ports: list, create, read, replace, patch,
 * delete, enable or disable, and the IP and resource access settings of a port. Every write
 * validates the request in three stages (required fields, values that name other server objects,
 * cross-field configuration rules). toListenerData then renames the REST fields to the listener
 * services' keys, and the matching service in the listeners folder is called through InvokeUtil.
 * Reads go the other way: getPort calls getListenerByAlias and fromListenerData maps the result
 * back, masking secrets unless asked not to. create, put and patch end by reading the port again
 * with get, and patch builds on put by first merging its fields into the stored port.
 */
package com.zallador.is.admin.res.port.email;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.res.port.PortUtils;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.InvokeUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.util.Strings;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state besides constants. Each operation takes and returns an IDataMap, and failures
 * surface as AdminAPIException with an HTTP status: 400 for bad input, 404 for an unknown or
 * non-email alias, 500 for other failures.
 */
@Resource(name = "Email port", tags = { "email", "port" })
public class EmailPortResource extends BaseResource {
	
	// Service folder holding addListener, getListenerByAlias, updateListenerByAlias and
	// deleteListenerByAlias, which back create, get, put and delete.
	private static final String LISTENERS_FOLDER = "wm.server.net.listeners";
	// Sent as both listenerType and protocol on writes. On reads, a non-empty protocol that
	// differs from it, ignoring case, makes getPort answer 404.
	private static final String Email_PROTOCOL = "Email";
	private static final String STATUS = "status";
	private static final String MESSAGE = "message";
	private static final String ALIAS = "alias";
	
	// Folder and service used by validateTrustStoreAndAlias. The service's string array under
	// TRUSTSTOREALIASNAMES holds the names that a trustStore value must equal exactly.
	private static final String SECURITY_FOLDER = "wm.server.security.keystore";
	private static final String ACCESS_FOLDER = "wm.server.access";
	private static final String SVC_TRUSTSTORE_LIST = "listTrustStoreAliases";
	private static final String TRUSTSTOREALIASNAMES = "trustStoreAliasNames";
	
	// Folder, service and output keys used by validatePackageName and validateUser, which scan the
	// returned packages or users records for a matching name field.
	private static final String PACKAGE_FOLDER = "wm.server.packages";
	private static final String ALL_PACKAGE_LIST = "packageList";
	private static final String USERS = "users";
	private static final String PACKAGES = "packages";
	private static final String NAME = "name";
	private static final String ALL_USER_LIST = "allUserList";
	// Pattern for authURL and accessTokenURL in OAuth mode. urlValidator uses matches(), so the
	// whole value must fit the pattern, not just a part of it.
	private static final String URL_REGEX="^(((https?|http?)://)(%[0-9A-Fa-f]{2}|[-()_.!~*';/?:@&=+$,A-Za-z0-9])+)([).!';/?:,][[:blank:]])?$";
	private static final String URL_REGEX_REDIRECT_URL="^((https|http):\\/\\/)+([0-9A-Fa-f]{2}|[-()_.!~*';?:@&=+$,A-Za-z0-9])+\\/WmRoot\\/security-oauth-get-authcode.dsp$";

	// The package filter is checked first, so an unknown package name fails with 400 before
	// anything is listed. Without expand, the summary records from PortUtils are returned as they
	// are. With expand, each record is read again through get, which needs an alias key in every
	// record and returns the full port view with access links.
	@ResourceOperation(description = "Retrieves all email ports.", method = "GET", url = "/admin/port/email", out = "com.zallador.is.admin.rec.port.email.EmailPortsOut")
	@Parameter(name = "package", description = "Limits the returned set of email ports to those in a particular package.")
	public final IDataMap list(IDataMap in) throws AdminAPIException {
		validateInputToList(in);
		IDataMap out = new IDataMap();
		
		String pkg = in.getAsNonEmptyString("package");
		IData[] list = PortUtils.getPortList(pkg, "email");
	
		if (in.getAsBoolean("expand")) {
			IData[] expandedList = new IData[list.length];
	
			for (int i = 0; i < list.length; i++) {
				IDataMap portMap = new IDataMap(list[i]);
				expandedList[i] = get(portMap).getIData();
			}
	
			out.put("ports", expandedList);
		} else {
			out.put("ports", list);
		}
		
		return out;
	}

	@ResourceOperation(description = "Creates an email port.", method = "POST", url = "/admin/port/email", in = "com.zallador.is.admin.rec.port.email.EmailPortPostIn", out = "com.zallador.is.admin.rec.port.email.EmailPortInOut")
	public final IDataMap create(IDataMap in) throws AdminAPIException {

		validateRequiredField(in);
		validateFieldValues(in);
		validateConfiguration(in);

		try {
			// The add service reports failure through its status field. A missing status counts as
			// a failure, and the service message becomes the text of the 400.
			IDataMap addOutput = InvokeUtil.execute(LISTENERS_FOLDER, "addListener", toListenerData(in));
			String status = addOutput.getAsString(STATUS);

			if ((status == null) || (status.trim().equals("failed")))
				throw new AdminAPIException(addOutput.getAsString(MESSAGE), 400);

			// The port is read back under the alias the service returned, carrying the add message
			// along, so the response shows the stored state plus that message.
			IDataMap getInput = new IDataMap(ALIAS, addOutput.getAsString("portAlias"));
			getInput.put(MESSAGE, addOutput.getAsString(MESSAGE));
			return get(getInput);
		} catch (AdminAPIException e) {
			throw e;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}

	// Public reads always mask the Basic password and the client secret; only patch goes through
	// getPort with passSecrets true.
	@ResourceOperation(description = "Retrieves an email port.", method = "GET", url = "/admin/port/email/{alias}", out = "com.zallador.is.admin.rec.port.email.EmailPortInOut")
	public final IDataMap get(IDataMap in) throws AdminAPIException {
		return getPort(in, false);
	}

	// Looks up the listener by alias and builds the REST view. passSecrets reaches
	// fromListenerData through the passPassword and passClientSecret keys placed into the service
	// output. Those keys decide whether the stored password or client secret replaces the *****
	// mask.
	private final IDataMap getPort(IDataMap in, boolean passSecrets) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);
		
		IDataMap input = new IDataMap("portAlias", alias);

		try {
			IDataMap getOutput = InvokeUtil.execute(LISTENERS_FOLDER, "getListenerByAlias", input);
			getOutput.put("passPassword", Boolean.valueOf(passSecrets));
			getOutput.put("passClientSecret", Boolean.valueOf(passSecrets));
			String message = getOutput.getAsString(MESSAGE);

			// Any non-empty message from the lookup is treated as not found and becomes a 404 with
			// the alias as argument.
			if ((message != null) && (!message.trim().isEmpty()))
				throw new AdminAPIException("30.374", new Object[] { alias }, 404);

			String protocol = getOutput.getAsString("protocol");

			// An alias that belongs to another protocol is also reported as 404, so this resource
			// never returns a non-email port. An empty or absent protocol is let through.
			if ((protocol != null) && (!protocol.trim().isEmpty()) && (!protocol.equalsIgnoreCase(Email_PROTOCOL)))
				throw new AdminAPIException("30.372", new Object[] { alias }, 404);

			IDataMap returnMap = fromListenerData(getOutput);

			// Lets create and put pass their service message through to the response.
			if (in.containsKey(MESSAGE)) {
				returnMap.put(MESSAGE, in.getAsString(MESSAGE));
			}

			// With expand, the access settings are embedded. Otherwise the same two keys carry
			// links to the ipaccess and resourceaccess sub-resources.
			if (in.getAsBoolean("expand")) {
				IDataMap ipAccess = PortUtils.getIpAccess(alias, returnMap.getAsString("packageName"));
				IDataMap resAccess = PortUtils.getResourceAccess(alias);
				returnMap.put("ipAccess", ipAccess);
				returnMap.put("resourceAccess", resAccess);
			} else {
				returnMap.put("ipAccess", AdminAPIUtils.makeURL("admin", "port", "email", alias, "ipaccess"));
				returnMap.put("resourceAccess", AdminAPIUtils.makeURL("admin", "port", "email", alias, "resourceaccess"));
			}

			return returnMap;
		} catch (AdminAPIException e) {
			throw e;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}

	// Reads the port first, so a missing or non-email alias fails with 404 before any validation.
	// The inherited injectDefaultValues and validateInput run before this class's own checks. The
	// stored alias and the port's current package are sent as portAlias and oldPkg, so the update
	// targets the existing listener even when packageName changes.
	@ResourceOperation(description = "Replaces an email port.", method = "PUT", url = "/admin/port/email/{alias}", in = "com.zallador.is.admin.rec.port.email.EmailPortPutIn", out = "com.zallador.is.admin.rec.port.email.EmailPortInOut")
	public final IDataMap put(IDataMap in) throws AdminAPIException {
		IDataMap getOutput = get(new IDataMap(in));
		injectDefaultValues(in);
		validateInput(in);
		validateRequiredField(in);
		validateFieldValues(in);
		validateConfiguration(in);

		IDataMap updateInput = toListenerData(in);
		updateInput.put("portAlias", getOutput.getAsString(ALIAS));
		updateInput.put("oldPkg", getOutput.getAsString("packageName"));

		try {
			IDataMap updateOutput = InvokeUtil.execute(LISTENERS_FOLDER, "updateListenerByAlias", updateInput);
			// A false success flag becomes a 400 carrying the service message.
			Boolean isSuccess = updateOutput.getAsBoolean("isSuccess");

			if (!isSuccess.booleanValue()) {
				throw new AdminAPIException(updateOutput.getAsString(MESSAGE), 400);
			}

			// As in create, the port is read again so the response shows what the service stored,
			// with secrets masked.
			IDataMap getInput = new IDataMap(ALIAS, updateOutput.getAsString("portAlias"));
			getInput.put(MESSAGE, updateOutput.getAsString(MESSAGE));
			return get(getInput);
		} catch (AdminAPIException e) {
			throw e;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}

	// Merges the request into the stored port and hands the merged map to put. All of put's
	// validation therefore runs against the full resulting configuration, not just the fields that
	// changed.
	@ResourceOperation(description = "Updates an email port.", method = "PATCH", url = "/admin/port/email/{alias}", in = "com.zallador.is.admin.rec.port.email.EmailPortPatchIn", out = "com.zallador.is.admin.rec.port.email.EmailPortInOut")
	public final IDataMap patch(IDataMap in) throws AdminAPIException {
		//read the stored password and client secret instead of the masked values,
		//so that the following put does not overwrite them with the mask.
		IDataMap getOutput = getPort(new IDataMap(in), true);
		in.getAsString(ALIAS);

		// getPort has already required the alias, so a map of size one has no field to change and
		// is rejected with 400.
		if (in.size() == 1) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			String invalidRequest = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_REQUEST);
			throw new AdminAPIException(invalidRequest, 400);
		}
		// When the stored port uses Basic authentication, the patch must send user and password
		// together. Sending only one of them fails; sending neither is fine.
		if (!Strings.isEmpty(getOutput.getAsString("authentication"))&& "Basic".equalsIgnoreCase(getOutput.getAsString("authentication"))) {
			validBothUserNamePasswordPresent(in);
		}
		for (String key : in.keySet()) {
			
			if(!key.equalsIgnoreCase("passPassword")) {
				getOutput.put(key, in.get(key));
			}
			
			// Example: patching a stored port that has numThreads 5 with multiThreaded false
			// leaves numThreads 0. validateConfiguration accepts that, since it rejects only a
			// positive count without multi-threading.
			if ((key.equalsIgnoreCase("multiThreaded")) && (!in.getAsBoolean("multiThreaded").booleanValue())) {
				getOutput.put("numThreads", Integer.valueOf(0));
			}
		}
		// put validates the merged map, writes it, and returns the port read again with secrets
		// masked.
		return put(getOutput);
	}

	// Reads the port first, so only an existing email port can be deleted. It then converts that
	// stored view, not the request, through toListenerData, so the delete service receives the
	// stored alias, package and settings.
	@ResourceOperation(description = "Deletes an email port.", method = "DELETE", url = "/admin/port/email/{alias}")
	public final IDataMap delete(IDataMap in) throws AdminAPIException {
		IDataMap getOutput = get(new IDataMap(in));
		injectDefaultValues(in);
		validateInput(in);
		IDataMap deleteInput = toListenerData(getOutput);

		try {
			IDataMap deleteOutput = InvokeUtil.execute(LISTENERS_FOLDER, "deleteListenerByAlias", deleteInput);
			IDataMap returnMap = new IDataMap();

			// The service message is copied before the success check. A failed delete becomes a
			// 500 carrying that message.
			if (deleteOutput.containsKey(MESSAGE)) {
				returnMap.put(MESSAGE, deleteOutput.getAsString(MESSAGE));
			}

			if (!deleteOutput.getAsBoolean("isSuccess").booleanValue()) {
				throw new AdminAPIException(deleteOutput.getAsString(MESSAGE), 500);
			}
			return returnMap;
		} catch (AdminAPIException e) {
			throw e;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}

	// The action is compared ignoring case. Any value other than enable or disable is rejected
	// with 400 before the switch runs.
	@ResourceOperation(description = "Enables or disables an email port.", method = "POST", url = "/admin/port/email/{alias}", out = "com.zallador.is.admin.rec.port.email.EmailPortOut")
	@Parameter(name = "action", description = "The action to take on an email port.", required = true, values = {
			"enable", "disable" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {
		IDataMap getOutput = get(new IDataMap(in));
		IDataMap outputMap = new IDataMap();
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		// The stored key value, used only to word the result message.
		String key = getOutput.getAsString("key");

		if ((!action.equalsIgnoreCase("enable")) && (!action.equalsIgnoreCase("disable"))) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			String invalidActionValue = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_ACTION_VALUE);
			throw new AdminAPIException(invalidActionValue, 400);
		}

		switch (action.toLowerCase(Locale.ROOT)) {
		case "enable":

			// Enabling checks again that the configured global and default services exist in the
			// namespace. On writes they are checked only when the port is marked enabled.
			String globalService = getOutput.getAsString("globalService");
			if ((globalService != null) && (!globalService.isEmpty())) {
					validateGlobalService(globalService);
				}

			String defaultService = getOutput.getAsString("defaultService");
			if ((defaultService != null) && (!defaultService.isEmpty())) {
					validateDefaultService(defaultService);
				}

			// After enablePort returns, the port is read back and its enabled flag picks the
			// message. A listener that did not start therefore yields a Failed to start message,
			// not an exception from this method.
			PortUtils.enablePort(alias);
			IDataMap results = get(in);
			boolean enabled =  results.getAsBoolean("enabled");
			if(!enabled) {
				outputMap.put(MESSAGE, "Failed to start " + key);
			} else {
				outputMap.put(MESSAGE, key + " enabled");
			}
			break;
		case "disable":
			// Disabling reports success without reading the port back.
			PortUtils.disablePort(alias);
			outputMap.put(MESSAGE, key + " disabled");
			break;
		default:
			break;
		}

		return outputMap;
	}

	// Each IP access operation first resolves the port through get, which rejects unknown or
	// non-email aliases with 404, and then uses the stored alias and package.
	@ResourceOperation(description = "Retrieves the IP access settings for an email port.", method = "GET", url = "/admin/port/email/{alias}/ipaccess", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in);
		return PortUtils.getIpAccess(port.getAsString(ALIAS), port.getAsString("packageName"));
	}
 
	@ResourceOperation(description = "Replaces the IP access settings for an email port.", method = "PUT", url = "/admin/port/email/{alias}/ipaccess", in = "com.zallador.is.admin.rec.port.IPAccessIn", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap updateIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in);
		return PortUtils.updatePortIpAccess(port.getAsString(ALIAS), port.getAsString("packageName"), in);
	}

	@ResourceOperation(description = "Deletes the IP access settings for an email port. Once deleted, the port will use the global IP access settings", method = "DELETE", url = "/admin/port/email/{alias}/ipaccess")
	public IDataMap deleteIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in);
		return PortUtils.deletePortIpAccess(port.getAsString(ALIAS), port.getAsString("packageName"));
	}

	// Unlike the IP access operations, only the alias parameter is required here; the port is not
	// read first.
	@ResourceOperation(description = "Retrieves the resource access settings for an email port.", method = "GET", url = "/admin/port/email/{alias}/resourceaccess", out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);
		return PortUtils.getResourceAccess(alias);
	}

	// The whole request is passed to PortUtils as the new settings, keyed by alias alone.
	@ResourceOperation(description = "Replaces the resource access settings for an email port.", method = "PUT", url = "/admin/port/email/{alias}/resourceaccess", in = "com.zallador.is.admin.rec.port.ResourceAccess", out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap updateResourceAccess(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);
		return PortUtils.updateResourceAccess(alias, in);
	}
	

	// Calls the truststore alias service with no input and scans every returned name for an exact,
	// case-sensitive match. The catch wraps every exception, including the 400 thrown for an
	// unknown truststore, into a new 400 that carries only the exception's message.
	private final void validateTrustStoreAndAlias(String trustStore) throws AdminAPIException {
		boolean contains = false;
		String[] configuredTrustStoreNames = null;
		IData inData = null;
		try {
			IData response = Service.doInvoke(SECURITY_FOLDER, SVC_TRUSTSTORE_LIST, inData);
			IDataCursor iDataCursor = response.getCursor();
			configuredTrustStoreNames = IDataUtil.getStringArray(iDataCursor, TRUSTSTOREALIASNAMES);
			for(String trustStoreName : configuredTrustStoreNames) {
				if (trustStore.equals(trustStoreName)) {
					contains = true;
				}
			}
		if(!contains ) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { trustStore };
			String invalidTrustStore = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_TRUSTSTORE_SPECIFIED, args);
			throw new AdminAPIException(invalidTrustStore, 400);
		}
		}catch(Exception e) {
			throw new AdminAPIException(e.getMessage(), 400);
		}
		}

	// Follows the same pattern over the user list. A user record matches when its name equals
	// userName exactly; records without a name never match.
	private final void validateUser(String userName) throws AdminAPIException {
		boolean contains = false;
		IData inData = null;
		try {
			IData response = Service.doInvoke(ACCESS_FOLDER, ALL_USER_LIST, inData);
			IData[] data = IDataUtil.getIDataArray(response.getCursor(), USERS);
			for (int i = 0; i < data.length; i++) {
				IDataCursor dataFromUser = data[i].getCursor();
				String username = IDataUtil.getString(dataFromUser, NAME);
				if(username != null && username.equals(userName)) {
					contains = true;
				} 
			}
		if(!contains ) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { userName };
			String invalidUser = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_USER_SPECIFIED, args);
			throw new AdminAPIException(invalidUser, 400);
		}
		}catch(Exception e) {
			throw new AdminAPIException(e.getMessage(), 400);
		}
	}

	// Package check used by create, put and list. It scans the package records by name and, like
	// the other lookups, rethrows any failure as a 400 with the original message.
	private final void validatePackageName(String packageName) throws AdminAPIException {
		boolean contains = false;
		IData inData = null;
		try {
			IData response = Service.doInvoke(PACKAGE_FOLDER, ALL_PACKAGE_LIST, inData);
			IData[] data = IDataUtil.getIDataArray(response.getCursor(), PACKAGES);
			for (int i = 0; i < data.length; i++) {
				IDataCursor dataFromPackage  = data[i].getCursor();
				String username = IDataUtil.getString(dataFromPackage , NAME);
				if(username != null && username.equals(packageName)) {
					contains = true;
				} 
			}
		if(!contains ) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { packageName };
			String invalidPackage = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_PACKAGE_SPECIFIED, args);
			throw new AdminAPIException(invalidPackage, 400);
		}
		}catch(Exception e) {
			throw new AdminAPIException(e.getMessage(), 400);
		}
	}

	// Passes when user and password are both empty or both set; setting exactly one fails.
	// Example: user u with an empty password raises PASSWORD_REQUIRED with u as the argument.
	private final void validBothUserNamePasswordPresent(IDataMap in) throws AdminAPIException {
		String userName = in.getAsString("user");
		String password = in.getAsString("password");

		if ((userName != null) && (!userName.isEmpty()) && ((password == null) || (password.isEmpty()))) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { userName };
			String passwordNoPresent = BundleUtil.getString(bundle, ServerListenerExceptionBundle.PASSWORD_REQUIRED, args);
			throw new AdminAPIException(passwordNoPresent, 400);
		} else if ((password != null) && (!password.isEmpty()) && ((userName == null) || (userName.isEmpty()))) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { userName };
			String userNameNotPresent = BundleUtil.getString(bundle, ServerListenerExceptionBundle.USERNAME_REQUIRED, args);
			throw new AdminAPIException(userNameNotPresent, 400);
		}
	}
	
	// Accepts 1 through 99 inclusive; 0 and 100 both fail.
	private final void validateThreadNumber(int threadNumber) throws AdminAPIException {
		if(threadNumber <= 0 || threadNumber > 99) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { threadNumber };
			String invalidThreadNumber = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_THREAD_NUMBER, args);
			throw new AdminAPIException(invalidThreadNumber, 400);
		}
	}
	
	
	// Rejects a host that contains any character of illegalChar. Characters are tested in the
	// order of that string, so the first listed character found in the host is the one named in
	// the message.
	private final void checkLegalHostName(String hostName) throws AdminAPIException{
		String illegalChar = "#&@^!%$/\\\\`;,~+=)(|}{][><\\\"";
		char ch;
		for(int i = 0; i<illegalChar.length(); i++) {
			ch= illegalChar.charAt(i);
			hostName.contains( Character.toString(ch));
			if(hostName.contains( Character.toString(ch))) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { Character.toString(ch) };
				String containsIllegalChars = BundleUtil.getString(bundle, ServerListenerExceptionBundle.ILLEGAL_CHAR_SPECIFIED, args);
				throw new AdminAPIException(containsIllegalChars, 400);
			}
		}
	}
	
	
	 // Compiles the pattern on every call and requires the entire string to match. Callers pass
	 // only values that validateRequiredField has already required to be non-empty.
	 private static final boolean urlValidator(String string, String regular) {
		  Pattern URL_PATTERN = Pattern.compile(regular);
		  Matcher matcher = URL_PATTERN.matcher(string);
		  return matcher.matches();
		 }

	
	// Checks run in a fixed order and stop at the first failure: host present and free of illegal
	// characters, user present, interval within 1 to 9999. For OAuth they go on to require
	// authURL, clientID, clientSecret, scope, accessTokenURL and redirectURL, each non-empty.
	// Example: interval 10000 fails with INVALID_INTERVAL_RANGE even when host and user are valid.
	private final void validateRequiredField(IDataMap in) throws AdminAPIException {
		String hostName = in.getAsString("host");
		if ((hostName == null) || (hostName.isEmpty())) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { hostName };
			String invalidHostName = BundleUtil.getString(bundle, ServerListenerExceptionBundle.HOST_NAME_REQUIRED, args);
			throw new AdminAPIException(invalidHostName, 400);
		} else {
			checkLegalHostName(hostName);
			String userName = in.getAsString("user");
			if ((userName == null) || (userName.isEmpty())) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { userName };
				String invalidUserName = BundleUtil.getString(bundle, ServerListenerExceptionBundle.USER_NAME_REQUIRED, args);
				throw new AdminAPIException(invalidUserName, 400);
			} else {
				int interval = in.getAsInteger("interval").intValue();

				if ((interval <= 0) || (interval > 9999)) {
					ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
					Object[] args = { Integer.valueOf(interval) };
					String invalidInterval = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_INTERVAL_RANGE, args);
					throw new AdminAPIException(invalidInterval, 400);
				} 
				
				// Authentication is compared ignoring case, so oauth and OAUTH also require the
				// six OAuth fields.
				if (!Strings.isEmpty(in.getAsString("authentication")) && "OAuth".equalsIgnoreCase(in.getAsString("authentication"))) {
					String authURL = in.getAsString("authURL");
					if ((Strings.isEmpty(authURL))) {
						ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
						Object[] args = { authURL };
						String invalidAuthURL = BundleUtil.getString(bundle, ServerListenerExceptionBundle.AUTH_URL_REQUIRED, args);
						throw new AdminAPIException(invalidAuthURL, 400);
					} 
					String clientID = in.getAsString("clientID");
					if ((Strings.isEmpty(clientID))) {
						ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
						Object[] args = { clientID };
						String invalidClientID = BundleUtil.getString(bundle, ServerListenerExceptionBundle.CLIENT_ID_REQUIRED, args);
						throw new AdminAPIException(invalidClientID, 400);
					} 
					String clientSecret = in.getAsString("clientSecret");
					if ((Strings.isEmpty(clientSecret))) {
						ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
						Object[] args = { clientSecret };
						String invalidClientSecret = BundleUtil.getString(bundle, ServerListenerExceptionBundle.CLIENT_SECRET_REQUIRED, args);
						throw new AdminAPIException(invalidClientSecret, 400);
					} 
					String scope = in.getAsString("scope");
					if ((Strings.isEmpty(scope))) {
						ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
						Object[] args = { scope };
						String invalidScpe = BundleUtil.getString(bundle, ServerListenerExceptionBundle.SCOPE_REQUIRED, args);
						throw new AdminAPIException(invalidScpe, 400);
					} 
					String accessTokenURL = in.getAsString("accessTokenURL");
					if ((Strings.isEmpty(accessTokenURL))) {
						ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
						Object[] args = { accessTokenURL };
						String invalidAccessTokenURL = BundleUtil.getString(bundle, ServerListenerExceptionBundle.ACCESS_TOKEN_REQUIRED, args);
						throw new AdminAPIException(invalidAccessTokenURL, 400);
					} 
					String redirectURL = in.getAsString("redirectURL");
					if ((Strings.isEmpty(redirectURL))) {
						ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
						Object[] args = { redirectURL };
						String invalidRedirectURL = BundleUtil.getString(bundle, ServerListenerExceptionBundle.REDIRECT_URL_REQUIRED, args);
						throw new AdminAPIException(invalidRedirectURL, 400);
					} 	
				}
			}
		}
	}

	// Checks only values that name other server objects, and each one only when it is set.
	private final void validateFieldValues(IDataMap in) throws AdminAPIException {
		
		String trustSore = in.getAsString("trustStore");
		if ((trustSore != null) && (!trustSore.isEmpty())) {			
				validateTrustStoreAndAlias(trustSore);
			}

		
		String userName = in.getAsString("runAsUser");
		// runAsUser is validated only when authenticateWithMessage is false. This matches
		// toListenerData, which sends runuser only in that case.
		if ((userName != null) && (!userName.isEmpty()) && (!in.getAsBoolean("authenticateWithMessage").booleanValue())) {
			validateUser(userName);
		}

		
		String packageName = in.getAsString("packageName");
		if ((packageName != null) && (!packageName.isEmpty())) { 
				validatePackageName(packageName);
			}

		// Services are checked here only for an enabled port; portAction repeats these checks at
		// enable time.
		boolean enabled = in.getAsBoolean("enabled");
		if (enabled) {
			String globalService = in.getAsString("globalService");
			if ((globalService != null) && (!globalService.isEmpty())) {
				validateGlobalService(globalService);
			}

			String defaultService = in.getAsString("defaultService");
			if ((defaultService != null) && (!defaultService.isEmpty())) {
				validateDefaultService(defaultService);
			}
		}

	}
	
	// Only the package key is inspected; other list parameters pass unchecked.
	private void validateInputToList(IDataMap in) throws AdminAPIException {
		for (final String keyName : in.keySet()) {
			if ("package".equals(keyName) && (!com.wm.util.Strings.isEmpty(in.getAsString(keyName)))) {
				validatePackageName(in.getAsString(keyName));
			}
		}
	}

	// Cross-field rules, checked in order after the field checks. Multi-threading needs IMAP;
	// OAuth is refused for POP3; a thread count needs multi-threading and must be 1 to 99 when
	// multi-threaded. runAsUser cannot be combined with authenticateWithMessage, serverPort must
	// be positive when present, and the OAuth URLs must match their patterns.
	private void validateConfiguration(IDataMap in) throws AdminAPIException {
		String emailType = in.getAsString("type");
		boolean isMultiThreaded = in.getAsBoolean("multiThreaded").booleanValue();
		// An empty or absent type passes. Example: type POP3 with multiThreaded true fails, while
		// IMAP in any letter case passes.
		if ((emailType != null) && (!emailType.isEmpty()) && (!emailType.equalsIgnoreCase("IMAP")) && (isMultiThreaded)) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { emailType };
			String invalidConfigurationNotIMAPMultiThreaded = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_CONFIGURATION_MULTITHREADING, args);
			throw new AdminAPIException(invalidConfigurationNotIMAPMultiThreaded, 400);
		} 
			
		String auth = in.getAsString("authentication");
 		if ("POP3".equalsIgnoreCase(emailType) && "OAuth".equalsIgnoreCase(auth)) {
 			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
 			String invalidConfigurationOAUTHPOP3 =  BundleUtil.getString(bundle, ServerListenerExceptionBundle.OAUTH_WITH_POP3);
 			throw new AdminAPIException(invalidConfigurationOAUTHPOP3, 400);
 		} 
 		
		
		boolean isMultiThreadedField = in.getAsBoolean("multiThreaded").booleanValue();
		// Example: numThreads 4 with multiThreaded false fails here. numThreads 0 with
		// multiThreaded false passes, which is the state patch produces when it zeroes the count.
		if (in.getAsInteger("numThreads") != null) {
			int threadNumber = in.getAsInteger("numThreads").intValue();
			if ((String.valueOf(threadNumber) != null) && (threadNumber > 0)&& (!isMultiThreadedField)) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { threadNumber };
				String invalidConfigurationMultiThreadedNumThread = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_CONFIGURATION_MULTITHREADED_NUMTHREAD, args);
				throw new AdminAPIException(invalidConfigurationMultiThreadedNumThread, 400);
			}
		}
		
		// When the port is multi-threaded, an explicit count must lie in 1 to 99. An absent count
		// is left to toListenerData, which then sends 3.
		if ((in.getAsInteger("numThreads") != null) && (String.valueOf(in.getAsInteger("numThreads")) != null) && (in.getAsBoolean("multiThreaded"))) {
			int threadNumber = in.getAsInteger("numThreads").intValue();
			validateThreadNumber(threadNumber);
			}
		
		
		
		String userName = in.getAsString("runAsUser");
		boolean isAuthorize = in.getAsBoolean("authenticateWithMessage").booleanValue();
		// A fixed run-as user and per-message authentication exclude each other.
		if ((userName != null) && (!userName.isEmpty()) && (isAuthorize)) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { userName };
			String invalidConfigurationNotAuthorizeUserName = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_CONFIGURATION_AUTHORIZE, args);
			throw new AdminAPIException(invalidConfigurationNotAuthorizeUserName, 400);
		}
		// Only a positive lower bound is enforced for the port number here.
		if(in.getAsInteger("serverPort") != null) {
			int emailPortNumber = in.getAsInteger("serverPort").intValue();
			if (emailPortNumber <= 0) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { emailPortNumber };
				String invalidServerPort = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_SERVER_PORT_NUMBER, args);
				throw new AdminAPIException(invalidServerPort,400);
			}
		}
				
		// Reached only after validateRequiredField has required all three URLs for OAuth, so
		// urlValidator receives non-empty strings.
		if (!Strings.isEmpty(in.getAsString("authentication")) && "OAuth".equalsIgnoreCase(in.getAsString("authentication"))) {
			String authURL = in.getAsString("authURL");
			if (!urlValidator(authURL,URL_REGEX)) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { authURL };
				String invalidAuthURL = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_AUTH_URL, args);
				throw new AdminAPIException(invalidAuthURL,400);
			}
			String accessTokenURL = in.getAsString("accessTokenURL");
			if (!urlValidator(accessTokenURL,URL_REGEX)) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { accessTokenURL };
				String invalidAccessTokenURL = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_ACCESS_TOKEN_URL, args);
				throw new AdminAPIException(invalidAccessTokenURL, 400);
			}
			String redirectURL = in.getAsString("redirectURL");
			if (!urlValidator(redirectURL,URL_REGEX_REDIRECT_URL)) {
				ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
				Object[] args = { redirectURL };
				String invalidRedirectURL = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_REDIRECT_URL, args);
				throw new AdminAPIException(invalidRedirectURL, 400);
			}
		}
		}

	
	// Resolves the name in the server namespace; a name with no registered service fails with 400.
	private void validateGlobalService(String globalService) throws AdminAPIException {
		NSName nsservice = NSName.create(globalService);
		BaseService baseservice = Namespace.getService(nsservice);
		if(baseservice == null) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { globalService };
			String invalidGlobalServiceName = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_GLOBAL_SERVICE, args);
			throw new AdminAPIException(invalidGlobalServiceName,400);
		}
	}
	
	// Same namespace lookup as validateGlobalService, reported with the default-service message.
	private void validateDefaultService(String defaultService) throws AdminAPIException {
		NSName nsservice = NSName.create(defaultService);
		BaseService baseservice = Namespace.getService(nsservice);
		if(baseservice == null) {
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			Object[] args = { defaultService };
			String invalidGlobalServiceName = BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_DEFAULT_SERVICE, args);
			throw new AdminAPIException(invalidGlobalServiceName,400);
		}	
	}
	
	// Maps REST field names to the keys the listener services expect. Booleans become yes or no,
	// type is lowercased, and fixed protocol, provider and factory values are added. Example: type
	// IMAP and multiThreaded true with no numThreads produce type imap, multithread yes and
	// num_threads 3.
	private final IDataMap toListenerData(IDataMap inputData) {
		IDataMap listener = new IDataMap();

		listener.put("portAlias", inputData.getAsString(ALIAS));
		listener.put("pkg", inputData.getAsString("packageName"));
		listener.put("portDescription", inputData.getAsString("description"));
		listener.put("enable", inputData.getAsBoolean("enabled").booleanValue() ? "yes" : "no");
		listener.put("listenerType", Email_PROTOCOL);
		if ((inputData.getAsString("type") != null) && (!inputData.getAsString("type").isEmpty())) {
			listener.put("type", inputData.getAsString("type").toLowerCase());
		}
		listener.put("host", inputData.getAsString("host"));
		listener.put("server_port", inputData.getAsInteger("serverPort"));
		listener.put("factoryKey", "webMethods/Email");
		listener.put("protocol", Email_PROTOCOL);
		listener.put("provider", "webMethods");
		listener.put("requestServiceStatus", true);
		listener.put("user", inputData.getAsString("user"));
		listener.put("auth", inputData.getAsString("authentication"));
		// Any authentication other than Basic, including an empty one, takes the OAuth branch.
		// user is sent in both cases, but password only with Basic.
		if (!Strings.isEmpty(inputData.getAsString("authentication"))&& "Basic".equalsIgnoreCase(inputData.getAsString("authentication") )) {
			listener.put("password", inputData.getAsString("password"));
			// The changed flag is set whenever a non-empty secret is sent, including the real
			// secret that patch reads back through getPort.
			if((inputData.getAsString("password") != null) && (!inputData.getAsString("password").isEmpty()) ) {
				listener.put("passwordChanged", "true");
			}
		}else {
			listener.put("authURLID", inputData.getAsString("authURL"));
			listener.put("clientID", inputData.getAsString("clientID"));
			listener.put("clientSecret", inputData.getAsString("clientSecret"));
			if(!Strings.isEmpty(inputData.getAsString("clientSecret"))) {
				listener.put("clientSecretChanged", "true");
			}
			listener.put("scope", inputData.getAsString("scope"));
			listener.put("accessTokenURL", inputData.getAsString("accessTokenURL"));
			listener.put("redirectURL", inputData.getAsString("redirectURL"));
		}
		listener.put("tlsSettings", inputData.getAsString("tlsSettings"));
		listener.put("trustStore", inputData.getAsString("trustStore"));
		listener.put("interval", inputData.getAsInteger("interval"));
		listener.put("logout", inputData.getAsBoolean("logout").booleanValue() ? "yes" : "no");
		listener.put("authorize", inputData.getAsBoolean("authenticateWithMessage").booleanValue() ? "yes" : "no");
		// runuser is left out when authenticateWithMessage is set, so the service never receives
		// both.
		if (!inputData.getAsBoolean("authenticateWithMessage").booleanValue()) {
			listener.put("runuser", inputData.getAsString("runAsUser"));
		}
		listener.put("trustStore", inputData.getAsString("trustStore"));
		listener.put("gservice", inputData.getAsString("globalService"));
		listener.put("dservice", inputData.getAsString("defaultService"));
		listener.put("reply", inputData.getAsBoolean("reply").booleanValue() ? "yes" : "no");
		listener.put("replyonerr", inputData.getAsBoolean("replyOnError").booleanValue() ? "yes" : "no");
		listener.put("remove", inputData.getAsBoolean("remove").booleanValue() ? "yes" : "no");
		listener.put("bad_remove", inputData.getAsBoolean("deleteInvalid").booleanValue() ? "yes" : "no");
		listener.put("multithread", inputData.getAsBoolean("multiThreaded").booleanValue() ? "yes" : "no");
		// num_threads is sent only for a multi-threaded port.
		if (inputData.getAsBoolean("multiThreaded").booleanValue()) {
			if (inputData.getAsInteger("numThreads") == null) {
				listener.put("num_threads", Integer.valueOf(3));
			} else {
				listener.put("num_threads", inputData.getAsInteger("numThreads"));
			}
		}
		listener.put("break_mmsg", inputData.getAsBoolean("invokePerPart").booleanValue() ? "yes" : "no");
		listener.put("includeHdrs", inputData.getAsBoolean("includeHeaders").booleanValue() ? "yes" : "no");

		listener.put("urlEncodedBody", inputData.getAsBoolean("urlEncodedBody").booleanValue() ? "yes" : "no");
		return listener;
	}

	// Inverse of toListenerData for getListenerByAlias output. type is uppercased, and yes or no
	// strings become Boolean values through convertValueToBoolean. Secrets are shown as *****
	// unless the passPassword or passClientSecret flag that getPort placed is true.
	private final IDataMap fromListenerData(IDataMap inputData) {
		IDataMap listener = new IDataMap();

		listener.put(ALIAS, inputData.getAsString("portAlias"));
		listener.put("packageName", inputData.getAsString("pkg"));
		listener.put("description", inputData.getAsString("portDescription"));
		listener.put("key", inputData.getAsString("key"));
		listener.put("enabled", inputData.getAsBoolean("enabled"));
		// Example: a stored type imap is returned as IMAP, and toListenerData lowercases it again
		// if the view is sent back through put.
		if (inputData.getAsString("type") != null) {
			listener.put("type", inputData.getAsString("type").toUpperCase());
		}
		listener.put("host", inputData.getAsString("host"));
		listener.put("serverPort", inputData.getAsInteger("server_port"));
		listener.put("user", inputData.getAsString("user"));
		
		listener.put("authentication", inputData.getAsString("auth"));
		if (!Strings.isEmpty(inputData.getAsString("auth")) && "Basic".equalsIgnoreCase(inputData.getAsString("auth"))) {
			if (inputData.getAsBoolean("passPassword")) {
				listener.put("password", inputData.getAsString("password"));
			} else {
				listener.put("password", "*****");
			}
			// The flag entries are removed from the service output map once they have been read.
			inputData.remove("passPassword");
		} else {
			listener.put("authURL", inputData.getAsString("authURLID"));
			listener.put("clientID", inputData.getAsString("clientID"));
			if (inputData.getAsBoolean("passClientSecret")) {
			listener.put("clientSecret", inputData.getAsString("clientSecret"));
			}  else {
			listener.put("clientSecret", "*****");
				}
			inputData.remove("passClientSecret");
			listener.put("scope", inputData.getAsString("scope"));
			listener.put("accessTokenURL", inputData.getAsString("accessTokenURL"));
			listener.put("redirectURL", inputData.getAsString("redirectURL"));
		}
		
		listener.put("tlsSettings", inputData.getAsString("tlsSettings"));
		listener.put("trustStore", inputData.getAsString("trustStore"));
		listener.put("interval", inputData.getAsInteger("interval"));
		listener.put("logout", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("logout"))));
		listener.put("authenticateWithMessage", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("authorize"))));
		// runAsUser appears only when per-message authentication is off, mirroring toListenerData.
		if (!convertValueToBoolean(inputData.getAsString("authorize"))) {
			listener.put("runAsUser", inputData.getAsString("runuser"));
		}
		listener.put("globalService", inputData.getAsString("gservice"));
		listener.put("defaultService", inputData.getAsString("dservice"));
		listener.put("reply", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("reply"))));
		listener.put("replyOnError", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("replyonerr"))));
		listener.put("remove", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("remove"))));
		listener.put("deleteInvalid", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("bad_remove"))));
		
		listener.put("multiThreaded", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("multithread"))));
		// numThreads appears only for multi-threaded ports.
		if (convertValueToBoolean(inputData.getAsString("multithread"))) {
			listener.put("numThreads", inputData.getAsInteger("num_threads"));
		} 
		
		listener.put("invokePerPart", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("break_mmsg"))));
		listener.put("includeHeaders", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("includeHdrs"))));
		
		listener.put("urlEncodedBody", Boolean.valueOf(convertValueToBoolean(inputData.getAsString("urlEncodedBody"))));
		return listener;
	}

	// Only yes, in any letter case, gives true. null, empty, no and even true give false, so
	// values must use the services' yes or no form.
	private boolean convertValueToBoolean(String value) {
		boolean convertedValue = false;
		if ((value != null) && (!value.isEmpty()) && (value.equalsIgnoreCase("yes"))) {
			convertedValue = true;
		}
		return convertedValue;
	}
}
