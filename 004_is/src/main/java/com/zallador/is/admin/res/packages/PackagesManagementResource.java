/*
 * Exposes package administration as REST-style operations that call services in the
 * wm.server.packages folder. list turns packageList output into links or, with expand, into full
 * records fetched by calling get once per package. get calls packageInfo, treats a missing or
 * negative code as failure, strips the service-list keys and renames package to packageName.
 * action maps action names, including the start, stop and restart aliases, onto the enable,
 * disable, reload and activate services. Every failure inside their try blocks becomes a 400
 * AdminAPIException carrying the caught exception's localized message.
 */
package com.zallador.is.admin.res.packages;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

public class PackagesManagementResource {

    /**
     * Folder name passed as the first argument of every doInvoke call in this class.
     */
    protected static final String IS_PACKAGE_MANAGER_CLASS = "wm.server.packages";

    /**
     * Keys removed from the package information output.
     */
    private static final String[] EXCLUDED_PACKAGE_INFO =
            {"services", "allSvcsMinusStarts", "allSvcsMinusShuts"};

    /**
     * Retrieves all packages.
     *
     * @param in input
     *
     * @return output
     *
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Retrieves all packages.", method = "GET", url = "/admin/package",
                       out = "com.zallador.is.admin.rec.packages.Packages", expandable = true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        /* extracting input values. */
        boolean expand = in.getAsBoolean("expand");
        // The whole request map, expand flag included, is passed to packageList.
        try {
            IDataMap resultMap =
                new IDataMap(Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageList", in.getIData()));
            /* Since the service output does not directly match the documented output model, supply adapted output. */
            final IDataMap output = new IDataMap();
            IData[] packageArr = resultMap.getAsIDataArray("packages");
            // With expand set, each package adds one packageInfo call through get.
            IData[] modifiedPackageArr = createPackageListOutputArray(packageArr, expand);
            output.put("packages", modifiedPackageArr);
            return output;
        } catch (Exception e) {
            // Any exception, including an AdminAPIException from get during expansion, is rethrown
            // as a 400 with only its localized message.
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Gets package information.
     *
     * @param in input
     *
     * @return output
     *
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Gets package information.", method = "GET", url = "/admin/package/{packageName}",
                       out = "com.zallador.is.admin.rec.packages.PackageInfoOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        /* Extracts the input field values. */
        String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");

        try {
            /* Creates input compatible with the IS service. */
            IData inData = IDataFactory.create(new Object[][] {{"package", packageName}});
            // packageInfo takes the name under the key "package", not "packageName".
            IData outData = Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageInfo", inData);
            IDataMap outPackageInfo = new IDataMap(outData);

            /* Verifies if the service returned an error and throws error if needed. */
            if(!outPackageInfo.containsKey("code") || Integer.parseInt((String) outPackageInfo.get("code")) < 0) {
                // The code must be a numeric String: "-1" fails here, "0" passes, and a
                // non-numeric code makes parseInt throw, which also ends as a 400 below.
                throw new Exception(outPackageInfo.getAsString("message"));
            }

            /* Removes the unexpected key values. */
            for(String informationKey: EXCLUDED_PACKAGE_INFO) {
                // These keys hold service name lists, which the documented output omits.
                outPackageInfo.remove(informationKey);
            }

            /* Updates the responses value to make the service to comply with the documentation. */
            outPackageInfo.getIData().getCursor().first();
            // The value of "package" is inserted as "packageName" and the old key is removed next,
            // so the net effect is a rename.
            outPackageInfo.getIData().getCursor().insertBefore("packageName", outPackageInfo.get("package"));
            outPackageInfo.remove("package");

            return outPackageInfo;

        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Performs an administrative action on an installed package.
     *
     * @param in input
     *
     * @return status
     *
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Performs an administrative action on an installed package.", method = "POST", url = "/admin/package/{packageName}",
                       out = "com.zallador.is.admin.rec.packages.PackagesManagerActionOut")
    @Parameter(name = "action", description = "The action to take on a package where " +
                                              "'disable' disables a package, " +
                                              "'enable' enables a package, " +
                                              "'reload' reloads a package, and " +
                                              "'activate' activates a package. " +
                                              "Additionally, the 'start' action enables a package, " +
                                              "the 'stop' action disables a package and the " +
                                              "'restart' action reloads a package.",
                                              values = {"disable", "enable", "reload","activate"}, required = true)
    public IDataMap action(IDataMap in) throws AdminAPIException {
        /* Extracts the input field values. */
        String packageName = AdminAPIUtils.getRequiredStrParam(in, "packageName");
        // The action string is compared case-sensitively, so "Enable" matches no branch.
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");

        /* Created input data used for the service invocation. */
        IData inData = IDataFactory.create(new Object[][] {{"package", packageName}});

        try {
            IData result;
            // Each pair of names selects one service, so "stop" and "disable" run packageDisable.
            if(action.equals("stop") || action.equals("disable")) {
                result = Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageDisable", inData);
                handlePackageAdminServiceError(result);

            } else if(action.equals("start") || action.equals("enable")) {
                result = Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageEnable", inData);
                handlePackageAdminServiceError(result);

            } else if(action.equals("restart") || action.equals("reload")) {
                result = Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageReload", inData);
                handlePackageAdminServiceError(result);

            } else if(action.equals("activate")) {
                result = Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageActivate", inData);
                handlePackageAdminServiceError(result);

            } else {
                // This exception is thrown inside the try, so the catch below rewraps it as a new
                // 400 using its localized message.
                throw new AdminAPIException("30.221", new Object[] {action, "disable", "enable", "reload", "activate"} , 400);
            }

            // Only status and message are copied from the service output; any other fields are
            // dropped.
            IDataMap resultMap = new IDataMap(result);
            Object[][] out = {{"status", resultMap.getAsString("status")},
                              {"message", resultMap.getAsString("message")}};
            return new IDataMap(out);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /* Helper methods. */

    private IData[] createPackageListOutputArray(IData[] packageList, boolean expand) throws
                                                                                        AdminAPIException {
        IDataMap packageMap;
        List<IData> newPackageList = new ArrayList<>();
        for(IData pack: packageList) {
            packageMap = new IDataMap(pack);
            // Packages are identified by their "name" entry in the list output.
            String packageName = packageMap.getAsNonEmptyString("name");
            if (expand) {
                // get ignores the expand entry and reads only packageName.
                IData inData = IDataFactory.create(new Object[][] {{"packageName", packageName}, {"expand", true}});
                IDataMap expandedPackage = get(new IDataMap(inData));
                newPackageList.add(expandedPackage.getIData());
            } else {
                // A non-expanded entry is a link built from the name and the admin/package path
                // segments.
                IData packageLink = AdminAPIUtils.makeLink(packageName, "admin", "package", packageName);
                newPackageList.add(packageLink);
            }
        }
        // The array is sized to the list, so toArray fills it directly.
        IData[] packageArray = new IData[newPackageList.size()];
        return newPackageList.toArray(packageArray);
    }

    /**
     * Retrieves the code and the message sent by the service and throws an error
     * for the caller application if the code is negative.
     *
     * @param result document which contains the code and the message.
     */
    private static void handlePackageAdminServiceError(IData result) throws
                                                                                                AdminAPIException {
        IDataMap resultMap = new IDataMap(result);
        Integer code = resultMap.getAsInteger("code");

        // A missing code counts as success; for example, -1 throws with the service message, while
        // 0 returns normally.
        if(null != code && code < 0) {
            String msg = resultMap.getAsString("message");
            throw new AdminAPIException(msg, 400);
        }
    }
}
