/*
 * Provides pipeline services over UserManager and ACLManager for users, groups and access control
 * lists, and reads or writes the account locking and password expiry keys through Config. Each
 * change service reads its inputs through an IDataMap over the pipeline, checks its preconditions,
 * changes the in-memory manager, saves through saveUsers, saveACLs or saveSettings, and then sets
 * success and message through answer. A failed check is reported as success false, not thrown.
 * Group membership is matched to a wanted list in both directions by setGroups and setMembers,
 * which walk every group or every user. The update services skip null inputs, so an absent key
 * keeps its stored value.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLGroup;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.Group;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.util.AccessValidationUtils;
import com.wm.data.IData;
import com.wm.util.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.access: users, groups and access control
 * lists over UserManager and ACLManager (kept in config/users.cnf and config/acls.cnf), and the
 * account locking and password expiry settings (kept in config/server.cnf). The change services
 * answer success and message.
 */
public final class access {

    /**
     * Prefix of every locking key; the getter and the updater both build their keys from it, so
     * the two stay in step only while they share this prefix.
     */
    private static final String LOCKING = "watt.server.accountLocking.";
    private static final String EXPIRY = "watt.server.passwordExpiry.";
    /**
     * Prefix that groups strips from ACL group names, so "local/Developers" is stored and checked
     * as "Developers".
     */
    private static final String LOCAL = "local/";

    private access() {
    }

    /** Adds the user named by username with password, allowDigestAuth and the groups of groupList. */
    public static void userAdd(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("username");
        String password = p.getAsString("password");
        String msg;
        // The password is read with getAsString, so an empty password needs this explicit check.
        if (name == null || password == null || password.isEmpty()) {
            msg = "A user name and a password are required";
        } else if (!AccessValidationUtils.isUsernameValid(name)) {
            msg = "Invalid user name " + name;
        } else if (UserManager.getUser(name) != null) {
            msg = "User " + name + " already exists";
        } else {
            User user = UserManager.addUser(name, password);
            // Stamps the new user's passwordChanged value with the current time as a string of
            // epoch milliseconds.
            user.setValue("passwordChanged", String.valueOf(System.currentTimeMillis()));
            user.setAllowDigestAuth(p.getAsBoolean("allowDigestAuth"));
            // setGroups always adds Everybody, so a user created with no groupList still belongs
            // to Everybody.
            setGroups(user, p.getAsStringArray("groupList"));
            saveUsers();
            msg = "Added user " + name;
        }
        // Success is derived from the message: only the last branch's message starts with "Added",
        // so rewording any message changes the success flag.
        answer(p, msg.startsWith("Added"), msg);
    }

    /**
     * Changes the password (refused when among the last watt.server.password.historyLength ones) and
     * the groups (groupList, when given) of the user named by username.
     */
    public static void userChange(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("username");
        User user = UserManager.getUser(name);
        if (user == null) {
            answer(p, false, "User " + name + " does not exist");
            return;
        }
        String password = p.getAsString("password");
        // When the history length is not configured it is 0.
        int history = Config.getIntProperty(0, "watt.server.password.historyLength");
        // A null or empty password, or one equal to what user.getPassword returns, leaves the
        // password alone and skips the history check.
        if (password != null && !password.isEmpty() && !password.equals(user.getPassword())) {
            if (user.isPasswordInHistory(password, history)) {
                answer(p, false, "The password of " + name + " is one of its last " + history + " passwords");
                return;
            }
            user.changePassword(password, history);
        }
        // containsKey tells an absent groupList, which keeps the groups, from a present but null
        // one, which leaves only Everybody (and Anonymous for Default).
        if (p.containsKey("groupList")) {
            setGroups(user, p.getAsStringArray("groupList"));
        }
        // Users are saved even when neither the password nor the groups changed.
        saveUsers();
        answer(p, true, "Changed user " + name);
    }

    /** Deletes the user named by username, except the built-in Administrator and Default. */
    public static void userDelete(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("username");
        // The built-in check runs before removeUser, so those two users are never removed.
        if (UserManager.ADMINISTRATOR.equals(name) || UserManager.DEFAULT_USER.equals(name)) {
            answer(p, false, "The built-in user " + name + " cannot be deleted");
        } else if (!UserManager.removeUser(name)) {
            answer(p, false, "User " + name + " does not exist");
        } else {
            saveUsers();
            answer(p, true, "Deleted user " + name);
        }
    }

    /** Adds the group named by groupname with the users of userList. */
    public static void groupAdd(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("groupname");
        if (name == null || !AccessValidationUtils.isValidGroupName(name)) {
            answer(p, false, "Invalid group name " + name);
        } else if (UserManager.getGroup(name) != null) {
            answer(p, false, "Group " + name + " already exists");
        } else {
            // addGroup returns the new group, whose members are then set from userList; a null
            // userList leaves it with no members.
            setMembers(UserManager.addGroup(name), p.getAsStringArray("userList"));
            saveUsers();
            answer(p, true, "Added group " + name);
        }
    }

    /** Makes the users of userList the members of the group named by groupname. */
    public static void groupChange(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("groupname");
        Group group = UserManager.getGroup(name);
        if (group == null) {
            answer(p, false, "Group " + name + " does not exist");
            return;
        }
        setMembers(group, p.getAsStringArray("userList"));
        saveUsers();
        answer(p, true, "Changed group " + name);
    }

    /** Deletes the group named by groupname, except the built-in groups. */
    public static void groupDelete(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("groupname");
        // The deletable check is skipped for a null name, which then falls through to removeGroup.
        if (name != null && !AccessValidationUtils.isGroupDeletable(name)) {
            answer(p, false, "The built-in group " + name + " cannot be deleted");
        } else if (!UserManager.removeGroup(name)) {
            answer(p, false, "Group " + name + " does not exist");
        } else {
            saveUsers();
            answer(p, true, "Deleted group " + name);
        }
    }

    /** Lists the access control lists: aclgroups, each with its name, allow and deny lists. */
    public static void aclList(IData pipeline) {
        List<IData> list = new ArrayList<>();
        // A name that ACLManager lists but for which getGroup returns null is left out of the
        // result.
        for (String name : ACLManager.listGroups()) {
            ACLGroup acl = ACLManager.getGroup(name);
            if (acl != null) {
                // Collections.list turns the allow and deny Enumerations into lists before they
                // become String arrays.
                list.add(IDataMap.of("name", name, "allow", java.util.Collections.list(acl.getAllowList()).toArray(new String[0]),
                    "deny", java.util.Collections.list(acl.getDenyList()).toArray(new String[0])).getIData());
            }
        }
        new IDataMap(pipeline).put("aclgroups", list.toArray(new IData[0]));
    }

    /** Adds the list named by aclname allowing the groups of allowList and denying those of denyList. */
    public static void aclAdd(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aclname");
        if (name == null) {
            answer(p, false, "An access control list name is required");
        } else if (ACLManager.getGroup(name) != null) {
            answer(p, false, "Access control list " + name + " already exists");
        } else {
            // Reaches putACL only when no list of this name exists; aclChange reaches it only when
            // one does.
            putACL(p, name);
        }
    }

    /** Replaces the allow and deny lists of the list named by aclname. */
    public static void aclChange(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aclname");
        if (ACLManager.getGroup(name) == null) {
            answer(p, false, "Access control list " + name + " does not exist");
        } else {
            putACL(p, name);
        }
    }

    /**
     * Same inputs and outputs as aclChange.
     */
    public static void aclUpdate(IData pipeline) throws ServiceException {
        aclChange(pipeline);
    }

    /** Deletes the list named by aclname unless it is built in or given to a node. */
    public static void aclDelete(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("aclname");
        // Checks run in order built in, in use, then removal, so a built-in or used list is never
        // removed.
        if (name != null && !AccessValidationUtils.isACLDeletable(name)) {
            answer(p, false, "The built-in access control list " + name + " cannot be deleted");
        } else if (name != null && ACLManager.aclInUse(name, true)) {
            answer(p, false, "Access control list " + name + " is in use");
        } else if (!ACLManager.removeGroup(name)) {
            answer(p, false, "Access control list " + name + " does not exist");
        } else {
            saveACLs();
            answer(p, true, "Deleted access control list " + name);
        }
    }

    /**
     * The account locking settings: isEnabled, maximumLoginAttempts within timeInterval
     * timeIntervalUnit, blockDuration blockDurationUnit, appliesToUsers.
     */
    public static void getAccountLockingSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // Config.getProperty takes the default first and the key second; each setting is returned
        // as a string.
        p.put("isEnabled", Config.getProperty("false", LOCKING + "enabled"));
        p.put("maximumLoginAttempts", Config.getProperty("5", LOCKING + "maxAttempts"));
        p.put("timeInterval", Config.getProperty("5", LOCKING + "timeInterval"));
        p.put("timeIntervalUnit", Config.getProperty("Minutes", LOCKING + "timeIntervalUnit"));
        // blockDuration falls back to lockMinutes, which falls back to "10": with only
        // lockMinutes=30 stored, blockDuration reads "30".
        p.put("blockDuration", Config.getProperty(Config.getProperty("10", LOCKING + "lockMinutes"), LOCKING + "blockDuration"));
        p.put("blockDurationUnit", Config.getProperty("Minutes", LOCKING + "blockDurationUnit"));
        p.put("appliesToUsers", Config.getProperty("allUsers", LOCKING + "appliesToUsers"));
    }

    /** Stores the given account locking settings; the lock then lasts blockDuration in minutes. */
    public static void updateAccountLockingSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        set(LOCKING + "enabled", p.get("isEnabled"));
        set(LOCKING + "maxAttempts", p.get("maximumLoginAttempts"));
        set(LOCKING + "timeInterval", p.get("timeInterval"));
        set(LOCKING + "timeIntervalUnit", p.get("timeIntervalUnit"));
        set(LOCKING + "blockDuration", p.get("blockDuration"));
        set(LOCKING + "blockDurationUnit", p.get("blockDurationUnit"));
        set(LOCKING + "appliesToUsers", p.get("appliesToUsers"));
        // lockMinutes is derived from blockDuration and its unit: 2 Hours gives 120, 2 Days gives
        // 2880, and Minutes or any other unit keeps the number as is.
        Integer duration = p.getAsInteger("blockDuration");
        if (duration != null) {
            String unit = p.getAsString("blockDurationUnit", "Minutes");
            // The unit is matched ignoring case and defaults to Minutes when absent.
            int factor = "Days".equalsIgnoreCase(unit) ? 1440 : "Hours".equalsIgnoreCase(unit) ? 60 : 1;
            set(LOCKING + "lockMinutes", duration * factor);
        }
        // Saved once after all set calls, so every key changed above is written together.
        saveSettings();
    }

    /**
     * The password expiry settings: isEnabled, expirationInterval (days), expiryEmailBefore (days),
     * emailIds (one a line) and applicableUsers (separated by ';').
     */
    public static void getPasswordExpirySettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // Unlike the locking getter, these values are typed: a boolean and two ints.
        p.put("isEnabled", Config.getBooleanProperty(false, EXPIRY + "enabled"));
        p.put("expirationInterval", Config.getIntProperty(90, EXPIRY + "interval"));
        p.put("expiryEmailBefore", Config.getIntProperty(14, EXPIRY + "noticeDays"));
        // Stored comma-separated and returned one a line: "a,b" becomes "a\nb";
        // updateExpirySettings turns newlines back into commas.
        p.put("emailIds", Config.getProperty("", EXPIRY + "emailIds").replace(',', '\n'));
        p.put("applicableUsers", Config.getProperty("", EXPIRY + "users"));
    }

    /**
     * Stores the password expiry settings that getPasswordExpirySettings reads, each absent input
     * keeping its stored value.
     */
    public static void updateExpirySettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        set(EXPIRY + "enabled", p.get("isEnabled"));
        set(EXPIRY + "interval", p.get("expirationInterval"));
        set(EXPIRY + "noticeDays", p.get("expiryEmailBefore"));
        String emails = p.getAsString("emailIds");
        set(EXPIRY + "emailIds", emails == null ? null : emails.replace('\n', ','));
        set(EXPIRY + "users", p.get("applicableUsers"));
        saveSettings();
    }

    /** Stores the list with the allow and deny groups, a local group by its plain name. */
    private static void putACL(IDataMap p, String name) throws ServiceException {
        // Both lists are normalized first, so a local/ prefix is gone before the existence check.
        String[] allow = groups(p.getAsStringArray("allowList"));
        String[] deny = groups(p.getAsStringArray("denyList"));
        List<String> missing = new ArrayList<>();
        for (String g : concat(allow, deny)) {
            // A name that still holds a slash is not checked against UserManager and is stored as
            // given.
            if (g.indexOf('/') < 0 && UserManager.getGroup(g) == null) {
                missing.add(g);
            }
        }
        // Any unknown group rejects the whole list and nothing is stored.
        if (!missing.isEmpty()) {
            answer(p, false, "No such group: " + String.join(", ", missing));
            return;
        }
        // putGroup stores the list under its name, replacing its allow and deny lists when one
        // exists.
        ACLManager.putGroup(new ACLGroup(name, allow, deny));
        saveACLs();
        answer(p, true, "Saved access control list " + name);
    }

    private static String[] groups(String[] names) {
        if (names == null) {
            return new String[0];
        }
        // Drops null and empty names, strips local/ and keeps the first of duplicates: ["local/A",
        // "A", ""] becomes ["A"].
        return Arrays.stream(names).filter(n -> n != null && !n.isEmpty())
            .map(n -> n.startsWith(LOCAL) ? n.substring(LOCAL.length()) : n).distinct().toArray(String[]::new);
    }

    private static List<String> concat(String[] a, String[] b) {
        List<String> l = new ArrayList<>(Arrays.asList(a));
        l.addAll(Arrays.asList(b));
        return l;
    }

    /** Makes the user a member of exactly the named groups, besides Everybody (and Anonymous for Default). */
    private static void setGroups(User user, String[] names) {
        // Copied into an ArrayList because Everybody and Anonymous are added next, which the
        // fixed-size list of Arrays.asList would refuse.
        List<String> wanted = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        wanted.add(UserManager.EVERYBODY);
        if (UserManager.DEFAULT_USER.equals(user.getName())) {
            wanted.add(UserManager.ANONYMOUS);
        }
        // Only groups that UserManager lists are touched; wanted names that are no group are
        // ignored.
        for (String g : java.util.Collections.list(UserManager.listGroups())) {
            Group group = UserManager.getGroup(g);
            if (wanted.contains(g) && !user.hasMember(group)) {
                group.add(user);
            } else if (!wanted.contains(g) && user.hasMember(group)) {
                group.remove(user);
            }
        }
    }

    /** Makes the named users the members of the group (Everybody keeps all users). */
    private static void setMembers(Group group, String[] names) {
        // Everybody is left as is whatever userList holds.
        if (UserManager.EVERYBODY.equals(group.getName())) {
            return;
        }
        // Arrays.asList is enough here because the list is only read.
        List<String> wanted = names == null ? new ArrayList<>() : Arrays.asList(names);
        // Walks every user, adding the wanted ones and removing the rest; wanted names that are no
        // user are ignored.
        for (String u : java.util.Collections.list(UserManager.listUsers())) {
            User user = UserManager.getUser(u);
            if (wanted.contains(u) && !group.hasMember(user)) {
                group.add(user);
            } else if (!wanted.contains(u) && group.hasMember(user)) {
                group.remove(user);
            }
        }
    }

    private static void set(String key, Object value) {
        // A null value is skipped; any other value is stored as its String.valueOf text.
        if (value != null) {
            Config.setProperty(key, String.valueOf(value));
        }
    }

    private static void answer(IDataMap p, boolean success, String message) {
        p.put("success", success);
        p.put("message", message);
    }

    /**
     * Turns an IOException from UserManager.save into a ServiceException so it reaches the caller
     * as a service failure.
     */
    private static void saveUsers() throws ServiceException {
        try {
            UserManager.save();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private static void saveACLs() throws ServiceException {
        try {
            ACLManager.save();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /** Every user, as users (name). */
    public static void allUserList(IData pipeline) {
        // Each user is returned as a Values record with a single name field.
        List<com.wm.util.Values> out = new ArrayList<>();
        for (String u : java.util.Collections.list(UserManager.listUsers()))
            out.add(new com.wm.util.Values(new Object[][] { { "name", u } }));
        new IDataMap(pipeline).put("users", out.toArray(new com.wm.util.Values[0]));
    }

    /** Every group, as groups (name). */
    public static void groupList(IData pipeline) {
        List<com.wm.util.Values> out = new ArrayList<>();
        for (String g : java.util.Collections.list(UserManager.listGroups()))
            out.add(new com.wm.util.Values(new Object[][] { { "name", g } }));
        new IDataMap(pipeline).put("groups", out.toArray(new com.wm.util.Values[0]));
    }

    /**
     * Persists the Config properties set by the update services through Server.saveConfiguration,
     * an IOException becoming a ServiceException.
     */
    static void saveSettings() throws ServiceException {
        try {
            Server.saveConfiguration();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
