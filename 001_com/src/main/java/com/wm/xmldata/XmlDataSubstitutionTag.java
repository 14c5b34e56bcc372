package com.wm.xmldata;

/**
 * The tag of a substitution group member, full name "{particleId}*substitution-base#xmlns" after
 * the group's head element (the base tag). Each item holds one element of the group; the content
 * name, when given, is that element's tag for a new item.
 */
public class XmlDataSubstitutionTag extends XmlDataContentTag {
    static final String PREFIX = "*substitution-";

    private final XmlDataElementTag baseTag;
    private final XmlDataElementTag contentName;

    public XmlDataSubstitutionTag(XmlDataElementTag base, XmlDataElementTag contentName) {
        super(PREFIX + base.getNcName(), base.getXmlNs(), base.getParticleId(), base.getIndex());
        this.baseTag = base;
        this.contentName = contentName;
    }

    public XmlDataElementTag getBaseTag() {
        return baseTag;
    }

    public XmlDataElementTag getContentName() {
        return contentName;
    }
}
