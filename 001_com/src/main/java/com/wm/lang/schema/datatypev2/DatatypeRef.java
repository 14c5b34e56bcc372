/*
 * Holds the qualified name of a simple type and resolves it to a target the first time it is used.
 * XSD names are built with Datatype.create, and other names are looked up through SchemaRegistry
 * in the owner's namespace. Validation runs the target first and then this reference's own
 * constraints. The record form keeps only the name and the constraints, and setIData drops the
 * cached target so the next use resolves it again.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.ns.NSName;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A reference to a named simple type, such as the type of an attribute declared
 * type="tns:code". It validates as the type it names; it may add constraints of its own.
 */
public class DatatypeRef implements SimpleType, Datatype2Keys {

    QName _ref;
    /**
     * This caches the resolved type. It is set by setTarget or by getDataTypeRef, and while it
     * stays null each call tries resolution again.
     */
    SimpleType _target;
    Schema _owner;
    Constraint[] _constraints;

    public DatatypeRef(QName ref) {
        _ref = ref;
    }

    DatatypeRef(IData data) {
        setIData(data);
    }

    public void setTarget(SimpleType target) {
        _target = target;
    }

    /** The type referred to: a built-in, or one of the registered schemas; null when unknown. */
    public SimpleType getDataTypeRef() {
        if (_target == null && _ref != null) {
            // An unknown XSD name leaves the target null.
            if (Datatype.XSD_NS.equals(_ref.getNamespace())) {
                try {
                    _target = Datatype.create(_ref.getNCName());
                } catch (com.wm.lang.ns.NSException e) {
                    _target = null;
                }
            } else if (_owner instanceof NSSchema && ((NSSchema) _owner).getNamespace() != null) {
                NSName[] names = SchemaRegistry.resolve(_ref.getNamespace(), _owner.getSchemaDomain());
                // Schema names registered for the namespace are tried in order. The first Schema
                // node with a simple type of that local name wins; a node without one moves on to
                // the next name.
                for (int i = 0; names != null && i < names.length && _target == null; i++) {
                    NSNode n = ((NSSchema) _owner).getNamespace().getNode(names[i]);
                    if (n instanceof Schema)
                        _target = ((Schema) n).getSimpleType(_ref.getNCName());
                }
            }
        }
        return _target;
    }

    /** The base of the type referred to. */
    public SimpleType getBaseType() {
        SimpleType t = getDataTypeRef();
        // Chained references are followed recursively. For any other target, or an unresolved one,
        // the result is null.
        return t instanceof Datatype ? ((Datatype) t).getBase() : t instanceof DatatypeRef ? ((DatatypeRef) t).getBaseType() : null;
    }

    public int getType() {
        return 1;
    }

    public String getName() {
        return _ref == null ? null : _ref.getNCName();
    }

    public QName getQName() {
        return _ref;
    }

    public Schema getOwner() {
        return _owner;
    }

    public void setOwner(Schema owner) {
        _owner = owner;
    }

    public boolean isProxy() {
        return true;
    }

    public String getVersion() {
        return VERSION_2;
    }

    public IData getFacets() {
        return null;
    }

    public void setFacets(Values facets) {
        throw new UnsupportedOperationException("A type reference keeps constraints, not facets");
    }

    public Constraint[] getConstraints() {
        return _constraints;
    }

    public void setConstraints(Constraint[] constraints) {
        _constraints = constraints;
    }

    public QName[] getPrimitiveQNames() {
        SimpleType t = getDataTypeRef();
        return t == null ? null : t.getPrimitiveQNames();
    }

    public boolean validate(String value, Object workspace) {
        SimpleType t = getDataTypeRef();
        // An unresolved target checks nothing, so any value passes.
        if (t != null && !t.validate(value, workspace))
            return false;
        if (_constraints != null && t instanceof Datatype) {
            // Own constraints are applied through an anonymous type derived from the target, whose
            // check also walks the target's levels again. When the target is not a Datatype, own
            // constraints are not applied.
            Datatype d = Datatype.derive(null, null, (Datatype) t);
            d.setConstraints(_constraints);
            return d.validate(value, workspace);
        }
        return true;
    }

    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        String a = getName() == null ? "" : getName();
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
        c.insertAfter(KEY_DT_CONTENTTYPE, "1");
        c.insertAfter(KEY_DT_VERSION, VERSION_2);
        // Only the reference and the constraints are written; the resolved target is not.
        c.insertAfter(KEY_DT_PROXY, "true");
        c.insertAfter(KEY_DT_REF, _ref == null ? null : _ref.toString());
        if (_constraints != null) {
            IData[] cs = new IData[_constraints.length];
            for (int i = 0; i < cs.length; i++)
                cs[i] = _constraints[i].getIData();
            c.insertAfter(KEY_DT_CONSTRAINTS, cs);
        }
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        IDataCursor c = data.getCursor();
        String r = IDataUtil.getString(c, KEY_DT_REF);
        IData[] cons = IDataUtil.getIDataArray(c, KEY_DT_CONSTRAINTS);
        c.destroy();
        if (r != null) {
            int i = r.indexOf('#');
            // Text before the first '#' becomes the local name and text after it becomes the
            // namespace. With no '#', or '#' in first place, the whole string is the local name
            // with a null namespace.
            _ref = i > 0 ? QName.create(r.substring(i + 1), r.substring(0, i)) : QName.create(null, r);
        }
        if (cons != null) {
            _constraints = new Constraint[cons.length];
            for (int i = 0; i < cons.length; i++)
                _constraints[i] = Constraint.fromIData(cons[i]);
        }
        // The cached target is cleared so it is resolved again for the new reference.
        _target = null;
    }

    public String toString() {
        return "simpleType ref " + _ref;
    }
}
