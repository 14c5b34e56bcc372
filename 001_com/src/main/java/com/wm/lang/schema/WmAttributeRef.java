/*
 * Stands for an attribute that refers to a global declaration by qualified name. Its type and
 * fixed value come from the declaration returned by getTarget, which is either linked through
 * setTarget or looked up in the schema registry and then kept. Validation hands the attribute to
 * that declaration, or records a not-declared error at the attribute's path when none is found.
 * The reference name is stored in the serialized record under its own key, beside the fields the
 * parent writes.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Attribute;
import com.wm.util.QName;

/**
 * A reference to a global attribute declaration; its type and values are the declaration's, and
 * whether it is required is its own.
 */
public class WmAttributeRef extends WmAttribute {

    static final String KEY_REF = "ref";

    QName _ref;
    /**
     * Null until it is linked or found. A failed lookup is not remembered, so every later call
     * searches the registry again.
     */
    WmAttribute _target;

    public WmAttributeRef(QName ref) {
        super(ref.getNCName(), KIND_REFERENCE);
        _ref = ref;
    }

    WmAttributeRef(Schema owner, IData values) {
        super(owner, values);
    }

    public QName getQName() {
        return _ref;
    }

    public void setTarget(WmAttribute target) {
        _target = target;
    }

    /** The declaration referred to; looked up among the registered schemas when not linked. */
    public WmAttribute getTarget() {
        // A lookup needs an owner that is a namespace schema; with any other owner only a linked
        // target is returned.
        if (_target == null && _owner instanceof com.wm.lang.ns.NSSchema) {
            Object o = SchemaRegistry.find(((com.wm.lang.ns.NSSchema) _owner).getNamespace(), _ref, 2, _owner.getSchemaDomain());
            if (o instanceof WmAttribute)
                _target = (WmAttribute) o;
        }
        return _target;
    }

    public boolean targetExists() {
        return getTarget() != null;
    }

    public SimpleType getType() {
        WmAttribute t = getTarget();
        // With no target, the type and the fixed value both come back null.
        return t == null ? null : t.getType();
    }

    public String getFixedValue() {
        WmAttribute t = getTarget();
        return t == null ? null : t.getFixedValue();
    }

    public void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath) {
        WmAttribute t = getTarget();
        if (t == null) {
            workspace.addError(baseLocationPath + "/@" + attr.getLocalNameWm(), "Attribute " + _ref + " is not declared");
            return;
        }
        t.validate(attr, workspace, baseLocationPath);
    }

    public IData getIData() {
        IData d = super.getIData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_REF, _ref.toString());
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        super.setIData(data);
        IDataCursor c = data.getCursor();
        String r = IDataUtil.getString(c, KEY_REF);
        c.destroy();
        // A record without the key keeps the current reference. Only a '#' after the first
        // character splits the string, so "abc" and "#abc" both become a name whose first argument
        // is null and whose second is the whole string.
        if (r != null) {
            int i = r.indexOf('#');
            _ref = i > 0 ? QName.create(r.substring(i + 1), r.substring(0, i)) : QName.create(null, r);
        }
    }
}
