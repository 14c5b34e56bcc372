/*
 * Names one XML element; XmlDataTag.createInstanceFromFullName returns it for "{n}" keys that name
 * no any or substitution member.
 */
package com.wm.xmldata;

/**
 * The tag of an element: "{particleId}ncName#xmlns".
 */
public class XmlDataElementTag extends XmlDataContentTag {

    public XmlDataElementTag(String fullName) {
        super(fullName);
    }

    public XmlDataElementTag(String ncName, String xmlNs, int particleId, int index) {
        super(ncName, xmlNs, particleId, index);
    }
}
