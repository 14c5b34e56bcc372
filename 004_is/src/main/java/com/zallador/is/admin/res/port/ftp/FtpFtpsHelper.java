package com.zallador.is.admin.res.port.ftp;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.res.port.PortUtils;
import com.zallador.is.admin.res.server.ResourcesHelper;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.oidc.store.IdProviderStore;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.util.validator.InputValidator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Util class for FTP and FTPS Ports
 */
public class FtpFtpsHelper {

	private static final String SECURITY_FOLDER = "wm.server.security.keystore";
	private static final String SVC_KEYSTORE_LIST = "listKeyStores";

	protected IDataMap list(IDataMap in, String portType) throws AdminAPIException {
		// An unknown package gives a 400 before any port list is read.
		if (in.containsKey("package") && PackageManager.getPackage(in.getAsNonEmptyString("package")) == null) {
			throw new AdminAPIException("30.487", new Object[0], 400);
		}
		IDataMap out = new IDataMap();
		String pkg = in.getAsNonEmptyString("package");
		IData[] list = PortUtils.getPortList(pkg, portType);
		if (in.getAsBoolean("expand")) {
			// In expanded form, get runs once per port, so each entry costs one listener service
			// call plus the access lookups.
			IData[] expandedList = new IData[list.length];
			for (int i = 0; i < list.length; i++) {
				IDataMap portMap = new IDataMap(list[i]);
				expandedList[i] = get(portMap, portType).getIData();
			}
			out.put("ports", expandedList);
		} else {
			out.put("ports", list);
		}
		return out;
	}

	protected IDataMap get(IDataMap in, String portType) throws AdminAPIException {
		String alias = in.getAsNonEmptyString("alias");
		IData svcIn = IDataFactory.create(new Object[][] { { "portAlias", alias } });
		try {
			IData svcOut = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", svcIn);
			// A null service result is reported as 30.802 with status 400, not 404.
			if (null == svcOut) {
				throw new AdminAPIException("30.802", new Object[] { alias }, 400);
			}
			IDataMap out = new IDataMap(svcOut);
			// Throw an exception if its not the required port type
			validateServiceOutputs(out, alias, portType);
			transformServiceOutputs(out, portType);
			// Expanded output embeds the access settings, while compact output links to their
			// sub-resources.
			if (in.getAsBoolean("expand")) {
				IDataMap ipAccess = PortUtils.getIpAccess(alias, out.getAsString("packageName"));
				IDataMap resAccess = PortUtils.getResourceAccess(alias);
				out.put("ipAccess", ipAccess);
				out.put("resourceAccess", resAccess);
			} else {
				out.put("ipAccess", AdminAPIUtils.makeURL("admin", "port", portType, alias, "ipaccess"));
				out.put("resourceAccess", AdminAPIUtils.makeURL("admin", "port", portType, alias, "resourceaccess"));
			}
			return out;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	protected IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		return PortUtils.getResourceAccess(alias);
	}

	protected IDataMap getIpAccess(IDataMap in, String portType) throws AdminAPIException {
		IDataMap port = get(in, portType);
		return PortUtils.getIpAccess(port.getAsString("alias"), port.getAsString("packageName"));
	}

	protected IDataMap create(IDataMap in, String portType) throws AdminAPIException {
		boolean isTypeFTP = "ftp".equals(portType);
		// The alias is read here because transformServiceInputs later renames "alias" to
		// "portAlias" and moves the key alias into "alias", so reading it afterwards would return
		// the key alias.
		String alias = in.getAsString("alias");
		validateInputs(in, true, false, portType);
		// Defaults go in before the keystore check. For FTPS this makes "keyStore" always present,
		// so a keyAlias without a keyStore is rejected instead of silently dropped.
		addDefaults(in, isTypeFTP);
		validateTrustStoreAndKeyStore(in, isTypeFTP);
		// This runs last because it renames the keys that the validators above read, such as
		// number, alias and keyAlias.
		transformServiceInputs(in, portType);
		in.put("operation", "add");
		IData svcIn = in.getIData();
		try {
			IData svcOut = Service.doInvoke("wm.server.net.listeners", "addListener", svcIn);
			IDataMap outMap = new IDataMap(svcOut);
			if ("failed".equals(outMap.getAsString("status"))) {
				throw new AdminAPIException(outMap.getAsString("message"), 400);
			}
			// The port is re-read so the response shows the stored listener in request form.
			IDataMap out = get(new IDataMap("alias", alias), portType);
			String msg = outMap.getAsString("message");
			if (!Strings.isEmpty(msg)) {
				out.put("message", msg);
			}
			out.put("ipAccess", AdminAPIUtils.makeURL("admin", "port", portType, alias, "ipaccess"));
			out.put("resourceAccess", AdminAPIUtils.makeURL("admin", "port", portType, alias, "resourceaccess"));
			return out;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	protected IDataMap update(IDataMap in, boolean patch, String portType) throws AdminAPIException {
		boolean isTypeFTP = "ftp".equals(portType);
		IDataMap port = getOr404(in, portType);
		// The alias is taken from the request before transformServiceInputs renames its keys.
		String alias = in.getAsString("alias");
		// Primary ports are never editable, and other ports must be disabled before they can be
		// changed.
		checkIfPortEditable(alias, port.getAsBoolean("enabled"));
		String oldPkg = port.getAsNonEmptyString("packageName");
		in.put("oldPkg", oldPkg);
		int oldNum = port.getAsInteger("number");
		if (in.containsKey("number")) {
			int newNum = in.getAsInteger("number");
			// The number is only checked when it changes, because the port's own entry would
			// otherwise count as a conflict.
			if (newNum != oldNum && portNumberInUse(newNum)) {
				String msg = AdminAPIUtils.formatMessage("30.113", Integer.toString(newNum));
				throw new AdminAPIException(msg, 400);
			}
		}
		IDataMap inputs;
		if (patch) {
			// A patch fills absent fields from the stored port. That port is already in request
			// form from get, so both paths reach the same transformation.
			inputs = AdminAPIUtils.mergeInputs(in, port);
		} else {
			addDefaults(in, isTypeFTP);
			inputs = in;
		}
		validateInputs(inputs, false, patch, portType);
		validateTrustStoreAndKeyStore(inputs, isTypeFTP);
		transformServiceInputs(inputs, portType);
		inputs.put("operation", "update");
		IData svcIn = inputs.getIData();
		try {
			IData svcOut = Service.doInvoke("wm.server.net.listeners", "updateListenerByAlias", svcIn);
			IDataMap outMap = new IDataMap(svcOut);
			String msg = outMap.getAsString("message");
			// Unlike create, a failed update returns the service message instead of throwing.
			if ("failed".equals(outMap.getAsString("status"))) {
				return new IDataMap("message", msg);
			}
			// The port is re-read using the alias the service reports back.
			IDataMap out = get(new IDataMap("alias", outMap.getAsString("portAlias")), portType);
			if (!Strings.isEmpty(msg)) {
				out.put("message", msg);
			}
			return out;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	protected IDataMap portAction(IDataMap in, String portType) throws AdminAPIException {
		IDataMap res = null;
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		// The port's existence and type are checked before it is enabled or disabled.
		getOr404(in, portType);
		if ("enable".equals(action)) {
			res = PortUtils.enablePort(alias);
		} else if ("disable".equals(action)) {
			res = PortUtils.disablePort(alias);
		} else {
			String msg = AdminAPIUtils.formatMessage("30.805", "action", "enable", "disable");
			throw new AdminAPIException(msg, 400);
		}
		String msg = res.getAsString("message");
		if (!Strings.isEmpty(msg)) {
			// A failure is only detected by the text "Failed" appearing in the returned message.
			if (msg.contains("Failed")) {
				throw new AdminAPIException(msg, 400);
			}
		}
		// The port is read again so the response reflects its new enabled state.
		return get(in, portType);
	}

	protected IDataMap delete(IDataMap in, String portType) throws AdminAPIException {
		String portTypeUpperCase = portType.toUpperCase(InvokeState.getCurrentLocale());

		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		IDataMap port = get(in, portType);
		IDataMap result = null;
		if (port != null) {
			// validate protocol
			String proto = port.getAsString("protocol");
			// The stored protocol must equal the upper-cased port type, for example "FTP".
			if (!portTypeUpperCase.equals(proto)) {
				String msg = AdminAPIUtils.formatMessage("30.103", alias, portTypeUpperCase, proto);
				throw new AdminAPIException(msg, 400);
			}
			result = PortUtils.deletePort(alias);
		}
		return result;
	}

	/**
	 * gets the port with the given alias. If the alias is not a defined port
	 * alias, an AdminAPIException is thrown with status 404.
	 * 
	 * @param in
	 *            the input parameters
	 * @return the port
	 * @throws AdminAPIException
	 *             if the alias is not a defined port alias
	 */
	private IDataMap getOr404(IDataMap in, String portType) throws AdminAPIException {
		IDataMap port = get(in, portType);
		// get already returns a 404 when there is no protocol. This check also requires a port
		// number to be present.
		if (!port.containsKey("number")) {
			String msg = AdminAPIUtils.formatMessage("30.104", in.getAsString("alias"));
			throw new AdminAPIException(msg, 404);
		}
		return port;
	}

	/**
	 * A method that translates values of the input properties of the
	 * port endpoints i.e. the URI equivalents to the values used for the
	 * input parameters of the service call. The params should also
	 * have consistent naming so as to be used in java-style binding
	 * 
	 * @param inputs
	 *            the input parameters
	 * @param portType
	 *            FTP or FTPS
	 * @throws AdminAPIException
	 *             if there are invalid inputs
	 */
	private void transformServiceInputs(IDataMap inputs, String portType) throws AdminAPIException {
		boolean isTypeFTP = "ftp".equals(portType);
		// Transform the values if it is a FTPS port
		if (!isTypeFTP) {
			String cAuth = inputs.getAsString("clientAuth");
			// Request values are mapped to the service's values: basic to none,
			// requestClientCertification to request, requireClientCertification to require. Any
			// other value passes through unchanged.
			if ("basic".equals(cAuth)) {
				inputs.put("clientAuth", "none");
			} else if ("requestClientCertification".equals(cAuth)) {
				inputs.put("clientAuth", "request");
			} else if ("requireClientCertification".equals(cAuth)) {
				inputs.put("clientAuth", "require");
			}
		}
		// transform elements. The names must be the same as the parameters
		// or constants for the service
		IDataCursor cur = inputs.getIData().getCursor();
		renameKey(cur, "number", "port");
		// This rename must run before keyAlias becomes "alias". Otherwise the map would hold two
		// "alias" keys, and this rename would pick whichever comes first.
		renameKey(cur, "alias", "portAlias");
		renameKey(cur, "keyAlias", "alias");
		renameKey(cur, "packageName", "pkg");
		renameKey(cur, "description", "portDescription");
		renameKey(cur, "secureClients", "secureclients");
		// Set the constants protocol, provider, factoryKey and ssl
		inputs.put("protocol", portType.toUpperCase(InvokeState.getCurrentLocale()));
		inputs.put("provider", "webMethods");
		if (isTypeFTP) {
			inputs.put("ssl", "false");
			inputs.put("factoryKey", "webMethods/FTP");
		} else {
			inputs.put("ssl", "true");
			inputs.put("factoryKey", "webMethods/FTPS");
		}
	}

	/**
	 * Set null defaults for missing params. It is best to do this before input
	 * params are merged for patch method
	 * 
	 * @param in
	 *            input params
	 * @param ftpPort
	 *            true if FTP, false if FTPS
	 */
	private void addDefaults(IDataMap in, boolean ftpPort) {
		// Only FTPS ports get these null placeholders, so later checks see the keys as present.
		if (!ftpPort) {
			if (!in.containsKey("keyAlias")) {
				in.put("keyAlias", null);
			}
			if (!in.containsKey("keyStore")) {
				in.put("keyStore", null);
			}
			if (!in.containsKey("trustStore")) {
				in.put("trustStore", null);
			}
		}
	}

	/**
	 * Validates service output with the given information to ensure service
	 * output is correct. A 404 if the port alias is not viable, or 400 if
	 * a different port type is obtained
	 * 
	 * @param svcOut
	 *            the service output
	 * @param alias
	 *            the port alias
	 * @param portType
	 *            FTP or FTPS
	 * @throws AdminAPIException
	 */
	private void validateServiceOutputs(IDataMap svcOut, String alias, String portType) throws AdminAPIException {
		portType = portType.toUpperCase();

		// A listener output without a protocol is treated as an unknown alias and gives a 404.
		if (!svcOut.containsKey("protocol")) {
			String msg = AdminAPIUtils.formatMessage("30.104", alias);
			throw new AdminAPIException(msg, 404);
		}
		String protocol = svcOut.getAsString("protocol");
		if (!portType.equals(protocol)) {
			String msg = AdminAPIUtils.formatMessage("30.103", alias, portType, protocol);
			throw new AdminAPIException(msg, 400);
		}
	}

	private void transformServiceOutputs(IDataMap portMap, String portType) {
		boolean isTypeFTP = "ftp".equals(portType);

		// Service-internal fields are dropped so they are not returned by the admin API.
		portMap.remove("uniqueID");
		portMap.remove("key");
		portMap.remove("factoryKey");
		portMap.remove("provider");
		portMap.remove("ssl");
		portMap.remove("internalPort");
		portMap.remove("configURL");
		portMap.remove("stepsize");
		portMap.remove("hostAccessMode");
		portMap.remove("hostAllow");
		portMap.remove("hostDeny");
		portMap.remove("targets");
		portMap.remove("listenerType");
		// Two variables returned by getListener which are boolean are String values
		portMap.put("enabled", portMap.getAsBoolean("enabled"));
		changeStringToBoolean(portMap, "ssl");
		changeStringToBoolean(portMap, "secureclients");
		// Transform service values to the URI equivalents
		if (!isTypeFTP) {
			String authClient = portMap.getAsString("clientAuth");
			if ("none".equals(authClient)) {
				portMap.put("clientAuth", "basic");
			} else if ("request".equals(authClient)) {
				portMap.put("clientAuth", "requestClientCertification");
			} else if ("require".equals(authClient)) {
				portMap.put("clientAuth", "requireClientCertification");
			}
			// The key alias is copied out of "alias" before the next line overwrites "alias" with
			// the port alias. Swapping the two lines would lose the key alias.
			portMap.put("keyAlias", portMap.getAsString("alias"));
		}
		portMap.put("alias", portMap.getAsString("portAlias"));
		portMap.remove("portAlias");

		// transform elements. The names must be the same as the parameters
		// or constants for the service
		IDataCursor cur = portMap.getIData().getCursor();
		renameKey(cur, "port", "number");
		renameKey(cur, "pkg", "packageName");
		renameKey(cur, "portDescription", "description");
		renameKey(cur, "enable", "enabled");
		renameKey(cur, "secureclients", "secureClients");

		// The alias is placed directly after number in the returned document.
		moveElement(cur, "alias", "number");
	}

	private void changeStringToBoolean(IDataMap map, String key) {
		if (map.containsKey(key)) {
			boolean boolValue = map.getAsBoolean(key);
			map.put(key, Boolean.valueOf(boolValue));
		}
	}

	/**
	 * Only the first entry with the key is renamed, and a missing key does nothing.
	 */
	private void renameKey(IDataCursor cur, String key, String newKey) {
		if (cur.first(key)) {
			cur.setKey(newKey);
		}
	}

	private void moveElement(IDataCursor cur, String keyToMove, String afterThisKey) {
		// Both keys must exist. The element is deleted and re-inserted immediately after the
		// target key.
		if (cur.first(afterThisKey) && cur.first(keyToMove)) {
			Object o = cur.getValue();
			cur.delete();
			cur.first(afterThisKey);
			cur.insertAfter(keyToMove, o);
		}
	}

	private void validateInputs(IDataMap in, boolean create, boolean patch, String portType) throws AdminAPIException {
		boolean isTypeFTP = "ftp".equals(portType);

		// Validate client authentication
		if (!isTypeFTP && in.containsKey("clientAuth")) {
			// A present but empty clientAuth is validated as basic.
			String clientAuth = in.getAsNonEmptyString("clientAuth");
			if (Strings.isEmpty(clientAuth)) {
				clientAuth = "basic";
			}
			validateClientAuth(clientAuth, in, create);
		}

		// check if the package exists and enabled if it is a valid input
		if (in.containsKey("packageName")) {
			
			String pkg = in.getAsNonEmptyString("packageName");
			if (PackageManager.getPackage(pkg) == null) {
				throw new AdminAPIException("30.487", new Object[0], 400);
			}
			// The package must both exist and be enabled before a port can be assigned to it.
			if (!PackageManager.isEnabled(pkg)) {
				throw new AdminAPIException("30.807", new Object[] { pkg, portType.toUpperCase() + " Port" }, 400);
				}
		}
		// Validate the port number
		String number = in.getAsString("number");
		// The port number must be a non-negative integer no greater than 65534. For example, 65535
		// is rejected with 30.806.
		Validator.validateNonNegativeInteger(number, "number");
		validateIntUpperLimit("number", number, 65534);
		Validator.validateInteger(number, "number", true);

	}

	private void validateClientAuth(String clientAuth, IDataMap in, boolean create) throws AdminAPIException {
		// For idProvider authentication the given provider must be a known one;
		// otherwise salesforce.com is set as idProvider if it is available.
		String idProviderName = in.getAsNonEmptyString("idProvider");
		List<String> idProvNameList = Arrays.asList(IdProviderStore.getProviderNames());
		// An unknown provider name is only an error when clientAuth is idProvider and a provider
		// was actually given.
		if (clientAuth.equals("idProvider") && in.containsKey("idProvider") && !idProvNameList.contains(idProviderName)) {
			throw new AdminAPIException("30.488", new Object[] { "idProvider", idProvNameList.toString() },400);
		}
		if (!clientAuth.equals("idProvider")) {
			final String sales = "salesforce.com";
			if (idProvNameList.contains(sales)) {
				in.put("idProvider", sales);
			}
		}

	}

	// Check if a port number is in use
	private boolean portNumberInUse(int number) throws AdminAPIException {
		// Ports of every package and every type are scanned, so the number must be unique across
		// all listeners.
		IData[] ports = PortUtils.getPortList(null, null);
		for (IData data : ports) {
			IDataMap port = new IDataMap(data);
			if (number == port.getAsInteger("number").intValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Validates the trustStore, keyStore and keyAlias fields
	 * 
	 * @param in
	 *            Input parameters
	 * @param ftp
	 *            Does not do anything if FTP
	 * @throws AdminAPIException
	 */
	private void validateTrustStoreAndKeyStore(IDataMap in, boolean ftp) throws AdminAPIException {
		if (ftp) {
			return;
		}

		if (in.containsKey("trustStore") && in.getAsNonEmptyString("trustStore") != null) {
			new ResourcesHelper().checkTrustStoreVal(in.getAsNonEmptyString("trustStore"));
		}

		if (in.containsKey("keyStore")) {
			String keystore = in.getAsNonEmptyString("keyStore");
			String keyAlias = in.getAsNonEmptyString("keyAlias");

			if (keyAlias == null && keystore != null) {
				throw new AdminAPIException("30.491", new Object[] { "keyAlias" }, 400);
			}
			if (keystore != null) {
				validateKeystoresNames(keystore, keyAlias);
			} else if (keystore == null && keyAlias != null) {
				throw new AdminAPIException("30.810", new Object[0], 400);
			}
		} else {
			if (in.getAsNonEmptyString("keyAlias") != null) {
				in.remove("keyAlias");
			}
		}
	}

	/**
	 * Checks if the given keystore name is in Microservice Runtimes keystore list
	 * and the given key alias is configured in that keystore
	 * 
	 * @param keyStoreAliasInput
	 *            Name of the key store to check
	 * @param KeyAliasInput
	 *            Name of the key alias to check
	 * @throws AdminAPIException
	 *             if the keystore or the key alias is not found
	 */
	@SuppressWarnings("unchecked")
	private void validateKeystoresNames(String keyStoreAliasInput, String KeyAliasInput) throws AdminAPIException {
		IData response = null;
		try {
			// Every keystore is listed, and the named store is then searched for the key alias.
			response = Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_LIST, IDataFactory.create());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		IData[] keyStores = (new IDataMap(response)).getAsIDataArray("keyStores");

		final ArrayList<String> keyStoreAliasArray = new ArrayList<String>();
		boolean keyStoreAliasFound = false;

		final ArrayList<String> keyAliasArray = new ArrayList<String>();

		for (IData keyStore : keyStores) {
			IDataMap keyStoreMap = new IDataMap(keyStore);

			String keyStoreName = keyStoreMap.getAsNonEmptyString("keyStoreName");

			if (keyStoreAliasInput != null && keyStoreAliasInput.equals(keyStoreName)) {
				keyStoreAliasFound = true;
				IData[] keyAliasList = keyStoreMap.getAsIDataArray("configuredKeyAliases");
				for (IData keyAlias : keyAliasList) {
					IDataMap keyAliasMap = new IDataMap(keyAlias);

					String keyAliasName = keyAliasMap.getAsNonEmptyString("keyAlias");
					if (KeyAliasInput != null && KeyAliasInput.equals(keyAliasName)) {
						// The first matching alias ends the check successfully.
						return;
					}
					keyAliasArray.add(keyAliasName);
				}
			} else {
				keyStoreAliasArray.add(keyStoreName);
			}

		}

		// The 30.811 error names "keyStore" when no store matched and "keyAlias" when the store
		// exists but lacks the alias.
		if (!keyStoreAliasFound) {
			throw new AdminAPIException("30.811", new Object[] { "keyStore", keyStoreAliasInput }, 400);
		} else {
			throw new AdminAPIException("30.811", new Object[] { "keyAlias", KeyAliasInput }, 400);
		}

	}

	private void validateIntUpperLimit(String key, String value, int max) throws AdminAPIException {
		InputValidator inputValidator = InputValidator.getInstance();
		value = inputValidator.validateIntegerSmallerEqualThan(value, max);
		// A null result from the validator means the value was rejected, for example when it
		// exceeds max.
		if (value == null) {
			throw new AdminAPIException("30.806", new Object[] { key, max }, 400);
		}
	}

	private void checkIfPortEditable(String alias, boolean enabled) throws AdminAPIException {
		if (PortUtils.isPrimary(alias)) {
			throw new AdminAPIException("30.808", new Object[0], 400);
		}
		if (enabled) {
			throw new AdminAPIException("30.809", new Object[0], 400);
		}

	}

}
