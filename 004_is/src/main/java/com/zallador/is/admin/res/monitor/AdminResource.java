/*
 * Serves an internal GET operation at /admin/monitor/status that reports whether the WmMonitor
 * package is enabled, returning a map with the package name and "enabled" or "disabled".
 */
package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;

@Resource(name = "Admin monitor", internal = true)
public class AdminResource {

	private static final String STATUS_K = "status";
	private static final String PKG_NAME_K = "name";

	private static final String STATUS_ENABLED = "enabled";
	private static final String STATUS_DISABLED = "disabled";

	@ResourceOperation(description = "Gets the status of the WmMonitor package.", method = "GET", url = "/admin/monitor/status")
	public IDataMap status(final IDataMap input) throws AdminAPIException {

		try {
			return getWmMonitorStatus(input);
		} catch (Exception ex) {
			// Any failure during the check is returned to the caller as an AdminAPIException with
			// status 400 and the original exception attached.
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}
	}

	// Perform package status check
	private IDataMap getWmMonitorStatus(IDataMap input) {
		// This checks whether the package is enabled, which is not the same as checking that it
		// has loaded.
		boolean loaded = PackageManager.isEnabled("WmMonitor");
		IDataMap resultMap = new IDataMap();
		resultMap.put(PKG_NAME_K, "WmMonitor");
		resultMap.put(STATUS_K, loaded ? STATUS_ENABLED : STATUS_DISABLED);
		return resultMap;
	}
}
