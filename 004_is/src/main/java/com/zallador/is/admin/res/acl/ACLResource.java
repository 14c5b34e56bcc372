package com.zallador.is.admin.res.acl;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLGroup;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.UGClass;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.util.AccessValidationUtils;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * This class exposes the admin REST operations for access control lists and hands each change to
 * the services in the wm.server.access folder.
 */
@Resource(name = "Access control list", tags = "acl")
public class ACLResource {
    /**
     * The folder of the web services.
     */
    private static final String ACL_SERVER_FOLDER = "wm.server.access";

    // keys
    private static final String ACLS_KEY = "acls";
    /**
     * This key names the array of entries in the output of aclList.
     */
    private static final String ACL_GROUPS_KEY = "aclgroups";
    private static final String NAME_KEY = "name";
    private static final String ACL_NAME_KEY = "aclname";
    /**
     * The request and response use "allow" and "deny". The server services take "allowList" and
     * "denyList" instead.
     */
    private static final String IN_USE_KEY = "inUse";
    private static final String ALLOW_KEY = "allow";
    private static final String ALLOW_LIST_KEY = "allowList";
    private static final String DENY_KEY = "deny";
    private static final String DENY_LIST_KEY = "denyList";
    private static final String USERS_KEY = "users";
    private static final String MESSAGE_KEY = "message";
    private static final String SUCCESS_KEY = "success";


    /**
     * Retrieves an access control list.
     *
     * @param in The request parameters.
     * @return The response parameters.
     * @throws AdminAPIException if the ACL name is not provided or the ACL does not exist.
     */
    @ResourceOperation(method = "GET",
      url = "/admin/acl/{name}",
      description = "Retrieves an access control list.",
      out = "com.zallador.is.admin.rec.acl.ACLOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        String name = AdminAPIUtils.getRequiredStrParam(in, "name");
        // The name length is checked before the lookup, so a name that is too long gives 400
        // rather than 404.
        validateACLName(name);
        try {
            ACLGroup group = ACLManager.getGroup(name);
            if (group == null) {
                throw new AdminAPIException("30.725", new Object[]{name}, 404);
            }
            return new IDataMap(getACLData(group, true));
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Retrieves all access control lists.
     *
     * @param in The request parameters.
     * @return The response parameters.
     * @throws AdminAPIException if an error occurs.
     */
    @ResourceOperation(method = "GET",
      url = "/admin/acl/",
      description = "Retrieves all access control lists.",
      out = "com.zallador.is.admin.rec.acl.ACLs",
      expandable = true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        boolean expand = in.getAsBoolean("expand");
        IDataMap res = new IDataMap();

        try {
            IData acls = Service.doInvoke(ACL_SERVER_FOLDER, "aclList", res.getIData());
            IData[] aclValues = new IDataMap(acls).getAsIDataArray(ACL_GROUPS_KEY);
            // The raw "aclgroups" key is removed so the response carries the entries only under
            // "acls".
            res.remove(ACL_GROUPS_KEY);
            res.put(ACLS_KEY, Arrays.stream(aclValues)
              .map(IDataMap::new)
              .map(group -> getACLData(group.getAsString(NAME_KEY), expand))
              .toArray(IData[]::new));
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

        return res;
    }

    /**
     * Creates an access control list.
     *
     * @param in The request parameters.
     * @return The response parameters.
     * @throws AdminAPIException if the ACL already exists or the ACL creation fails.
     */
    @ResourceOperation(method = "POST",
      url = "/admin/acl/",
      description = "Creates an access control list.",
      in = "com.zallador.is.admin.rec.acl.ACLIn",
      out = "com.zallador.is.admin.rec.acl.ACLOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        validateInput(in, false);
        String name = AdminAPIUtils.getRequiredStrParam(in, "name");
        // Creating an ACL under a name that already exists is refused with 409 before anything is
        // changed.
        if (aclExists(name)) {
            throw new AdminAPIException("30.726", new Object[]{name}, 409);
        }

        addACL(name, in);
        // The group is read back after the add so that the response shows the stored allow and
        // deny lists, including the "local/" prefixes.
        ACLGroup group = ACLManager.getGroup(name);
        return new IDataMap(getACLData(group, true));
    }

    /**
     * Replaces an access control list.
     *
     * @param in The request parameters.
     * @return The response parameters.
     * @throws AdminAPIException if the ACL does not exist or the ACL update fails.
     */
    @ResourceOperation(method = "PUT",
      url = "/admin/acl/{name}",
      description = "Replaces an access control list.",
      in = "com.zallador.is.admin.rec.acl.ACLIn",
      out = "com.zallador.is.admin.rec.acl.ACLOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        validateInput(in, false);
        String aclName = AdminAPIUtils.getRequiredStrParam(in, "name");

        if (aclExists(aclName)) {
            try {
                // PUT replaces the whole list, so an allow or deny key left out of the request
                // ends up as an empty list rather than keeping its old entries.
                IData input = IDataFactory.create(new Object[][]{
                  {ACL_NAME_KEY, aclName},
                  {ALLOW_LIST_KEY, processGroups(in.getAsStringArray(ALLOW_KEY))},
                  {DENY_LIST_KEY, processGroups(in.getAsStringArray(DENY_KEY))}
                });
                IData result = Service.doInvoke(ACL_SERVER_FOLDER, "aclChange", input);

                IDataCursor dc = result.getCursor();
                // If the service output has no success flag, the call counts as failed. The
                // message defaults to an empty string so the error text never holds null.
                boolean success = false;
                if (dc.first(SUCCESS_KEY)) {
                    success = (Boolean) dc.getValue();
                }
                String message = "";
                if (dc.first(MESSAGE_KEY)) {
                    message = (String) dc.getValue();
                }
                dc.destroy();

                if (!success) {
                    throw new AdminAPIException("30.729", new Object[]{aclName, message}, 400);
                }

                // The group is read again after the change so that the response shows what was
                // stored, not what was requested.
                ACLGroup group = ACLManager.getGroup(aclName);
                return new IDataMap(getACLData(group, true));
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e);
            }
        } else {
            throw new AdminAPIException("30.725", new Object[]{aclName}, 404);
        }
    }

    /**
     * Updates an access control list.
     *
     * @param in The request parameters.
     * @return The response parameters.
     * @throws AdminAPIException if the ACL does not exist or the ACL update fails.
     */
    @ResourceOperation(method = "PATCH",
      url = "/admin/acl/{name}",
      description = "Updates an access control list.",
      in = "com.zallador.is.admin.rec.acl.ACLIn",
      out = "com.zallador.is.admin.rec.acl.ACLOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        validateInput(in, true);
        String aclName = AdminAPIUtils.getRequiredStrParam(in, "name");

        if (aclExists(aclName)) {
            try {
                // The ACL is loaded first so that patchACLGroup can fill in any list the request
                // leaves out.
                ACLGroup aclGroup = ACLManager.getGroup(aclName);
                patchACLGroup(in, aclGroup);

                // The reference loaded before the update is not reused. The group is fetched again
                // so the response reflects the update.
                aclGroup = ACLManager.getGroup(aclName);
                return new IDataMap(getACLData(aclGroup, true));
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e);
            }
        } else {
            throw new AdminAPIException("30.725", new Object[]{aclName}, 404);
        }
    }

    /**
     * Deletes an access control list.
     *
     * @param in The request parameters.
     * @return The response parameters.
     * @throws AdminAPIException if the ACL does not exist or the ACL deletion fails.
     */
    @ResourceOperation(method = "DELETE",
      url = "/admin/acl/{name}",
      description = "Deletes an access control list.")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
        validateInput(in, false);
        String aclName = AdminAPIUtils.getRequiredStrParam(in, "name");
        IDataMap dm = new IDataMap();
        dm.put(ACL_NAME_KEY, aclName);

        if (aclExists(aclName)) {
            // An ACL that exists but is refused by this check is reported as 400, not 404, and no
            // delete call is made.
            if (AccessValidationUtils.isACLDeletable(aclName)) {
                try {
                    deleteACL(aclName, dm);
                    // A successful DELETE returns an empty body.
                    return new IDataMap(); // Return empty response for DELETE
                } catch (Exception e) {
                    throw AdminAPIUtils.newAdminAPIException(e);
                }
            } else {
                throw new AdminAPIException("30.733", new Object[]{aclName}, 400);
            }
        } else {
            throw new AdminAPIException("30.725", new Object[]{aclName}, 404);
        }
    }

    /**
     * Retrieves the ACL data for an ACL or a link to its endpoint (depending on the expand parameter).
     *
     * @param name   The name of the access control list.
     * @param expand Whether to expand the result or to return a link.
     * @return the ACL
     */
    private IData getACLData(String name, boolean expand) {
        ACLGroup group = ACLManager.getGroup(name);
        return getACLData(group, expand);
    }

    /**
     * Retrieves the ACL data for an ACL or a link to its endpoint (depending on the expand parameter).
     *
     * @param group  The access control list group.
     * @param expand Whether to expand the result or to return a link.
     * @return the ACL
     */
    private IData getACLData(ACLGroup group, boolean expand) {
        if (expand) {
            List<String> allowedGroups = Collections.list(group.getAllowList());
            List<String> deniedGroups = Collections.list(group.getDenyList());

            // Deny wins: members of any denied group are removed even if an allowed group also
            // lists them. For example, allow A{u1,u2} and deny B{u2} gives users [u1].
            List<String> users = getAllUsers(allowedGroups);
            users.removeAll(getAllUsers(deniedGroups));

            return IDataFactory.create(new Object[][]{
              {NAME_KEY, group.getName()},
              {IN_USE_KEY, ACLManager.aclInUse(group.getName(), true)},
              {ALLOW_KEY, allowedGroups.toArray()},
              {DENY_KEY, deniedGroups.toArray()},
              {USERS_KEY, users.toArray()}
            });
        } else {
            return AdminAPIUtils.makeLink(group.getName(), "admin", "acl", group.getName());
        }
    }

    /**
     * Retrieves all users for the given access list.
     *
     * @param groups The access list groups.
     * @return the list of the users
     */
    private List<String> getAllUsers(List<String> groups) {
        // A user who belongs to several groups is listed once.
        return groups.stream()
          .map(UserManager::getGroup)
          .filter(Objects::nonNull)
          .map(UGClass::membershipNames)
          .flatMap(Collection::stream)
          .distinct()
          .collect(Collectors.toList());
    }

    /**
     * Method to validate the ACL name exceeds the maximum size.
     *
     * @param name The ACL name.
     * @throws AdminAPIException if the name length exceeds the maximum allowed value.
     */
    private void validateACLName(String name) throws AdminAPIException {
        // This check runs for every operation that takes a name, through validateInput or
        // directly.
        if (AccessValidationUtils.isMaxLengthExceeded(name)) {
            throw new AdminAPIException("30.734", new Object[]{name}, 400);
        }
    }

    /**
     * Method to validate if the allow/deny list inputs are provided when required.
     *
     * @param in             The request parameters.
     * @param requirePayload If set to <code>true</code>, the input is required to contain a payload
     *                       (<code>ALLOW_KEY</code>, <code>DENY_KEY</code>, or both of them).
     * @throws AdminAPIException if the payload does not contain the expected information or the given groups do not exist.
     */
    private void validateInput(IDataMap in, boolean requirePayload) throws AdminAPIException {
        String name = AdminAPIUtils.getRequiredStrParam(in, "name");
        validateACLName(name);

        IDataMap inMap = new IDataMap(in);
        // PATCH must carry at least one of allow or deny. GET, PUT and DELETE pass false, so
        // neither key is needed for them.
        if (requirePayload && !in.containsKey(ALLOW_KEY) && !in.containsKey(DENY_KEY)) {
            throw new AdminAPIException("30.735", new Object[]{}, 400);
        }

        // we need to validate only if they are provided
        if (in.containsKey(ALLOW_KEY)) {
            // An empty array comes in as a plain Object[] rather than a String[], so it is let
            // through as a request to clear the list. Any other value that is not a String[] is
            // rejected.
            if (inMap.get(ALLOW_KEY) instanceof String[]) {
                validateGroups(in.getAsStringArray(ALLOW_KEY));
            } else if (!(inMap.get(ALLOW_KEY) instanceof Object[]) || ((Object[]) inMap.get(ALLOW_KEY)).length != 0) {
                throw new AdminAPIException("30.730", new Object[]{}, 400);
            }
        }
        if (in.containsKey(DENY_KEY)) {
            if (inMap.get(DENY_KEY) instanceof String[]) {
                validateGroups(in.getAsStringArray(DENY_KEY));
            } else if (!(inMap.get(DENY_KEY) instanceof Object[]) || ((Object[]) inMap.get(DENY_KEY)).length != 0) {
                throw new AdminAPIException("30.731", new Object[]{}, 400);
            }
        }
    }

    /**
     * Method to validate the given groups exist.
     *
     * @param groups The list of groups to validate.
     * @throws AdminAPIException if any group does not exist or is not in the correct format.
     */
    private void validateGroups(String[] groups) throws AdminAPIException {
        if (groups == null) {
            return;
        }
        List<String> nonExistentGroups = new ArrayList<>();
        Arrays.stream(groups).forEach(group -> {
            // A null entry counts as a missing group, and String.join prints it as "null" in the
            // error message.
            if (group == null) {
                nonExistentGroups.add(group);
            } else if (group.indexOf('/') == -1 && UserManager.getGroup(group) == null) {
                nonExistentGroups.add(group);
            }
        });

        if (!nonExistentGroups.isEmpty()) {
            throw new AdminAPIException("30.732", new Object[]{String.join(", ", nonExistentGroups)}, 400);
        }
    }

    /**
     * Method to check if a ACL with the given name already exists.
     *
     * @param name The name.
     * @return <code>true</code> if an ACL with the given name exists, <code>false</code> if not.
     */
    private boolean aclExists(String name) {
        return ACLManager.getGroup(name) != null;
    }

    /**
     * Method to add an ACL.
     *
     * @param name The name of the ACL.
     * @param in   The input with the ALLOW_KEY or DENY_KEY keys.
     * @throws AdminAPIException if the ACL could not be added.
     */
    private void addACL(String name, IDataMap in) throws AdminAPIException {
        try {
            IData input = IDataFactory.create(new Object[][]{
              {ACL_NAME_KEY, name},
              {ALLOW_LIST_KEY, processGroups(in.getAsStringArray(ALLOW_KEY))},
              {DENY_LIST_KEY, processGroups(in.getAsStringArray(DENY_KEY))}
            });
            IData result = Service.doInvoke(ACL_SERVER_FOLDER, "aclAdd", input);

            // A missing success flag counts as failure here too. The message is shown only in the
            // error.
            IDataCursor dc = result.getCursor();
            boolean success = false;
            if (dc.first(SUCCESS_KEY)) {
                success = (Boolean) dc.getValue();
            }
            String message = "";
            if (dc.first(MESSAGE_KEY)) {
                message = (String) dc.getValue();
            }
            dc.destroy();

            if (!success) {
                throw new AdminAPIException("30.727", new Object[]{name, message}, 400);
            }
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Method used to patch the ACL.
     *
     * @param in       The input provided by the user.
     * @param aclGroup The existing ACL.
     * @throws AdminAPIException if the operation fails.
     */
    private void patchACLGroup(IDataMap in, ACLGroup aclGroup) throws AdminAPIException {
        IDataMap dm = new IDataMap();
        dm.put(ACL_NAME_KEY, aclGroup.getName());
        String[] allowList;
        // An explicit empty array clears the allow list. An absent key keeps the entries the ACL
        // holds now, so PATCH changes only the lists that were sent.
        if (in.get(ALLOW_KEY) instanceof Object[] && ((Object[]) in.get(ALLOW_KEY)).length == 0) {
            allowList = new String[0];
        } else {
            // The current entries are read back from the existing group and turned into strings,
            // so the update call always receives a complete allow list.
            if (in.getAsStringArray(ALLOW_KEY) == null) {
                allowList = new IDataMap((IData) aclGroup.getValue(ALLOW_KEY)).values().
                  stream().map(Object::toString).toArray(String[]::new);
            } else {
                allowList = processGroups(in.getAsStringArray(ALLOW_KEY));
            }
        }
        dm.put(ALLOW_LIST_KEY, allowList);

        String[] denyList;
        // This uses the same rule as the allow list: an explicit empty array clears the deny list,
        // and an absent key keeps the current entries.
        if (in.get(DENY_KEY) instanceof Object[] && ((Object[]) in.get(DENY_KEY)).length == 0) {
            denyList = new String[0];
        } else {
            if (in.getAsStringArray(DENY_KEY) == null) {
                denyList = new IDataMap((IData) aclGroup.getValue(DENY_KEY)).values().
                  stream().map(Object::toString).toArray(String[]::new);
            } else {
                denyList = processGroups(in.getAsStringArray(DENY_KEY));
            }
        }
        dm.put(DENY_LIST_KEY, denyList);

        try {
            IData result = Service.doInvoke(ACL_SERVER_FOLDER, "aclUpdate", dm.getIData());

            // A missing success flag counts as failure here too, which raises the same error code
            // that PUT uses.
            IDataCursor dc = result.getCursor();
            boolean success = false;
            if (dc.first(SUCCESS_KEY)) {
                success = (Boolean) dc.getValue();
            }
            String message = "";
            if (dc.first(MESSAGE_KEY)) {
                message = (String) dc.getValue();
            }
            dc.destroy();

            if (!success) {
                throw new AdminAPIException("30.729", new Object[]{aclGroup.getName(), message}, 400);
            }
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Method to delete an ACL.
     *
     * @param aclName The name of the ACL.
     * @param dm      The input map.
     * @throws AdminAPIException if the ACL could not be deleted.
     */
    private void deleteACL(String aclName, IDataMap dm) throws AdminAPIException {
        try {
            IData result = Service.doInvoke(ACL_SERVER_FOLDER, "aclDelete", dm.getIData());
            // A missing success flag counts as failure here too.
            IDataCursor dc = result.getCursor();
            boolean success = false;
            if (dc.first(SUCCESS_KEY)) {
                success = (Boolean) dc.getValue();
            }
            String message = "";
            if (dc.first(MESSAGE_KEY)) {
                message = (String) dc.getValue();
            }
            dc.destroy();

            if (!success) {
                throw new AdminAPIException("30.728", new Object[]{aclName, message}, 400);
            }
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Method to add to the group names the 'local/' namespace.
     *
     * @param rawGroups The raw groups received from user.
     * @return the prefix list
     */
    private String[] processGroups(String[] rawGroups) {
        // A null or omitted list becomes an empty array. Through PUT this clears that side of the
        // ACL, because PUT replaces the whole list.
        if (rawGroups == null) {
            return new String[0];
        }
        // Nulls are dropped, bare names get the "local/" prefix, and duplicates are removed after
        // prefixing. For example, ["admins", "local/admins", null, "ldap/x"] becomes
        // ["local/admins", "ldap/x"].
        return Arrays.stream(rawGroups)
          .filter(Objects::nonNull)
          .map(group -> {
              if (group.indexOf('/') == -1) {
                  return "local/" + group;
              }
              return group;
          })
          .distinct().toArray(String[]::new);
    }
}
