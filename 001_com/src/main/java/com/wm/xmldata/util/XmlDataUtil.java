package com.wm.xmldata.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataContentTag;

/**
 * Attributes, instance properties and namespace declarations of the items of an XML data tree.
 * An element's attributes are in its value's "*attributes" IData, keyed by attribute name. Its
 * instance properties (such as xsi:nil or xsi:type) and namespace declarations are kept in the
 * IData that holds the element, under "*instance" and "*namespace": each an IData keyed by the
 * element's full name, with "[position]" added for one item of an array, whose value is an IData
 * of property name to value, or of prefix to namespace URI.
 */
public class XmlDataUtil {
    private static final String INSTANCE = "*instance";
    private static final String NAMESPACE = "*namespace";

    private XmlDataUtil() {
    }

    public static String getAttributeValue(IData attributes, XmlDataAttributeTag attribute) {
        return (String) get(attributes, attribute.getFullName());
    }

    public static void setAttributeValue(IData attributes, XmlDataAttributeTag attribute, String value) {
        put(attributes, attribute.getFullName(), value);
    }

    public static String getInstanceProp(IData data, XmlDataContentTag tag, String name) {
        return (String) get(entry(data, INSTANCE, tag.getFullName(), false), name);
    }

    public static String getInstanceProp(IData data, XmlDataContentTag tag, int position, String name) {
        return (String) get(entry(data, INSTANCE, itemKey(tag, position), false), name);
    }

    public static void setInstanceProp(IData data, XmlDataContentTag tag, String name, String value) {
        put(entry(data, INSTANCE, tag.getFullName(), true), name, value);
    }

    public static void setInstanceProp(IData data, XmlDataContentTag tag, int position, String name, String value) {
        put(entry(data, INSTANCE, itemKey(tag, position), true), name, value);
    }

    public static String getNamespacePrefix(IData data, XmlDataContentTag tag, String prefix) {
        return (String) get(entry(data, NAMESPACE, tag.getFullName(), false), prefix);
    }

    public static String getNamespacePrefix(IData data, XmlDataContentTag tag, int position, String prefix) {
        return (String) get(entry(data, NAMESPACE, itemKey(tag, position), false), prefix);
    }

    public static void setNamespacePrefix(IData data, XmlDataContentTag tag, String prefix, String uri) {
        put(entry(data, NAMESPACE, tag.getFullName(), true), prefix, uri);
    }

    public static void setNamespacePrefix(IData data, XmlDataContentTag tag, int position, String prefix, String uri) {
        put(entry(data, NAMESPACE, itemKey(tag, position), true), prefix, uri);
    }

    /** The element's prefix to namespace URI declarations, or null if it has none. */
    public static IData getNamespacePrefixes(IData data, XmlDataContentTag tag) {
        return entry(data, NAMESPACE, tag.getFullName(), false);
    }

    public static IData getNamespacePrefixes(IData data, XmlDataContentTag tag, int position) {
        return entry(data, NAMESPACE, itemKey(tag, position), false);
    }

    /** Replaces the element's declarations with decls. */
    public static void setNamespacePrefixes(IData data, XmlDataContentTag tag, IData decls) {
        put(bag(data, NAMESPACE, true), tag.getFullName(), decls);
    }

    public static void setNamespacePrefixes(IData data, XmlDataContentTag tag, int position, IData decls) {
        put(bag(data, NAMESPACE, true), itemKey(tag, position), decls);
    }

    private static String itemKey(XmlDataContentTag tag, int position) {
        return tag.getFullName() + "[" + position + "]";
    }

    /** data's bag under bagKey, then its entry under key; created when create is set, else null. */
    private static IData entry(IData data, String bagKey, String key, boolean create) {
        IData bag = bag(data, bagKey, create);
        if (bag == null) return null;
        IData e = (IData) get(bag, key);
        if (e == null && create) {
            e = IDataFactory.create();
            put(bag, key, e);
        }
        return e;
    }

    private static IData bag(IData data, String bagKey, boolean create) {
        IData bag = (IData) get(data, bagKey);
        if (bag == null && create) {
            bag = IDataFactory.create();
            put(data, bagKey, bag);
        }
        return bag;
    }

    private static Object get(IData data, String key) {
        if (data == null) return null;
        IDataCursor c = data.getCursor();
        try {
            return c.first(key) ? c.getValue() : null;
        } finally {
            c.destroy();
        }
    }

    private static void put(IData data, String key, Object value) {
        IDataCursor c = data.getCursor();
        if (c.first(key)) c.setValue(value);
        else {
            c.last();
            c.insertAfter(key, value);
        }
        c.destroy();
    }
}
