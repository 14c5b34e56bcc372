/*
 * Models an element that points to a global element declaration by qualified name. Its type,
 * nillable and abstract flags, and default and fixed values all come from the target found by
 * getTarget. When no target is known, these report null or false. The name of the target is
 * serialized under its own key, after the element's fields.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

/**
 * A reference, inside a content model, to a global element declaration. Its name and type are
 * those of the element it refers to.
 */
public class WmElementRef extends WmElement {

    static final String KEY_REF = "ref";

    /**
     * Neither field has an initializer, so a reference read by setIData during the parent's
     * construction survives it.
     */
    QName _ref;
    WmElement _target;

    public WmElementRef(QName ref) {
        super(ref.getNCName());
        _ref = ref;
    }

    WmElementRef(Schema owner, IData values) {
        super(owner, values);
    }

    public QName getQName() {
        return _ref;
    }

    /** Links the reference to the declaration it names. */
    public void setTarget(WmElement target) {
        _target = target;
    }

    /** The declaration referred to; looked up among the registered schemas when not linked. */
    public WmElement getTarget() {
        // A found target is kept; a failed lookup is retried on every call. A lookup happens only
        // when the owner is a namespace schema.
        if (_target == null && _owner instanceof com.wm.lang.ns.NSSchema) {
            Object o = SchemaRegistry.find(((com.wm.lang.ns.NSSchema) _owner).getNamespace(), _ref, 1, _owner.getSchemaDomain());
            if (o instanceof WmElement)
                _target = (WmElement) o;
        }
        return _target;
    }

    public ContentType getType() {
        WmElement t = getTarget();
        return t == null ? null : t.getType();
    }

    public boolean isNullable() {
        WmElement t = getTarget();
        return t != null && t.isNullable();
    }

    public boolean isAbstract() {
        WmElement t = getTarget();
        return t != null && t.isAbstract();
    }

    public String getDefaultValue() {
        WmElement t = getTarget();
        return t == null ? null : t.getDefaultValue();
    }

    public String getFixedValue() {
        WmElement t = getTarget();
        return t == null ? null : t.getFixedValue();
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
        // Without the key the reference is left as it was. Only a '#' past the first character
        // splits the string; otherwise the whole string is the second argument and the first is
        // null.
        if (r != null) {
            int i = r.indexOf('#');
            _ref = i > 0 ? QName.create(r.substring(i + 1), r.substring(0, i)) : QName.create(null, r);
        }
    }
}
