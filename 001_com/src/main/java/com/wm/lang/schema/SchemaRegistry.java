package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The schema nodes of the namespace by target namespace and schema domain. A schema without a
 * domain is seen from every domain; one with a domain only from that domain.
 */
public class SchemaRegistry {

    private static final String NO_DOMAIN = "";

    /** target namespace -> domain -> schema names */
    private static final Map<String, Map<String, Set<NSName>>> registry = new ConcurrentHashMap<>();

    private SchemaRegistry() {
    }

    /** @return true when the schema was registered */
    public static boolean register(NSSchema schema) {
        if (schema.getTargetNamespace() == null || schema.getNSName() == null)
            return false;
        return registry.computeIfAbsent(schema.getTargetNamespace(), k -> new ConcurrentHashMap<>())
            .computeIfAbsent(domainKey(schema.getSchemaDomain()), k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()))
            .add(schema.getNSName());
    }

    /** @return true when the schema was registered before */
    public static boolean unregister(NSSchema schema) {
        if (schema.getTargetNamespace() == null || schema.getNSName() == null)
            return false;
        Map<String, Set<NSName>> byDomain = registry.get(schema.getTargetNamespace());
        Set<NSName> names = byDomain == null ? null : byDomain.get(domainKey(schema.getSchemaDomain()));
        return names != null && names.remove(schema.getNSName());
    }

    /** The schemas of the target namespace seen from the domain; null when there are none. */
    public static NSName[] resolve(String targetNamespace, String domain) {
        Map<String, Set<NSName>> byDomain = targetNamespace == null ? null : registry.get(targetNamespace);
        if (byDomain == null)
            return null;
        List<NSName> out = new ArrayList<>();
        addAll(out, byDomain.get(domainKey(domain)));
        if (domain != null)
            addAll(out, byDomain.get(NO_DOMAIN));
        return out.isEmpty() ? null : out.toArray(new NSName[0]);
    }

    /** The schemas of the target namespace in exactly that domain; null when there are none. */
    public static NSName[] resolveDomain(String targetNamespace, String domain) {
        Map<String, Set<NSName>> byDomain = targetNamespace == null ? null : registry.get(targetNamespace);
        if (byDomain == null)
            return null;
        List<NSName> out = new ArrayList<>();
        addAll(out, byDomain.get(domainKey(domain)));
        return out.isEmpty() ? null : out.toArray(new NSName[0]);
    }

    private static void addAll(List<NSName> out, Set<NSName> names) {
        if (names != null) {
            synchronized (names) {
                out.addAll(names);
            }
        }
    }

    private static String domainKey(String domain) {
        return domain == null ? NO_DOMAIN : domain;
    }

    /**
     * Replaces the schemas without a domain by those of the record: target namespace -> schema
     * names (String[]), as a server sends them to a client.
     */
    public static void setIData(IData data) {
        read(data, NO_DOMAIN);
    }

    /** Replaces the schemas with domains by those of the record: domain -> (namespace -> names). */
    public static void setDomainIData(IData data) {
        IDataCursor c = data.getCursor();
        while (c.next()) {
            if (c.getValue() instanceof IData)
                read((IData) c.getValue(), c.getKey());
        }
        c.destroy();
    }

    private static void read(IData data, String domain) {
        for (Map<String, Set<NSName>> byDomain : registry.values())
            byDomain.remove(domain);
        IDataCursor c = data.getCursor();
        while (c.next()) {
            Object v = c.getValue();
            String[] names = v instanceof String[] ? (String[]) v : v instanceof String ? new String[] { (String) v } : null;
            if (names == null)
                continue;
            Set<NSName> set = registry.computeIfAbsent(c.getKey(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(domain, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
            for (String n : names)
                set.add(NSName.create(n));
        }
        c.destroy();
    }

    /**
     * The global component of that name among the schemas of its namespace seen from the domain:
     * kind 1 an element, 2 an attribute, 3 a type. Null when none declares it.
     */
    static Object find(Namespace ns, QName name, int kind, String domain) {
        if (ns == null || name == null)
            return null;
        NSName[] schemas = resolve(name.getNamespace(), domain);
        if (schemas == null)
            return null;
        for (NSName n : schemas) {
            NSNode node = ns.getNode(n);
            if (!(node instanceof Schema))
                continue;
            Schema s = (Schema) node;
            Object o = kind == 1 ? s.getElement(name.getNCName()) : kind == 2 ? s.getAttribute(name.getNCName()) : s.getType(name.getNCName());
            if (o != null)
                return o;
        }
        return null;
    }
}
