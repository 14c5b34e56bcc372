/*
 * Exposes package-level global variables as admin operations scoped by a packageName parameter.
 * They wrap services in wm.server.globalvariables, plus one pub.assets service for the dependency
 * lookup. Reads mask secure values and rename isSecure to secure, as the server-level resource
 * does. Writes translate secure back to isSecure, call add or edit, and return the result of get
 * so the reply has the GET shape. get and delete first probe existence with keyExistsForPackage
 * and answer 404 when the probe fails. post and put forward the request map itself to the service,
 * while patch merges the request into the stored variable before editing.
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.packages.PackageResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.InputStream;

@Resource(name = "Package-level global variable", tags = { "globalvariable" })
public final class PackageScopeGlobalVariableResource extends BaseResource {

    // Service folder for every call here except the dependency lookup, which uses
    // PUB_ASSETS_INTERFACE.
    private static final String INTERFACE = "wm.server.globalvariables";
    private static final String SECURE = "secure";
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_VARIABLES = "variables";
    // Resolves to "variablesList"; when present it takes precedence over the single-name variables
    // parameter.
    private static final String KEY_VARIABLES_LIST = KEY_VARIABLES+"List";
    private static final String PACKAGE_NAME = "packageName";
    private static final String GLOBAL_VARIABLES = "globalVariables";
    private static final String PUB_ASSETS_INTERFACE = "pub.assets";
    private static final String GV_WITH_DEPENDENTS_SVC = "getGlobalVariableWithDependents";
    // Status used for both validation failures in getGlobalVariableWithDependents.
    public static final int STATUS_CODE_400 = 400;

    @ResourceOperation(description = "Retrieves all global variables defined in a specific package.", method = "GET", url = "/admin/globalvariable/package/{packageName}", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariablesOut")
    public final IDataMap list(IDataMap in) throws AdminAPIException {
        try {
            String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
            // Only packageName is sent, so the listing is limited to that package's variables.
            IData inData = IDataFactory.create(new Object[][] { { PACKAGE_NAME, packageName } });
            IData outData = Service.doInvoke(INTERFACE, "listGlobalVariables", inData);
            IDataMap outDataMap = new IDataMap(outData);
            IData[] globalVariables = outDataMap.getAsIDataArray(GLOBAL_VARIABLES);
            // For each entry, a secure value becomes six asterisks regardless of its length and
            // isSecure is renamed to secure; non-secure values are left as returned.
            for (IData globalVariable: globalVariables) {
                IDataMap globalVariableDataMap = new IDataMap(globalVariable);
                Boolean secure = globalVariableDataMap.getAsBoolean("isSecure");
                if(secure) {
                    globalVariableDataMap.remove("value");
                    globalVariableDataMap.put("value", "******");
                }
                globalVariableDataMap.remove("isSecure");
                globalVariableDataMap.put(SECURE, secure);
            }
            // packageName is dropped from the service output, leaving the variable list; the
            // caller already named the package in the path.
            outDataMap.remove(PACKAGE_NAME);
            return outDataMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, true);
        }
    }

    @ResourceOperation(description = "Retrieves a specific global variable defined in a package.", method = "GET", url = "/admin/globalvariable/package/{packageName}/{key}", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap get(IDataMap in) throws AdminAPIException {
        String key = AdminAPIUtils.getRequiredStrParam(in, "key");
        String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);

        // Both package and key are probed; a failed probe becomes 404 with code 30.299 and the key
        // as its argument, before any real read is attempted.
        if (!keyExistsForPackage(packageName, key)) {
            throw new AdminAPIException("30.299", new Object[] { key }, 404);
        }
        
        IData inData = IDataFactory.create(new Object[][] { { PACKAGE_NAME, packageName }, { "key", key } });

        try {
            IData outData = Service.doInvoke(INTERFACE, "getGlobalVariableValue", inData);
            IDataMap outDataMap = new IDataMap(outData);
            Boolean secure = outDataMap.getAsBoolean("isSecure");
            // Same masking and renaming as in list, applied to the single variable.
            if(secure) {
                outDataMap.remove("value");
                outDataMap.put("value", "******");
            }
            outDataMap.remove("isSecure");
            outDataMap.put(SECURE, secure);
            return outDataMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, true);
        }
    }

    @ResourceOperation(description = "Creates a global variable in a package.", method = "POST", url = "/admin/globalvariable/package/{packageName}", in = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap post(IDataMap in) throws AdminAPIException {
        try {
            String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
            String key = AdminAPIUtils.getRequiredStrParam(in, "key");
            // value is checked to be present as a String, but the request map itself, not this
            // local, carries it to the service.
            String value = AdminAPIUtils.getRequiredParam(String.class, in, "value");
            // The caller's secure is renamed to isSecure inside the request map, so the same map,
            // which already holds packageName, key and value, can go to addGlobalVariable as it
            // is.
            if (in.containsKey(SECURE)) {
                in.put("isSecure", in.getAsBoolean(SECURE));
                in.remove(SECURE);
            }

            IData result = Service.doInvoke(INTERFACE, "addGlobalVariable", in.getIData());

            IDataMap resultMap = new IDataMap(result);
            resultMap.getAsNonEmptyString("Success");
            IDataMap getInput = new IDataMap("key", key);
            getInput.put(PACKAGE_NAME, packageName);

            // get rereads with a fresh map holding only key and packageName, so the reply is
            // masked and uses secure rather than the renamed request fields.
            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description = "Replaces a global variable defined in a package.", method = "PUT", url = "/admin/globalvariable/package/{packageName}/{key}", in = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap put(IDataMap in) throws AdminAPIException {
        try {
            String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
            String key = AdminAPIUtils.getRequiredStrParam(in, "key");
            String value = AdminAPIUtils.getRequiredParam(String.class, in, "value");
            
            // Unlike patch, nothing here falls back to the stored flag: when secure is omitted, no
            // isSecure is sent to editGlobalVariable at all.
            if (in.containsKey(SECURE)) {
                in.put("isSecure", in.getAsBoolean(SECURE));
                in.remove(SECURE);
            }

            // The whole request map goes to the edit service, so packageName and key in it select
            // the variable to replace.
            IData editOut = Service.doInvoke(INTERFACE, "editGlobalVariable", in.getIData());

            IDataMap editOutMap = new IDataMap(editOut);
            editOutMap.getAsNonEmptyString("Success");

            IDataMap getInput = new IDataMap("key", key);
            getInput.put(PACKAGE_NAME, packageName);

            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description = "Updates a global variable defined in a package.", method = "PATCH", url = "/admin/globalvariable/package/{packageName}/{key}", in = "com.zallador.is.admin.rec.globalvariable.GlobalVariableUpdateIn", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap patch(IDataMap in) throws AdminAPIException {
        try {
            String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
            String key = AdminAPIUtils.getRequiredStrParam(in, "key");
            String value = AdminAPIUtils.getRequiredParam(String.class, in, "value");
            // get checks that the key exists and supplies the stored variable, whose value is
            // masked if it is secure, so the new value must overwrite it before the edit.
            IDataMap map = get(in);
            map.put("value", value);
            
            // A supplied secure takes precedence; otherwise the stored flag is carried over, so a
            // PATCH carrying only a value on a secure variable leaves it secure. In that fallback
            // the secure key is also removed, leaving only isSecure for the service.
            if (in.containsKey(SECURE)) {
                map.put("isSecure", in.getAsBoolean(SECURE));
            } else {
                map.put("isSecure", map.getAsBoolean(SECURE));
                map.remove(SECURE);
            }

            IData editOut = Service.doInvoke(INTERFACE, "editGlobalVariable", map.getIData());

            IDataMap editOutMap = new IDataMap(editOut);
            editOutMap.getAsNonEmptyString("Success");
            IDataMap getInput = new IDataMap("key", key);
            getInput.put(PACKAGE_NAME, packageName);

            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description = "Deletes a global variable defined in a package.", method = "DELETE", url = "/admin/globalvariable/package/{packageName}/{key}")
    public final IDataMap delete(IDataMap in) throws AdminAPIException {
        String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
        String key = AdminAPIUtils.getRequiredStrParam(in, "key");

        // Probing first turns a missing variable into a 404 with code 30.299 instead of a 500 from
        // the remove call.
        if (!keyExistsForPackage(packageName, key)) {
            throw new AdminAPIException("30.299", new Object[] { key }, 404);
        }
        
        IData inData = IDataFactory.create(new Object[][] { { PACKAGE_NAME, packageName }, { "key", key } });

        try {
            Service.doInvoke(INTERFACE, "removeGlobalVariable", inData);
            return new IDataMap();
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }
    
    @ResourceOperation(description = "Retrieves the global variables used in the package along with a list of assets that depend on (use) the global variable.", method = "GET", url = "/admin/globalvariable/{packageName}/dependents", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariablesDetailOut")
    @Parameter(name=KEY_VARIABLES, description="List of global variable names for which to find dependents (usages).") 
    public IDataMap getGlobalVariableWithDependents(IDataMap in) throws AdminAPIException {
        try {
            String packageName = AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
            // An empty name is rejected with 30.926 before any package lookup; a name that
            // PackageResource.packageExists does not find is rejected with 30.850. Both answer
            // 400.
            if (packageName.isEmpty()) {
                throw new AdminAPIException("30.926", new Object[] { PACKAGE_NAME }, STATUS_CODE_400);
            } else if (!PackageResource.packageExists(packageName)) {
                throw new AdminAPIException("30.850", new Object[] { packageName }, STATUS_CODE_400);
            }
            
            String[] variables;
            // Names come from variablesList when present; otherwise the single variables value is
            // wrapped as a one-element array (variables=foo gives ["foo"]); otherwise an empty
            // array is used. The service receives them as keys.
            if(in.containsKey(KEY_VARIABLES_LIST)) {
                variables = in.getAsStringArray(KEY_VARIABLES_LIST, new String[0]);
            } else if (in.containsKey(KEY_VARIABLES)) {
                variables = new String[1];
                variables[0] = in.getAsString(KEY_VARIABLES);
            } else {
                variables = new String[0];
            }
            IData inData = IDataFactory.create(new Object[][] { { PACKAGE_NAME, packageName }, {"keys", variables } });
            // Only globalVariables is copied from the pub.assets reply; any other output of that
            // service is dropped.
            IDataMap out = new IDataMap(Service.doInvoke(PUB_ASSETS_INTERFACE, GV_WITH_DEPENDENTS_SVC, inData));
            IDataMap result = new IDataMap();
            result.put(GLOBAL_VARIABLES, out.get(GLOBAL_VARIABLES));
            return result;
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, null, e);
        }
    }

    // Same probe as the server-level keyExists but scoped by packageName: any exception from
    // getGlobalVariableValue gives false, and callers turn that into 404.
    private final boolean keyExistsForPackage(String packageName, String key) throws AdminAPIException {
        IData inData = IDataFactory.create(new Object[][] { { PACKAGE_NAME, packageName }, { "key", key } });
        try {
            Service.doInvoke(INTERFACE, "getGlobalVariableValue", inData);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    @ResourceOperation(description = "Imports global variables from a file into the specified package. This overwrites any existing package-level global variables defined for the package.", method = "POST", url = "/admin/globalvariable/package/{packageName}/file/import", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableImportOut")
    public IDataMap importFromFile(IDataMap in) throws AdminAPIException {
        // Validate request
        AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
        AdminAPIUtils.getRequiredParam(InputStream.class, in, "contentStream");
 
        // Both packageName and contentStream must be present before the service is called. The
        // full request goes to importGlobalVariables, so its packageName selects the target
        // package, and only status and message are returned.
        try {
            IData output = Service.doInvoke(INTERFACE, "importGlobalVariables", in.getIData());
            IDataMap resultMap = new IDataMap(output);
            IDataMap outMap = new IDataMap();
            outMap.put(KEY_STATUS, resultMap.getAsString(KEY_STATUS));
            outMap.put(KEY_MESSAGE, resultMap.getAsString(KEY_MESSAGE));
            return outMap;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, null, e);
        }
    }
    
    @ResourceOperation(description = "Exports all package-level global variables defined for a package to a file.", method = "GET", url = "/admin/globalvariable/package/{packageName}/file/export")
    public IDataMap exportToFile(IDataMap in) throws AdminAPIException {
        // packageName is required only as a check here; the whole request map, which carries it,
        // is the input to the export service.
        AdminAPIUtils.getRequiredStrParam(in, PACKAGE_NAME);
        try {
            IData outData = Service.doInvoke(INTERFACE, "exportGlobalVariables", in.getIData());
            return new IDataMap(outData);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, null, e);
        }
    }
}
