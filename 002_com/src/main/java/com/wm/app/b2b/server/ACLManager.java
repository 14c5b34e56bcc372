package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The access control lists and their assignment to namespace nodes, kept in config/acls.cnf: a
 * record "acls" holding the lists by name and a record "nodes" holding, by node name, the lists a
 * node is given for execute ("Acl"), read ("readAcl"), write and browse. A node without its own list inherits
 * its folder's; the root has the default list.
 */
public final class ACLManager {

    /** The list every node has unless it or a folder above it names another. */
    public static final String defaultSystemACL = "Default";

    public static final String KEY_EXECUTE = "Acl";
    public static final String KEY_READ = "readAcl";
    public static final String KEY_WRITE = "writeAcl";
    public static final String KEY_BROWSE = "browseAcl";

    private static final Map<String, ACLGroup> acls = new TreeMap<>();
    private static final Map<String, Map<String, String>> nodes = new ConcurrentHashMap<>();
    private static File store;

    static {
        addDefaults();
    }

    private ACLManager() {
    }

    private static void addDefaults() {
        String[] none = new String[0];
        String[][][] defs = {
            { { defaultSystemACL }, { UserManager.EVERYBODY }, { UserManager.ANONYMOUS } },
            { { "Administrators" }, { UserManager.ADMINISTRATORS }, none },
            { { "Internal" }, { UserManager.ADMINISTRATORS }, none },
            { { "Developers" }, { UserManager.ADMINISTRATORS }, none },
            { { "Anonymous" }, { UserManager.EVERYBODY }, none },
            { { "ReadOnlyAdministrators" }, none, none },
        };
        for (String[][] d : defs)
            acls.putIfAbsent(d[0][0], new ACLGroup(d[0][0], d[1], d[2]));
    }

    /** Loads the lists and assignments of an acls.cnf file, keeping the built-in lists. */
    public static synchronized void init(File aclsFile) throws IOException {
        acls.clear();
        nodes.clear();
        store = aclsFile;
        if (aclsFile.isFile()) {
            Values v = new XMLCoder(true).readFromFile(aclsFile);
            Values a = v.getValues("acls");
            if (a != null) {
                for (String k : a.getKeys()) {
                    if (a.get(k) instanceof ACLGroup)
                        acls.put(k, (ACLGroup) a.get(k));
                }
            }
            Values n = v.getValues("nodes");
            if (n != null) {
                for (String k : n.getKeys()) {
                    Values perms = n.getValues(k);
                    Map<String, String> m = new ConcurrentHashMap<>();
                    for (String p : perms.getKeys()) {
                        if (perms.getString(p) != null)
                            m.put(p, perms.getString(p));
                    }
                    nodes.put(k, m);
                }
            }
        }
        addDefaults();
    }

    public static synchronized ACLGroup getGroup(String name) {
        return name == null ? null : acls.get(name);
    }

    public static synchronized void putGroup(ACLGroup group) {
        acls.put(group.getName(), group);
    }

    /** True when the list exists and lets the user through. */
    public static boolean allow(String aclName, User user) {
        ACLGroup group = getGroup(aclName);
        return group != null && group.allows(user);
    }

    /** True when the current user may run the named service. */
    public static boolean executeAcl(String serviceName) {
        User user = InvokeState.getCurrentUser();
        return allow(getAclGroup(serviceName, new Values()), user == null ? UserManager.getDefaultUser() : user);
    }

    /** Gives a node its own list for one kind of access (null to inherit again). */
    public static void setAclGroup(String nodeName, String kind, String aclName) {
        Map<String, String> m = nodes.computeIfAbsent(nodeName, k -> new ConcurrentHashMap<>());
        if (aclName == null)
            m.remove(kind);
        else
            m.put(kind, aclName);
    }

    public static String getAclGroup(String nodeName, Values out) {
        return resolve(nodeName, KEY_EXECUTE, out);
    }

    public static String getReadAclGroup(String nodeName, Values out) {
        return resolve(nodeName, KEY_READ, out);
    }

    public static String getWriteAclGroup(String nodeName, Values out) {
        return resolve(nodeName, KEY_WRITE, out);
    }

    public static String getBrowseAclGroup(String nodeName, Values out) {
        return resolve(nodeName, KEY_BROWSE, out);
    }

    /**
     * The list of the node for that access, looked up from the node through its folders; out gets
     * "inh" + kind set to whether it was inherited.
     */
    private static String resolve(String nodeName, String kind, Values out) {
        boolean inherited = false;
        String acl = null;
        NSName name = nodeName == null ? null : NSName.create(nodeName);
        while (name != null) {
            Map<String, String> m = nodes.get(name.getFullName());
            if (m != null && m.get(kind) != null) {
                acl = m.get(kind);
                break;
            }
            inherited = true;
            name = name.getInterfaceName();
        }
        if (acl == null)
            acl = defaultSystemACL;
        if (out != null)
            out.put("inh" + kind, Boolean.valueOf(inherited));
        return acl;
    }

    /** True when a node is given the list (or, with checkPackages, a package lists it). */
    public static boolean aclInUse(String aclName, boolean checkPackages) {
        if (defaultSystemACL.equals(aclName))
            return true;
        for (Map<String, String> m : nodes.values()) {
            if (m.containsValue(aclName))
                return true;
        }
        if (checkPackages) {
            for (Package p : PackageManager.getAllPackages()) {
                if (p.getManifest() != null && aclName.equals(p.getManifest().getBrowseAcl()))
                    return true;
            }
        }
        return false;
    }

    /** Writes the lists and assignments back to the store they were read from. */
    public static synchronized void save() throws IOException {
        if (store == null)
            return;
        Values a = new Values();
        acls.forEach(a::put);
        Values n = new Values();
        nodes.forEach((k, m) -> {
            Values perms = new Values();
            m.forEach(perms::put);
            n.put(k, perms);
        });
        Values all = new Values();
        all.put("acls", a);
        all.put("nodes", n);
        new XMLCoder(true).writeToFile(store, all);
    }

    /** The names of the lists. */
    public static synchronized String[] listGroups() {
        return acls.keySet().toArray(new String[0]);
    }

    /** Removes a list; false when there is none of that name. */
    public static synchronized boolean removeGroup(String name) {
        return name != null && acls.remove(name) != null;
    }
}
