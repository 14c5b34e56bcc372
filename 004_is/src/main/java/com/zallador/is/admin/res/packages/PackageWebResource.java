/*
 * Replaces the HTML home page of a custom package through the updateHomePage service in
 * pub.packages. The request is checked in order: replaceHTML must be "true" or "false", then the
 * package name must be present, syntactically valid, installed, not a system package, enabled and
 * free of load errors. Each failed check returns 400. Only then is the service invoked with the
 * whole request, and only its "success" and "message" values are returned.
 */
package com.zallador.is.admin.res.packages;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Strings;

/**
 * This resource is to update the HTML page for a package.
 */
@Resource(name = "Package home page")
public class PackageWebResource {

    private static final String PKG_FLDR = "pub.packages";
    /**
     * Status used when the service invocation itself fails, as opposed to the 400s from input
     * checks.
     */
    private static final int STATUS_CODE = 500;
    private static final String PACKAGE_NAME = "packageName";
    private static final String REPLACEHTML = "replaceHTML";
    private static final int ERROR400 = 400;
    private static final String FALSE = "false";

    /**
     * Update home page
     * @param in
     * @return a {@link com.zallador.util.IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Updates the home page for a custom package.", method = "PUT", url = "/admin/package/updateHomePage", in = "com.zallador.is.admin.rec.packages.PackageHomePageIn", out = "com.zallador.is.admin.rec.packages.PackageHomePageOut")
    public IDataMap put(final IDataMap in) throws AdminAPIException {

        IDataMap result = null;
        IData resultIData = null;

        final String pkgName = in.getAsString(PACKAGE_NAME);

        final String inputParam = in.getAsString(REPLACEHTML);
        // The comparison is exact and case-sensitive, so "TRUE" or " true" is rejected.
        if (Strings.isEmpty(inputParam) || !("true".equals(inputParam) || FALSE.equals(inputParam))) {
            final String msg = AdminAPIUtils.formatMessage("30.162", REPLACEHTML, "true", FALSE);
            throw new AdminAPIException(msg, ERROR400);
        }

        // check for package name
        if (Strings.isEmpty(pkgName)) {
            final String msg = AdminAPIUtils.formatMessage("30.163", "");
            throw new AdminAPIException(msg, ERROR400);
        }

        // check package name is valid.
        if (!com.wm.app.b2b.server.Package.validatePackageName(pkgName)) {
            final String msg = AdminAPIUtils.formatMessage("30.164", pkgName);
            throw new AdminAPIException(msg, ERROR400);
        }

        // A well-formed name that is not installed gets the same 30.164 message as a malformed
        // one.
        final com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) Namespace.current().getPackage(pkgName);
        if (null == pkg) {
            final String msg = AdminAPIUtils.formatMessage("30.164", pkgName);
            throw new AdminAPIException(msg, ERROR400);
        }

        // check package is not system pkg
        if (pkg.isSystemPackage()) {
            final String msg = AdminAPIUtils.formatMessage("30.165", "");
            throw new AdminAPIException(msg, ERROR400);
        }

        // check package is enabled and has no load errors
        if (!pkg.isEnabled() || pkg.getState().getLoadErrorCount() > 0) {
            final String msg = AdminAPIUtils.formatMessage("30.166", "pub.packages:updateHomePage", pkgName);
            throw new AdminAPIException(msg, ERROR400);
        }

        try {
            // The whole request, including replaceHTML, is passed unchanged to the service.
            resultIData = Service.doInvoke(PKG_FLDR, "updateHomePage", in.getIData());
        } catch (final Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, STATUS_CODE, false);
        }

        result = new IDataMap();
        final IDataCursor dc = resultIData.getCursor();

        // Only these two keys are copied, so anything else the service returns is dropped.
        dc.first("success");
        result.put("success", dc.getValue());
        dc.first("message");
        result.put("message", dc.getValue());
        dc.destroy();

        return result;
    }
}
