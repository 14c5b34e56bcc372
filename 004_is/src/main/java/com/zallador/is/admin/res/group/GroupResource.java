/*
 * Serves REST operations on server user groups: fetching one or all groups, creating, replacing,
 * updating and deleting a group. Reads go straight to UserManager. Each change invokes the
 * groupAdd, groupChange or groupDelete service in wm.server.access, and the success flag and
 * message it returns are then checked. post, put, patch and delete first run validateInput, which
 * checks the group name and checks that each listed user exists. put is built from delete followed
 * by post, and if the post fails it tries to create the old group again with its former members.
 * getGroupData shapes each group in the output either as full data or as a link.
 */
package com.zallador.is.admin.res.group;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Group;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.util.AccessValidationUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@Resource(name = "Group", tags = {"group"})
public class GroupResource {

  // Namespace that holds the server services which add, change and delete groups.
  private static final String GROUP_SERVER_FOLDER = "wm.server.access"; 
  private static final String GROUP_NAME_KEY = "groupName";
  // Lower-case key the server services expect, separate from the groupName key used in the REST
  // path and payload.
  private static final String GROUPNAME_KEY = "groupname";
  private static final String GROUPS_KEY = "groups";
  private static final String USERS_KEY = "users";
  // Member list key taken by the groupAdd and groupChange services, filled from the request's
  // users field.
  private static final String USER_LIST_KEY = "userList";
  private static final String MESSAGE_KEY = "message";
  private static final String SUCCESS_KEY = "success";

  @ResourceOperation(description = "Retrieves a group.", 
      method = "GET", 
      url = "/admin/group/{groupName}", 
      out = "com.zallador.is.admin.rec.group.GroupOut")
  public IDataMap get(IDataMap in) throws AdminAPIException {
    String groupName = AdminAPIUtils.getRequiredStrParam(in, GROUP_NAME_KEY);

    // The name is checked for ASCII, length and format before any lookup, so a malformed name gets
    // a 400 rather than a 404.
    validateGroupName(groupName);

    try {
      Group group = UserManager.getGroup(groupName);

      if (group == null)
        throw new AdminAPIException("30.700", new Object[] {groupName}, 404);
      return new IDataMap(getGroupData(group, true));
    } catch (Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    } 
  }

  @ResourceOperation(description = "Retrieves all groups.", 
      method = "GET", 
      url = "/admin/group/", 
      out = "com.zallador.is.admin.rec.group.Groups", 
      expandable = true)
  public IDataMap list(IDataMap in) throws AdminAPIException {
    // Without expand each group is returned as a link built by makeLink; with expand it is
    // returned as its name and member list.
    boolean expand = in.getAsBoolean("expand");

    List<String> groups = Collections.list(UserManager.listGroups());
    IDataMap output = new IDataMap();
    // Names whose lookup returns null, such as a group removed after listGroups ran, are skipped
    // instead of failing the whole list.
    IData[] resGroups = groups.stream().map(UserManager::getGroup).filter(Objects::nonNull).map(group -> getGroupData(group, expand))
      .collect(Collectors.toList()).toArray(new IData[0]);
    output.put(GROUPS_KEY, resGroups);
    return output;
  }

  @ResourceOperation(description = "Creates a group.", 
      method = "POST", 
      url = "/admin/group/", 
      in = "com.zallador.is.admin.rec.group.GroupIn", 
      out = "com.zallador.is.admin.rec.group.GroupOut")
  public IDataMap post(IDataMap in) throws AdminAPIException {
    validateInput(in, false);

    String groupName = AdminAPIUtils.getRequiredStrParam(in, GROUP_NAME_KEY);

    // Creating a group that already exists is a 409 conflict; post never falls back to replacing
    // it.
    if (groupExists(groupName)) {
      throw new AdminAPIException("30.703", new Object[] {groupName}, 409);
    }

    addGroup(groupName, in);

    // The group is read back after creation, so the response shows what the server stored.
    Group group = UserManager.getGroup(groupName);
    return new IDataMap(getGroupData(group, true));
  }
  
  @ResourceOperation(description = "Replaces a group.", 
      method = "PUT", 
      url = "/admin/group/{groupName}", 
      in = "com.zallador.is.admin.rec.group.GroupIn", 
      out = "com.zallador.is.admin.rec.group.GroupOut")
  public IDataMap put(IDataMap in) throws AdminAPIException {
    validateInput(in, false);

    String groupName = AdminAPIUtils.getRequiredStrParam(in, GROUP_NAME_KEY);
    if (groupExists(groupName)) {
      try {
        // replace by deleting and re-creating the group
        String[] previousMembers = new IDataMap((IData) UserManager.getGroup(groupName).getValue("members"))
            .values().toArray(new String[0]);
        // delete validates the request again and removes the group; the member list taken just
        // above lets the catch below rebuild the group if the following post fails.
        delete(in);
        in.getIData().getCursor().insertAfter(GROUP_NAME_KEY, groupName);
        try {
          // post validates the request again and creates the group with the requested users; on
          // success its result becomes the response.
          return post(in);
        } catch (Exception e) {
          // restore the previous group and its members when the new one was not created
          if (!groupExists(groupName)) {
            IDataMap previous = new IDataMap();
            previous.put(USERS_KEY, previousMembers);
            try {
              addGroup(groupName, previous);
            } catch (AdminAPIException restoreFailure) {
              // A failed restore is attached as suppressed, so the caller still gets the original
              // error from post.
              e.addSuppressed(restoreFailure);
            }
          }
          throw e;
        }
      } catch (Exception e) {
        throw AdminAPIUtils.newAdminAPIException(e);
      } 
    }

    // Replacing a group that does not exist gives a 404; put never creates a group.
    throw new AdminAPIException("30.700", new Object[] {groupName}, 404);
  }
  
  @ResourceOperation(description = "Updates a group.",
      method = "PATCH", 
      url = "/admin/group/{groupName}", 
      in = "com.zallador.is.admin.rec.group.GroupPutIn", 
      out = "com.zallador.is.admin.rec.group.GroupOut")
  public IDataMap patch(IDataMap in) throws AdminAPIException {
    // requirePayload is true here, so a request with no users field is rejected with 30.708.
    validateInput(in, true);
    String groupName = AdminAPIUtils.getRequiredStrParam(in, "groupName");
    if (groupExists(groupName)) {
      try {
        Group group = UserManager.getGroup(groupName);
        patchGroup(in, group);
        // The group is fetched again after the change, so the response shows the updated members.
        group = UserManager.getGroup(groupName);
        return new IDataMap(getGroupData(group, true));
      } catch (Exception e) {
        throw AdminAPIUtils.newAdminAPIException(e);
      } 
    }

    throw new AdminAPIException("30.700", new Object[] {groupName}, 404);
  }

  @ResourceOperation(description = "Deletes a group.", 
      method = "DELETE", 
      url = "/admin/group/{groupName}")
  public IDataMap delete(IDataMap in) throws AdminAPIException {
    validateInput(in, false);

    String groupName = AdminAPIUtils.getRequiredStrParam(in, GROUP_NAME_KEY);

    IDataMap dm = new IDataMap();
    // The server delete service takes the name under the lower-case groupname key.
    dm.put(GROUPNAME_KEY, groupName);
    if (groupExists(groupName)) {
      try {
        IData result = Service.doInvoke(GROUP_SERVER_FOLDER, "groupDelete", dm.getIData());
        IDataMap resultMap = new IDataMap(result);
        String msg = resultMap.getAsString(MESSAGE_KEY);
        Boolean deleteSuccess = resultMap.getAsBoolean(SUCCESS_KEY);
        // A reported failure becomes a 400 carrying the group name and the server's message; on
        // success an empty map is returned.
        if (!deleteSuccess) {
          throw new AdminAPIException("30.706", new Object[] {groupName, msg}, 400);
        }
        return new IDataMap();
      } catch (Exception e) {
        throw AdminAPIUtils.newAdminAPIException(e);
      } 
    }
    throw new AdminAPIException("30.700", new Object[] {groupName}, 404);
  }

  private void validateGroupName(String groupName) throws AdminAPIException {
    // The checks run in order: ASCII, then maximum length (30.705), then name rules (30.701); the
    // first one that fails decides the error.
    Validator.validateAscii(groupName, GROUP_NAME_KEY);
    if (AccessValidationUtils.isMaxLengthExceeded(groupName))
      throw new AdminAPIException("30.705", new Object[] {groupName}, 400);
    if (!AccessValidationUtils.isValidGroupName(groupName)) {
      throw new AdminAPIException("30.701", new Object[] {groupName}, 400);
    }
  }

  private IData getGroupData(Group group, boolean expand) {
    if (expand) {
      // members is read as an IData and only its values are kept, so users is a plain array of
      // member names.
      return IDataFactory.create(new Object[][] {{GROUP_NAME_KEY, group.getName()}, {USERS_KEY, (new IDataMap((IData)group.getValue("members"))).values().toArray()}});
    }

    return AdminAPIUtils.makeLink(group.getName(), "admin", "group", group.getName());
  }

  private void validateInput(IDataMap in, boolean requirePayload) throws AdminAPIException {
    String groupName = AdminAPIUtils.getRequiredStrParam(in, GROUP_NAME_KEY);

    validateGroupName(groupName);

    // users may be a string array, each entry of which must name an existing user, or an empty
    // array; any other value, such as a single string or a non-empty array of another type, gives
    // 30.709.
    if (in.containsKey(USERS_KEY)) {
      IDataMap inMap = new IDataMap(in);
      if (inMap.get(USERS_KEY) instanceof String[]) {
        validateUsers((String[])inMap.get(USERS_KEY));
      } else if (!(inMap.get(USERS_KEY) instanceof Object[]) || ((Object[])inMap.get(USERS_KEY)).length != 0) {

        throw new AdminAPIException("30.709", new Object[0], 400);
      } 
    } else if (requirePayload) {

      // A missing users field is an error only when requirePayload is set, as patch does.
      throw new AdminAPIException("30.708", new Object[0], 400);
    } 
  }

  private void validateUsers(String[] users) throws AdminAPIException {
    if (users == null)
      return;
    // Collects every name with no matching user, null entries included, so one error lists them
    // all; e.g. [u1, u2] with only u1 existing gives 30.702 naming u2.
    List<String> nonExistentUsers = Arrays.asList(users).stream().filter(user -> {

          if (user == null) return true; 
          User u = UserManager.getUser(user);
          return (u == null);
        }).collect(Collectors.toList());

    if (!nonExistentUsers.isEmpty()) {
      throw new AdminAPIException("30.702", new Object[] {String.join(", ", nonExistentUsers)}, 400);
    }
  }

  private void addGroup(String groupName, IDataMap in) throws AdminAPIException {
    try {
      // The request's users become the userList of the groupAdd call; put's restore path passes a
      // map that holds only the former members under the same users key.
      IData input = IDataFactory.create(new Object[][] {{GROUPNAME_KEY, groupName}, {USER_LIST_KEY, in.getAsStringArray(USERS_KEY)}});

      IData result = Service.doInvoke(GROUP_SERVER_FOLDER, "groupAdd", input);
      IDataMap resultMap = new IDataMap(result);
      String message = resultMap.getAsString(MESSAGE_KEY);
      Boolean success = resultMap.getAsBoolean(SUCCESS_KEY);
      // groupAdd reports failure through its success flag, so the flag is checked and turned into
      // a 400 with the server message.
      if (!success) {
        throw new AdminAPIException("30.704", new Object[] {groupName, message}, 400);
      }
    } catch (Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    } 
  }

  private boolean groupExists(String groupName) {
    // A group exists only if UserManager can look it up by this name.
    return (UserManager.getGroup(groupName) != null);
  }
  
  private void patchGroup(IDataMap in, Group group) throws Exception {
    IDataMap dm = new IDataMap();
    dm.put(GROUPNAME_KEY, group.getName());
    // keep the current members when no users are given
    dm.put(USER_LIST_KEY, (in.getAsStringArray(USERS_KEY) == null) ? (
        new IDataMap((IData)group.getValue("members"))).values().toArray(new String[0]) : 
        in.getAsStringArray(USERS_KEY));

    IData result = Service.doInvoke(GROUP_SERVER_FOLDER, "groupChange", dm.getIData());
    IDataMap resultMap = new IDataMap(result);
    String msg = resultMap.getAsString(MESSAGE_KEY);
    Boolean success = resultMap.getAsBoolean(SUCCESS_KEY);
    // A false success flag from groupChange becomes a 400 carrying the group name and the server
    // message.
    if (!success)
      throw new AdminAPIException("30.707", new Object[] {group.getName(), msg}, 400); 
  }
}
