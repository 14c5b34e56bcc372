/*
 * Exposes admin REST operations that apply to every port type: listing ports, reading the primary
 * and diagnostic ports, switching the primary port, and reading or replacing the global IP access
 * settings. Each public operation takes its request parameters as an IDataMap and returns an
 * IDataMap, and its annotations bind it to an HTTP method and URL. Port records come from
 * PortUtils.getPortList, and the primary and diagnostic lookups share getOnePortLink, which scans
 * that list for a boolean flag. Replacing IP access validates the body, resets the server's access
 * mode and host-list service state, applies either a static host list or a polling service, saves
 * the configuration and then reads the settings back.
 */
package com.zallador.is.admin.res.port;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.PortManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.ArrayUtil;
import com.wm.util.ValidationsUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Resource(name = "Port", tags = {"port"})
public class CommonPortResource {

	@ResourceOperation(description="Retrieves all ports for Integration Server or for a package. "
			+ "This operation does not support the expand parameter.",
			method="GET",
			url="/admin/port",
			out="com.zallador.is.admin.rec.port.PortList")
	@Parameter(name="package",
			description="Use this parameter to limit the returned set of ports to those in a particular package. If not used, all server ports are returned.")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// The value, or null when none is usable, goes straight to PortUtils.getPortList as the
		// package filter; the second argument is always null in this class.
		String pkg = in.getAsNonEmptyString("package");
		IData[] out = PortUtils.getPortList(pkg, null);
		// Wraps the array under the single key ports so the response has the shape of the PortList
		// record.
		return new IDataMap(new Object[][]{{"ports", out}});
	}

	@ResourceOperation(description="Retrieves a link to the primary port for Integration Server.",
			method="GET",
			url="/admin/port/primary",
			out="com.zallador.is.admin.rec.port.PortLink")
	public IDataMap getPrimaryPort(IDataMap in) throws AdminAPIException {
		// Passes the name of the boolean field to test on each port record.
		return getOnePortLink("primary");
	}

	@ResourceOperation(description="Retrieves a link to the diagnostic port for Integration Server.",
			method="GET",
			url="/admin/port/diagnostic",
			out="com.zallador.is.admin.rec.port.PortLink")
	public IDataMap getDiagnosticPort(IDataMap in) throws AdminAPIException {
		return getOnePortLink("diagnostic");
	}

	@ResourceOperation(description="Sets the primary port for Integration Server.",
			method="POST",
			url="/admin/port",
			out="com.zallador.is.admin.rec.Message")
	@Parameters({
		@Parameter(name="action", description="The action to perform. The only action value is \"setPrimary\", which sets the primary port to the port specified by the alias parameter.", required=true, values="setPrimary"),
		@Parameter(name="alias", description="Alias of the port to set as the primary port.", required=true)})
	public IDataMap setPrimaryPort(IDataMap in) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		// The comparison ignores case, so setPrimary and SETPRIMARY are both accepted. Any other
		// value ends in a 400 before the alias is read.
		if (!"setPrimary".equalsIgnoreCase(action)) {
			String msg = AdminAPIUtils.formatMessage("30.109", "action", action, "setPrimary");
			throw new AdminAPIException(msg, 400);
		}
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		return setPrimaryPort(alias);
	}

	@ResourceOperation(description="Retrieves the global IP access settings.",
			method="GET",
			url="/admin/port/ipaccess",
			out="com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getGlobalIpAccess(IDataMap in) throws AdminAPIException {
		// Null for both arguments asks for the server-wide settings rather than those of one port.
		return PortUtils.getIpAccess(null, null);
	}

	@ResourceOperation(description="Replaces the global IP access settings.",
			method="PUT",
			url="/admin/port/ipaccess",
			in="com.zallador.is.admin.rec.port.IPAccessIn",
			out="com.zallador.is.admin.rec.Message")
	public IDataMap updateGlobalIpAccess(IDataMap in) throws AdminAPIException {
		String mode = AdminAPIUtils.getRequiredStrParam(in, "accessMode");
		// Any mode other than allowByDefault, compared without case, is handled as deny by default
		// from here on.
		boolean allow = mode.equalsIgnoreCase("allowByDefault");
		String message = null;
		// Empty arrays rather than null, so a list left out of the body behaves as an empty list
		// in the checks below.
		String allowList[] = new String[0];
		String denyList[] = new String[0];
		String service = null;
		String interval = null;

		//Extract the input fields only if they exist, otherwise the defaults above are kept
		if (in.containsKey("allowList")) {
			allowList = in.getAsStringArray("allowList");
		}
		if (in.containsKey("denyList")) {
			denyList = in.getAsStringArray("denyList");
		}
		if (in.containsKey("service")) {
			service = in.getAsString("service");
		}
		if (in.containsKey("pollingIntervalInSec")) {
			interval = in.getAsString("pollingIntervalInSec");
		}

		//Validate the request body
		PortUtils.validateIPAccessPUTRequest(mode, allowList, denyList, service, interval, in);

		// In allow mode only a deny list is meaningful, so a non-empty allowList is rejected with
		// 400 and the deny list is checked for allowed characters; deny mode applies the mirror
		// rule.
		if (allow) {
			if (!ArrayUtil.isEmpty(allowList)) {
				throw new AdminAPIException("30.365", new String[]{ "allowList", "accessMode", "allowByDefault" }, 400);
			} else {
				validateHostList(denyList, "denyList");
			}
			// The message carries the number of denied hosts, for example 3 when denyList has
			// three entries.
			message = AdminAPIUtils.formatMessage("30.366", "allowByDefault", (denyList == null ? 0 : denyList.length));
		} else {
			if (!ArrayUtil.isEmpty(denyList)) {
				throw new AdminAPIException("30.365", new String[]{ "denyList", "accessMode", "denyByDefault" }, 400);
			} else {
				validateHostList(allowList, "allowList");
			}
			// With deny mode and no allow list, the server's default allow list is used and named
			// in the message. For a default list of a and b the loop builds "a,b," and trimming
			// the last character leaves "a,b".
			if (ArrayUtil.isEmpty(allowList)) {
				allowList = PortManager.getDefaultAllowList();
				StringBuilder allowedHosts = new StringBuilder();
				for(String str : allowList) {
					allowedHosts.append(str).append(',');
				}
				allowedHosts.setLength(allowedHosts.length()-1);//last char is ,
				message = AdminAPIUtils.formatMessage("30.368", "denyByDefault", allowedHosts.toString());
			} else {
				message = AdminAPIUtils.formatMessage("30.367", "denyByDefault", allowList.length);
			}
		}
		// The mode is set and any scheduled host-list task is cancelled, then both
		// removeHostListServiceAndInterval calls, with true and with false, clear stored service
		// settings before the new rule or service is applied, so nothing from the previous setup
		// stays active.
		Server.setIPAccessMode(allow);
		Server.cancelGlobalHostListServiceTask();
		Server.removeHostListServiceAndInterval(true);
		Server.removeHostListServiceAndInterval(false);

		if (allow) {
			// With neither a service nor an interval the static list becomes the rule; otherwise
			// the service and interval are stored and a polling task is scheduled, and a
			// scheduling failure becomes an AdminAPIException.
			if (ValidationsUtil.isNullOREmpty(service) && ValidationsUtil.isNullOREmpty(interval)) {
				Server.setIPAccessRule(denyList, true);
			} else {
				Server.setHostListService(service, false);
				Server.setHostListServiceInterval(interval, false);
				try {
					Server.scheduleGlobalHostListServiceTask(false);
				} catch (Exception e) {
					throw AdminAPIUtils.newAdminAPIException(e);
				}
			}
		} else {
			if (ValidationsUtil.isNullOREmpty(service) && ValidationsUtil.isNullOREmpty(interval)) {
				Server.setIPAccessRule(allowList, false);
			} else {
				Server.setHostListService(service, true);
				Server.setHostListServiceInterval(interval, true);
				try {
					Server.scheduleGlobalHostListServiceTask(false);
				} catch (Exception e) {
					throw AdminAPIUtils.newAdminAPIException(e);
				}
			}
		}

		try {
			// An IOException is turned into an AdminAPIException, while the settings applied above
			// stay in effect.
			Server.saveConfiguration();
		} catch (IOException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		// The response is the global settings read back after the save, plus the message built
		// above.
		IDataMap out = getGlobalIpAccess(new IDataMap());
		out.put("message", message);
		return out;
	}

	/**
	 * Validate if the host list contains only acceptable characters
	 *
	 * @param hosts host list
	 * @param listName name of the list to add to error message
	 * @throws AdminAPIException in case the host list contains invalid characters
	 */
	private void validateHostList(String hosts[], String listName) throws AdminAPIException {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\-.\\*\\?]+$"); //allow numbers, letters, dot, dash, asterisk, question mark
		if (!ArrayUtil.isEmpty(hosts)) {
			for (String host : hosts) {
				Matcher matcher = pattern.matcher(host);
				if (!matcher.matches()) {
					String msg = AdminAPIUtils.formatMessage("30.455", host, listName);
					throw new AdminAPIException(msg, 400);
				}
			}
		}
	}

	// Checks run in this order: an unknown alias gives 400, a port that is already primary returns
	// only a message and changes nothing, a disabled port gives 400, and a null key gives 400.
	// Only then is the setPrimaryListener service invoked with the key, and its output becomes the
	// response.
	private IDataMap setPrimaryPort(String portAlias) throws AdminAPIException {
		ServerListenerIf listener = ListenerAdmin.getListenerByAlias(portAlias);
		if (listener==null) {
			String msg = AdminAPIUtils.formatMessage("30.104", portAlias);
			throw new AdminAPIException(msg, 400);
		}
		if (listener.isPrimary()) {
			String msg = AdminAPIUtils.formatMessage("30.107", portAlias);
			return new IDataMap("message", msg);
		}
		if (!listener.isEnabled()) {
			String msg = AdminAPIUtils.formatMessage("30.108", portAlias);
			throw new AdminAPIException(msg, 400);
		}
		String listenerKey = listener.getKey();
		if (listenerKey == null) {
			throw new AdminAPIException("invalid port alias", 400);
		}
		// invoke the wm.server.net.listeners:setPrimaryListener service with input param of key
		IData input = IDataFactory.create(new Object[][]{{"primaryListener", listenerKey}});
		try {
			IData output = Service.doInvoke("wm.server.net.listeners", "setPrimaryListener", input);
			return new IDataMap(output);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Returns the last port flagged with the given type, and fails with 404 if no port matches.
	 */
	private IDataMap getOnePortLink(String type) throws AdminAPIException  {
		IDataMap out = null;
		IData ports[] = PortUtils.getPortList(null, null);
		for(IData port : ports) {
			IDataCursor cur = port.getCursor();
			// A match replaces any earlier one in out; the cursor is destroyed after each record
			// whether or not it matched.
			if (cur.first(type) && (Boolean)cur.getValue()) {
				out = new IDataMap(port);
			}
			cur.destroy();
		}
		if (out == null) {
			String msg = AdminAPIUtils.formatMessage("30.453", type);
			throw new AdminAPIException(msg, 404);
		}
		return out;
	}

}
