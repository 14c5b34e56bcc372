package com.wm.app.b2b.server;

import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.login.LoginException;

/**
 * The server's users and groups, kept in config/users.cnf: a record "users" and a record "groups",
 * each holding its entries by name. A stored user carries its password as "passHash" (or as a
 * plain "pass", hashed when read). Every user belongs to Everybody; the anonymous user "Default"
 * belongs to Anonymous and Administrator to Administrators.
 */
public final class UserManager {

    public static final String ADMINISTRATOR = "Administrator";
    public static final String DEFAULT_USER = "Default";
    public static final String EVERYBODY = "Everybody";
    public static final String ADMINISTRATORS = "Administrators";
    public static final String ANONYMOUS = "Anonymous";

    /** Passwords are stored as salted hashes. */
    public static boolean useHash = true;

    private static final Map<String, User> users = new TreeMap<>();
    private static final Map<String, Group> groups = new TreeMap<>();
    private static File store;

    private UserManager() {
    }

    public static void setUseHash(boolean hash) {
        useHash = hash;
    }

    /** Loads the users and groups of a users.cnf file and adds the built-in ones that are missing. */
    public static synchronized void init(File usersFile) throws IOException {
        users.clear();
        groups.clear();
        store = usersFile;
        if (usersFile.isFile()) {
            Values v = new XMLCoder(true).readFromFile(usersFile);
            Values u = v.getValues("users");
            if (u != null) {
                for (String k : u.getKeys()) {
                    Object o = u.get(k);
                    if (o instanceof User)
                        users.put(k, (User) o);
                }
            }
            Values g = v.getValues("groups");
            if (g != null) {
                for (String k : g.getKeys()) {
                    Object o = g.get(k);
                    if (o instanceof Group)
                        groups.put(k, (Group) o);
                }
            }
        } else {
            JournalLogger.logWarning(1, 13, "No user store at " + usersFile + "; only built-in users without passwords exist");
        }
        for (String name : new String[] { EVERYBODY, ADMINISTRATORS, ANONYMOUS })
            groups.computeIfAbsent(name, Group::new);
        users.computeIfAbsent(ADMINISTRATOR, User::new);
        users.computeIfAbsent(DEFAULT_USER, User::new);
        for (User user : users.values()) {
            join(user, groups.get(EVERYBODY));
            for (Object g : new ArrayList<>(user.members.keySet())) {
                Group group = groups.get(g);
                if (group != null)
                    join(user, group);
            }
        }
        for (Group group : groups.values()) {
            for (Object n : new ArrayList<>(group.members.keySet())) {
                User user = users.get(n);
                if (user != null)
                    join(user, group);
            }
        }
        join(users.get(ADMINISTRATOR), groups.get(ADMINISTRATORS));
        join(users.get(DEFAULT_USER), groups.get(ANONYMOUS));
    }

    private static void join(User user, Group group) {
        if (!user.hasMember(group))
            user.add(group);
    }

    /** Writes the users and groups back to the store they were read from. */
    public static synchronized void save() throws IOException {
        if (store == null)
            return;
        Values u = new Values();
        users.forEach(u::put);
        Values g = new Values();
        groups.forEach(g::put);
        Values all = new Values();
        all.put("users", u);
        all.put("groups", g);
        new XMLCoder(true).writeToFile(store, all);
    }

    public static synchronized User getUser(String name) {
        return name == null ? null : users.get(name);
    }

    public static synchronized Group getGroup(String name) {
        return name == null ? null : groups.get(name);
    }

    /** The anonymous user of requests without credentials. */
    public static User getDefaultUser() {
        return getUser(DEFAULT_USER);
    }

    public static synchronized User addUser(String name, String password) {
        User user = new User(name);
        user.setPassword(password);
        users.put(name, user);
        join(user, groups.get(EVERYBODY));
        return user;
    }

    public static synchronized Group addGroup(String name) {
        return groups.computeIfAbsent(name, Group::new);
    }

    public static synchronized Enumeration<String> listUsers() {
        return Collections.enumeration(new ArrayList<>(users.keySet()));
    }

    public static synchronized Enumeration<String> listGroups() {
        return Collections.enumeration(new ArrayList<>(groups.keySet()));
    }

    /** The names of the users among the given members. */
    public static synchronized Collection<String> listUsers(Map members) {
        Collection<String> names = new ArrayList<>();
        for (Object k : members.keySet()) {
            if (users.containsKey(k))
                names.add((String) k);
        }
        return names;
    }

    /**
     * Checks a user name and password.
     * @return the user's name
     * @throws LoginException when the user is unknown or disabled or the password does not match
     */
    public static String authenticateUser(String name, String password) throws LoginException {
        User user = getUser(name);
        if (user == null || !user.isEnabled() || !user.checkPassword(password))
            throw new LoginException("Invalid credentials for user " + name);
        return user.getName();
    }

    /** Removes a user from the store and from its groups; false when there is none of that name. */
    public static synchronized boolean removeUser(String name) {
        User user = name == null ? null : users.remove(name);
        if (user == null)
            return false;
        for (Group g : groups.values())
            g.remove(user);
        return true;
    }

    /** Removes a group from the store and from its users; false when there is none of that name. */
    public static synchronized boolean removeGroup(String name) {
        Group group = name == null ? null : groups.remove(name);
        if (group == null)
            return false;
        for (User u : users.values())
            u.remove(group);
        return true;
    }
}
