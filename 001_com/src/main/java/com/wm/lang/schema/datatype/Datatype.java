/*
 * Models a first-version simple type as a base simple type plus a record of facet names and
 * values. getConstraints turns the record into constraint objects, and setConstraints turns
 * constraints back into a record. validate applies them by deriving a second-version type from the
 * base when the base is of that kind, and otherwise defers to the base alone. getIData writes the
 * name, namespace, base and facets, and create(IData) and setIData read them back.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A simple type of the first datatype version: a base type and a record of facets (facet name
 * to value). It validates as its base restricted by those facets.
 */
public class Datatype implements SimpleType, Destroyable {

    static final String KEY_NAME = "name";
    static final String KEY_TARGETNS = "targetNamespace";
    static final String KEY_BASE = "base";
    static final String KEY_FACETS = "facets";

    String _name;
    String _targetNS;
    SimpleType _base;
    Values _facets;
    Schema _owner;
    boolean _destroyed;

    Datatype(String name, String targetNS, SimpleType base) {
        _name = name;
        _targetNS = targetNS;
        _base = base;
    }

    /** A type of that name restricting the built-in type of the same name. */
    public static Datatype create(String ncname) throws NSException {
        // The base is the second-version type of the same name, and the namespace is left null.
        return new Datatype(ncname, null, com.wm.lang.schema.datatypev2.Datatype.create(ncname));
    }

    public static Datatype create(IData data) throws NSException {
        IDataCursor c = data.getCursor();
        String name = IDataUtil.getString(c, KEY_NAME);
        String tns = IDataUtil.getString(c, KEY_TARGETNS);
        IData base = IDataUtil.getIData(c, KEY_BASE);
        IData facets = IDataUtil.getIData(c, KEY_FACETS);
        c.destroy();
        // The base is rebuilt without an owner. A base that is not a simple type raises an
        // NSException that names the type.
        Object b = base == null ? null : ContentTypeFactory.create(null, base);
        if (b != null && !(b instanceof SimpleType))
            throw new NSException("The base of simple type " + name + " is not a simple type");
        Datatype d = new Datatype(name, tns, (SimpleType) b);
        d._facets = facets == null ? null : Values.use(facets);
        return d;
    }

    public SimpleType getBase() {
        return _base;
    }

    public int getType() {
        return 1;
    }

    public String getName() {
        return _name;
    }

    public QName getQName() {
        // The namespace is the type's own, else the owner's target namespace, else null.
        return _name == null ? null : QName.create(_targetNS != null ? _targetNS : _owner == null ? null : _owner.getTargetNamespace(), _name);
    }

    public Schema getOwner() {
        return _owner;
    }

    public void setOwner(Schema owner) {
        _owner = owner;
    }

    public boolean isProxy() {
        return false;
    }

    public String getVersion() {
        return VERSION_1;
    }

    public IData getFacets() {
        return _facets;
    }

    public void setFacets(Values facets) {
        _facets = facets;
    }

    /** The facets as constraints. */
    public Constraint[] getConstraints() {
        // No record gives null, while an empty record gives an empty array.
        if (_facets == null)
            return null;
        java.util.List<Constraint> list = new java.util.ArrayList<>();
        IDataCursor c = _facets.getCursor();
        while (c.next()) {
            Object v = c.getValue();
            // An array value is passed as it is, any other non-null value becomes a one-element
            // array of its string, and null stays null. Keys for which Constraint.create returns
            // null are skipped.
            Constraint k = Constraint.create(c.getKey(), v instanceof String[] ? (String[]) v : v == null ? null : new String[] { v.toString() }, false, null, null);
            if (k != null)
                list.add(k);
        }
        c.destroy();
        return list.toArray(new Constraint[0]);
    }

    public void setConstraints(Constraint[] constraints) {
        Values v = new Values();
        // Pattern and enumeration keep their whole value array; every other facet keeps only its
        // first value, or null when there is none. Null constraints leave an empty record, and
        // either way the old facets are replaced.
        if (constraints != null)
            for (Constraint k : constraints)
                v.put(k.getName(), k.getFacetType() == Constraint.PATTERN || k.getFacetType() == Constraint.ENUMERATION
                    ? k.getValue() : k.getValue() == null || k.getValue().length == 0 ? null : k.getValue()[0]);
        _facets = v;
    }

    public QName[] getPrimitiveQNames() {
        return _base == null ? null : _base.getPrimitiveQNames();
    }

    public boolean validate(String value, Object workspace) {
        // A new anonymous type is derived from the base on every call and carries the current
        // facets. A change to the facets is therefore seen by the next validation.
        if (_base instanceof com.wm.lang.schema.datatypev2.Datatype) {
            com.wm.lang.schema.datatypev2.Datatype d = com.wm.lang.schema.datatypev2.Datatype.derive(null, null,
                (com.wm.lang.schema.datatypev2.Datatype) _base);
            d.setConstraints(getConstraints());
            return d.validate(value, workspace);
        }
        // In this branch the facets are not consulted; with no base at all, every value passes.
        return _base == null || _base.validate(value, workspace);
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    public void setDestroyed() {
        _destroyed = true;
    }

    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        String a = _name == null ? "" : _name;
        // Missing names compare as "", and so does a target that is not a TypeDef. The sortBy
        // argument has no effect.
        String b = cmp instanceof TypeDef && ((TypeDef) cmp).getName() != null ? ((TypeDef) cmp).getName() : "";
        return reverse ? b.compareTo(a) : a.compareTo(b);
    }

    public Values getValues() {
        return Values.use(getIData());
    }

    public void setValues(Values values) {
        setIData(values);
    }

    public IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // The content type written here matches getType, and the version matches getVersion.
        c.insertAfter("contentType", "1");
        c.insertAfter("dtVersion", VERSION_1);
        c.insertAfter(KEY_NAME, _name);
        if (_targetNS != null)
            c.insertAfter(KEY_TARGETNS, _targetNS);
        if (_base != null)
            c.insertAfter(KEY_BASE, _base.getIData());
        if (_facets != null)
            c.insertAfter(KEY_FACETS, _facets.getIData());
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        try {
            // The record is parsed into a temporary object, and only its name, namespace, base and
            // facets are copied over; the owner and the destroyed flag stay as they were.
            Datatype d = create(data);
            _name = d._name;
            _targetNS = d._targetNS;
            _base = d._base;
            _facets = d._facets;
        } catch (NSException e) {
            // The NSException is rethrown as an unchecked IllegalArgumentException that keeps the
            // message and the cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String toString() {
        return "simpleType " + getQName();
    }
}
