package com.wm.xmldata;

/**
 * The tag of an any (wildcard) member, full name "{particleId}*any". Each of its items records
 * the tag of the element it holds; the indirect qualifier, when given, is that tag for a new item.
 */
public class XmlDataAnyTag extends XmlDataContentTag {
    private final XmlDataContentTag qualifier;

    public XmlDataAnyTag(int particleId, int index, XmlDataContentTag qualifier) {
        super("*any", null, particleId, index);
        this.qualifier = qualifier;
    }

    public XmlDataContentTag getIndirectQualifier() {
        return qualifier;
    }
}
