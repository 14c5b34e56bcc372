/*
 * Exposes REST admin operations that list, read, create, replace, patch, delete, enable and
 * disable Enterprise Gateway ports, where each port is a pair of listeners: an external listener
 * of type revinvoke and a registration listener of type revinvokeinternal. Reads take one
 * listListeners snapshot or getListenerByAlias results, pair the two listeners by port number, and
 * convert listener-service keys into the API record layout through the get* helper methods. Writes
 * run the reverse way: they check the licence, type-check and validate the request, and flatten
 * both API records into one listener-service input with buildInput. They then call addListener or
 * updateListener, set each side enabled or disabled, and read the port back through get. No state
 * is kept between calls; every operation starts from the request and fresh listener data.
 */
package com.zallador.is.admin.res.port.EnterpriseGateway;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.port.PortUtils;
import com.zallador.is.admin.res.port.internalserver.InternalServerPortResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.enterprisegateway.EnterpriseGatewayUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.util.validator.InputValidator;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless resource: every operation builds its own maps, so one instance can serve concurrent
 * requests without shared fields.
 */
@Resource(name = "Enterprise Gateway port", tags = { "enterprisegateway", "port" })
public class EGPortResource {

	// Key of the external-port sub-record, in requests and in responses.
	public static final String EXT_PORT = "externalPort";
	// Key of the registration-port sub-record, in requests and in responses.
	public static final String REG_PORT = "registrationPort";
	// listenerType value that marks an external gateway listener in listener-service records.
	public static final String LISTENER_EXT = "revinvoke";
	// listenerType value that marks a registration listener; its port number is what the external
	// listener stores as internalPort.
	public static final String LISTENER_REG = "revinvokeinternal";
	public static final String KRBSETTINGS = "kerberosSettings";
	// Defaults that addDefaultValues writes into the external record when a create or replace
	// request leaves them out.
	public static final int DEFAULT_THREADPRIORITY = 5;
	public static final int DEFAULT_BACKLOG = 200;
	public static final int DEFAULT_TIMEOUT = 20000;

	@ResourceOperation(description = "Retrieves all Enterprise Gateway ports.", method = "GET", url = "/admin/port/enterprisegateway/", out = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPortList", expandable = true)
	@Parameter(name = "package", description = "Limits the returned set of Enterprise Gateway ports to those in a particular package.")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// An unknown package name is rejected with 400 before any listener is read, so an empty
		// list always means the package exists but holds no gateway ports.
		if ((in.containsKey("package")) && PackageManager.getPackage(in.getAsNonEmptyString("package")) == null) {
			throw new AdminAPIException("30.487", new Object[0], 400);
		}
		IDataMap out = new IDataMap();
		String pkg = in.getAsNonEmptyString("package");
		// A null pkg (parameter absent or empty) makes getEGPortLinkList return the ports of every
		// package.
		IData[] list = getEGPortLinkList(pkg);
		// Expansion swaps each link record for a full record built by getPortByAlias, in the same
		// order, at the cost of one or two getListenerByAlias calls per port.
		if (in.getAsBoolean("expand")) {
			IData[] expandedList = new IData[list.length];
			for (int i = 0; i < list.length; i++) {
				IDataMap portMap = new IDataMap(list[i]);
				expandedList[i] = getPortByAlias(portMap);
			}
			out.put("enterpriseGatewayPorts", expandedList);
		} else {
			out.put("enterpriseGatewayPorts", list);
		}
		return out;
	}

	@ResourceOperation(description = "Retrieves an Enterprise Gateway port.", method = "GET", url = "/admin/port/enterprisegateway/{alias}", out = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPortOut")
	public final IDataMap get(IDataMap in) throws AdminAPIException {
		// The existence check runs first, so an unknown alias gives 404 before the pairing logic
		// runs.
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		checkIfPortExists(alias);
		try {
			// update is false, so the listenerKey and internalListenerKey values needed only by
			// writes stay out of the response.
			return getExternalAndRegPortData(in, false);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Finds the listener whose portAlias equals the alias and returns it together with its
	// partner, so the alias may name either side. An external listener finds its partner as the
	// registration listener whose port equals its internalPort; a registration listener finds its
	// partner as the listener whose port equals its proxyPort. With update true, each side also
	// carries the listener key that updateListener needs. Returns null when no listener has the
	// alias.
	private IDataMap getExternalAndRegPortData(IDataMap in, boolean update) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		try {
			// One snapshot serves both the alias search and the partner search, so both sides come
			// from the same listener state.
			IData listenersOut = Service.doInvoke("wm.server.net.listeners", "listListeners", IDataFactory.create());
			IDataMap listenersMap = new IDataMap(listenersOut);

			IData[] listeners = listenersMap.getAsIDataArray("listeners");
			IData[] tempArray = listeners;
			IDataMap result = null;

			for (IData listener : listeners) {
				IDataMap listenerMap = new IDataMap(listener);
				String portAlias = listenerMap.getAsString("portAlias");
				if (alias.equals(portAlias)) {
					String listenerType = listenerMap.getAsString("listenerType");
					if (listenerType.equals(LISTENER_EXT)) {
						// internalPort of an external listener holds the number of its
						// registration listener; for example, an external listener on 8000 with
						// internalPort 8001 pairs with the revinvokeinternal listener on port
						// 8001.
						int intPort = listenerMap.getAsInteger("internalPort");
						IDataMap externalMap = new IDataMap();
						getBasicListenerData(listenerMap, externalMap);
						getThreadPoolSettings(listenerMap, externalMap);
						getKeyStoreData(listenerMap, externalMap);
						getKerberosSettings(listenerMap, externalMap);
						// The expand flag decides between inline IP access settings and a link to
						// the ipaccess sub-resource.
						getIPAccess(listenerMap, externalMap, in.getAsBoolean("expand"));
						if (update)
							externalMap.put("listenerKey", listenerMap.getAsString("key"));

						result = new IDataMap();
						result.put("externalPort", externalMap.getIData());

						// If no registration listener has the number, the result holds only
						// externalPort.
						for (IData intListener : tempArray) {
							IDataMap intListenerMap = new IDataMap(intListener);
							String type = intListenerMap.getAsString("listenerType");
							int portNumber = intListenerMap.getAsInteger("port");
							if ((portNumber == intPort) && type.equals(LISTENER_REG)) {
								IDataMap ipMap = new IDataMap();
								getBasicListenerData(intListenerMap, ipMap);
								getKeyStoreData(intListenerMap, ipMap);
								getIPAccess(intListenerMap, ipMap, in.getAsBoolean("expand"));
								if (update)
									ipMap.put("internalListenerKey", intListenerMap.getAsString("key"));
								result.put("registrationPort", ipMap.getIData());
								break;
							}
						}
						// Returns on the first alias match; later listeners are not examined.
						return result;
					} else if (listenerType.equals(LISTENER_REG)) {
						IDataMap internalMap = new IDataMap();
						getBasicListenerData(listenerMap, internalMap);
						getKeyStoreData(listenerMap, internalMap);
						getIPAccess(listenerMap, internalMap, in.getAsBoolean("expand"));
						if (update)
							internalMap.put("internalListenerKey", listenerMap.getAsString("key"));
						result = new IDataMap();

						// proxyPort of a registration listener holds the number of its external
						// listener.
						int extPort = listenerMap.getAsInteger("proxyPort");

						// The partner is matched by port number alone, taking the first listener
						// in the snapshot with that number.
						for (IData extListener : tempArray) {
							IDataMap extListenerMap = new IDataMap(extListener);
							int portNumber = extListenerMap.getAsInteger("port");
							if (portNumber == extPort) {
								IDataMap extMap = new IDataMap();
								getBasicListenerData(extListenerMap, extMap);
								getThreadPoolSettings(extListenerMap, extMap);
								getKeyStoreData(extListenerMap, extMap);
								getKerberosSettings(extListenerMap, extMap);
								getIPAccess(extListenerMap, extMap, in.getAsBoolean("expand"));
								if (update)
									extMap.put("listenerKey", extListenerMap.getAsString("key"));
								result.put("externalPort", extMap.getIData());
								break;
							}
						}

						// registrationPort is added after the search, so it is present even when
						// no external partner was found.
						result.put("registrationPort", internalMap.getIData());
						return result;
					} else {
						// The alias exists but belongs to a listener of another type, which this
						// resource reports as not found.
						throw new AdminAPIException("30.626", new Object[0], 404);
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Retrieves the IP access settings for an Enterprise Gateway port.", method = "GET", url = "/admin/port/enterprisegateway/{alias}/ipaccess", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getIpAccess(IDataMap in) throws AdminAPIException {
		// expand is forced to true so that get returns the IP access records inline instead of as
		// links.
		IData inExpand = IDataFactory.create(new Object[][] { { "expand", Boolean.valueOf(true) } });
		IDataMap mergedData = AdminAPIUtils.mergeInputs(new IDataMap(inExpand), in, new String[0]);
		IDataMap port = get(mergedData);
		IDataMap extPort = port.getAsIDataMap("externalPort");
		IDataMap regPort = port.getAsIDataMap("registrationPort");
		IDataMap ipAccess;
		// get accepts either alias, so the alias compared here picks which side's settings to
		// return; any alias that is not the external one selects the registration side.
		if (extPort != null && extPort.getAsString("alias").equals(in.getAsString("alias"))) {
			ipAccess = extPort.getAsIDataMap("ipAccess");
		} else {
			ipAccess = regPort.getAsIDataMap("ipAccess");
		}
		return ipAccess;
	}

	@ResourceOperation(description = "Replaces the IP access settings for an Enterprise Gateway port.", method = "PUT", url = "/admin/port/enterprisegateway/{alias}/ipaccess", in = "com.zallador.is.admin.rec.port.IPAccessIn", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap updateIpAccess(IDataMap in) throws AdminAPIException {
		// The port is read with expand true so the current IP access and other fields go back to
		// PortUtils along with the new values.
		IData inExpand = IDataFactory.create(new Object[][] { { "expand", Boolean.valueOf(true) } });
		IDataMap mergedData = AdminAPIUtils.mergeInputs(new IDataMap(inExpand), in, new String[0]);
		IDataMap port = get(mergedData);
		IDataMap extPort = port.getAsIDataMap("externalPort");
		IDataMap regPort = port.getAsIDataMap("registrationPort");
		// Only accessMode, allowList and denyList are replaced; keys missing from the request are
		// written as null into the record passed to PortUtils.updatePortIpAccess.
		if (extPort != null && extPort.getAsString("alias").equals(in.getAsString("alias"))) {
			extPort.put("accessMode", in.getAsString("accessMode"));
			extPort.put("allowList", in.getAsStringArray("allowList"));
			extPort.put("denyList", in.getAsStringArray("denyList"));
			return PortUtils.updatePortIpAccess(extPort.getAsString("alias"), extPort.getAsString("packageName"), extPort);
		} else {
			regPort.put("accessMode", in.getAsString("accessMode"));
			regPort.put("allowList", in.getAsStringArray("allowList"));
			regPort.put("denyList", in.getAsStringArray("denyList"));
			return PortUtils.updatePortIpAccess(regPort.getAsString("alias"), regPort.getAsString("packageName"), regPort);
		}
	}

	@ResourceOperation(description = "Creates an Enterprise Gateway port.", method = "POST", url = "/admin/port/enterprisegateway/", in = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPort", out = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPortOut")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// Both sub-records are mandatory; the message names the missing key.
		if (!in.containsKey(EXT_PORT)) {
			String msg = AdminAPIUtils.formatMessage("30.5", EXT_PORT);
			throw new AdminAPIException(msg, 400);
		}
		if (!in.containsKey(REG_PORT)) {
			String msg = AdminAPIUtils.formatMessage("30.5", REG_PORT);
			throw new AdminAPIException(msg, 400);
		}
		IDataMap extPort = in.getAsIDataMap(EXT_PORT);
		IDataMap regPort = in.getAsIDataMap(REG_PORT);
		// The licence is checked before validation, and only for a sub-record with enabled set to
		// Boolean true.
		checkLicence(extPort, regPort);

		validateInputFields(extPort, EXT_PORT);
		validateInputFields(regPort, REG_PORT);
		// create=true makes alias mandatory; patch=false also makes packageName, number, protocol
		// and clientAuth mandatory.
		validatePortInputs(extPort, true, false, extPort.getAsString("protocol"), EXT_PORT);
		validatePortInputs(regPort, true, false, regPort.getAsString("protocol"), REG_PORT);
		// Both listeners must share a package and use different port numbers.
		validateCommomInputs(extPort, regPort);
		// Defaults go into the external record only, as backlog, keepAliveTimeout and thread
		// priority belong to that listener.
		addDefaultValues(extPort);

		try {
			IDataMap inPort = new IDataMap();
			// Both records become one addListener input, so the external and registration
			// listeners are created by a single service call.
			buildInput(inPort, in);
			inPort.put("operation", "add");
			IData listenersOut = Service.doInvoke("wm.server.net.listeners", "addListener", inPort.getIData());
			IDataMap outMap = new IDataMap(listenersOut);
			String status = outMap.getAsString("status");
			// Any status other than success becomes a 400 carrying the service's own message.
			if (!status.equals("success")) {
				throw new AdminAPIException("30.9999", new Object[] { outMap.getAsString("message") }, 400);
			}

			// The new port is read back by its external alias, which buildInput stored as
			// portAlias.
			IData getInput = IDataFactory.create(new Object[][] { { "alias", inPort.getAsString("portAlias") } });
			IDataMap extresult, postOutput = get(new IDataMap(getInput));

			// A port is enabled only when its record says enabled true; a missing flag disables
			// it.
			if (extPort.containsKey("enabled")) {
				if (extPort.getAsBoolean("enabled")) {
					extresult = PortUtils.enablePort(extPort.getAsString("alias"));
				} else {
					extresult = PortUtils.disablePort(extPort.getAsString("alias"));
				}
			} else {
				extresult = PortUtils.disablePort(extPort.getAsString("alias"));
			}

			IDataMap regresult;
			if (regPort.containsKey("enabled")) {
				if (regPort.getAsBoolean("enabled")) {
					regresult = PortUtils.enablePort(regPort.getAsString("alias"));
				} else {
					regresult = PortUtils.disablePort(regPort.getAsString("alias"));
				}
			} else {
				regresult = PortUtils.disablePort(regPort.getAsString("alias"));
			}

			// An enable or disable message is copied onto the matching sub-record of the returned
			// port.
			if (extresult.containsKey("message")) {
				extPort = postOutput.getAsIDataMap(EXT_PORT);
				extPort.put("message", extresult.getAsString("message"));
			}

			if (regresult.containsKey("message")) {
				regPort = postOutput.getAsIDataMap(REG_PORT);
				regPort.put("message", regresult.getAsString("message"));
			}

			return postOutput;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Replaces an Enterprise Gateway port.", method = "PUT", url = "/admin/port/enterprisegateway/{alias}", in = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPort", out = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPortOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		// The path alias must name an existing listener; either side's alias is accepted.
		checkIfPortExists(alias);
		if (!in.containsKey(EXT_PORT)) {
			String msg = AdminAPIUtils.formatMessage("30.5", EXT_PORT);
			throw new AdminAPIException(msg, 400);
		}
		if (!in.containsKey(REG_PORT)) {
			String msg = AdminAPIUtils.formatMessage("30.5", REG_PORT);
			throw new AdminAPIException(msg, 400);
		}
		IDataMap extPort = in.getAsIDataMap(EXT_PORT);
		IDataMap regPort = in.getAsIDataMap(REG_PORT);
		checkLicence(extPort, regPort);

		validateInputFields(extPort, EXT_PORT);
		validateInputFields(regPort, REG_PORT);
		// create=false strips any alias from both bodies, so a replace cannot rename a listener;
		// the registration alias is restored from the stored port below.
		validatePortInputs(extPort, false, false, extPort.getAsString("protocol"), EXT_PORT);
		validatePortInputs(regPort, false, false, regPort.getAsString("protocol"), REG_PORT);
		validateCommomInputs(extPort, regPort);
		addDefaultValues(extPort);
		try {
			// update=true fetches the listener keys that tell updateListener which two listeners
			// to change.
			IDataMap port = getExternalAndRegPortData(in, true);
			IDataMap inPort = new IDataMap();
			buildInput(inPort, in);
			// Fields the replacement leaves out are reset (disabled, empty descriptions, no thread
			// pool) instead of keeping their stored values.
			addMissingValues(inPort);
			IDataMap extMap = port.getAsIDataMap(EXT_PORT);
			IDataMap regMap = port.getAsIDataMap("registrationPort");
			inPort.put("internalPortAlias", regMap.getAsString("alias"));
			// oldPkg carries the package the port is in now, beside any new package from the
			// request.
			inPort.put("oldPkg", extMap.getAsNonEmptyString("packageName"));
			inPort.put("listenerKey", extMap.getAsString("listenerKey"));

			// The stored key store and key alias are passed as the current selection, or empty
			// strings for a port that has none.
			if (extMap.getAsString("keyStore") != null) {
				inPort.put("selectedKS", extMap.getAsString("keyStore"));
				inPort.put("selectedAlias", extMap.getAsString("keyAlias"));
			} else {
				inPort.put("selectedKS", "");
				inPort.put("selectedAlias", "");
			}

			inPort.put("internalListenerKey", regMap.getAsString("internalListenerKey"));
			inPort.put("operation", "update");
			inPort.put("mode", "edit");
			Service.doInvoke("wm.server.net.listeners", "updateListener", inPort.getIData());
			IData getInput = IDataFactory.create(new Object[][] { { "alias", alias } });
			IDataMap postOutput, extresult = null, regresult = null;

			// Same rule as create: each side ends enabled only with enabled true, otherwise
			// disabled.
			if (extPort.containsKey("enabled")) {
				if (extPort.getAsBoolean("enabled")) {
					extresult = PortUtils.enablePort(extMap.getAsString("alias"));
				} else {
					extresult = PortUtils.disablePort(extMap.getAsString("alias"));
				}
			} else {
				extresult = PortUtils.disablePort(extMap.getAsString("alias")); // disable
			}

			if (regPort.containsKey("enabled")) {
				if (regPort.getAsBoolean("enabled")) {
					regresult = PortUtils.enablePort(regMap.getAsString("alias"));
				} else {
					regresult = PortUtils.disablePort(regMap.getAsString("alias"));
				}
			} else {
				regresult = PortUtils.disablePort(regMap.getAsString("alias")); // disable
			}

			// The read-back comes after the enable and disable calls, so the returned enabled
			// values reflect them.
			postOutput = get(new IDataMap(getInput));

			if (extresult.containsKey("message")) {
				extMap = postOutput.getAsIDataMap(EXT_PORT);
				extMap.put("message", extresult.getAsString("message"));
			}
			if (regresult.containsKey("message")) {
				regMap = postOutput.getAsIDataMap(REG_PORT);
				regMap.put("message", regresult.getAsString("message"));
			}
			return postOutput;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Updates an Enterprise Gateway port.", method = "PATCH", url = "/admin/port/enterprisegateway/{alias}", in = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPort", out = "com.zallador.is.admin.rec.port.enterprisegateway.EnterpriseGatewayPortOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		checkIfPortExists(alias);
		try {
			// update=true fetches the listener keys, and the stored record is the base onto which
			// the request's changes are merged.
			IDataMap existingPort = getExternalAndRegPortData(in, true);
			IDataMap extMap = existingPort.getAsIDataMap("externalPort");
			IDataMap regMap = existingPort.getAsIDataMap("registrationPort");
			// The record carries the Kerberos client password masked as "******", so the stored one
			// is restored; otherwise updateListener would save the mask as the new password.
			IDataMap krbOut = extMap.getAsIDataMap(KRBSETTINGS);
			if (krbOut != null)
				krbOut.put("clientPassword", InternalServerPortResource.getStoredKerberosPassword(extMap.getAsString("alias")));
			String extProtocol = extMap.getAsString("protocol");
			String regProtocol = regMap.getAsString("protocol");

			IDataMap inExtMap = in.getAsIDataMap("externalPort");
			IDataMap inRegMap = in.getAsIDataMap("registrationPort");

			// checkLicence skips null records, so this covers only the sub-records the request
			// sends.
			checkLicence(inExtMap, inRegMap);
			// A patch must carry at least one sub-record, and any sub-record it sends must not be
			// empty.
			if ((inExtMap == null) && (inRegMap == null)) {
				throw new AdminAPIException("30.615", new Object[0], 400);
			}

			if ((inExtMap != null) && (inExtMap.size() == 0)) {
				throw new AdminAPIException("30.602", new Object[0], 400);
			}

			if ((inRegMap != null) && (inRegMap.size() == 0)) {
				throw new AdminAPIException("30.603", new Object[0], 400);
			}

			if (inExtMap != null) {
				validateInputFields(inExtMap, EXT_PORT);
				// A missing protocol is filled with the stored one so client-auth and key-store
				// checks use the effective protocol; for example, a patch sending only
				// requireClientCertification to a stored HTTPS port validates as HTTPS and passes.
				if (inExtMap.getAsString("protocol") == null) {
					inExtMap.put("protocol", extProtocol);
				}
				// patch=true skips the required-field checks, so only fields actually sent are
				// validated.
				validatePortInputs(inExtMap, false, true, inExtMap.getAsString("protocol"), EXT_PORT);
			}

			if (inRegMap != null) {
				validateInputFields(inRegMap, REG_PORT);
				if (inRegMap.getAsString("protocol") == null) {
					inRegMap.put("protocol", regProtocol);
				}
				validatePortInputs(inRegMap, false, true, inRegMap.getAsString("protocol"), REG_PORT);
			}

			// Package and number rules are checked on the merged view of stored and requested
			// values.
			validateCommonInputsPatch(inExtMap, inRegMap, extMap, regMap);

			IDataMap inPort = new IDataMap();
			// The stored state and the request are flattened into the same listener-service keys
			// so they can be merged key by key.
			buildInput(inPort, existingPort);
			IDataMap newPort = new IDataMap();
			buildInput(newPort, in);
			inPort.put("oldPkg", extMap.getAsNonEmptyString("packageName"));
			inPort.put("listenerKey", extMap.getAsString("listenerKey"));
			inPort.put("selectedKS", extMap.getAsString("keyStore"));
			inPort.put("selectedAlias", extMap.getAsString("keyAlias"));
			inPort.put("internalListenerKey", regMap.getAsString("internalListenerKey"));
			inPort.put("operation", "update");
			inPort.put("mode", "edit");
			IDataMap mergedData = AdminAPIUtils.mergeInputs(newPort, inPort, new String[0]);
			Service.doInvoke("wm.server.net.listeners", "updateListener", mergedData.getIData());
			// The read-back uses the portAlias of the merged input, taken from the stored or
			// requested external alias.
			IData getInput = IDataFactory.create(new Object[][] { { "alias", mergedData.getAsString("portAlias") } });
			IDataMap extresult = null, regresult = null, patchOutput;

			// Enabled state changes only for sub-records the request sends; a sent record without
			// enabled disables that side, while an unsent side keeps its state.
			if (inExtMap != null) {
				if (inExtMap.containsKey("enabled")) {
					if (inExtMap.getAsBoolean("enabled")) {
						extresult = PortUtils.enablePort(extMap.getAsString("alias"));
					} else {
						extresult = PortUtils.disablePort(extMap.getAsString("alias"));
					}
				} else {
					extresult = PortUtils.disablePort(extMap.getAsString("alias"));
				}
			}

			if (inRegMap != null) {
				if (inRegMap.containsKey("enabled")) {
					if (inRegMap.getAsBoolean("enabled")) {
						regresult = PortUtils.enablePort(regMap.getAsString("alias"));
					} else {
						regresult = PortUtils.disablePort(regMap.getAsString("alias"));
					}
				} else {
					regresult = PortUtils.disablePort(regMap.getAsString("alias"));
				}
			}

			patchOutput = get(new IDataMap(getInput));

			// The results are null for sides that were not patched, hence the null checks before
			// adding messages.
			if ((extresult != null) && (extresult.containsKey("message"))) {
				inExtMap = patchOutput.getAsIDataMap(EXT_PORT);
				inExtMap.put("message", extresult.getAsString("message"));
			}

			if ((regresult != null) && (regresult.containsKey("message"))) {
				inRegMap = patchOutput.getAsIDataMap(REG_PORT);
				inRegMap.put("message", regresult.getAsString("message"));
			}

			return patchOutput;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void buildInput(IDataMap portMap, IDataMap in) throws AdminAPIException {
		IDataMap inExtPort = in.getAsIDataMap(EXT_PORT);
		IDataMap inRegPort = in.getAsIDataMap(REG_PORT);

		// The factory key is fixed; gateway listeners always use this HTTP listener factory.
		portMap.put("factoryKey", "webMethods/HTTP");
		if (inExtPort != null) {
			if (inExtPort.containsKey("alias")) {
				portMap.put("portAlias", inExtPort.getAsString("alias"));
			}
			if (inExtPort.containsKey("number")) {
				portMap.put("port", inExtPort.getAsInteger("number"));
			}
			if (inExtPort.containsKey("description")) {
				portMap.put("portDescription", inExtPort.getAsString("description"));
			}
			if (inExtPort.containsKey("packageName")) {
				portMap.put("pkg", inExtPort.getAsString("packageName"));
			}
			if (inExtPort.containsKey("enabled")) {
				// Boolean enabled flags become the "yes"/"no" strings the listener service
				// expects.
				portMap.put("enable", inExtPort.getAsBoolean("enabled").booleanValue() ? "yes" : "no");
			}
			if (inExtPort.containsKey("backlog")) {
				portMap.put("maxQueue", inExtPort.getAsInteger("backlog"));
			}
			if (inExtPort.containsKey("keepAliveTimeout")) {
				portMap.put("keepAliveTimeout", inExtPort.getAsLong("keepAliveTimeout"));
			}
			if (inExtPort.containsKey("threadPool")) {
				boolean threadpool = inExtPort.getAsBoolean("threadPool");
				portMap.put("threadPool", Boolean.valueOf(threadpool));
				// Thread counts and priority are copied only when threadPool is true, so a default
				// threadPriority is dropped for a port without a pool.
				if (threadpool) {
					portMap.put("minThread", inExtPort.getAsInteger("minimumThreads"));
					portMap.put("maxThread", inExtPort.getAsInteger("maximumThreads"));
					portMap.put("threadPriority", inExtPort.getAsInteger("threadPriority"));
				}
			}
			if (inExtPort.containsKey("clientAuth")) {
				String extClientAuth = inExtPort.getAsString("clientAuth");
				// API names map to listener names, for example requireKerberos to requireKrb;
				// basic and any unrecognised value become none, the reverse of the mapping in
				// getBasicListenerData.
				String extClientAuthStr = "none";
				if (extClientAuth != null) {
					if ("basic".equals(extClientAuth))
						extClientAuthStr = "none";
					else if ("digest".equals(extClientAuth))
						extClientAuthStr = "digest";
					else if ("requestKerberos".equals(extClientAuth))
						extClientAuthStr = "requestKrb";
					else if ("requireKerberos".equals(extClientAuth))
						extClientAuthStr = "requireKrb";
					else if ("requestClientCertification".equals(extClientAuth))
						extClientAuthStr = "request";
					else if ("requireClientCertification".equals(extClientAuth))
						extClientAuthStr = "require";

					// For Kerberos modes the settings are copied, with the password sent twice as
					// the retype field; validateClientAuth has already required the four Kerberos
					// keys for these modes.
					if (extClientAuth.equals("requireKerberos") || extClientAuth.equals("requestKerberos")) {
						IDataMap kerberosSettings = inExtPort.getAsIDataMap(KRBSETTINGS);
						portMap.put("krbJaasContext", kerberosSettings.getAsString("jaasContext"));
						portMap.put("krbClientPrincipal", kerberosSettings.getAsString("clientPrincipal"));
						portMap.put("krbServicePrincipal", kerberosSettings.getAsString("servicePrincipalName"));
						portMap.put("krbClientPassword", kerberosSettings.getAsString("clientPassword"));
						portMap.put("retype_krbClientPassword", kerberosSettings.getAsString("clientPassword"));
					}
				}
				portMap.put("clientAuth", extClientAuthStr);
			}
		}

		if (inRegPort != null) {
			if (inRegPort.containsKey("alias")) {
				portMap.put("internalPortAlias", inRegPort.getAsString("alias"));
			}
			if (inRegPort.containsKey("number")) {
				portMap.put("internalPort", inRegPort.getAsInteger("number"));
			}
			if (inRegPort.containsKey("description")) {
				portMap.put("internalPortDescription", inRegPort.getAsString("description"));
			}
			if (inRegPort.containsKey("packageName")) {
				portMap.put("internalPkg", inRegPort.getAsString("packageName"));
			}
			if (inRegPort.containsKey("enabled")) {
				portMap.put("internalEnable", inRegPort.getAsBoolean("enabled").booleanValue() ? "yes" : "no");
			}
			if (inRegPort.containsKey("alias")) {
				portMap.put("internalPortAlias", inRegPort.getAsString("alias"));
			}
			// The registration side offers only basic and client-certificate modes, matching the
			// options validateInputFields allows for it.
			if (inRegPort.containsKey("clientAuth")) {
				String regClientAuth = inRegPort.getAsString("clientAuth");
				String regClientAuthStr = "none";
				if (regClientAuth != null) {
					if ("basic".equals(regClientAuth))
						regClientAuthStr = "none";
					else if ("requestClientCertification".equals(regClientAuth))
						regClientAuthStr = "request";
					else if ("requireClientCertification".equals(regClientAuth))
						regClientAuthStr = "require";
				}
				portMap.put("internalClientAuth", regClientAuthStr);
			}
		}

		// Protocol is applied only when the record carries one: HTTP clears ssl, anything else
		// sets ssl and sends key alias, key store and trust store as empty strings when absent.
		if (inExtPort != null) {
			String extProtocol = inExtPort.getAsString("protocol");
			if (extProtocol != null) {
				if (extProtocol.equals("HTTP")) {
					portMap.put("ssl", Boolean.valueOf(false));
				} else {
					portMap.put("ssl", Boolean.valueOf(true));
					portMap.put("alias", inExtPort.getAsString("keyAlias") != null ? inExtPort.getAsString("keyAlias") : "");
					portMap.put("keyStore", inExtPort.getAsString("keyStore") != null ? inExtPort.getAsString("keyStore") : "");
					portMap.put("trustStore", inExtPort.getAsString("trustStore") != null ? inExtPort.getAsString("trustStore") : "");
				}
			}
		}

		if (inRegPort != null) {
			String regProtocol = inRegPort.getAsString("protocol");
			if (regProtocol != null) {
				if (regProtocol.equals("HTTP")) {
					portMap.put("internalSsl", Boolean.valueOf(false));
				} else {
					portMap.put("internalSsl", Boolean.valueOf(true));
					portMap.put("internalalias", inRegPort.getAsString("keyAlias") != null ? inRegPort.getAsString("keyAlias") : "");
					portMap.put("internalkeyStore", inRegPort.getAsString("keyStore") != null ? inRegPort.getAsString("keyStore") : "");
					portMap.put("internaltrustStore", inRegPort.getAsString("trustStore") != null ? inRegPort.getAsString("trustStore") : "");
				}
			}
		}
		// listenerType is always the external type; the registration listener is described only
		// through the internal-prefixed keys of the same input.
		portMap.put("listenerType", "revinvoke");
	}

	@ResourceOperation(description = "Deletes an Enterprise Gateway port.", method = "DELETE", url = "/admin/port/enterprisegateway/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		// The existence check gives 404 for an unknown alias; the deleteListenerByAlias output is
		// returned unchanged.
		checkIfPortExists(alias);
		IData input = IDataFactory.create(new Object[][] { { "portAlias", alias } });
		try {
			IData output = Service.doInvoke("wm.server.net.listeners", "deleteListenerByAlias", input);
			return new IDataMap(output);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@ResourceOperation(description = "Enables or disables an Enterprise Gateway port.", method = "POST", url = "/admin/port/enterprisegateway/{alias}", out = "com.zallador.is.admin.rec.port.HttpPort")
	@Parameter(name = "action", description = "The action to take on an Enterprise Gateway port.", values = { "enable", "disable" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		checkIfPortExists(alias);
		// The result is discarded; the call only raises 404 when the alias names a listener that
		// is neither gateway type.
		getExternalAndRegPortData(in, false);
		// Only enabling needs the licence; disabling is always allowed.
		if ("enable".equals(in.getAsNonEmptyString("action")))
			checkLicence(new IDataMap("enabled", Boolean.TRUE));

		try {
			IDataMap result;
			String action = in.getAsNonEmptyString("action");
			if ("enable".equals(action)) {
				result = PortUtils.enablePort(alias);
			} else {
				if ("disable".equals(action)) {
					result = PortUtils.disablePort(alias);
				} else {
					// Any action other than enable or disable is rejected with 400 listing both
					// valid values.
					List<String> validValueList = Arrays.asList("enable", "disable");
					throw new AdminAPIException("30.9997", new Object[] { "action", validValueList }, 400);
				}
			}
			// PortUtils reports a failed toggle as a message rather than an exception, so a
			// message containing "Failed" becomes a 500.
			if ((result.containsKey("message")) && (result.getAsString("message").contains("Failed"))) {
				throw new AdminAPIException("30.9999", new Object[] { result.getAsString("message") }, 500);
			}
			return result;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Converts listener-service keys to API field names. clientAuth none or any unrecognised value
	// is reported as basic, for example requestKrb becomes requestKerberos. backlog and
	// keepAliveTimeout are filled only for the external listener type, and listenerType must be
	// present.
	private void getBasicListenerData(IDataMap in, IDataMap portMap) {
		portMap.put("alias", in.getAsString("portAlias"));
		portMap.put("packageName", in.getAsString("pkg"));
		portMap.put("number", in.getAsInteger("port"));
		portMap.put("protocol", in.getAsString("protocol"));
		portMap.put("description", in.getAsString("portDescription"));
		portMap.put("enabled", in.getAsBoolean("enabled"));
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
		if (in.getAsString("listenerType").equals(LISTENER_EXT)) {
			portMap.put("backlog", in.getAsInteger("maxQueue"));
			portMap.put("keepAliveTimeout", in.getAsLong("keepAliveTimeout"));
		}
	}

	// Kerberos settings appear only for Kerberos client-auth modes, with stored keys renamed, for
	// example servicePrincipal to servicePrincipalName, and the password replaced by the fixed
	// mask.
	private void getKerberosSettings(IDataMap in, IDataMap portMap) {
		String clientAuth = in.getAsString("clientAuth");
		if (clientAuth.equals("requestKrb") || clientAuth.equals("requireKrb")) {
			IDataMap krbSettings = in.getAsIDataMap(KRBSETTINGS);
			IDataMap kerberos = new IDataMap();
			kerberos.put("jaasContext", krbSettings.getAsString("jaasContext"));
			kerberos.put("clientPrincipal", krbSettings.getAsString("clientPrincipal"));
			kerberos.put("servicePrincipalNameFormat", krbSettings.getAsString("servicePrincipalForm"));
			kerberos.put("servicePrincipalName", krbSettings.getAsString("servicePrincipal"));
			kerberos.put("clientPassword", "******");
			portMap.put(KRBSETTINGS, kerberos);
		}
	}

	// Without a thread pool, only threadPool=false is reported and the thread counts are left out.
	private void getThreadPoolSettings(IDataMap in, IDataMap portMap) {
		if (in.getAsBoolean("threadPool")) {
			portMap.put("threadPool", in.getAsBoolean("threadPool"));
			portMap.put("minimumThreads", in.getAsInteger("minThread"));
			portMap.put("maximumThreads", in.getAsInteger("maxThread"));
			portMap.put("threadPriority", in.getAsInteger("threadPriority"));
			portMap.put("threadsInUse", in.getAsInteger("usedThreadCount"));
		} else {
			portMap.put("threadPool", Boolean.valueOf(false));
		}
	}

	// Key-store fields are reported only for HTTPS listeners, with empty strings turned back into
	// null; buildInput sends absent values as empty strings.
	private void getKeyStoreData(IDataMap in, IDataMap portMap) {
		if (in.getAsString("protocol").equals("HTTPS")) {
			String keyAlias = in.getAsString("alias");
			portMap.put("keyAlias", ((keyAlias == null) || (keyAlias.isEmpty())) ? null : keyAlias);
			String keyStore = in.getAsString("keyStore");
			portMap.put("keyStore", ((keyStore == null) || (keyStore.isEmpty())) ? null : keyStore);
			String trustStore = in.getAsString("trustStore");
			portMap.put("trustStore", ((trustStore == null) || (trustStore.isEmpty())) ? null : trustStore);
		}
	}

	@SuppressWarnings("unchecked")
	private void getIPAccess(IDataMap in, IDataMap portMap, boolean expand) throws AdminAPIException {
		if (expand) {
			IDataMap ipAccess = PortUtils.getIpAccess(in.getAsString("portAlias"), in.getAsString("pkg"));
			portMap.put("ipAccess", ipAccess);
		} else {
			portMap.put("ipAccess", AdminAPIUtils.makeURL(new String[] { "admin", "port", "enterprisegateway", in.getAsString("portAlias"), "ipaccess" }));
		}
	}

	// Produces one link record per external listener in the snapshot, filtered by package when pkg
	// is non-null; registration listeners never start an entry and appear only as partners.
	private IData[] getEGPortLinkList(String pkg) throws AdminAPIException {
		try {
			IData listenersOut = Service.doInvoke("wm.server.net.listeners", "listListeners", IDataFactory.create());
			IDataMap listenersMap = new IDataMap(listenersOut);
			IData[] listeners = listenersMap.getAsIDataArray("listeners");
			IData[] tempArray = listeners;
			List<IData> outList = new ArrayList<IData>();
			for (IData listener : listeners) {
				IDataMap listenerMap = new IDataMap(listener);
				String listenerType = listenerMap.getAsString("listenerType");
				String packageName = listenerMap.getAsString("pkg");
				if (listenerType.equals(LISTENER_EXT) && (packageName.equals(pkg) || (pkg == null))) {
					makeEGPortList(outList, tempArray, listenerMap);
				}
			}
			IData[] outArray = new IData[outList.size()];
			return outList.toArray(outArray);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Each entry has an externalPort link and, if a revinvokeinternal listener has the external
	// listener's internalPort, a registrationPort link. Both link URLs sit under the
	// enterprisegateway path, as get accepts either alias.
	private void makeEGPortList(List<IData> outList, IData[] tempArray, IDataMap listenerMap) {
		IDataMap result = new IDataMap();
		String extAlias = listenerMap.getAsString("portAlias");
		int extNumber = listenerMap.getAsInteger("port");
		IData extPortLink = IDataFactory.create(new Object[][] { { "number", Integer.valueOf(extNumber) }, { "alias", extAlias }, { "url", AdminAPIUtils.makeURL(new String[] { "admin", "port", "enterprisegateway", extAlias }) } });
		result.put(EXT_PORT, extPortLink);
		int intPort = listenerMap.getAsInteger("internalPort");

		for (IData intListener : tempArray) {
			IDataMap intListenerMap = new IDataMap(intListener);
			String type = intListenerMap.getAsString("listenerType");
			int portNumber = intListenerMap.getAsInteger("port");
			if ((portNumber == intPort) && type.equals(LISTENER_REG)) {
				String intAlias = intListenerMap.getAsString("portAlias");
				IData intPortLink = IDataFactory.create(new Object[][] { { "number", Integer.valueOf(portNumber) }, { "alias", intAlias }, { "url", AdminAPIUtils.makeURL(new String[] { "admin", "port", "enterprisegateway", intAlias }) } });
				result.put("registrationPort", intPortLink);
				break;
			}
		}
		outList.add(result.getIData());
	}

	// Builds a full port record from a link record by fetching each side with getListenerByAlias.
	// IP access is always a link here, even when the list is expanded.
	private IData getPortByAlias(IDataMap portMap) throws AdminAPIException {
		try {
			IData extPort = portMap.getAsIData(EXT_PORT);
			IData intPort = portMap.getAsIData("registrationPort");
			IDataMap extMap = new IDataMap(extPort);
			IDataMap intMap = new IDataMap(intPort);

			// Get external port all the information
			IData inputExt = IDataFactory.create(new Object[][] { { "portAlias", extMap.getAsString("alias") } });
			IData outputExt = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", inputExt);
			IDataMap outExtMap = new IDataMap(outputExt);
			IDataMap extResult = new IDataMap();
			getBasicListenerData(outExtMap, extResult);
			getThreadPoolSettings(outExtMap, extResult);
			getKeyStoreData(outExtMap, extResult);
			getKerberosSettings(outExtMap, extResult);
			getIPAccess(outExtMap, extResult, false);

			IDataMap result = new IDataMap();
			result.put(EXT_PORT, extResult.getIData());

			// No registration link means makeEGPortList found no partner, so only the external
			// side is returned.
			if (intPort == null)
				return result.getIData();

			// get Registration port all the information
			IData inputReg = IDataFactory.create(new Object[][] { { "portAlias", intMap.getAsString("alias") } });
			IData outputReg = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", inputReg);
			IDataMap outRegMap = new IDataMap(outputReg);
			IDataMap regResult = new IDataMap();
			getBasicListenerData(outRegMap, regResult);
			getKeyStoreData(outRegMap, regResult);
			getIPAccess(outRegMap, regResult, false);

			result.put("registrationPort", regResult.getIData());
			return result.getIData();
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Runs only for non-HTTP ports. A non-empty trust store must exist. A keyStore key needs a
	// keyAlias key, and a non-empty key store is checked together with its alias. An empty key
	// store with a non-empty alias is rejected. With no keyStore key at all, a non-empty keyAlias
	// is removed from the record.
	private void validateTrustStoreAndKeyStore(IDataMap in, String port) throws AdminAPIException {

		if (in == null)
			return;
		if (in.containsKey("trustStore") && in.getAsNonEmptyString("trustStore") != null) {
			checkTrustStoreVal(in.getAsNonEmptyString("trustStore"), port);
		}
		if (in.containsKey("keyStore")) {
			if (!in.containsKey("keyAlias")) {
				throw new AdminAPIException("30.606", new Object[] { "keyAlias", port }, 400);
			}
			String keystore = in.getAsNonEmptyString("keyStore");
			String keyAlias = in.getAsNonEmptyString("keyAlias");
			if (keystore != null) {
				validateKeystoresNames(keystore, keyAlias, port);
			} else if (keystore == null && keyAlias != null) {
				throw new AdminAPIException("30.608", new Object[] { port }, 400);
			}
		} else if (in.getAsNonEmptyString("keyAlias") != null) {
			in.remove("keyAlias");
		}

	}

	// The trust stores are listed for the package named by iLiveTenantPackage in the
	// trustStoreAlias field of the resource settings. A listed name is returned as is; "None" in
	// any case or an empty value gives ""; any other value is a 400 listing the valid names. For
	// example, stores [A, B] appear in the message as "A, B".
	private String checkTrustStoreVal(String in, String port) throws AdminAPIException {
		ArrayList<String> res = null;
		try {
			IData getResp = Service.doInvoke("wm.server.query", "getResourceSettings", null);
			IDataMap rS_IDM = new IDataMap(getResp);
			IData fields = (IData) rS_IDM.getNested(new Object[] { "Resources", "EmailNotification", "fields", "trustStoreAlias" });
			Values temp = Values.use(fields);
			res = trustStoresList(temp);
			if (res.contains(in)) {
				return in;
			} else if (in.equalsIgnoreCase("None") || in.length() == 0) {
				return "";
			} else {
				String trustStoreList = res.toString();
				trustStoreList = trustStoreList.replace("[", "");
				trustStoreList = trustStoreList.replace("]", "");
				String msg = AdminAPIUtils.formatMessage("30.610", port, trustStoreList);
				throw new AdminAPIException(msg, 400);
			}

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Collects the keyStoreName of every trust store, sorted by that name; entries without the key
	// are skipped.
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

		} catch (ServerException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		return resp;
	}

	// Returns silently only when a key store with the given name has a configured alias equal to
	// the given alias. Otherwise the 400 lists the other key store names when the store was not
	// found, or that store's aliases when only the alias did not match.
	private void validateKeystoresNames(String keyStoreAliasInput, String KeyAliasInput, String port) throws AdminAPIException {
		IData response = null;
		try {
			response = Service.doInvoke("wm.server.security.keystore", "listKeyStores", IDataFactory.create());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);

		}
		IDataMap obj;
		IData[] keyStores = new IDataMap(response).getAsIDataArray("keyStores");
		ArrayList<String> keyStoreAliasArray = new ArrayList<String>();
		boolean keyStoreAliasFound = false;

		ArrayList<String> keyAliasArray = new ArrayList<String>();
		for (IData keyStore : keyStores) {
			obj = new IDataMap(keyStore);
			String keyStoreName = obj.getAsNonEmptyString("keyStoreName");
			if ((keyStoreAliasInput != null) && (keyStoreAliasInput.equals(keyStoreName))) {
				keyStoreAliasFound = true;
				IData[] keyAliasList = obj.getAsIDataArray("configuredKeyAliases");
				for (IData keyAlias : keyAliasList) {
					IDataMap keyAliasMap = new IDataMap(keyAlias);
					String keyAliasName = keyAliasMap.getAsNonEmptyString("keyAlias");
					if ((KeyAliasInput != null) && (KeyAliasInput.equals(keyAliasName))) {
						return;
					} else {
						keyAliasArray.add(keyAliasName);
					}
				}
			} else {
				keyStoreAliasArray.add(keyStoreName);
			}
		}

		if (!keyStoreAliasFound) {
			throw new AdminAPIException("30.609", new Object[] { "keyStore", keyStoreAliasInput, port, keyStoreAliasArray.toString() }, 400);
		} else {
			throw new AdminAPIException("30.609", new Object[] { "keyAlias", KeyAliasInput, port, keyAliasArray.toString() }, 400);
		}

	}

	// Checks Java types only, not values, except protocol and clientAuth, which are checked
	// against fixed lists. Numeric fields accept Integer, Long, Short or Byte. Fields that belong
	// only to the external listener are checked for the external record alone, and keyAlias,
	// keyStore and trustStore may be null.
	private void validateInputFields(IDataMap input, String port) throws AdminAPIException {
		if (input.containsKey("alias")) {
			Object alias = input.get("alias");
			if (!(alias instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " alias" }, 400);
			}
		}
		if (input.containsKey("packageName")) {
			Object packageName = input.get("packageName");
			if (!(packageName instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " packageName" }, 400);
			}
		}
		if (input.containsKey("number")) {
			Object number = input.get("number");
			if (!(((number instanceof Integer) || (number instanceof Long) || (number instanceof Short) || (number instanceof Byte)))) {
				throw new AdminAPIException("30.169", new Object[] { port + " number" }, 400);
			}
		}
		if (input.containsKey("protocol")) {
			Object protocol = input.get("protocol");
			if (!(protocol instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " protocol" }, 400);
			}
			if ((!(protocol.equals("HTTP"))) && (!(protocol.equals("HTTPS")))) {
				throw new AdminAPIException("30.9997", new Object[] { port + " protocol", Arrays.asList(new String[] { "HTTP", "HTTPS" }) }, 400);
			}
		}
		if (input.containsKey("description")) {
			Object description = input.get("description");
			if (!(description instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " description" }, 400);
			}
		}
		if (input.containsKey("enabled")) {
			Object enabled = input.get("enabled");
			if (!(enabled instanceof Boolean)) {
				throw new AdminAPIException("30.291", new Object[] { port + " enabled" }, 400);
			}
		}
		if (input.containsKey("bindAddress")) {
			Object bindAddress = input.get("bindAddress");
			if (!(bindAddress instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " bindAddress" }, 400);
			}
		}
		if (input.containsKey("clientAuth")) {
			Object clientAuth = input.get("clientAuth");
			if (!(clientAuth instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " clientAuth" }, 400);
			}
			// The external port gets the six client-auth modes, including Kerberos and digest; the
			// registration port only basic and the two certificate modes.
			if (port.equals("externalPort")) {
				if ((!(clientAuth.equals("basic"))) && (!(clientAuth.equals("digest"))) && (!(clientAuth.equals("requestKerberos"))) && (!(clientAuth.equals("requireKerberos"))) && (!(clientAuth.equals("requestClientCertification"))) && (!(clientAuth.equals("requireClientCertification")))) {
					throw new AdminAPIException("30.9997", new Object[] { port + " clientAuth", Arrays.asList(new String[] { "basic", "digest", "requestKerberos", "requireKerberos", "requestClientCertification", "requireClientCertification" }) }, 400);
				}
			} else if ((!(clientAuth.equals("basic"))) && (!(clientAuth.equals("requestClientCertification"))) && (!(clientAuth.equals("requireClientCertification")))) {
				throw new AdminAPIException("30.9997", new Object[] { port + " clientAuth", Arrays.asList(new String[] { "basic", "requestClientCertification", "requireClientCertification" }) }, 400);
			}
		}
		if ((port.equals("externalPort")) && (input.containsKey("backlog"))) {
			Object backlog = input.get("backlog");
			if (!(((backlog instanceof Integer) || (backlog instanceof Long) || (backlog instanceof Short) || (backlog instanceof Byte)))) {
				throw new AdminAPIException("30.169", new Object[] { port + " backlog" }, 400);
			}
		}
		if ((port.equals("externalPort")) && (input.containsKey("keepAliveTimeout"))) {
			Object keepAliveTimeout = input.get("keepAliveTimeout");
			if (!(((keepAliveTimeout instanceof Integer) || (keepAliveTimeout instanceof Long) || (keepAliveTimeout instanceof Short) || (keepAliveTimeout instanceof Byte)))) {
				throw new AdminAPIException("30.290", new Object[] { port + " keepAliveTimeout" }, 400);
			}
		}
		if ((port.equals("externalPort")) && (input.containsKey("threadPool"))) {
			Object threadPool = input.get("threadPool");
			if (!(threadPool instanceof Boolean)) {
				throw new AdminAPIException("30.291", new Object[] { port + " threadPool" }, 400);
			}
		}
		if ((port.equals("externalPort")) && (input.containsKey("minimumThreads"))) {
			Object minimumThreads = input.get("minimumThreads");
			if (!(((minimumThreads instanceof Integer) || (minimumThreads instanceof Long) || (minimumThreads instanceof Short) || (minimumThreads instanceof Byte)))) {
				throw new AdminAPIException("30.169", new Object[] { port + " minimumThreads" }, 400);
			}
		}
		if ((port.equals("externalPort")) && (input.containsKey("maximumThreads"))) {
			Object maximumThreads = input.get("maximumThreads");
			if (!(((maximumThreads instanceof Integer) || (maximumThreads instanceof Long) || (maximumThreads instanceof Short) || (maximumThreads instanceof Byte)))) {
				throw new AdminAPIException("30.169", new Object[] { port + " maximumThreads" }, 400);
			}
		}
		if ((port.equals("externalPort")) && (input.containsKey("threadPriority"))) {
			Object threadPriority = input.get("threadPriority");
			if (!(((threadPriority instanceof Integer) || (threadPriority instanceof Long) || (threadPriority instanceof Short) || (threadPriority instanceof Byte)))) {
				throw new AdminAPIException("30.169", new Object[] { port + " threadPriority" }, 400);
			}
		}
		if (input.containsKey("keyAlias")) {
			Object keyAlias = input.get("keyAlias");
			if (keyAlias != null && !(keyAlias instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " keyAlias" }, 400);
			}
		}
		if (input.containsKey("keyStore")) {
			Object keyStore = input.get("keyStore");
			if (keyStore != null && !(keyStore instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " keyStore" }, 400);
			}
		}
		if (input.containsKey("trustStore")) {
			Object trustStore = input.get("trustStore");
			if (trustStore != null && !(trustStore instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { port + " trustStore" }, 400);
			}
		}
	}

	// Starts from the stored package and number of each side and overrides them with whatever the
	// patch sends. The same rules as creation then apply; for example, stored ports 8000 and 8001
	// with a patch setting the registration number to 8000 is rejected.
	private void validateCommonInputsPatch(IDataMap extPort, IDataMap regPort, IDataMap oldExtPort, IDataMap oldRegPort) throws AdminAPIException {
		String extPkg = oldExtPort.getAsNonEmptyString("packageName");
		String regPkg = oldRegPort.getAsNonEmptyString("packageName");
		int extPortNum = oldExtPort.getAsInteger("number");
		int regPortNum = oldRegPort.getAsInteger("number");

		if (extPort != null) {
			if (extPort.containsKey("packageName"))
				extPkg = extPort.getAsString("packageName");
			if (extPort.containsKey("number"))
				extPortNum = extPort.getAsInteger("number");
		}

		if (regPort != null) {
			if (regPort.containsKey("packageName")) {
				regPkg = regPort.getAsString("packageName");
			}
			if (regPort.containsKey("number"))
				regPortNum = regPort.getAsInteger("number");
		}

		if (!extPkg.equals(regPkg)) {
			throw new AdminAPIException("30.612", new Object[0], 400);
		}
		if (extPortNum == regPortNum)
			throw new AdminAPIException("30.613", new Object[0], 400);
	}

	// The package rule is checked only when both names are non-empty; validatePortInputs has
	// already required both and each number for create and replace.
	private void validateCommomInputs(IDataMap extPort, IDataMap regPort) throws AdminAPIException {
		String extPkg = extPort.getAsNonEmptyString("packageName");
		String regPkg = regPort.getAsNonEmptyString("packageName");

		if ((extPkg != null) && (regPkg != null)) {
			if (!extPkg.equals(regPkg)) {
				throw new AdminAPIException("30.612", new Object[0], 400);
			}
		}

		int extPortNum = extPort.getAsInteger("number");
		int regPortNum = regPort.getAsInteger("number");
		if (extPortNum == regPortNum) {
			throw new AdminAPIException("30.613", new Object[0], 400);
		}
	}

	// create requires an alias; otherwise any alias is removed. Non-patch calls also require
	// packageName, number, protocol and clientAuth. Fields that are present are then
	// range-checked: port number 0 to 65535, backlog at most 65535, keepAliveTimeout at most
	// Integer.MAX_VALUE. The package must exist and be enabled.
	private void validatePortInputs(IDataMap in, boolean create, boolean patch, String portType, String port) throws AdminAPIException {
		boolean isTypeHTTP = "HTTP".equals(portType);
		if (create) {
			String alias = in.getAsNonEmptyString("alias");
			if ((alias == null) || (alias.isEmpty())) {
				String msg = AdminAPIUtils.formatMessage("30.5", port + " alias");
				throw new AdminAPIException(msg, 400);
			}
		} else if (in.containsKey("alias")) {
			in.remove("alias");
		}
		String clientAuth = null;
		if (!patch) {
			String packageName = in.getAsNonEmptyString("packageName");
			if ((packageName == null) || (packageName.isEmpty())) {
				String msg = AdminAPIUtils.formatMessage("30.5", port + " packageName");
				throw new AdminAPIException(msg, 400);
			}

			if (!in.containsKey("number")) {
				String msg = AdminAPIUtils.formatMessage("30.5", port + " number");
				throw new AdminAPIException(msg, 400);
			}

			String protocol = in.getAsNonEmptyString("protocol");
			if ((protocol == null) || (protocol.isEmpty())) {
				String msg = AdminAPIUtils.formatMessage("30.5", port + " protocol");
				throw new AdminAPIException(msg, 400);
			}

			clientAuth = in.getAsNonEmptyString("clientAuth");
			if ((clientAuth == null) || (clientAuth.isEmpty())) {
				String msg = AdminAPIUtils.formatMessage("30.5", port + " clientAuth");
				throw new AdminAPIException(msg, 400);
			}
		}

		if (in.containsKey("clientAuth")) {
			clientAuth = in.getAsNonEmptyString("clientAuth");
			validateClientAuth(clientAuth, in, portType, port);
		}

		if (in.containsKey("packageName")) {
			String pkg = in.getAsNonEmptyString("packageName");
			if (PackageManager.getPackage(pkg) == null) {
				throw new AdminAPIException("30.600", new Object[] { port }, 400);
			}
			if (!PackageManager.isEnabled(pkg)) {
				throw new AdminAPIException("30.625", new Object[] { pkg, port }, 400);
			}
		}
		if (in.containsKey("number")) {
			Validator.validateNonNegativeInteger(in.getAsString("number"), "number");
			validateIntUpperLimit("number", in.getAsString("number"), 65535);
			Validator.validateInteger(in.getAsString("number"), "number", true);
		}

		if (in.containsKey("backlog")) {
			Validator.validateNonNegativeInteger(in.getAsString("backlog"), "backlog");
			validateIntUpperLimit("backlog", in.getAsString("backlog"), 65535);
		}

		if (in.containsKey("keepAliveTimeout")) {
			validateIntUpperLimit("keepAliveTimeout", in.getAsString("keepAliveTimeout"), 2147483647);
		}

		// With a thread pool, both thread counts are required, minimum may not exceed maximum, and
		// a given priority must lie between 1 and 10.
		if (in.getAsBoolean("threadPool")) {
			if (in.get("minimumThreads") == null) {
				String msg = AdminAPIUtils.formatMessage("30.101", "threadPool", "true", "minimumThreads");
				throw new AdminAPIException(msg, 400);
			} else if (in.get("maximumThreads") == null) {
				String msg = AdminAPIUtils.formatMessage("30.101", "threadPool", "true", "maximumThreads");
				throw new AdminAPIException(msg, 400);
			}
			validateIntUpperLimit("minimumThreads", in.getAsString("minimumThreads"), 2147483647);
			validateIntUpperLimit("maximumThreads", in.getAsString("maximumThreads"), 2147483647);
			if (in.getAsInteger("minimumThreads").intValue() > in.getAsInteger("maximumThreads").intValue()) {
				String msg = AdminAPIUtils.formatMessage("30.511", "minimumThreads", "maximumThreads");
				throw new AdminAPIException(msg, 400);
			}
			if (in.get("threadPriority") != null) {
				Validator.validateIntegerInRange(in.getAsString("threadPriority"), "threadPriority", 1, 10);
			}
		}

		// Key and trust store checks apply to HTTPS ports only.
		if (!isTypeHTTP) {
			validateTrustStoreAndKeyStore(in, port);
		}
		// In a patch, clientAuth is set only when the request sends it, so Kerberos settings are
		// validated only alongside a client-auth change.
		if (("requestKerberos".equals(clientAuth)) || "requireKerberos".equals(clientAuth)) {
			validateKerberosSettings(in.getAsIDataMap(KRBSETTINGS));
		}
	}

	// InputValidator returns null for a value it rejects against the maximum, which becomes a 400
	// naming the key and the limit.
	private void validateIntUpperLimit(String key, String value, int max) throws AdminAPIException {
		InputValidator inputValidator = InputValidator.getInstance();
		value = inputValidator.validateIntegerSmallerEqualThan(value, max);
		if (value == null) {
			throw new AdminAPIException("30.607", new Object[] { key, Integer.valueOf(max) }, 400);
		}
	}

	// A missing settings record passes. jaasContext is required once any principal or password is
	// given, a password needs a client principal, and the only accepted name format is username.
	private void validateKerberosSettings(IDataMap krbSettings) throws AdminAPIException {
		if (krbSettings == null) {
			return;
		}
		String jaasContext = krbSettings.getAsNonEmptyString("jaasContext");
		String clientPrincipal = krbSettings.getAsNonEmptyString("clientPrincipal");
		String clientPassword = krbSettings.getAsNonEmptyString("clientPassword");
		String servicePrincipal = krbSettings.getAsNonEmptyString("servicePrincipalName");
		String servicePrincipalNameFormat = krbSettings.getAsNonEmptyString("servicePrincipalNameFormat");
		if ((jaasContext == null) && ((clientPrincipal != null) || (clientPassword != null) || (servicePrincipal != null))) {
			String msg = AdminAPIUtils.formatMessage("30.434", "jaasContext");
			throw new AdminAPIException(msg, 400);
		}
		if ((clientPrincipal == null) && (clientPassword != null)) {
			String msg = AdminAPIUtils.formatMessage("30.435", "clientPassword", "clientPrincipal");
			throw new AdminAPIException(msg, 400);
		}
		if ((servicePrincipalNameFormat != null) && (!servicePrincipalNameFormat.equals("username"))) {
			throw new AdminAPIException("30.9997", new Object[] { "servicePrincipalNameFormat", Arrays.asList(new String[] { "username" }) }, 400);
		}
	}

	// Builds a comma-terminated list of missing Kerberos keys; for example, missing jaasContext
	// and clientPassword gives "jaasContext, clientPassword,", and validateClientAuth strips the
	// last comma.
	private String verifyKerberosData(IData kerberosData) {
		StringBuilder msg = new StringBuilder();
		IDataMap kerberosDataMap = new IDataMap(kerberosData);
		if (!kerberosDataMap.containsKey("jaasContext"))
			msg.append("jaasContext,");
		if (!kerberosDataMap.containsKey("clientPrincipal"))
			msg.append(" clientPrincipal,");
		if (!kerberosDataMap.containsKey("clientPassword"))
			msg.append(" clientPassword,");
		if (!kerberosDataMap.containsKey("servicePrincipalName"))
			msg.append(" servicePrincipalName,");
		return msg.toString();

	}

	// Plain HTTP ports reject the certificate modes, with a message listing the allowed ones for
	// that side. Kerberos modes require all four Kerberos keys. Any other mode removes
	// kerberosSettings so later steps ignore stale Kerberos data.
	private void validateClientAuth(String clientAuth, IDataMap in, String portType, String port) throws AdminAPIException {
		if ("HTTP".equals(portType)) {
			if ("externalPort".equals(port)) {
				if ((clientAuth.equals("requestClientCertification")) || (clientAuth.equals("requireClientCertification")))
					throw new AdminAPIException("30.614", new Object[] { port, "basic, digest, requestKerberos, requireKerberos" }, 400);
			} else {
				if ((clientAuth.equals("requestClientCertification")) || (clientAuth.equals("requireClientCertification"))) {
					throw new AdminAPIException("30.614", new Object[] { port, "basic" }, 400);
				}
			}
		}

		if ((clientAuth.equals("requestKerberos")) || (clientAuth.equals("requireKerberos"))) {
			IData kerberosData = in.getAsIData(KRBSETTINGS);
			String missingFields = verifyKerberosData(kerberosData);
			if (!missingFields.isEmpty()) {
				throw new AdminAPIException("30.489", new Object[] { missingFields.substring(0, missingFields.length() - 1) }, 400);
			}

		} else if ((clientAuth.equals("requestKerberos")) || (clientAuth.equals("requireKerberos"))) {
		} else {
			in.remove(KRBSETTINGS);
		}
	}

	// Fills only missing keys, so explicit values, including zero, are kept.
	private void addDefaultValues(IDataMap in) {
		if (!in.containsKey("backlog"))
			in.put("backlog", Integer.valueOf(DEFAULT_BACKLOG));
		if (!in.containsKey("keepAliveTimeout"))
			in.put("keepAliveTimeout", Integer.valueOf(DEFAULT_TIMEOUT));
		if (!in.containsKey("threadPriority"))
			in.put("threadPriority", Integer.valueOf(DEFAULT_THREADPRIORITY));
	}

	// Uses listener-service key names because it runs on the already flattened input, and only
	// replace calls it.
	private void addMissingValues(IDataMap in) {
		if (!in.containsKey("enable"))
			in.put("enable", "no");
		if (!in.containsKey("portDescription"))
			in.put("portDescription", "");
		if (!in.containsKey("threadPool"))
			in.put("threadPool", Boolean.valueOf(false));
		if (!in.containsKey("internalEnable"))
			in.put("internalEnable", "no");
		if (!in.containsKey("internalPortDescription"))
			in.put("internalPortDescription", "");
	}

	// A gateway port is enabled only with an Enterprise Gateway licence, as internal server ports
	// are made only with one: else 400 (30.929).
	private void checkLicence(IDataMap... ports) throws AdminAPIException {
		// Only a Boolean TRUE counts; a non-Boolean enabled value passes here and is rejected
		// later by validateInputFields.
		for (IDataMap port : ports) {
			if (port != null && Boolean.TRUE.equals(port.get("enabled")) && !EnterpriseGatewayUtil.isEnterpriseGatewayLicensed())
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.929"), 400);
		}
	}

	// A missing port is recognised only by the exact message text returned by getListenerByAlias,
	// which becomes a 404; any other output counts as existing.
	private void checkIfPortExists(String alias) throws AdminAPIException {
		try {
			IData input = IDataFactory.create(new Object[][] { { "portAlias", alias } });
			IData output = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", input);
			IDataMap outMap = new IDataMap(output);
			if ((outMap.containsKey("message")) && (outMap.getAsString("message").equals("No listener defined for specified port alias."))) {
				throw new AdminAPIException("30.604", new Object[0], 404);
			}

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
}
