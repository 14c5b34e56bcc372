package com.wm.app.b2b.server;

import com.wm.util.Values;
import com.wm.util.coder.Codable;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An access control list: the groups it allows and the groups it denies. A user passes when it
 * belongs to an allowed group and to no denied group.
 */
public class ACLGroup implements Codable {

    private static final String[] KEYS = { "name", "allow", "deny" };

    private String name;
    private final Set<String> allow = new LinkedHashSet<>();
    private final Set<String> deny = new LinkedHashSet<>();

    /** For the coder. */
    public ACLGroup() {
    }

    public ACLGroup(String name, String[] allowGroups, String[] denyGroups) {
        this.name = name;
        setAllowList(allowGroups);
        setDenyList(denyGroups);
    }

    public String getName() {
        return name;
    }

    public synchronized Enumeration<String> getAllowList() {
        return Collections.enumeration(new LinkedHashSet<>(allow));
    }

    public synchronized Enumeration<String> getDenyList() {
        return Collections.enumeration(new LinkedHashSet<>(deny));
    }

    public synchronized void setAllowList(String[] groups) {
        allow.clear();
        if (groups != null)
            Collections.addAll(allow, groups);
    }

    public synchronized void setDenyList(String[] groups) {
        deny.clear();
        if (groups != null)
            Collections.addAll(deny, groups);
    }

    /** True when the user belongs to an allowed group and to no denied one. */
    public synchronized boolean allows(User user) {
        if (user == null || !user.isEnabled())
            return false;
        for (String g : deny) {
            if (user.hasMember(g))
                return false;
        }
        for (String g : allow) {
            if (user.hasMember(g))
                return true;
        }
        return false;
    }

    public String[] getValueKeys() {
        return KEYS;
    }

    /** "name" gives the name; "allow" and "deny" the group names, each under its own name. */
    public synchronized Object getValue(String key) {
        if ("name".equals(key))
            return name;
        Set<String> set = "allow".equals(key) ? allow : "deny".equals(key) ? deny : null;
        if (set == null)
            return null;
        Values v = new Values();
        for (String g : set)
            v.put(g, g);
        return v;
    }

    public synchronized void setValue(String key, Object value) {
        if ("name".equals(key)) {
            name = (String) value;
            return;
        }
        Set<String> set = "allow".equals(key) ? allow : "deny".equals(key) ? deny : null;
        if (set == null)
            return;
        set.clear();
        if (value instanceof Values)
            Collections.addAll(set, ((Values) value).getKeys());
        else if (value instanceof String[])
            Collections.addAll(set, (String[]) value);
    }

    public String toString() {
        return name;
    }
}
