/*
 * Models a namespace-qualified name as two strings and converts it to and from an IData holding
 * "namespace" and "localname". It also defines equality, hashing and ordering over both parts.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.Serializable;

/**
 * A qualified XML name: a namespace URI (null when unqualified) and a local name. Its text form is
 * "local#namespace", or just "local" when there is no namespace.
 */
public class QName implements Serializable, Comparable<QName> {

    private static final long serialVersionUID = 1L;

    public static final String KEY_NAMESPACE = "namespace";
    public static final String KEY_LOCALNAME = "localname";

    /** The end-of-content marker of content models. */
    public static final QName END = new QName(null, "$$END");

    private final String namespace;
    private final String localName;

    protected QName(String namespace, String localName) {
        // An empty namespace becomes null, so "" and null give equal names and no "#" appears in
        // the text form.
        this.namespace = (namespace == null || namespace.length() == 0) ? null : namespace;
        this.localName = localName;
    }

    public static QName create(String namespace, String localName) {
        if (localName == null)
            throw new IllegalArgumentException(msg(com.wm.util.resources.UtilExceptionBundle.INVALID_LOCALNAME0));
        return new QName(namespace, localName);
    }

    /** Reads the form that {@link #getAsData()} writes; null gives null. */
    public static QName create(IData data) {
        if (data == null)
            return null;
        IDataCursor c = data.getCursor();
        String ns = IDataUtil.getString(c, KEY_NAMESPACE);
        String local = IDataUtil.getString(c, KEY_LOCALNAME);
        c.destroy();
        // A record without a local name gives null, instead of the exception that the other create
        // throws.
        return local == null ? null : create(ns, local);
    }

    public static QName create(Values values) {
        // Values is an IData, so the cast only selects the IData overload.
        return create((IData) values);
    }

    public String getNamespace() {
        return namespace;
    }

    /** The local name, interned, so local names may be compared with ==. */
    public Name getLocalName() {
        // Goes through Name's table on every call rather than keeping the result.
        return Name.create(localName);
    }

    public String getNCName() {
        return localName;
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_NAMESPACE, namespace);
        c.insertAfter(KEY_LOCALNAME, localName);
        c.destroy();
        return d;
    }

    public Values getValues() {
        return Values.use(getAsData());
    }

    public String toString() {
        // Namespace "urn:a" with local name "item" gives "item#urn:a".
        return namespace == null ? localName : localName + "#" + namespace;
    }

    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof QName))
            return o instanceof QNameComparable && o.equals(this);
        QName q = (QName) o;
        return localName.equals(q.localName)
            && (namespace == null ? q.namespace == null : namespace.equals(q.namespace));
    }

    public int hashCode() {
        // A null namespace adds 0, which matches equals treating two null namespaces as equal.
        return localName.hashCode() * 31 + (namespace == null ? 0 : namespace.hashCode());
    }

    public int compareTo(QName o) {
        // Ordering is by text form, so the local name sorts first: "a#urn:z" comes before "b".
        return toString().compareTo(o.toString());
    }

    private static String msg(String key) {
        try {
            return java.util.ResourceBundle.getBundle(com.wm.util.resources.UtilExceptionBundle.class.getName()).getString(key);
        } catch (java.util.MissingResourceException e) {
            // A missing bundle or key leaves the key itself as the message.
            return key;
        }
    }
}
