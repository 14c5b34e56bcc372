package com.wm.xmldata;

/**
 * The name of an item in an XML data tree. Its partial name is "ncName#xmlns" ("ncName" without
 * a namespace); a content tag's full name adds the schema particle id in front, "{2}item#urn:a",
 * which is the key the item has in its IData, while an attribute's full name is its partial name.
 */
public abstract class XmlDataTag {
    protected String ncName;
    protected String xmlNs;

    protected XmlDataTag(String ncName, String xmlNs) {
        this.ncName = ncName;
        this.xmlNs = (xmlNs == null || xmlNs.isEmpty()) ? null : xmlNs;
    }

    /**
     * Parses a key: with content true, "{n}*any" gives an any tag, "{n}*substitution-..." a
     * substitution tag, another "{n}..." key an element tag and a key without a particle id
     * ("*value", "*attributes") a plain content tag; with content false, an attribute tag.
     */
    public static XmlDataTag createInstanceFromFullName(String fullName, boolean content) {
        if (!content)
            return XmlDataAttributeTag.createFromFullName(fullName);
        if (!fullName.startsWith("{"))
            return new XmlDataContentTag(fullName);
        XmlDataElementTag tag = new XmlDataElementTag(fullName);
        if (tag.isAny())
            return new XmlDataAnyTag(tag.getParticleId(), -1, null);
        if (tag.isSubstitution())
            return new XmlDataSubstitutionTag(new XmlDataElementTag(
                    tag.getNcName().substring(Math.min(tag.getNcName().length(), XmlDataSubstitutionTag.PREFIX.length())),
                    tag.getXmlNs(), tag.getParticleId(), -1), null);
        return tag;
    }

    public String getNcName() {
        return ncName;
    }

    public String getXmlNs() {
        return xmlNs;
    }

    public String getPartialName() {
        return xmlNs == null ? ncName : ncName + "#" + xmlNs;
    }

    public abstract String getFullName();

    @Override
    public boolean equals(Object o) {
        return o instanceof XmlDataTag
                && (o instanceof XmlDataContentTag) == (this instanceof XmlDataContentTag)
                && getFullName().equals(((XmlDataTag) o).getFullName());
    }

    @Override
    public int hashCode() {
        return getFullName().hashCode();
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
