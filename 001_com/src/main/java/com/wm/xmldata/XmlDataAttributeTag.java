package com.wm.xmldata;

/**
 * The tag of an attribute, keyed in an element's "*attributes" by "ncName#xmlns" (or "ncName").
 */
public class XmlDataAttributeTag extends XmlDataTag {

    private XmlDataAttributeTag(String ncName, String xmlNs) {
        super(ncName, xmlNs);
    }

    public static XmlDataAttributeTag createFromFullName(String fullName) {
        int hash = fullName.indexOf('#');
        if (hash > 0)
            return new XmlDataAttributeTag(fullName.substring(0, hash), fullName.substring(hash + 1));
        return new XmlDataAttributeTag(fullName, null);
    }

    @Override
    public String getFullName() {
        return getPartialName();
    }
}
