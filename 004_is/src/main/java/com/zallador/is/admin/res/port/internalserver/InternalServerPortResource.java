/*
 * Exposes a REST admin resource for listener ports whose listener type is "regularinternal": list,
 * get, create, replace, patch, delete, enable or disable, and resource-access reads and writes.
 * Write operations first check the license. They then fill defaults, check types and values, and
 * rewrite the request into the listener services' key names and string forms through
 * transformServiceInputs. Next they call the wm.server.net.listeners services through
 * Service.doInvoke and re-read the port with get to build the response. Read operations go the
 * other way: a listener record from listListeners or getListenerByAlias is mapped back to REST
 * names by the getBasicListenerData, getThreadPoolSettings, getKeyStoreData, getKerberosSettings
 * and getResourceAccessData helpers. patch merges the request onto the current record, restoring
 * stored passwords, and hands the result to put, so every write goes through the same validation.
 */
package com.zallador.is.admin.res.port.internalserver;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.res.port.PortUtils;
import com.zallador.is.admin.res.server.ResourcesHelper;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.enterprisegateway.EnterpriseGatewayUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every operation takes its path and query values in one IDataMap and returns an IDataMap.
 * Failures from the service calls are rethrown through AdminAPIUtils.newAdminAPIException as
 * AdminAPIException.
 */
@Resource(name = "Internal Server port", tags = { "internalserver", "port" })
public class InternalServerPortResource extends BaseResource {

	private static final String INTERNAL_SERVER_PORT = "internalserver";
	// Listener type that marks a listener as belonging to this resource. Listing, lookup and
	// doesPortExist filter on it, and transformServiceInputs writes it into every create and
	// update request.
	private static final String LISTENER_INTERNAL = "regularinternal";

	// Key of the status text in listener-service outputs, read by delete and doesPortExist.
	private static final String MESSAGE = "message";

	// Used by addDefaults when a create or replace request omits threadPriority.
	private static final int DEFAULT_THREADPRIORITY = 5;

	// Used by addDefaults when a request omits backlog; transformServiceInputs later renames
	// backlog to maxQueue.
	private static final int DEFAULT_BACKLOG = 200;

	// Used by addDefaults when a request omits maxConnections.
	private static final int MAX_CONNECTION = 5;

	private static final String SECURITY_FOLDER = "wm.server.security.keystore";

	private static final String SVC_KEYSTORE_LIST = "listKeyStores";

	// Query rules, traced: any single key must be package, and a second key must be expand. So
	// {package}, and {package, expand} pass, while {expand} alone fails the first check and
	// {package, other} fails the second. Both failures return status 400.
	@ResourceOperation(description = "Retrieves all Internal Server ports.", method = "GET", url = "/admin/port/internalserver/", out = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortList", expandable = true)
	@Parameter(description = "Limits the returned set of Internal Server ports to those in a particular package.", name = "package")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		if (in.size() > 0 && !in.containsKey("package"))
			throw new AdminAPIException("30.611", new Object[0], 400);
		if (in.size() > 1 && !in.containsKey("expand"))
			throw new AdminAPIException("30.611", new Object[0], 400);
		// The package filter must name a package PackageManager knows, else the request fails with
		// 400 before any listener is read.
		if (in.containsKey("package") && PackageManager.getPackage(in.getAsNonEmptyString("package")) == null)
			throw new AdminAPIException("30.487", new Object[0], 400);
		IDataMap out = new IDataMap();
		String pkg = in.getAsNonEmptyString("package");
		// Produces link entries (portID, alias, url) in the order listListeners returns the
		// listeners.
		IData[] list = getInternalServerPortDataList(in, pkg);
		// With expand, each link is replaced by the full record fetched by its alias, with
		// resource access inlined rather than given as a URL.
		if (in.getAsBoolean("expand")) {
			IData[] expandedList = new IData[list.length];
			for (int i = 0; i < list.length; i++) {
				IDataMap portMap = new IDataMap(list[i]);
				expandedList[i] = getPortByAlias(portMap);
			}
			out.put("internalServerPorts", expandedList);
		} else {
			out.put("internalServerPorts", list);
		}
		return out;
	}

	// doesPortExist runs first, so an unknown alias or a listener of another type yields 404
	// before the listener list is scanned. update=false keeps listenerKey out of the response.
	@ResourceOperation(description = "Retrieves an Internal Server port.", method = "GET", url = "/admin/port/internalserver/{alias}", out = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostOut")
	public final IDataMap get(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		doesPortExist(alias);
		try {
			return getInternalServerPortData(in, false);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Create flow: reject a used alias, add defaults, check types, check values, check key and
	// trust stores, then rename keys for addListener. The order matters because the checks read
	// REST names that transformServiceInputs renames in place.
	@ResourceOperation(description = "Creates an Internal Server port.", method = "POST", url = "/admin/port/internalserver", in = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostIn", out = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostOut")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}

			String alias = in.getAsString("alias");
			// Any listener already using the alias, of whatever type, blocks creation with 400.
			if (PortUtils.getListenerKey(alias) != null) {
				String msg = AdminAPIUtils.formatMessage("30.102", alias);
				throw new AdminAPIException(msg, 400);
			}
			// Defaults come first so that protocol (HTTP when omitted) and the null key-store
			// fields exist before the checks below read them.
			addDefaults(in);
			validateInputFields(in);
			validatePortInputs(in, true, false, in.getAsString("protocol"));
			validateTrustStoreAndKeyStore(in, in.getAsString("protocol"));
			transformServiceInputs(in, in.getAsString("protocol"));
			in.put("operation", "add");
			IData svcIn = in.getIData();
			try {
				IData svcOut = Service.doInvoke("wm.server.net.listeners", "addListener", svcIn);
				IDataMap outMap = new IDataMap(svcOut);

				// A "failed" status is reported with the service's own message as a 400.
				if ("failed".equals(outMap.getAsString("status"))) {
					throw new AdminAPIException(outMap.getAsString("message"), 400);
				}
				String msg = outMap.getAsString("message");
				String status = outMap.getAsString("status");
				// Any status other than "success" is also turned into a 400 carrying the service
				// message.
				if (!status.equals("success"))
					throw new AdminAPIException("30.9999", new Object[] { outMap.getAsString("message") }, 400);

				// transformServiceInputs renamed alias to portAlias, so the alias is read under
				// the new key. The stored record is re-read so the response shows what the server
				// kept, plus any service message.
				IData getInput = IDataFactory.create(new Object[][] { { "alias", in.getAsString("portAlias") } });
				IDataMap out = get(new IDataMap(getInput));
				if (!Strings.isEmpty(msg))
					out.put("message", msg);
				return out;
			} catch (Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Replace flow: the port must already exist as an internal listener. addDefaults fills any
	// omitted field, so a field left out of a PUT is reset to its default rather than kept.
	@ResourceOperation(description = "Replaces an Internal Server port.", method = "PUT", url = "/admin/port/internalserver/{alias}", in = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostIn", out = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}

			String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
			doesPortExist(alias);
			addDefaults(in);
			validateInputFields(in);
			validatePortInputs(in, false, false, in.getAsString("protocol"));
			validateTrustStoreAndKeyStore(in, in.getAsString("protocol"));

			try {
				// This call must come before transformServiceInputs because it reads the request's
				// "alias", which is renamed to portAlias afterwards. update=true adds the
				// listener's key to the result.
				IDataMap internalServerPortData = getInternalServerPortData(in, true);
				transformServiceInputs(in, in.getAsString("protocol"));
				// inPort is the same map as in, so the keys added below land in the request that
				// was already transformed.
				IDataMap inPort = in;
				// The current record's package, listener key, key store and key alias are sent
				// alongside the new values under oldPkg, listenerKey, selectedKS and
				// selectedAlias.
				inPort.put("oldPkg", internalServerPortData.getAsNonEmptyString("packageName"));
				inPort.put("listenerKey", internalServerPortData.getAsString("listenerKey"));
				inPort.put("selectedKS", internalServerPortData.getAsString("keyStore"));
				inPort.put("selectedAlias", internalServerPortData.getAsString("keyAlias"));
				inPort.put("operation", "update");
				Service.doInvoke("wm.server.net.listeners", "updateListener", inPort.getIData());
				// After the rename the alias sits under portAlias. Re-reading it returns the
				// stored state after the update.
				IData getInput = IDataFactory.create(new Object[][] { { "alias", inPort.getAsString("portAlias") } });
				return get(new IDataMap(getInput));
			} catch (Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Patch is implemented as get, then overlay the request's keys, then put. Every field the
	// request omits keeps its current value, and the merged map goes through put's full
	// validation.
	@ResourceOperation(description = "Updates an Internal Server port.", method = "PATCH", url = "/admin/port/internalserver/{alias}", in = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostIn", out = "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}

			// A body holding only the alias changes nothing and is rejected with 400.
			if (isEmptyPatchPayload(in))
				throw new AdminAPIException("30.616", new Object[0], 400);
			// get returns the password masked as "******". Replacing it with the stored value
			// keeps put from saving the mask as the new password.
			IDataMap getOutput = get(new IDataMap(in));
			getOutput.put("password", getStoredPassword(in.getAsString("alias")));
			// The Kerberos client password is masked the same way, so the stored one is restored too.
			IDataMap krbOut = getOutput.getAsIDataMap("kerberosSettings");
			if (krbOut != null) {
				krbOut.put("clientPassword", getStoredKerberosPassword(in.getAsString("alias")));
				getOutput.put("kerberosSettings", krbOut);
			}
			// The record reports the limit as "maxConnection", while put() reads "maxConnections".
			if (getOutput.get("maxConnection") != null)
				getOutput.put("maxConnections", getOutput.get("maxConnection"));
			// Request values win over stored ones for every key the request carries, the alias
			// included.
			for (String key : in.keySet())
				getOutput.put(key, in.get(key));
			return put(getOutput);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	// Returns the unmasked password straight from the listener record via getListenerByAlias.
	private String getStoredPassword(String alias) throws Exception {
		IData input = IDataFactory.create(new Object[][] { { "portAlias", alias } });
		IData output = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", input);
		return new IDataMap(output).getAsString("password");
	}

	// Returns null when the listener record has no kerberosSettings.
	public static String getStoredKerberosPassword(String alias) throws Exception {
		IData input = IDataFactory.create(new Object[][] { { "portAlias", alias } });
		IData output = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", input);
		IDataMap krbSettings = new IDataMap(output).getAsIDataMap("kerberosSettings");
		return krbSettings == null ? null : krbSettings.getAsString("clientPassword");
	}

	// True only when the request's sole key is alias. A map with no keys at all is not treated as
	// empty here.
	private boolean isEmptyPatchPayload(IDataMap in) {
		boolean emptyPayload = false;
		if (in != null && in.keySet() != null && in.keySet().size() == 1 && in.keySet().contains("alias"))
			emptyPayload = true;
		return emptyPayload;
	}

	// Returns only the service's message when there is one, otherwise an empty map. Service
	// failures are logged here before being rethrown.
	@ResourceOperation(description = "Deletes an Internal Server port.", method = "DELETE", url = "/admin/port/internalserver/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}

			String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
			doesPortExist(alias);
			IData input = IDataFactory.create(new Object[][] { { "portAlias", alias } });
			try {
				IData output = Service.doInvoke("wm.server.net.listeners", "deleteListenerByAlias", input);
				IDataMap deleteOutput = new IDataMap(output);
				IDataMap returnMap = new IDataMap();
				if (deleteOutput.containsKey(MESSAGE))
					returnMap.put(MESSAGE, deleteOutput.getAsString(MESSAGE));
				return returnMap;
			} catch (Exception e) {
				AdminAPILogUtil.error(e);
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// action must be exactly "enable" or "disable". Anything else, including a missing action,
	// fails with 400 listing both values, after the port has been checked.
	@ResourceOperation(description = "Enables or disables an Internal Server port.", method = "POST", url = "/admin/port/internalserver/{alias}", out = "com.zallador.is.admin.rec.port.HttpPort")
	@Parameter(description = "The action to take on an Internal Server port.", name = "action", values = { "enable",
			"disable" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}

			String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
			doesPortExist(alias);
			try {
				String action = in.getAsNonEmptyString("action");
				IDataMap result;
				if ("enable".equals(action)) {
					result = PortUtils.enablePort(alias);
				} else if ("disable".equals(action)) {
					result = PortUtils.disablePort(alias);
				} else {
					List<String> validValueList = Arrays.asList(new String[] { "enable", "disable" });
					throw new AdminAPIException("30.9997", new Object[] { "action", validValueList }, 400);
				}
				return result;
			} catch (Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// The alias goes straight to PortUtils, without the doesPortExist type check that get
	// performs.
	@ResourceOperation(description = "Retrieves the resource access settings for an Internal Server port.", method = "GET", url = "/admin/port/internalserver/{alias}/resourceaccess", out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}
			String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
			return PortUtils.getResourceAccess(alias);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// The whole request map, alias included, is passed to PortUtils as the new settings.
	@ResourceOperation(description = "Replaces the resource access settings for an Internal Server port.", method = "PUT", url = "/admin/port/internalserver/{alias}/resourceaccess", in = "com.zallador.is.admin.rec.port.ResourceAccess", out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap updateResourceAccess(IDataMap in) throws AdminAPIException {
		try {
			if (!validateEnterpriseGatewayLicensed()) {
				return in;
			}
			String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
			return PortUtils.updateResourceAccess(alias, in);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// A null settings map passes. Principals or a password need jaasContext, and a password needs
	// clientPrincipal. Example: {clientPassword:"x"} fails on jaasContext first, while
	// {jaasContext:"c", clientPassword:"x"} fails on clientPrincipal.
	private void validateKerberosSettings(IDataMap krbSettings) throws AdminAPIException {
		if (krbSettings == null)
			return;
		String jaasContext = krbSettings.getAsNonEmptyString("jaasContext");
		String clientPrincipal = krbSettings.getAsNonEmptyString("clientPrincipal");
		String clientPassword = krbSettings.getAsNonEmptyString("clientPassword");
		String servicePrincipal = krbSettings.getAsNonEmptyString("servicePrincipal");
		if (jaasContext == null && (clientPrincipal != null || clientPassword != null || servicePrincipal != null)) {
			String msg = AdminAPIUtils.formatMessage("30.434", "jaasContext");
			throw new AdminAPIException(msg, 400);
		}

		if (clientPrincipal == null && clientPassword != null) {
			String msg = AdminAPIUtils.formatMessage("30.435", "clientPassword", "clientPrincipal");
			throw new AdminAPIException(msg, 400);
		}
	}

	// Rewrites the already-validated request in place into the form the listener services take:
	// counts become strings, flags become "yes"/"no" or "true"/"false", clientAuth values are
	// shortened, REST keys are renamed, and Kerberos settings are flattened to top-level krb*
	// keys.
	private void transformServiceInputs(IDataMap inputs, String portType) throws AdminAPIException {
		boolean isTypeHTTP = "HTTP".equalsIgnoreCase(portType);
		// A suspended port may not also carry a non-zero delay. For example, suspended=true with
		// delay "30" is rejected with 400.
		if (inputs.containsKey("suspended") && inputs.getAsBoolean("suspended")) {
			if (inputs.containsKey("delay") && Integer.parseInt(inputs.getAsNonEmptyString("delay")) != 0) {
				throw new AdminAPIException("30.485", new Object[] { "delay" }, 400);
			}
		}
		inputs.put("listenerType", LISTENER_INTERNAL);
		// These conversions run before the renames below, so they touch only keys already under
		// these names, such as curDelay from addDefaults. backlog becomes maxQueue only afterwards
		// and keeps its numeric type.
		changeLongToString(inputs, "maxQueue");
		changeLongToString(inputs, "curDelay");
		changeLongToString(inputs, "minThread");
		changeLongToString(inputs, "maxThread");
		changeLongToString(inputs, "threadPriority");
		changeLongToString(inputs, "threadsInUse");

		// For any protocol, "basic" becomes "none" and the Kerberos modes get their short forms.
		// "digest" and the certificate modes pass through this block unchanged.
		String cAuth = inputs.getAsString("clientAuth");
		if ("basic".equals(cAuth)) {
			inputs.put("clientAuth", "none");
		} else if ("requestKerberos".equals(cAuth)) {
			inputs.put("clientAuth", "requestKrb");
		} else if ("requireKerberos".equals(cAuth)) {
			inputs.put("clientAuth", "requireKrb");
		}

		// Certificate modes are translated only for non-HTTP ports. For example, HTTPS with
		// requireClientCertification becomes "require", while HTTP leaves it as given. cAuth still
		// holds the original value, so the Kerberos branches repeat the block above.
		if (!isTypeHTTP && !"digest".equals(cAuth)) {
			if ("requestKerberos".equals(cAuth)) {
				inputs.put("clientAuth", "requestKrb");
			} else if ("requireKerberos".equals(cAuth)) {
				inputs.put("clientAuth", "requireKrb");
			} else if ("requestClientCertification".equals(cAuth)) {
				inputs.put("clientAuth", "request");
			} else if ("requireClientCertification".equals(cAuth)) {
				inputs.put("clientAuth", "require");
			}
		}

		// enabled is stored as "yes"/"no" and threadPool as "true"/"false". threadPool is then
		// read back to decide whether the pool fields are copied.
		inputs.put("enabled", inputs.getAsBoolean("enabled") ? "yes" : "no");
		inputs.put("threadPool", inputs.getAsBoolean("threadPool") ? "true" : "false");
		boolean threadpool = inputs.getAsBoolean("threadPool").booleanValue();
		if (threadpool) {
			// With a pool, the REST thread fields are copied under the listener names as Integers,
			// replacing the strings written for minThread, maxThread and threadPriority above.
			inputs.put("minThread", inputs.getAsInteger("minimumThreads"));
			inputs.put("maxThread", inputs.getAsInteger("maximumThreads"));
			inputs.put("threadPriority", inputs.getAsInteger("threadPriority"));
			inputs.put("usedThreadCount", inputs.getAsInteger("threadsInUse"));
		}
		// map REST field names to the names expected by the listener services
		IDataCursor cur = inputs.getIData().getCursor();
		// alias must move to portAlias before keyAlias moves to alias. Otherwise two "alias" keys
		// would exist when the request alias is looked up.
		renameKey(cur, "enterpriseGatewayPort", "port");
		renameKey(cur, "enterpriseGatewayHost", "proxyHost");
		renameKey(cur, "enabled", "enable");
		renameKey(cur, "alias", "portAlias");
		renameKey(cur, "keyAlias", "alias");
		renameKey(cur, "packageName", "pkg");
		renameKey(cur, "description", "portDescription");
		renameKey(cur, "backlog", "maxQueue");
		renameKey(cur, "threadsInUse", "usedThreadCount");
		renameKey(cur, "delay", "curDelay");
		renameKey(cur, "trustStoreAlias", "trustStore");

		// servicePrincipalName is preferred over servicePrincipal. Only non-empty values are
		// copied, and the nested map is removed either way.
		IDataMap krbMap = inputs.getAsIDataMap("kerberosSettings");
		if (krbMap != null) {
			String jaasContext = krbMap.getAsNonEmptyString("jaasContext");
			String clientPrincipal = krbMap.getAsNonEmptyString("clientPrincipal");
			String clientPassword = krbMap.getAsNonEmptyString("clientPassword");
			String servicePrincipal = krbMap.getAsNonEmptyString("servicePrincipalName") != null
					? krbMap.getAsNonEmptyString("servicePrincipalName")
					: krbMap.getAsNonEmptyString("servicePrincipal");
			if (jaasContext != null)
				inputs.put("krbJaasContext", jaasContext);
			if (clientPrincipal != null)
				inputs.put("krbClientPrincipal", clientPrincipal);
			if (clientPassword != null)
				inputs.put("krbClientPassword", clientPassword);
			if (servicePrincipal != null)
				inputs.put("krbServicePrincipal", servicePrincipal);
		}
		inputs.remove("kerberosSettings");
		// Protocol is upper-cased with the locale of the current invocation, and ssl is "true" for
		// every non-HTTP protocol, which after validateInputFields means HTTPS.
		inputs.put("protocol", portType.toUpperCase(InvokeState.getCurrentLocale()));
		inputs.put("factoryKey", "webMethods/HTTP");
		inputs.put("provider", "webMethods");
		if (isTypeHTTP) {
			inputs.put("ssl", "false");
		} else {
			inputs.put("ssl", "true");
		}
	}

	// Renames only the first entry with that key. A missing key leaves the map unchanged.
	private void renameKey(IDataCursor cur, String key, String newKey) {
		if (cur.first(key))
			cur.setKey(newKey);
	}

	// A present key whose value cannot be read as a long fails with 400 naming the key. For
	// example, 200 becomes "200". An absent key is left alone.
	private void changeLongToString(IDataMap map, String key) throws AdminAPIException {
		if (map.containsKey(key)) {
			Long val = map.getAsLong(key);
			if (val == null) {
				String msg = AdminAPIUtils.formatMessage("30.398", key);
				throw new AdminAPIException(msg, 400);
			}
			map.put(key, Long.toString(map.getAsLong(key).longValue()));
		}
	}

	// HTTP ports skip these checks. For HTTPS, a non-empty trust store alias is checked by
	// ResourcesHelper, and a keyStore key requires a keyAlias key. Without a keyStore key, a stray
	// keyAlias is dropped.
	private void validateTrustStoreAndKeyStore(IDataMap in, String portType) throws AdminAPIException {
		boolean http = "HTTP".equalsIgnoreCase(portType);
		if (http)
			return;

		if (in.containsKey("trustStoreAlias") && in.getAsNonEmptyString("trustStoreAlias") != null) {
			new ResourcesHelper().checkTrustStoreVal(in.getAsNonEmptyString("trustStoreAlias"));
		}

		if (in.containsKey("keyStore")) {
			if (!in.containsKey("keyAlias"))
				throw new AdminAPIException("30.491", new Object[] { "keyAlias" }, 400);
			String keystore = in.getAsNonEmptyString("keyStore");
			String keyAlias = in.getAsNonEmptyString("keyAlias");
			// A named key store is checked against the server's stores. A blank key store combined
			// with a key alias is rejected with 400.
			if (keystore != null) {
				validateKeystoresNames(keystore, keyAlias);
			} else if (keystore == null && keyAlias != null) {
				throw new AdminAPIException("30.483", new Object[] { "keyAlias", keyAlias, "keyStore" }, 400);
			}

		} else if (in.getAsNonEmptyString("keyAlias") != null) {
			in.remove("keyAlias");
		}

	}

	// Lists the server's key stores and returns silently only when the named store holds the named
	// key alias. Otherwise it fails with 400 listing the alternatives. For example, with stores
	// A(k1,k2) and B, A/k3 reports [k1, k2] for keyAlias, and C/x reports [A, B] for keyStore.
	private void validateKeystoresNames(String keyStoreAliasInput, String KeyAliasInput) throws AdminAPIException {
		IData response = null;
		try {
			response = Service.doInvoke("wm.server.security.keystore", "listKeyStores", IDataFactory.create());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		IData[] keyStores = new IDataMap(response).getAsIDataArray("keyStores");
		ArrayList<String> keyStoreAliasArray = new ArrayList<>();
		boolean keyStoreAliasFound = false;
		ArrayList<String> keyAliasArray = new ArrayList<>();
		// The store names collected exclude the matched store, and the alias list holds only the
		// matched store's aliases seen before a match.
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
						return;
					}
					keyAliasArray.add(keyAliasName);
				}
			} else {
				keyStoreAliasArray.add(keyStoreName);
			}
		}
		if (!keyStoreAliasFound) {
			throw new AdminAPIException("30.484",
					new Object[] { "keyStore", keyStoreAliasInput, keyStoreAliasArray.toString() }, 400);
		}
		throw new AdminAPIException("30.484",
				new Object[] { "keyAlias", KeyAliasInput, keyAliasArray.toString() }, 400);
	}

	// Fills only absent keys: protocol HTTP, backlog 200, maxConnections 5, threadPriority 5 and
	// curDelay 0. For non-HTTP ports it adds keyAlias, keyStore and trustStoreAlias as null so the
	// later key-store checks see the keys.
	private void addDefaults(IDataMap in) {
		if (!in.containsKey("protocol")) {
			in.put("protocol", "HTTP");
		}
		// protocol is derived after its default is set, so an omitted protocol counts as HTTP
		// here.
		boolean httpPort = "HTTP".equalsIgnoreCase(in.getAsString("protocol"));
		if (!in.containsKey("backlog")) {
			in.put("backlog", Integer.valueOf(DEFAULT_BACKLOG));
		}
		if (!in.containsKey("maxConnections")) {
			in.put("maxConnections", Integer.valueOf(MAX_CONNECTION));
		}
		if (!in.containsKey("threadPriority")) {
			in.put("threadPriority", Integer.valueOf(DEFAULT_THREADPRIORITY));
		}
		if (!in.containsKey("curDelay")) {
			in.put("curDelay", Integer.valueOf(0));
		}
		if (!httpPort) {
			if (!in.containsKey("keyAlias")) {
				in.put("keyAlias", null);
			}
			if (!in.containsKey("keyStore")) {
				in.put("keyStore", null);
			}
			if (!in.containsKey("trustStoreAlias")) {
				in.put("trustStoreAlias", null);
			}
		}
	}

	// Reads the alias from the listener record's portAlias. With expand the settings are inlined
	// from PortUtils; otherwise a URL ending in /admin/port/internalserver/{alias}/resourceaccess
	// is given.
	private void getResourceAccessData(IDataMap in, IDataMap portMap, boolean expand) throws AdminAPIException {
		String alias = in.getAsNonEmptyString("portAlias");
		if (expand) {
			IDataMap resAccess = PortUtils.getResourceAccess(alias);
			portMap.put("resourceAccess", resAccess);
		} else {
			portMap.put("resourceAccess",
					AdminAPIUtils.makeURL(new String[] { "admin", "port", "internalserver", alias, "resourceaccess" }));
		}
	}

	// Maps a listener-service record to REST names. portID joins host and port, for example
	// proxyHost "hostA" and port 9000 give "hostA:9000". A non-empty password is masked as
	// "******".
	private void getBasicListenerData(IDataMap in, IDataMap portMap) {
		portMap.put("packageName", in.getAsString("pkg"));
		portMap.put("portID", in.getAsString("proxyHost") + ":" + in.get("port"));
		portMap.put("alias", in.getAsString("portAlias"));
		portMap.put("protocol", in.getAsString("protocol"));
		portMap.put("description", in.getAsString("portDescription"));
		portMap.put("maxConnection", in.getAsString("maxConnections"));
		portMap.put("enabled", in.getAsBoolean("enabled"));
		portMap.put("enterpriseGatewayHost", in.getAsString("proxyHost"));
		portMap.put("enterpriseGatewayPort", in.get("port"));
		portMap.put("username", in.getAsString("username"));
		String password = in.getAsString("password");
		portMap.put("password", (password == null || password.isEmpty()) ? password : "******");

		// Reverse of the clientAuth mapping in transformServiceInputs. Any value not listed,
		// including "none", is reported as "basic".
		String clientAuth = in.getAsString("clientAuth");
		String clientAuthStr = "basic";
		if ("digest".equals(clientAuth)) {
			clientAuthStr = "digest";
		} else if ("requestKrb".equals(clientAuth)) {
			clientAuthStr = "requestKerberos";
		} else if ("requireKrb".equals(clientAuth)) {
			clientAuthStr = "requireKerberos";
		} else if ("request".equals(clientAuth)) {
			clientAuthStr = "requestClientCertification";
		} else if ("require".equals(clientAuth)) {
			clientAuthStr = "requireClientCertification";
		}
		portMap.put("clientAuth", clientAuthStr);
	}

	// Builds the Kerberos block only for the two Kerberos modes, always masking clientPassword.
	// servicePrincipalForm and servicePrincipal are exposed as servicePrincipalNameFormat and
	// servicePrincipalName.
	private void getKerberosSettings(IDataMap in, IDataMap portMap) {
		String clientAuth = in.getAsString("clientAuth");
		if (clientAuth.equals("requestKrb") || clientAuth.equals("requireKrb")) {
			IDataMap krbSettings = in.getAsIDataMap("kerberosSettings");
			IDataMap kerberos = new IDataMap();
			kerberos.put("jaasContext", krbSettings.getAsString("jaasContext"));
			kerberos.put("clientPrincipal", krbSettings.getAsString("clientPrincipal"));
			kerberos.put("servicePrincipalNameFormat", krbSettings.getAsString("servicePrincipalForm"));
			kerberos.put("servicePrincipalName", krbSettings.getAsString("servicePrincipal"));
			kerberos.put("clientPassword", "******");
			portMap.put("kerberosSettings", kerberos);
		}
	}

	// With a pool, the listener's string thread fields are copied under REST names and parsed to
	// Long. Without one, only threadPool=false is written.
	private void getThreadPoolSettings(IDataMap in, IDataMap portMap) {
		if (in.getAsBoolean("threadPool")) {
			portMap.put("threadPool", in.getAsBoolean("threadPool"));
			portMap.put("minimumThreads", in.get("minThread"));
			portMap.put("maximumThreads", in.get("maxThread"));
			portMap.put("threadPriority", in.get("threadPriority"));
			portMap.put("threadsInUse", in.get("usedThreadCount"));

			changeStringToLong(portMap, "minimumThreads");
			changeStringToLong(portMap, "maximumThreads");
			changeStringToLong(portMap, "threadPriority");
			changeStringToLong(portMap, "threadsInUse");
		} else {
			portMap.put("threadPool", Boolean.valueOf(false));
		}
	}

	// Only HTTPS records carry key material. The listener's "alias" holds the key alias because of
	// the keyAlias rename on write, and empty strings are reported as null.
	private void getKeyStoreData(IDataMap in, IDataMap portMap) {
		if (in.getAsString("protocol").equalsIgnoreCase("HTTPS")) {
			String keyAlias = in.getAsString("alias");
			portMap.put("keyAlias", (keyAlias == null || keyAlias.isEmpty()) ? null : keyAlias);

			String keyStore = in.getAsString("keyStore");
			portMap.put("keyStore", (keyStore == null || keyStore.isEmpty()) ? null : keyStore);

			String trustStore = in.getAsString("trustStore");
			portMap.put("trustStore", (trustStore == null || trustStore.isEmpty()) ? null : trustStore);
		}
	}

	// Fails with 404 when getListenerByAlias answers with its "No listener defined" message, or
	// when the listener found is not a regularinternal one.
	private void doesPortExist(String alias) throws AdminAPIException {
		try {
			IData input = IDataFactory.create(new Object[][] { { "portAlias", alias } });
			IData output = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", input);
			IDataMap outMap = new IDataMap(output);

			if (outMap.containsKey(MESSAGE) && outMap.getAsString(MESSAGE).equals("No listener defined for specified port alias.")) {
				throw new AdminAPIException("30.104", new Object[] { alias }, 404);
			}
			String listenerType = outMap.getAsString("listenerType");
			if (!LISTENER_INTERNAL.equalsIgnoreCase(listenerType)) {
				throw new AdminAPIException("30.617", new Object[] { alias }, 404);
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Scans listListeners for the first listener whose portAlias equals the alias. If that
	// listener is of another type, it returns null at once. It also returns null when nothing
	// matches. update adds the record's "key" as listenerKey for put.
	private IDataMap getInternalServerPortData(IDataMap in, boolean update) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		boolean expand = false;
		if (in.containsKey("expand"))
			expand = in.getAsBoolean("expand");
		try {
			IData listenersOut = Service.doInvoke("wm.server.net.listeners", "listListeners", IDataFactory.create());
			IDataMap listenersMap = new IDataMap(listenersOut);
			IData[] listeners = listenersMap.getAsIDataArray("listeners");
			IDataMap result = null;
			for (IData listener : listeners) {
				IDataMap listenerMap = new IDataMap(listener);
				String portAlias = listenerMap.getAsString("portAlias");
				if (alias.equals(portAlias)) {
					String listenerType = listenerMap.getAsString("listenerType");
					if (listenerType.equals(LISTENER_INTERNAL)) {
						IData internalServerPort = IDataFactory.create();
						IDataMap internalServerMap = new IDataMap(internalServerPort);
						getBasicListenerData(listenerMap, internalServerMap);
						getThreadPoolSettings(listenerMap, internalServerMap);
						getKeyStoreData(listenerMap, internalServerMap);
						getKerberosSettings(listenerMap, internalServerMap);
						getResourceAccessData(listenerMap, internalServerMap, expand);
						if (update)
							internalServerMap.put("listenerKey", listenerMap.getAsString("key"));
						result = new IDataMap();
						result = internalServerMap;
						break;
					}
					return result;
				}
			}
			return result;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Returns link entries only, in listener order. Each entry holds portID, alias and a URL under
	// /admin/port/internalserver/{alias}.
	private IData[] getInternalServerPortDataList(IDataMap in, String pkg) throws AdminAPIException {
		try {
			IData listenersOut = Service.doInvoke("wm.server.net.listeners", "listListeners", IDataFactory.create());
			IDataMap listenersMap = new IDataMap(listenersOut);
			IData[] listeners = listenersMap.getAsIDataArray("listeners");
			List<IData> outList = new ArrayList<>();
			for (IData listener : listeners) {
				IDataMap listenerMap = new IDataMap(listener);
				String listenerType = listenerMap.getAsString("listenerType");
				String packageName = listenerMap.getAsString("pkg");
				if (LISTENER_INTERNAL.equals(listenerType)) {
					// without a package filter every internal server port is listed
					if (pkg == null || pkg.equals(packageName)) {
						String intAlias = listenerMap.getAsString("portAlias");
						String portID = listenerMap.getAsString("proxyHost") + ":" + listenerMap.get("port");
						IData intPortLink = IDataFactory.create(new Object[][] { { "portID", portID },
								{ "alias", intAlias },
								{ "url",
										AdminAPIUtils.makeURL(new String[] { "admin", "port", "internalserver", intAlias }) } });
						outList.add(intPortLink);
					}
				}
			}
			IData[] outArray = new IData[outList.size()];
			return outList.<IData>toArray(outArray);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// create requires alias, gateway host and a non-negative integer gateway port. When patch is
	// false, which is how post and put both call it, packageName, protocol and clientAuth must
	// also be non-empty.
	private void validatePortInputs(IDataMap in, boolean create, boolean patch, String portType) throws AdminAPIException {
		boolean isTypeHTTP = ("HTTP".equalsIgnoreCase(portType));
		if (create) {
			String alias = in.getAsNonEmptyString("alias");
			if (alias == null || alias.isEmpty()) {
				String msg = AdminAPIUtils.formatMessage("30.5", "alias");
				throw new AdminAPIException(msg, 400);
			}
			String enterpriseGatewayHost = in.getAsNonEmptyString("enterpriseGatewayHost");
			if (enterpriseGatewayHost == null || enterpriseGatewayHost.isEmpty()) {
				String msg = AdminAPIUtils.formatMessage("30.5", "enterpriseGatewayHost");
				throw new AdminAPIException(msg, 400);
			}
			if (!in.containsKey("enterpriseGatewayPort")) {
				String msg = AdminAPIUtils.formatMessage("30.5", "enterpriseGatewayPort");
				throw new AdminAPIException(msg, 400);
			}
			Validator.validateNonNegativeInteger(in.getAsString("enterpriseGatewayPort"), "enterpriseGatewayPort");
		}

		String clientAuth = null;
		if (!patch) {
			String packageName = in.getAsNonEmptyString("packageName");
			if (packageName == null || packageName.isEmpty()) {
				String msg = AdminAPIUtils.formatMessage("30.5", "packageName");
				throw new AdminAPIException(msg, 400);
			}

			String protocol = in.getAsNonEmptyString("protocol");
			if (protocol == null || protocol.isEmpty()) {
				String msg = AdminAPIUtils.formatMessage("30.5", "protocol");
				throw new AdminAPIException(msg, 400);
			}

			clientAuth = in.getAsNonEmptyString("clientAuth");
			if (clientAuth == null || clientAuth.isEmpty()) {
				String msg = AdminAPIUtils.formatMessage("30.5", "clientAuth");
				throw new AdminAPIException(msg, 400);
			}
		}

		// For HTTPS ports, Kerberos modes need complete settings, and any other mode has its
		// kerberosSettings removed.
		if (!isTypeHTTP && in.containsKey("clientAuth")) {
			clientAuth = in.getAsNonEmptyString("clientAuth");
			validateClientAuth(clientAuth, in);
		}

		if (in.containsKey("packageName") && PackageManager.getPackage(in.getAsNonEmptyString("packageName")) == null) {
			throw new AdminAPIException("30.487", new Object[0], 400);
		}
		if (in.containsKey("backlog")) {
			Validator.validateNonNegativeInteger(in.getAsString("backlog"), "backlog");
		}

		if (in.containsKey("maxConnections")) {
			Validator.validateNonNegativeInteger(in.getAsString("maxConnections"), "maxConnections");
		}

		// A thread pool needs both bounds, with minimum ≤ maximum, and a priority from 1 to 10
		// when one is given. For example, min 10 and max 5 fails with 400 before the bounds' own
		// checks run.
		if (in.getAsBoolean("threadPool").booleanValue()) {
			if (in.get("minimumThreads") == null) {
				String msg = AdminAPIUtils.formatMessage("30.101", "threadPool", "true", "minimumThreads");
				throw new AdminAPIException(msg, 400);
			}

			if (in.get("maximumThreads") == null) {
				String msg = AdminAPIUtils.formatMessage("30.101", "threadPool", "true", "maximumThread");
				throw new AdminAPIException(msg, 400);
			}

			if (in.getAsInteger("minimumThreads").intValue() > in.getAsInteger("maximumThreads").intValue()) {
				String msg = AdminAPIUtils.formatMessage("30.511", "minimumThreads", "maximumThreads");
				throw new AdminAPIException(msg, 400);
			}

			Validator.validateInteger(in.getAsString("minimumThreads"), "minimumThreads", true);
			Validator.validateInteger(in.getAsString("maximumThreads"), "maximumThreads", true);
			if (in.get("threadPriority") != null) {
				Validator.validateIntegerInRange(in.getAsString("threadPriority"), "threadPriority", 1, 10);
			}
		}

		// For HTTP ports the Kerberos settings are checked for consistency instead, using the
		// clientAuth read when patch is false.
		if (isTypeHTTP && (("requestKerberos".equals(clientAuth) || "requireKerberos".equals(clientAuth)))) {
			validateKerberosSettings(in.getAsIDataMap("kerberosSettings"));
		}
	}

	// Missing names are joined by verifyKerberosData and the trailing comma is cut. For example,
	// missing clientPrincipal and servicePrincipalName gives " clientPrincipal,
	// servicePrincipalName" in the 400 message.
	private void validateClientAuth(String clientAuth, IDataMap in) throws AdminAPIException {
		if (clientAuth.equals("requestKerberos") || clientAuth.equals("requireKerberos")) {
			IData kerberosData = in.getAsIData("kerberosSettings");
			String missingFields = verifyKerberosData(kerberosData);
			if (!missingFields.isEmpty()) {
				throw new AdminAPIException("30.489",
						new Object[] { missingFields.substring(0, missingFields.length() - 1) }, 400);
			}
		} else {
			if (!clientAuth.equals("requestKerberos") && !clientAuth.equals("requireKerberos"))
				in.remove("kerberosSettings");
		}
	}

	// Checks that the keys are present, not their values. Every name but the first is prefixed
	// with a space, and each ends with a comma.
	private String verifyKerberosData(IData kerberosData) {
		StringBuilder msg = new StringBuilder();
		IDataMap kerberosDataMap = new IDataMap(kerberosData);
		if (!kerberosDataMap.containsKey("jaasContext")) {
			msg.append("jaasContext,");
		}
		if (!kerberosDataMap.containsKey("clientPrincipal")) {
			msg.append(" clientPrincipal,");
		}
		if (!kerberosDataMap.containsKey("clientPassword")) {
			msg.append(" clientPassword,");
		}
		if (!kerberosDataMap.containsKey("servicePrincipalName")) {
			msg.append(" servicePrincipalName,");
		}
		return msg.toString();
	}

	// Checks only keys that are present. Strings, booleans and integral numbers (Integer, Long,
	// Short or Byte) are checked by type. protocol must be HTTP or HTTPS in any case, and
	// clientAuth one of six values. For HTTPS the key-store fields may be null but otherwise must
	// be strings.
	private void validateInputFields(IDataMap input) throws AdminAPIException {
		if (input.containsKey("alias")) {
			Object alias = input.get("alias");
			if (!(alias instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "alias" }, 400);
			}
		}
		if (input.containsKey("packageName")) {
			Object packageName = input.get("packageName");
			if (!(packageName instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "packageName" }, 400);
			}
		}
		if (input.containsKey("protocol")) {
			Object protocol = input.get("protocol");
			if (!(protocol instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "protocol" }, 400);
			}
			if (!"HTTP".equalsIgnoreCase((String) protocol) && !"HTTPS".equalsIgnoreCase((String) protocol)) {
				throw new AdminAPIException("30.9997",
						new Object[] { "protocol", Arrays.asList(new String[] { "HTTP", "HTTPS" }) }, 400);
			}
		}

		if (input.containsKey("description")) {
			Object description = input.get("description");
			if (!(description instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "description" }, 400);
			}
		}
		if (input.containsKey("enabled")) {
			Object enabled = input.get("enabled");
			if (!(enabled instanceof Boolean)) {
				throw new AdminAPIException("30.291", new Object[] { "enabled" }, 400);
			}
		}
		if (input.containsKey("enterpriseGatewayHost")) {
			Object enterpriseGatewayHost = input.get("enterpriseGatewayHost");
			if (!(enterpriseGatewayHost instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "enterpriseGatewayHost" }, 400);
			}
		}
		if (input.containsKey("enterpriseGatewayPort")) {
			Object enterpriseGatewayPort = input.get("enterpriseGatewayPort");
			if (!(enterpriseGatewayPort instanceof Integer) && !(enterpriseGatewayPort instanceof Long)
					&& !(enterpriseGatewayPort instanceof Short) && !(enterpriseGatewayPort instanceof Byte)) {
				throw new AdminAPIException("30.169", new Object[] { "enterpriseGatewayPort" }, 400);
			}
		}
		if (input.containsKey("clientAuth")) {
			Object clientAuth = input.get("clientAuth");
			if (!(clientAuth instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "clientAuth" }, 400);
			}
			if (!clientAuth.equals("basic") && !clientAuth.equals("digest") && !clientAuth.equals("requestKerberos")
					&& !clientAuth.equals("requireKerberos") && !clientAuth.equals("requestClientCertification")
					&& !clientAuth.equals("requireClientCertification")) {
				throw new AdminAPIException("30.9997", new Object[] { "clientAuth",
						Arrays.asList(new String[] { "basic", "digest", "requestKerberos", "requireKerberos",
								"requestClientCertification", "requireClientCertification" }) }, 400);
			}
		}
		if (input.containsKey("backlog")) {
			Object backlog = input.get("backlog");
			if (!(backlog instanceof Integer) && !(backlog instanceof Long) && !(backlog instanceof Short)
					&& !(backlog instanceof Byte)) {
				throw new AdminAPIException("30.169", new Object[] { "backlog" }, 400);
			}
		}
		if (input.containsKey("threadPool")) {
			Object threadPool = input.get("threadPool");
			if (!(threadPool instanceof Boolean)) {
				throw new AdminAPIException("30.291", new Object[] { "threadPool" }, 400);
			}
		}
		if (input.containsKey("minimumThreads")) {
			Object minimumThreads = input.get("minimumThreads");
			if (!(minimumThreads instanceof Integer) && !(minimumThreads instanceof Long)
					&& !(minimumThreads instanceof Short) && !(minimumThreads instanceof Byte)) {
				throw new AdminAPIException("30.169", new Object[] { "minimumThreads" }, 400);
			}
		}
		if (input.containsKey("maximumThreads")) {
			Object maximumThreads = input.get("maximumThreads");
			if (!(maximumThreads instanceof Integer) && !(maximumThreads instanceof Long)
					&& !(maximumThreads instanceof Short) && !(maximumThreads instanceof Byte)) {
				throw new AdminAPIException("30.169", new Object[] { "maximumThreads" }, 400);
			}
		}
		if (input.containsKey("threadPriority")) {
			Object threadPriority = input.get("threadPriority");
			if (!(threadPriority instanceof Integer) && !(threadPriority instanceof Long)
					&& !(threadPriority instanceof Short) && !(threadPriority instanceof Byte)) {
				throw new AdminAPIException("30.169", new Object[] { "threadPriority" }, 400);
			}
		}
		if ("HTTPS".equalsIgnoreCase(input.getAsString("protocol"))) {
			if (input.containsKey("keyAlias")) {
				Object keyAlias = input.get("keyAlias");
				if (keyAlias != null && !(keyAlias instanceof String)) {
					throw new AdminAPIException("30.293", new Object[] { "keyAlias" }, 400);
				}
			}
			if (input.containsKey("keyStore")) {
				Object keyStore = input.get("keyStore");
				if (keyStore != null && !(keyStore instanceof String)) {
					throw new AdminAPIException("30.293", new Object[] { "keyStore" }, 400);
				}
			}
			if (input.containsKey("trustStore")) {
				Object trustStore = input.get("trustStore");
				if (trustStore != null && !(trustStore instanceof String)) {
					throw new AdminAPIException("30.293", new Object[] { "trustStore" }, 400);
				}
			}
		}
	}

	// An absent key is left alone, and an empty value becomes null. Non-numeric text throws
	// NumberFormatException, which the callers' catch blocks rethrow as AdminAPIException.
	private void changeStringToLong(IDataMap map, String key) {
		if (map.containsKey(key)) {
			String strValue = map.getAsNonEmptyString(key);
			if (strValue == null) {
				map.put(key, null);
			} else {
				map.put(key, Long.valueOf(Long.parseLong(strValue)));
			}

		}
	}

	// Fetches one listener by the link entry's alias and builds the full record with resource
	// access inlined. There is no listener-type check and no listenerKey, because list has already
	// filtered on type.
	private IData getPortByAlias(IDataMap portMap) throws AdminAPIException {
		try {
			IDataMap internalMap = portMap;
			IData inputInternal = IDataFactory
					.create(new Object[][] { { "portAlias", internalMap.getAsString("alias") } });
			IData outputInternal = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", inputInternal);
			IDataMap outInternalMap = new IDataMap(outputInternal);
			IDataMap internalResult = new IDataMap();

			getBasicListenerData(outInternalMap, internalResult);
			getThreadPoolSettings(outInternalMap, internalResult);
			getKeyStoreData(outInternalMap, internalResult);
			getKerberosSettings(outInternalMap, internalResult);
			getResourceAccessData(outInternalMap, internalResult, true);
			return internalResult.getIData();
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Returns true when the gateway is licensed, otherwise throws a 400.
	private boolean validateEnterpriseGatewayLicensed() throws AdminAPIException {
		try {
			boolean isEnterpriseGatewayLicensed = EnterpriseGatewayUtil.isEnterpriseGatewayLicensed();
			if (!isEnterpriseGatewayLicensed) {
				String msg = AdminAPIUtils.formatMessage("30.929");
				throw new AdminAPIException(msg, 400);
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return true;
	}
}
