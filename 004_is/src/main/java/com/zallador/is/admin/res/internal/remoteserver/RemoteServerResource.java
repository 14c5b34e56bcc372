/*
 * Maps REST-style admin operations on remote server aliases onto services in the wm.server.remote
 * folder, each run through Service.doInvoke. Every public operation except list first calls
 * aliasExists, then reads through getAliasValues, writes through addServer, or runs testAlias or
 * deleteServer. A missing alias gives a 404 and a duplicate on create gives a 409. Client data
 * passes through processClientData, which turns the boolean ssl flag into the "yes"/"no" string
 * the services use. Data read back passes through processServerData, which reverses that, drops
 * the handle and masks the password, and post, put and patch all end by calling get so the
 * response shows the stored state.
 */
package com.zallador.is.admin.res.internal.remoteserver;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

@Resource(tags = "remote")
public class RemoteServerResource {

    /**
     * Folder name passed as the first argument of every doInvoke call in this class.
     */
    protected static final String REMOTE_SERVER_FOLDER = "wm.server.remote";
    private static final String ALIAS_KEY = "alias";
    private static final String EXISTS_KEY = "exists";
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String MESSAGE_KEY = "message";

    /**
     * Retrieves a remote server alias.
     *
     * @param in input
     * @return input representation of a remote server
     */
    @ResourceOperation(description = "Retrieves a remote server alias.", method = "GET", url = "/admin/remoteserver/{alias}", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        // The alias is read here as well as inside aliasExists so the 404 message can name it.
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        if (aliasExists(in)) {
            IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}});
            IData outData;
            IDataMap serverPropsMap;
            IData serverProps;

            try {
                // getAliasValues nests the alias record under "aliasValues"; processServerData
                // then edits that same IData in place.
                outData = Service.doInvoke(REMOTE_SERVER_FOLDER, "getAliasValues", inData);
                serverPropsMap = new IDataMap(outData);
                serverProps = (IData) serverPropsMap.get("aliasValues");
                return processServerData(serverProps);
            } catch (Exception e) {
                // Any failure, from the service call or the cast of aliasValues, is wrapped by
                // newAdminAPIException.
                throw AdminAPIUtils.newAdminAPIException(e, false);
            }
        }
        // Reached only when aliasExists returned false; "30.208" takes the alias as its
        // substitution and maps to status 404.
        throw new AdminAPIException("30.208", new Object[]{alias}, 404);
    }

    /**
     * Retrieves all remote server aliases.
     *
     * @param in input
     * @return input representation of all remote servers
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Retrieves all remote server aliases.", method = "GET", url = "/admin/remoteserver/", out = "com.zallador.is.admin.rec.remoteserver.RemoteServers", expandable = true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        // When expand is set, list returns full alias records; otherwise it returns links.
        boolean expand = in.getAsBoolean("expand");
        IData result = null;
        IDataMap resultMap;
        try {
            result = Service.doInvoke(REMOTE_SERVER_FOLDER, "serverList", IDataFactory.create());
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        }
        resultMap = new IDataMap(result);
        IData remoteServers = resultMap.getAsIData("servers");
        final IDataMap output = new IDataMap();
        // With expand set, each alias costs a get call, which means one aliasExists and one
        // getAliasValues invocation per alias.
        IData[] servers = createServerOutputArray(remoteServers, expand);
        output.put("remoteServers", servers);
        return output;
    }

    /**
     * Creates a remote server alias.
     *
     * @param in input
     * @return input representation of a remote server
     */
    @ResourceOperation(description = "Creates a remote server alias.", method = "POST", url = "/admin/remoteserver/", in = "com.zallador.is.admin.rec.remoteserver.RemoteServerData", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        // An existing alias is rejected with 409 before anything is written.
        if (aliasExists(in)) {
            throw new AdminAPIException("30.212", new Object[]{alias}, 409);
        }
        // The request is converted in place and sent to addServer, then get re-reads the alias so
        // the reply holds the stored values with the password masked.
        addRemoteServer(processClientData(in.getIData()));
        return get(in);
    }

    /**
     * Performs administrative actions on a remote server alias.
     *
     * @param in input
     */
    @ResourceOperation(description = "Performs administrative actions on a remote server alias.", method = "POST", url = "/admin/remoteserver/{alias}")
    @Parameter(name = "action", description = "The action to take on a remote server alias.", values = "test")
    public IDataMap action(IDataMap in) throws AdminAPIException {
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        if (aliasExists(in)) {
            // A null action yields 400 with "30.209"; any value other than "test" yields 400 with
            // "30.210".
            String action = in.getAsNonEmptyString("action");
            IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}});
            if (action == null) {
                throw new AdminAPIException("30.209", new Object[]{alias}, 400);
            } else if ("test".equals(action)) {
                try {
                    // inData holds only the alias, so processClientData finds no ssl key and
                    // passes it through unchanged.
                    IData testExecutionData = Service.doInvoke(REMOTE_SERVER_FOLDER, "testAlias", processClientData(inData).getIData());
                    IDataMap resultMap = new IDataMap(testExecutionData);
                    String msg = resultMap.getAsString(MESSAGE_KEY);
                    // A statusCode of -1 throws "30.211" with the alias and the service message;
                    // that exception is caught below and passed through newAdminAPIException.
                    handleRemoteServerErrors(testExecutionData, "30.211", new Object[]{alias, msg});
                    IDataMap outData = new IDataMap(testExecutionData);
                    // Bookkeeping keys are dropped so the reply carries the remaining test result
                    // fields, such as the message.
                    outData.remove(ALIAS_KEY);
                    outData.remove(EXISTS_KEY);
                    outData.remove(STATUS_CODE_KEY);
                    return outData;
                } catch (Exception e) {
                    throw AdminAPIUtils.newAdminAPIException(e, false);
                }
            } else {
                throw new AdminAPIException("30.210", new Object[]{action, alias}, 400);
            }
        } else {
            throw new AdminAPIException("30.208", new Object[]{alias}, 404);
        }
    }

    /**
     * Replaces a remote server alias.
     *
     * @param in input
     * @return input representation of a remote server
     */
    @ResourceOperation(description = "Replaces a remote server alias.", method = "PUT", url = "/admin/remoteserver/{alias}", in = "com.zallador.is.admin.rec.remoteserver.RemoteServerData", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        // Unlike patch, no stored values are merged in, so addServer receives only the fields in
        // the request body.
        if (aliasExists(in)) {
            addRemoteServer(processClientData(in.getIData()));
            return get(in);
        } else {
            IDataMap inMap = new IDataMap(in);
            // The alias is read again here only to name it in the 404 message.
            String alias = inMap.getAsString(ALIAS_KEY);
            throw new AdminAPIException("30.208", new Object[]{alias}, 404);
        }
    }

    /**
     * Updates a remote server alias.
     *
     * @param in input
     * @return input representation of a remote server
     */
    @ResourceOperation(description = "Updates a remote server alias.", method = "PATCH", url = "/admin/remoteserver/{alias}", in = "com.zallador.is.admin.rec.remoteserver.RemoteServerUpdate", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        if (aliasExists(in)) {
            IDataMap existingServer;
            try {
                IData aliasData = IDataFactory.create(new Object[][]{{ALIAS_KEY, AdminAPIUtils.getRequiredStrParam(in, "alias")}});
                IData outData = Service.doInvoke(REMOTE_SERVER_FOLDER, "getAliasValues", aliasData);
                // These raw values skip processServerData, so pass is the stored value and ssl is
                // still the service's string form; handle is removed so it is not sent back to
                // addServer.
                existingServer = new IDataMap((IData) new IDataMap(outData).get("aliasValues"));
                existingServer.remove("handle");
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e, false);
            }
            // Client fields are converted to the service's ssl form before they are merged with
            // the current stored values, read unmasked from the service.
            IDataMap mergedData = AdminAPIUtils.mergeInputs(processClientData(in.getIData()), existingServer, new String[]{ALIAS_KEY});
            // The merged map replaces the stored alias through the same addServer call that post
            // and put use.
            addRemoteServer(mergedData);
            return get(in);
        } else {
            IDataMap inMap = new IDataMap(in);
            String alias = inMap.getAsString(ALIAS_KEY);
            throw new AdminAPIException("30.208", new Object[]{alias}, 404);
        }
    }

    /**
     * Deletes a remote server alias.
     *
     * @param in input
     */
    @ResourceOperation(description = "Deletes a remote server alias.", method = "DELETE", url = "/admin/remoteserver/{alias}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        if (aliasExists(in)) {
            IData deleteServerResult;
            IDataMap resultMap;
            try {
                // The whole request map, not only the alias, is passed to deleteServer.
                deleteServerResult = Service.doInvoke(REMOTE_SERVER_FOLDER, "deleteServer", in.getIData());
                resultMap = new IDataMap(deleteServerResult);
                String msg = resultMap.getAsString(MESSAGE_KEY);
                handleRemoteServerErrors(deleteServerResult, "30.213", new Object[]{alias, msg});
                // Success returns an empty map.
                return new IDataMap();
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e, false);
            }
        } else {
            throw new AdminAPIException("30.208", new Object[]{alias}, 404);
        }
    }

    /**
     * Checks if the remote server exists
     *
     * @param in input containing the alias
     * @return true if exists, otherwise false
     */
    private boolean aliasExists(IDataMap in) throws AdminAPIException {
        // Each call is one aliasExists invocation; post, put and patch run it again when they
        // finish with get.
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}});
        try {
            IData existsData = Service.doInvoke(REMOTE_SERVER_FOLDER, "aliasExists", inData);
            return IDataUtil.getBoolean(existsData.getCursor(), EXISTS_KEY);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        }
    }

    /**
     * Adds or replaces a remote server alias
     *
     * @param in input
     */
    private void addRemoteServer(IDataMap in) throws AdminAPIException {
        IData addServerResult;
        IDataMap resultMap;
        try {
            // addServer serves both create and replace; the alias used in the error message is
            // read from the service's output, not from the input.
            addServerResult = Service.doInvoke(REMOTE_SERVER_FOLDER, "addServer", in.getIData());
            resultMap = new IDataMap(addServerResult);
            String msg = resultMap.getAsString(MESSAGE_KEY);
            String alias = resultMap.getAsString(ALIAS_KEY);
            // A statusCode of -1 throws "30.214", which the catch below rewraps through
            // newAdminAPIException.
            handleRemoteServerErrors(addServerResult, "30.214", new Object[]{alias, msg});
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        }
    }

    /**
     * Creates an IS supported output array given original output array.
     *
     * @param servers original server list
     * @return list of server links, or of expanded server data when expand is set
     * @throws AdminAPIException
     */
    private IData[] createServerOutputArray(IData servers, boolean expand) throws AdminAPIException {
        List<IData> serverList = new ArrayList<>();
        // Each value under servers is cast to IData and must carry a non-empty alias.
        IDataCursor cursor = servers.getCursor();
        while (cursor.next()) {
            IDataMap serverMap = new IDataMap((IData) cursor.getValue());
            String alias = serverMap.getAsNonEmptyString(ALIAS_KEY);
            if (expand) {
                // get never reads the "expand" entry; it only needs the alias.
                IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}, {"expand", true}});
                IDataMap expandedServer = get(new IDataMap(inData));
                serverList.add(expandedServer.getIData());
            } else {
                // A non-expanded entry is a link built by makeLink from the alias and the
                // admin/remoteserver path segments.
                IData serverLink = AdminAPIUtils.makeLink(alias, "admin", "remoteserver", alias);
                serverList.add(serverLink);
            }
        }
        // The array is sized to the list, so toArray fills it rather than allocating a new one.
        IData[] serverArray = new IData[serverList.size()];
        return serverList.toArray(serverArray);
    }

    /**
     * Conforms documented output for existing remote server
     *
     * @param in the values of the remote server alias
     * @return input representation of a remote server
     */
    private IDataMap processServerData(IData in) {
        IDataCursor cursor = in.getCursor();
        // After deleting handle, home moves the cursor back before the first entry so the next()
        // loop visits every remaining key.
        if (cursor.first("handle")) {
            cursor.delete();
            cursor.home();
        }
        while (cursor.next()) {
            switch (cursor.getKey()) {
                case "pass":
                    // The stored password is always replaced with a fixed mask in output.
                    cursor.setValue("******");
                    break;
                case "ssl":
                    // "yes" becomes true and any other string becomes false; a non-String value
                    // would fail the cast.
                    cursor.setValue("yes".equals((String)cursor.getValue()));
                    break;
                default:
                    break;
            }
        }
        return new IDataMap(in);
    }

    /**
     * Prepares data for use in Integration Server
     *
     * @param in input
     * @return input representation of a remote server
     */
    private IDataMap processClientData(IData in) {
        IDataCursor cursor = in.getCursor();
        // The value must be a Boolean, because the cast unboxes it; for example, true becomes
        // "yes" and false becomes "no".
        if (cursor.first("ssl")) {
            cursor.setValue((boolean)cursor.getValue() ? "yes" : "no");
        }
        // The conversion edits the caller's IData in place; the returned map wraps that same data.
        return new IDataMap(in);
    }

    /**
     * Analyzes output from service and determines if an error happened
     *
     * @param result output array from service
     * @throws AdminAPIException
     */
    private void handleRemoteServerErrors(IData result, String bundleMessage, Object[] subs) throws AdminAPIException {
        IDataMap resultMap = new IDataMap(result);
        // Only a statusCode of exactly -1 is a failure, so a missing key or a value such as 0
        // returns normally.
        if (resultMap.containsKey(STATUS_CODE_KEY)) {
            Integer statusCode = resultMap.getAsInteger(STATUS_CODE_KEY);
            if (Integer.valueOf(-1).equals(statusCode)) {
                throw new AdminAPIException(bundleMessage, subs, 400);
            }
        }
    }

}
