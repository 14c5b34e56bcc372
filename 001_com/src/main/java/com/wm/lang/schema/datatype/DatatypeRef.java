package com.wm.lang.schema.datatype;

import com.wm.util.QName;

/**
 * A reference to a named simple type, made by the first datatype version's factory methods. It
 * behaves, and reports its version, as the reference of the second version.
 */
public class DatatypeRef extends com.wm.lang.schema.datatypev2.DatatypeRef {

    public DatatypeRef(String targetNS, String targetLocal) {
        super(QName.create(targetNS, targetLocal));
    }

    public DatatypeRef(QName qname) {
        super(qname);
    }
}
