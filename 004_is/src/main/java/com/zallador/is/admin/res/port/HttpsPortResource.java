/*
 * Serves the admin REST operations for HTTPS ports by delegating to the same HttpHttpsHelper and
 * PortUtils code as the HTTP resource, with the type string https. Each call creates its own
 * helper and passes the request map and that type through unchanged, except the resource access
 * read, which takes only the request. IP access writes resolve the port with get first and use the
 * alias and package from the returned record, while the resource access write takes the alias
 * directly from the request.
 */
package com.zallador.is.admin.res.port;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

@Resource(name = "HTTPS port", tags = { "http", "port" })
public class HttpsPortResource {

	// Type key handed to every type-aware helper call; an instance field here, where the HTTP
	// resource uses a static constant, with the same effect.
	private final String _PORT = "https";

	@ResourceOperation(description = "Retrieves all HTTPS ports.", method = "GET", url = "/admin/port/https/",
			out = "com.zallador.is.admin.rec.port.HttpsPortList", expandable = true)
	@Parameter(description = "Limits the returned set of HTTP ports to those in a particular package.", name = "package")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// Any package filter stays in the request map for the helper to apply.
		return new HttpHttpsHelper().list(in, _PORT);
	}

	@ResourceOperation(description = "Retrieves an HTTPS port.", method = "GET", expandable = true,
			url = "/admin/port/https/{alias}", out = "com.zallador.is.admin.rec.port.HttpsPort")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().get(in, _PORT);
	}

	@ResourceOperation(description = "Retrieves the resource access settings for an HTTPS port.",
			method = "GET", url = "/admin/port/https/{alias}/resourceaccess",
			out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {
		// Takes only the request map, so the port type plays no part in this read.
		return new HttpHttpsHelper().getResourceAccess(in);
	}

	@ResourceOperation(description = "Retrieves the IP access settings for an HTTPS port.",
			method = "GET", url = "/admin/port/https/{alias}/ipaccess",
			out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getIpAccess(IDataMap in) throws AdminAPIException {
		// The helper resolves the port from the request and the https type before returning its IP
		// access settings.
		return new HttpHttpsHelper().getIpAccess(in, _PORT);
	}

	@ResourceOperation(description = "Creates an HTTPS port.", method = "POST", url = "/admin/port/https/",
			in = "com.zallador.is.admin.rec.port.HttpsPortIn", out = "com.zallador.is.admin.rec.port.HttpsPort")
	public IDataMap create(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().create(in, _PORT);
	}

	@ResourceOperation(description = "Updates an HTTPS port.", method = "PATCH", url = "/admin/port/https/{alias}",
			in = "com.zallador.is.admin.rec.port.HttpsPortInUpdate", out = "com.zallador.is.admin.rec.port.HttpsPort")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		// true requests a partial update; put below passes false for a full replace.
		return new HttpHttpsHelper().update(in, true, _PORT);
	}

	@ResourceOperation(description = "Enables, disables , suspends, or resumes an HTTPS port.", method = "POST",
			url = "/admin/port/https/{alias}", out = "com.zallador.is.admin.rec.port.HttpsPort")
	@Parameter(description = "The action to take on an HTTPS port.", name = "action",
			values = { "enable", "disable", "suspend", "resume" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {
		// The requested action stays in the request map for the helper to read and apply.
		return new HttpHttpsHelper().portAction(in, _PORT);
	}

	@ResourceOperation(description = "Replaces an HTTPS port.", method = "PUT", url = "/admin/port/https/{alias}",
			in = "com.zallador.is.admin.rec.port.HttpsPortInUpdate", out = "com.zallador.is.admin.rec.port.HttpsPort")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().update(in, false, _PORT);
	}

	@ResourceOperation(description = "Replaces the IP access settings for an HTTPS port.",
			method = "PUT", url = "/admin/port/https/{alias}/ipaccess",
			in = "com.zallador.is.admin.rec.port.IPAccessIn", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap updateIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in); //Use get operation to extract and validate all path parameters
		// Alias and packageName come from the port record returned by get, not from the raw
		// request, so the update targets the port's own package.
		return PortUtils.updatePortIpAccess(port.getAsString("alias"), port.getAsString("packageName"), in);
	}

	@ResourceOperation(description="Replaces the resource access settings for an HTTPS port.",
			method="PUT",
			url="/admin/port/https/{alias}/resourceaccess",
			in="com.zallador.is.admin.rec.port.ResourceAccess",
			out="com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap updateResourceAccess(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		// No port lookup runs first; the alias is only checked as a required parameter before
		// PortUtils applies the new settings.
		return PortUtils.updateResourceAccess(alias, in);
	}

	@ResourceOperation(description = "Deletes an HTTPS port.", method = "DELETE", url = "/admin/port/https/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		// Deletion is left entirely to the helper, with the https type selecting which kind of
		// port is removed.
		return new HttpHttpsHelper().delete(in, _PORT);
	}

	@ResourceOperation(description="Deletes the IP access settings for an HTTPS port. Once deleted, the port"
			+ " will use the global IP access settings", method="DELETE", url="/admin/port/https/{alias}/ipaccess")
	public IDataMap deleteIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in); //Use get operation to extract and validate all path parameters
		// Same lookup as updateIpAccess; only alias and packageName from the resolved record are
		// passed on.
		return PortUtils.deletePortIpAccess(port.getAsString("alias"), port.getAsString("packageName"));
	}

}
