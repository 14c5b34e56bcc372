/*
 * Reports the APIs hosted in packages by invoking the service getHostedAPIs in the pub.assets
 * folder with a "packageList" string array. The single-package operation requests one name and
 * returns the first element of the service's "packages" array. The listing operation builds the
 * name list from PackageManager, optionally skipping system packages, and returns the service
 * output without the echoed list. Failures in either operation surface as HTTP 500 carrying the
 * underlying exception's message.
 */
package com.zallador.is.admin.res.packageapi;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Package API resource
 */
@Resource(name = "Package API")
public class PackageApiResource extends BaseResource {
    /**
     * Folder of the invoked service; getHostedAPIs is called within it.
     */
    private static final String ASSETS_FOLDER = "pub.assets";

    private final static String KEY_PKG_LIST = "packageList";
    private final static String KEY_PACKAGES = "packages";
    private final static String KEY_PKG_NAME = "packageName";
    private final static String KEY_INCLUDE_WM = "includeWm";

    @ResourceOperation(description = "Retrieves a package and its APIs.", method = "GET", url = "/admin/client/apis/{packageName}", out = "com.zallador.is.admin.rec.packageapi.PackageApiOut")
    public IDataMap get(final IDataMap in) throws AdminAPIException {
        final String packageName = AdminAPIUtils.getRequiredStrParam(in, KEY_PKG_NAME);

        final IData input = IDataFactory.create(new Object[][] {
                { KEY_PKG_LIST, new String[] { packageName } }
        });

        IData output = null;

        try {
            // Any service failure becomes a 500 that carries only the exception's localized
            // message.
            output = Service.doInvoke(ASSETS_FOLDER, "getHostedAPIs", input);
        } catch (final Exception ex) {
            throw new AdminAPIException(ex.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR);
        }

        final IDataMap outMap = new IDataMap(output);
        IData[] packagesOut = null;

        // A missing or empty "packages" array throws inside this block and is reported as a 500,
        // not a 404.
        try {
            packagesOut = outMap.getAsIDataArray(KEY_PACKAGES);
            final IData pkgOut = packagesOut[0];
            return new IDataMap(pkgOut);
        } catch (final Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    @ResourceOperation(description = "Retrieves all APIs contained in all packages.", method = "GET", url = "/admin/client/apis/", out = "com.zallador.is.admin.rec.packageapi.PackagesApiOut")
    @Parameter(description = "Whether to include packages that begin with \"Wm\".", name = "includeWm", values = {
            "true",
            "false" }, type = "boolean", required = false)
    public IDataMap list(final IDataMap in) throws AdminAPIException {

        // The only query key allowed is includeWm. Any other key, even alongside includeWm when it
        // is the only key checked, gets 400 unless includeWm is present.
        if (in.size() > 0) {
            if (!in.containsKey(KEY_INCLUDE_WM))
                throw new AdminAPIException("30.921", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
        }

        final boolean includeWmPkg = in.getAsBoolean(KEY_INCLUDE_WM);
        String[] packageList = null;
        IData input = null;
        final IData result;

        try {
            final com.wm.app.b2b.server.Package[] packages = PackageManager.getAllPackages();

            if (includeWmPkg) {
                packageList = new String[packages.length];
                int i = 0;

                for (final com.wm.app.b2b.server.Package pkg : packages) {
                    packageList[i++] = pkg.getName();
                }
            } else {
                final ArrayList<String> list = new ArrayList<>();

                for (final com.wm.app.b2b.server.Package pkg : packages) {

                    // Only isSystemPackage decides exclusion here; the package name is not
                    // examined.
                    if (pkg.isSystemPackage())
                        continue;
                    list.add(pkg.getName());
                }

                // This exception is thrown inside the try, so the catch below rewraps it into a
                // new 500 that keeps only its localized message.
                if (list.size() <= 0)
                    throw new AdminAPIException("30.922", new Object[] {}, HttpURLConnection.HTTP_INTERNAL_ERROR);

                packageList = new String[list.size()];

                for (int j = 0; j < list.size(); j++) {
                    packageList[j] = list.get(j);
                }
            }

            input = IDataFactory.create();
            final IDataMap inputMap = new IDataMap(input);
            inputMap.put(KEY_PKG_LIST, packageList);
            result = Service.doInvoke(ASSETS_FOLDER, "getHostedAPIs", inputMap.getIData());
            final IDataMap resultMap = new IDataMap(result);

            // The service output echoes the request list, so it is removed and only the
            // per-package results are returned.
            resultMap.remove(KEY_PKG_LIST);

            return resultMap;
        } catch (final Exception e) {

            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }
}
