package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;

/**
 * Copies of simple types for document type fields, so that a field keeps its type when the
 * schema it came from changes.
 */
public class SimpleTypeUtil {

    private SimpleTypeUtil() {
    }

    /**
     * A copy of the type. A named type of a schema becomes a reference to it by name, resolved in
     * the schema domain; a built-in or anonymous type is copied whole.
     */
    public static SimpleType cloneSmartly(Namespace ns, SimpleType type, String schemaDomain) {
        if (type == null)
            return null;
        if (type.getName() != null && type.getOwner() != null && !type.isProxy()) {
            com.wm.lang.schema.datatypev2.DatatypeRef ref = new com.wm.lang.schema.datatypev2.DatatypeRef(type.getQName());
            ref.setTarget(type);
            ref.setOwner(type.getOwner());
            return ref;
        }
        ContentType copy = ContentTypeFactory.create(ns, type.getIData());
        return copy instanceof SimpleType ? (SimpleType) copy : type;
    }
}
