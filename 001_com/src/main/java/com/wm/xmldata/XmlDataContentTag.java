package com.wm.xmldata;

/**
 * The tag of an element-like item (element, model group, any, substitution, or a reserved
 * "*..." entry). Its full name is "{particleId}ncName#xmlns"; the particle id is left out when
 * negative. index selects one item of a repeating element, -1 for none.
 */
public class XmlDataContentTag extends XmlDataTag implements Cloneable {
    protected int particleId;
    public int index = -1;

    /** Parses a full name such as "{1}*group", "{2}item#urn:a" or "*value". */
    public XmlDataContentTag(String fullName) {
        super(null, null);
        String name = fullName;
        particleId = -1;
        int close = name.indexOf('}');
        if (name.startsWith("{") && close > 0) {
            try {
                particleId = Integer.parseInt(name.substring(1, close));
            } catch (NumberFormatException e) {
                throw new XmlDataException.ArgumentError();
            }
            name = name.substring(close + 1);
        }
        int hash = name.indexOf('#');
        if (hash > 0) {
            ncName = name.substring(0, hash);
            xmlNs = hash + 1 < name.length() ? name.substring(hash + 1) : null;
        } else {
            ncName = name;
        }
    }

    protected XmlDataContentTag(String ncName, String xmlNs, int particleId, int index) {
        super(ncName, xmlNs);
        this.particleId = particleId;
        this.index = index;
    }

    @Override
    public String getFullName() {
        return particleId < 0 ? getPartialName() : "{" + particleId + "}" + getPartialName();
    }

    /** The full name with the index, if any, as "[n]". */
    public String getPathName() {
        return index < 0 ? getFullName() : getFullName() + "[" + index + "]";
    }

    public int getParticleId() {
        return particleId;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAny() {
        return "*any".equals(ncName);
    }

    public boolean isGroup() {
        return "*group".equals(ncName);
    }

    public boolean isSubstitution() {
        return ncName != null && ncName.startsWith("*substitution");
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
