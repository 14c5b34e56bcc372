/*
 * Updates a package's settings by merging the request with existing package info and checking that
 * any named package exists. It then renames keys to the form the service expects and invokes
 * setPackageInfo in wm.server.packages. Validation and renaming must happen before the invocation,
 * because the service receives the merged IData directly.
 */
package com.zallador.is.admin.res.packages;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.net.HttpURLConnection;

/**
 * Package helper implementation
 */
public class PackageHelper {

    private static final String IS_PACKAGE_MANAGER_CLASS = "wm.server.packages";

    /**
     * The order matters: validateInputs reads "packageName", and transformServiceInputs then
     * renames that key. Reversing the two calls would skip the existence check.
     */
    protected void update(final IDataMap in, final IDataMap packageInfo) throws AdminAPIException {

        IDataMap inputs = AdminAPIUtils.mergeInputs(in, packageInfo);
        validateInputs(inputs);
        transformServiceInputs(inputs);
        IData inData = inputs.getIData();

        try {
            Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "setPackageInfo", inData);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * Only the first occurrence of the key is renamed, and nothing changes when the key is absent.
     */
    private void renameKey(IDataCursor cur, String key, String newKey) {
        if (cur.first(key)) {
            cur.setKey(newKey);
        }
    }

    /**
     * The check runs only when "packageName" is present, so updates that omit it pass through
     * unchecked.
     */
    private void validateInputs(IDataMap in) throws AdminAPIException {
        if (in.containsKey(PackageConstants.PKG_FLD)) {
            final String pkg = in.getAsNonEmptyString(PackageConstants.PKG_FLD);

            if (PackageManager.getPackage(pkg) == null) {
                throw new AdminAPIException("30.850", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }

    }

    private void transformServiceInputs(IDataMap inputs) {
        IDataCursor cur = inputs.getIData().getCursor();
        renameKey(cur, PackageConstants.PKG_FLD, "package");
        cur.destroy();

        IDataMap pkgSetting = inputs.getAsIDataMap(PackageConstants.PACKAGE_SETTING);
        IData[] depends = null;
        // Each dependency record's "name" becomes "package", so {name: "A"} is sent as {package:
        // "A"}.
        if (null != pkgSetting.get(PackageConstants.DEPEND_LIST)) {

            depends = pkgSetting.getAsIDataArray(PackageConstants.DEPEND_LIST);
            for (IData data : depends) {
                IDataCursor cursor = data.getCursor();
                renameKey(cursor, "name", "package");
                cursor.destroy();
            }
        }

    }

}
