package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

/**
 * Static access to XML data trees kept in IData.
 * <ul>
 * <li>A group value is an IData whose content keys are tag full names ("{1}a#urn:x"), each
 * holding a String, an IData or an array of them.</li>
 * <li>A complex value is an element value with attributes: "*attributes" (an IData keyed by
 * attribute names) beside either "*simple" (the text) or "{1}*group" (the child content).</li>
 * <li>An any item is an IData with "*ncName" and "*namespace" (the tag of the held element) and
 * "*value" ("*content" in the older form) holding its value.</li>
 * <li>A substitution item is an IData with one content key, the tag of the held element.</li>
 * </ul>
 */
public class XmlData {
    static final String ATTRIBUTES = "*attributes";
    static final String SIMPLE = "*simple";
    static final String GROUP = "{1}*group";
    static final String NCNAME = "*ncName";
    static final String NAMESPACE = "*namespace";
    static final String VALUE = "*value";
    static final String CONTENT = "*content";

    private XmlData() {
    }

    public static IData newData() {
        return IDataFactory.create();
    }

    public static IData createGroupValue() {
        return IDataFactory.create();
    }

    public static XmlDataCursor getXmlDataCursor(IData data) {
        return new XmlDataCursorImpl(data);
    }

    /** A cursor over the content of a value; null for no value. */
    public static XmlDataCursor getValueCursor(Object value) {
        if (value == null) return null;
        if (!(value instanceof IData)) throw new XmlDataException.FormatError();
        return getXmlDataCursor((IData) value);
    }

    // ---------------------------------------------------------------- any items

    /** An any item holding value as the element named by tag. */
    public static IData createAnyItem(XmlDataContentTag tag, Object value) {
        IData item = newData();
        IDataCursor c = item.getCursor();
        c.insertAfter(NCNAME, tag.getNcName());
        c.insertAfter(NAMESPACE, tag.getXmlNs());
        c.insertAfter(VALUE, value);
        c.destroy();
        return item;
    }

    /**
     * An any item holding a substitution group member. With a content name on the tag, value is
     * that element's value and is wrapped in a substitution item; else value is the item itself.
     */
    public static IData createAnyItem(XmlDataSubstitutionTag tag, IData value) {
        XmlDataElementTag content = tag.getContentName();
        return createAnyItem((XmlDataContentTag) tag,
                content == null ? value : createSubstitutionItem(content, value));
    }

    /** The tag of the element an any item holds (a substitution tag when it holds a member). */
    public static XmlDataContentTag getAnyItemTag(IData item) {
        String ncName = (String) get(item, NCNAME);
        if (ncName == null) throw new XmlDataException.FormatError();
        String ns = (String) get(item, NAMESPACE);
        if (ncName.startsWith(XmlDataSubstitutionTag.PREFIX))
            return new XmlDataSubstitutionTag(new XmlDataElementTag(
                    ncName.substring(XmlDataSubstitutionTag.PREFIX.length()), ns, 1, -1), null);
        return new XmlDataElementTag(ncName, ns, 1, -1);
    }

    public static void setAnyItemTag(IData item, XmlDataContentTag tag) {
        put(item, NCNAME, tag.getNcName());
        put(item, NAMESPACE, tag.getXmlNs());
    }

    /** The raw value of an any item: a substitution item when it holds a member. */
    public static Object getAnyItemObject(IData item) {
        IDataCursor c = item.getCursor();
        try {
            if (c.first(VALUE) || c.first(CONTENT)) return c.getValue();
            return null;
        } finally {
            c.destroy();
        }
    }

    public static void setAnyItemObject(IData item, Object value) {
        IDataCursor c = item.getCursor();
        if (c.first(VALUE) || c.first(CONTENT)) c.setValue(value);
        else c.insertAfter(VALUE, value);
        c.destroy();
    }

    /** The value of the element an any item holds, through a substitution item if there is one. */
    public static Object getAnyItemValue(IData item) {
        Object o = getAnyItemObject(item);
        if (getAnyItemTag(item).isSubstitution()) {
            if (!(o instanceof IData)) throw new XmlDataException.FormatError();
            return getSubstitutionItemValue((IData) o);
        }
        return o;
    }

    /** The tag of the element whose value getAnyItemValue returns. */
    public static XmlDataContentTag getAnyItemValueTag(IData item) {
        XmlDataContentTag tag = getAnyItemTag(item);
        if (!tag.isSubstitution()) return tag;
        Object o = getAnyItemObject(item);
        if (!(o instanceof IData)) throw new XmlDataException.FormatError();
        return substitutionKey((IData) o);
    }

    public static void setAnyItemValueTag(IData item, XmlDataElementTag tag) {
        if (!getAnyItemTag(item).isSubstitution()) {
            setAnyItemTag(item, tag);
            return;
        }
        Object o = getAnyItemObject(item);
        if (!(o instanceof IData)) throw new XmlDataException.FormatError();
        setSubstitutionItemValueTag((IData) o, tag);
    }

    // ---------------------------------------------------------------- substitution items

    public static IData createSubstitutionItem(XmlDataElementTag tag, Object value) {
        IData item = newData();
        put(item, tag.getFullName(), value);
        return item;
    }

    public static Object getSubstitutionItemValue(IData item) {
        IDataCursor c = contentCursor(item);
        try {
            return c == null ? null : c.getValue();
        } finally {
            if (c != null) c.destroy();
        }
    }

    public static void setSubstitutionItemValue(IData item, Object value) {
        IDataCursor c = contentCursor(item);
        if (c == null) throw new XmlDataException.FormatError();
        c.setValue(value);
        c.destroy();
    }

    public static void setSubstitutionItemValueTag(IData item, XmlDataElementTag tag) {
        IDataCursor c = contentCursor(item);
        if (c == null) throw new XmlDataException.FormatError();
        c.setKey(tag.getFullName());
        c.destroy();
    }

    // ---------------------------------------------------------------- values

    /** The content of a value: the text or children of a complex value, else the value itself. */
    public static Object getContent(Object value) {
        if (isComplexValue(value)) return getComplexValueContent((IData) value);
        return value;
    }

    /** The "*simple" text or "{1}*group" children of a complex value, or the value itself. */
    public static Object getComplexValueContent(IData value) {
        IDataCursor c = value.getCursor();
        try {
            if (c.first(SIMPLE) || c.first(GROUP)) return c.getValue();
            return value;
        } finally {
            c.destroy();
        }
    }

    /** Replaces the content of a complex value, keeping its attributes. */
    public static void setComplexValueContent(IData value, Object content) {
        IDataCursor c = value.getCursor();
        try {
            if (c.first(SIMPLE) || c.first(GROUP)) {
                c.setValue(content);
                return;
            }
            if (!(content instanceof IData)) {
                c.last();
                c.insertAfter(SIMPLE, content);
                return;
            }
            // the children stand directly in the value: replace them
            c.home();
            while (c.next()) {
                if (c.getKey().startsWith("{")) c.delete();
            }
            c.last();
            IDataCursor from = ((IData) content).getCursor();
            while (from.next()) c.insertAfter(from.getKey(), from.getValue());
            from.destroy();
        } finally {
            c.destroy();
        }
    }

    public static boolean isSimpleValue(Object value) {
        return value instanceof String;
    }

    /** An IData that holds attributes or wraps its content under "*simple" or "{1}*group". */
    public static boolean isComplexValue(Object value) {
        if (!(value instanceof IData)) return false;
        IDataCursor c = ((IData) value).getCursor();
        try {
            return c.first(ATTRIBUTES) || c.first(SIMPLE) || c.first(GROUP);
        } finally {
            c.destroy();
        }
    }

    /** An IData of child elements only. */
    public static boolean isGroupValue(Object value) {
        return value instanceof IData && !isComplexValue(value);
    }

    /** True for no value, empty text, an empty array or an IData without content keys. */
    public static boolean isEmpty(Object content) {
        if (content == null) return true;
        if (content instanceof String) return ((String) content).isEmpty();
        if (content instanceof Object[]) return ((Object[]) content).length == 0;
        if (content instanceof IData) {
            IDataCursor c = ((IData) content).getCursor();
            try {
                while (c.next()) {
                    String key = c.getKey();
                    if (key.startsWith("{") || key.equals(SIMPLE)) return false;
                }
                return true;
            } finally {
                c.destroy();
            }
        }
        return false;
    }

    public static boolean itemHasAttributes(IData item) {
        return get(item, ATTRIBUTES) instanceof IData;
    }

    // ---------------------------------------------------------------- helpers

    /** A cursor on the first content key of item, or null if it has none. */
    private static IDataCursor contentCursor(IData item) {
        IDataCursor c = item.getCursor();
        while (c.next()) {
            if (c.getKey().startsWith("{")) return c;
        }
        c.destroy();
        return null;
    }

    private static XmlDataContentTag substitutionKey(IData item) {
        IDataCursor c = contentCursor(item);
        if (c == null) return null;
        String key = c.getKey();
        c.destroy();
        return (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(key, true);
    }

    static Object get(IData data, String key) {
        IDataCursor c = data.getCursor();
        try {
            return c.first(key) ? c.getValue() : null;
        } finally {
            c.destroy();
        }
    }

    static void put(IData data, String key, Object value) {
        IDataCursor c = data.getCursor();
        if (c.first(key)) c.setValue(value);
        else {
            c.last();
            c.insertAfter(key, value);
        }
        c.destroy();
    }
}
