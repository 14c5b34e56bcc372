/*
 * Exposes three read-only queries about restricted services, each a thin pass-through to a service
 * in the wm.server.query folder. Each method invokes its service, wraps the returned IData in an
 * IDataMap with no filtering or reshaping, and turns any exception into an AdminAPIException. Only
 * the package query reads the request, taking packageName from it.
 */
package com.zallador.is.admin.res.service;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

@Resource(name = "RestrictedService")
public class RestrictedServiceResource {
	private static final String WM_SERVER_QUERY_FOLDER = "wm.server.query";
	private static final String PACKAGE_NAME = "packageName";

	@ResourceOperation(description = "Retrieves all restricted services.", method = "GET", url = "/admin/service/restricted", out = "com.zallador.is.admin.rec.services.RestrictedServiceDetail")
	public IDataMap listRestrictedServices(IDataMap input) throws AdminAPIException {
		try {
			// The request input is not forwarded; listRestrictedServices is called with an empty
			// IData.
			IData result = Service.doInvoke(WM_SERVER_QUERY_FOLDER, "listRestrictedServices", IDataFactory.create());
			return new IDataMap(result);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Retrieves the restricted services that can be invoked from a custom package.", method = "GET", url = "/admin/service/allowed", out = "com.zallador.is.admin.rec.services.RestrictedServiceDetail")
	public IDataMap listAllowedRestrictedServices(IDataMap input) throws AdminAPIException {
		try {
			// Uses the same empty input as listRestrictedServices; only the service name differs.
			IData result = Service.doInvoke(WM_SERVER_QUERY_FOLDER, "listAllowedRestrictedServices", IDataFactory.create());
			return new IDataMap(result);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Retrieves the restricted services used in a package, including references to the restricted services. " + "Additionally, lists all of the Java services residing in the package because all Java services are restricted by default.", method = "GET", url = "/admin/service/restricted/{packageName}", out = "com.zallador.is.admin.rec.services.RestrictedServicesDetailsOut")
	public IDataMap findRestrictedServicesInPackage(IDataMap input) throws AdminAPIException {
		try {
			// packageName fills the {packageName} segment of the URL. getRequiredStrParam runs
			// inside the try, so a failure from it also passes through newAdminAPIException.
			String packageName = AdminAPIUtils.getRequiredStrParam(input, PACKAGE_NAME);
			// The package name is the only entry in the service input; any other request
			// parameters are dropped.
			IData result = Service.doInvoke(WM_SERVER_QUERY_FOLDER, "findRestrictedServicesInPackage", IDataFactory.create(new Object[][] { { PACKAGE_NAME, packageName } }));
			return new IDataMap(result);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
}
