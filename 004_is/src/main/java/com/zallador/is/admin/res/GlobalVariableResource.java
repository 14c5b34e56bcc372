/*
 * Exposes server-level global variables as REST-style admin operations, each wrapping a service in
 * the wm.server.globalvariables folder and reshaping its IData result. Reads pass through a
 * masking step: the value of any secure variable is replaced by a fixed string, and the service's
 * isSecure flag is renamed to secure. The writes, post and put, call the matching add or edit
 * service and then return the result of get, so each create or update answers in the same masked
 * shape as a GET. get and delete first probe the variable with keyExists and answer 404 when the
 * probe fails.
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.InputStream;

@Resource(name = "Global variable", tags = { "globalvariable" })
public final class GlobalVariableResource extends BaseResource {

    // Service folder shared by every invocation in this class; the operation name is passed
    // separately to Service.doInvoke.
    private static final String INTERFACE = "wm.server.globalvariables";
    // Name of the flag as callers see it; the underlying services use isSecure instead, so reads
    // and writes translate between the two names.
    private static final String SECURE = "secure";
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";

    @ResourceOperation(description = "Retrieves all server-level and package-level global variables defined on the Integration Server.", method = "GET", url = "/admin/globalvariable", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariablesOut")
    public final IDataMap list(IDataMap in) throws AdminAPIException {
        try {
            IData inData = IDataFactory.create();
            IData outData = Service.doInvoke(INTERFACE, "listGlobalVariables", inData);
            IDataMap outDataMap = new IDataMap(outData);
            
            IData[] globalVariables = outDataMap.getAsIDataArray("globalVariables");
            // For each returned entry, a secure value is replaced by six asterisks whatever its
            // real length, and isSecure is renamed to secure; non-secure values pass through
            // unchanged.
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
            
            return outDataMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, true);
        } 
    }

    @ResourceOperation(description = "Retrieves a specific server-level global variable.", method = "GET", url = "/admin/globalvariable/{key}", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap get(IDataMap in) throws AdminAPIException {
        String key = AdminAPIUtils.getRequiredStrParam(in, "key");

        // Existence is checked before the real read so that a missing key is reported as 404, with
        // message code 30.299 and the key as its argument, rather than as a failure of the read
        // below.
        if (!keyExists(key)) {
            throw new AdminAPIException("30.299", new Object[] { key }, 404);
        }
        
        IData inData = IDataFactory.create(new Object[][] { { "key", key } });

        try {
            IData outData = Service.doInvoke(INTERFACE, "getGlobalVariableValue", inData);
            IDataMap outDataMap = new IDataMap(outData);
            Boolean secure = outDataMap.getAsBoolean("isSecure");
            // Same masking as in list: when secure is true the value becomes "******", then
            // isSecure is renamed to secure.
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

    @ResourceOperation(description = "Creates a server-level global variable.", method = "POST", url = "/admin/globalvariable", in = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap post(IDataMap in) throws AdminAPIException {
        try {
            // Only key, value and, when supplied, secure are copied into a fresh map, so no other
            // request field reaches addGlobalVariable; secure is renamed to isSecure for the
            // service.
            IDataMap inputMap = new IDataMap();
            inputMap.put("key", in.get("key"));
            inputMap.put("value", in.get("value"));
            if (in.containsKey(SECURE)) {
                inputMap.put("isSecure", in.getAsBoolean(SECURE));
            }

            IData result = Service.doInvoke(INTERFACE, "addGlobalVariable", inputMap.getIData());

            IDataMap resultMap = new IDataMap(result);
            resultMap.getAsNonEmptyString("Success");
            String key = in.getAsNonEmptyString("key");
            IDataMap getInput = new IDataMap("key", key);

            // Rereading through get returns the stored variable masked and with secure set, the
            // same shape a GET produces.
            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description = "Updates a server-level global variable.", method = "PUT", url = "/admin/globalvariable/{key}", in = "com.zallador.is.admin.rec.globalvariable.GlobalVariableUpdateIn", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap put(IDataMap in) throws AdminAPIException {
        String key = AdminAPIUtils.getRequiredStrParam(in, "key");

        String value = AdminAPIUtils.getRequiredStrParam(in, "value");

        try {
            // get confirms the key exists, answering 404 otherwise, and supplies the current
            // secure flag; its value may be masked, so the new value must overwrite it before the
            // edit.
            IDataMap map = get(in);
            map.put("value", value);
            // The secure flag comes from the stored variable, not from the request, so this
            // operation changes only the value; for example, a secure variable stays secure and
            // its reply still shows "******".
            map.put("isSecure", map.getAsBoolean(SECURE));
            IData editOut = Service.doInvoke(INTERFACE, "editGlobalVariable", map.getIData());

            IDataMap editOutMap = new IDataMap(editOut);
            editOutMap.getAsNonEmptyString("Success");

            IDataMap getInput = new IDataMap("key", key);
            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description = "Updates a server-level global variable.", method = "PATCH", url = "/admin/globalvariable/{key}", in = "com.zallador.is.admin.rec.globalvariable.GlobalVariableUpdateIn", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
    public final IDataMap patch(IDataMap in) throws AdminAPIException {
        // PATCH is handled exactly as PUT, because put already keeps every field except the value.
        return put(in);
    }

    @ResourceOperation(description = "Deletes a server-level global variable.", method = "DELETE", url = "/admin/globalvariable/{key}")
    public final IDataMap delete(IDataMap in) throws AdminAPIException {
        String key = AdminAPIUtils.getRequiredStrParam(in, "key");

        if (!keyExists(key)) {
            throw new AdminAPIException("30.299", new Object[] { key }, 404);
        }
        
        IData inData = IDataFactory.create(new Object[][] { { "key", key } });

        try {
            Service.doInvoke(INTERFACE, "removeGlobalVariable", inData);
            return new IDataMap();
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    // Existence is inferred from whether getGlobalVariableValue throws: any exception, whatever
    // its cause, gives false, and callers report that as 404.
    private final boolean keyExists(String key) throws AdminAPIException {
        IData inData = IDataFactory.create(new Object[][] { { "key", key } });
        try {
            Service.doInvoke(INTERFACE, "getGlobalVariableValue", inData);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    @ResourceOperation(description = "Imports server-level global variables from a file. This overwrites all existing server-level global variables.", method = "POST", url = "/admin/globalvariable/file/import", out = "com.zallador.is.admin.rec.globalvariable.GlobalVariableImportOut")
    public IDataMap importGlobalVariables(IDataMap in) throws AdminAPIException {
        // Validate request
        AdminAPIUtils.getRequiredParam(InputStream.class, in, "contentStream");
        // The whole request, including contentStream, is handed to importGlobalVariables; only
        // status and message are copied from its output into the reply.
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
    
    @ResourceOperation(description = "Exports all server-level global variables to a file.", method = "GET", url = "/admin/globalvariable/file/export")
    public IDataMap exportGlobalVariables(IDataMap in) throws AdminAPIException {
        try {
            IData inData = IDataFactory.create();
            // Export takes no input, and the service output is returned unchanged as the reply.
            IData outData = Service.doInvoke(INTERFACE, "exportGlobalVariables", inData);
            return new IDataMap(outData);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, null, e);
        }
    }
}
