/*
 * Represents a schema wildcard through four fields: a namespace qualifier, a URI set, a
 * process-contents mode and a set of excluded names. It writes them to an IData record and reads
 * them back, tests whether a name is admitted through equals, and validates one child element in
 * matchOnce. The name test is handed to an AnySymbol built from the same four fields. When a child
 * is admitted, its declaration is looked up and validated unless the mode is skip, and strict mode
 * reports an undeclared element as an error.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.List;

/**
 * A wildcard: any element (or, in an attribute wildcard, any attribute) whose namespace the
 * qualifier admits: 0 any namespace, 1 any namespace not in the URI list, 2 only those in it.
 * Its process contents tells how matched items are checked: 0 strict, 1 skip, 2 lax. Names in
 * the QName list are excluded; the markers {@link #QN_DEFINED} and {@link #QN_SIBLING} exclude
 * the globally declared names and the sibling element names.
 */
public class Any extends Model {

    public static final QName QN_DEFINED = QName.create(null, "##defined");
    public static final QName QN_SIBLING = QName.create(null, "##definedSibling");

    static final String KEY_ANY_QUALIFIER = "qualifier";
    static final String KEY_ANY_URIS = "uris";
    static final String KEY_ANY_PROCESS = "processContents";
    static final String KEY_ANY_QNAMES = "qnames";

    /**
     * The qualifier and the process contents use the numeric codes given above. Either set may be
     * null when the record had no list for it.
     */
    int _qualifier;
    HashSet _uris;
    int _processContents;
    HashSet _qnames;

    Any(ComplexType owner) {
        super(SYMBOL_ANY, 1, 1, TYPE_ANY, owner);
    }

    public static Any createAny(int qualifier, HashSet uris, int processContents, HashSet qnames) {
        Any a = new Any(null);
        a._qualifier = qualifier;
        a._uris = uris;
        a._processContents = processContents;
        a._qnames = qnames;
        return a;
    }

    public static Any createAny(IData values, ComplexType owner) {
        Any a = new Any(owner);
        a.setIData(values);
        return a;
    }

    public static Any createAny(Values values, ComplexType owner) {
        return createAny((IData) values, owner);
    }

    public int getQualifier() {
        return _qualifier;
    }

    public HashSet getURIs() {
        return _uris;
    }

    public int getProcessContents() {
        return _processContents;
    }

    public HashSet getQNames() {
        return _qnames;
    }

    /** True when the wildcard admits the name. */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof QName))
            return false;
        // Here equals works as a name test: it is true only for a QName the wildcard admits.
        // Another Any equals this one only when it is the same instance, even if its fields are
        // the same.
        return AnySymbol.createAny(SYMBOL_ANY, _qualifier, _uris, _processContents, _qnames).equals(o);
    }

    public int hashCode() {
        // Identity hashing matches equals, which treats an Any as equal only to itself.
        return System.identityHashCode(this);
    }

    public IData getIData() {
        IData d = super.getIData();
        IDataCursor c = d.getCursor();
        // Moving to the last entry first puts the wildcard keys after the base model keys already
        // in the record.
        c.last();
        c.insertAfter(KEY_ANY_QUALIFIER, String.valueOf(_qualifier));
        c.insertAfter(KEY_ANY_PROCESS, String.valueOf(_processContents));
        // A null set is left out of the record, so setIData reads it back as null.
        if (_uris != null)
            c.insertAfter(KEY_ANY_URIS, toStrings(_uris));
        if (_qnames != null)
            c.insertAfter(KEY_ANY_QNAMES, toStrings(_qnames));
        c.destroy();
        return d;
    }

    public void setIData(IData values) {
        super.setIData(values);
        IDataCursor c = values.getCursor();
        _qualifier = IDataUtil.getInt(c, KEY_ANY_QUALIFIER, 0);
        _processContents = IDataUtil.getInt(c, KEY_ANY_PROCESS, 0);
        String[] uris = IDataUtil.getStringArray(c, KEY_ANY_URIS);
        String[] qnames = IDataUtil.getStringArray(c, KEY_ANY_QNAMES);
        c.destroy();
        // An empty array gives an empty set that is not null, while an absent key gives null. The
        // set is sized to the array, with a minimum of 1.
        _uris = uris == null ? null : new HashSet(Math.max(1, uris.length));
        if (uris != null)
            for (String u : uris)
                _uris.add(u);
        _qnames = qnames == null ? null : new HashSet(Math.max(1, qnames.length));
        if (qnames != null)
            for (String q : qnames)
                _qnames.add(toQName(q));
    }

    private static String[] toStrings(HashSet set) {
        String[] s = new String[set.size()];
        Iterator it = set.iterator();
        // The array takes the set's iteration order. Its length is the set's size, and the loop
        // runs until the iterator is used up.
        for (int i = 0; it.hasNext(); i++)
            s[i] = it.next().toString();
        return s;
    }

    Flat[] getFlattenedModel() {
        FlatImpl f = new FlatImpl();
        f.setSymbol(_symbol);
        f.setAny(true);
        f.setMin(_minOccurs);
        f.setMax(_maxOccurs);
        // An entry is required when its minimum is above zero, and repeatable when its maximum is
        // above 1 or negative (unbounded). For example, (0,-1) gives an entry that is optional and
        // repeatable.
        f.setRequired(_minOccurs > 0);
        f.setRepeatable(_maxOccurs > 1 || _maxOccurs < 0);
        return new Flat[] { f };
    }

    int matchOnce(List<ElementNode> kids, int pos, NodeValidator v, NodeWorkspace ws) {
        // Past the last child there is no match (-1), and Model.match takes that as the end of the
        // repetition.
        if (pos >= kids.size())
            return -1;
        ElementNode kid = kids.get(pos);
        QNamePacket name = new QNamePacket(kid.getNamespaceURI(), kid.getLocalName(), v);
        if (!equals(name))
            return -1;
        // Mode 1 (skip) accepts the element without checking it. Modes 0 and 2 validate it against
        // its declaration when one is found, and only strict mode 0 reports a missing declaration.
        if (_processContents != 1) {
            WmElement decl = v.retrieveElementDecl(name);
            if (decl != null)
                v.validateElement(kid, decl, ws);
            else if (_processContents == 0)
                ws.addError(v.pathOf(kid), "Element " + name + " is not declared");
        }
        // Each occurrence uses up exactly one child element.
        return pos + 1;
    }
}
