/*
 * Maps the admin REST operations for HTTP ports onto shared helper code, passing the fixed type
 * string http so the same code can serve other port types. Listing, reading, creating, replacing,
 * patching, deleting, port actions and the IP and resource access reads each go through a new
 * HttpHttpsHelper. IP access writes first call this class's get to resolve and check the port
 * named in the path, then hand its alias and package name to PortUtils. The resource access write
 * skips that lookup and reads the alias straight from the request.
 */
package com.zallador.is.admin.res.port;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

@Resource(name = "HTTP port", tags = { "http", "port" })
public class HttpPortResource {

	// Type key passed to every type-aware helper call; HttpsPortResource passes https in its
	// place.
	private static final String HTTP_PORT = "http";

	@ResourceOperation(description = "Retrieves all HTTP ports.", method = "GET", url = "/admin/port/http/",
			out = "com.zallador.is.admin.rec.port.HttpPortList", expandable = true)
	@Parameter(description = "Limits the returned set of HTTP ports to those in a particular package.", name = "package")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// A new helper is built on each call, so this class keeps no state between requests beyond
		// the constant.
		return new HttpHttpsHelper().list(in, HTTP_PORT);
	}

	@ResourceOperation(description = "Retrieves an HTTP port.", method = "GET", expandable = true,
			url = "/admin/port/http/{alias}", out = "com.zallador.is.admin.rec.port.HttpPort")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().get(in, HTTP_PORT);
	}

	@ResourceOperation(description = "Creates an HTTP port.",
			method = "POST", url = "/admin/port/http/",
			in = "com.zallador.is.admin.rec.port.HttpPortIn", out = "com.zallador.is.admin.rec.port.HttpPort")
	public IDataMap create(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().create(in, HTTP_PORT);
	}

	@ResourceOperation(description = "Replaces an HTTP port.", method = "PUT", url = "/admin/port/http/{alias}",
			in = "com.zallador.is.admin.rec.port.HttpPortInUpdate", out = "com.zallador.is.admin.rec.port.HttpPort")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		// The boolean selects a partial update: false here for a full PUT replace, true in patch
		// below.
		return new HttpHttpsHelper().update(in, false, HTTP_PORT);
	}

	@ResourceOperation(description = "Updates an HTTP port.", method = "PATCH", url = "/admin/port/http/{alias}",
			in = "com.zallador.is.admin.rec.port.HttpPortInUpdate", out = "com.zallador.is.admin.rec.port.HttpPort")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().update(in, true, HTTP_PORT);
	}

	@ResourceOperation(description = "Deletes an HTTP port.", method = "DELETE", url = "/admin/port/http/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().delete(in, HTTP_PORT);
	}

	@ResourceOperation(description = "Enables, disables, suspends, or resumes an HTTP port.", method = "POST",
			url = "/admin/port/http/{alias}", out = "com.zallador.is.admin.rec.port.HttpPort")
	@Parameter(description = "The action to take on an HTTP port.", name = "action",
			values = { "enable", "disable", "suspend", "resume" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {
		// The action value stays in the request map for the helper to read and apply.
		return new HttpHttpsHelper().portAction(in, HTTP_PORT);
	}

	@ResourceOperation(description = "Retrieves the IP access settings for an HTTP port.",
			method = "GET", url = "/admin/port/http/{alias}/ipaccess", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getIpAccess(IDataMap in) throws AdminAPIException {
		return new HttpHttpsHelper().getIpAccess(in, HTTP_PORT);
	}

	@ResourceOperation(description = "Replaces the IP access settings for an HTTP port.",
			method = "PUT", url = "/admin/port/http/{alias}/ipaccess", in = "com.zallador.is.admin.rec.port.IPAccessIn", out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap updateIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in); //Use get operation to extract and validate all path parameters
		// Alias and packageName are taken from the resolved port record, so the update targets the
		// package the port actually belongs to.
		return PortUtils.updatePortIpAccess(port.getAsString("alias"), port.getAsString("packageName"), in);
	}

	@ResourceOperation(description="Deletes the IP access settings for an HTTP port. "
			+ "Once deleted, the port will use the global IP access settings.",
			method="DELETE", url="/admin/port/http/{alias}/ipaccess")
	public IDataMap deleteIpAccess(IDataMap in) throws AdminAPIException {
		IDataMap port = get(in); //Use get operation to extract and validate all path parameters
		// Uses the same lookup as updateIpAccess; only alias and packageName from the port record
		// are passed on.
		return PortUtils.deletePortIpAccess(port.getAsString("alias"), port.getAsString("packageName"));
	}

	@ResourceOperation(description = "Retrieves the resource access settings for an HTTP port.",
			method = "GET", url = "/admin/port/http/{alias}/resourceaccess", out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {
		// Unlike the other helper calls, no port type is passed here.
		return new HttpHttpsHelper().getResourceAccess(in);
	}

	@ResourceOperation(description = "Replaces the resource access settings for an HTTP port.", method = "PUT",
			url = "/admin/port/http/{alias}/resourceaccess", in = "com.zallador.is.admin.rec.port.ResourceAccess",
			out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap updateResourceAccess(IDataMap in) throws AdminAPIException {
		// Unlike the IP access writes, no port lookup runs first; the alias is only checked as a
		// required parameter and the package is not resolved here.
		String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
		return PortUtils.updateResourceAccess(alias, in);
	}

}
