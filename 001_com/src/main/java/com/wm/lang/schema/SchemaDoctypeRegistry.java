package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.util.QName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The document types made from schema components, by document type domain, role (1 element,
 * 3 complex type, 5 attribute, ...) and qualified name, so that XML can be mapped to them.
 */
public class SchemaDoctypeRegistry {

    private static final Map<String, NSName> registry = new ConcurrentHashMap<>();

    private SchemaDoctypeRegistry() {
    }

    private static String key(String domain, int role, QName name) {
        return (domain == null ? "" : domain) + "|" + role + "|" + name;
    }

    public static boolean register(NSField field) {
        if (field.getNSName() == null || field.getQName() == null)
            return false;
        registry.put(key(field.getDocTypeDomain(), field.getRole(), field.getQName()), field.getNSName());
        return true;
    }

    public static boolean unregister(NSField field) {
        if (field.getNSName() == null || field.getQName() == null)
            return false;
        return registry.remove(key(field.getDocTypeDomain(), field.getRole(), field.getQName()), field.getNSName());
    }

    /** The document type of the name, role and domain; null when there is none. */
    public static NSName resolve(QName name, String domain, int role) {
        return name == null ? null : registry.get(key(domain, role, name));
    }
}
