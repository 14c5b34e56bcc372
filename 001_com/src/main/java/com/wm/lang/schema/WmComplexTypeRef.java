package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A reference to a complex type by name, such as the type of an element declared
 * type="tns:order". Its content is that of the type it names.
 */
public class WmComplexTypeRef extends WmComplexType {

    WmComplexType _target;

    public WmComplexTypeRef(QName ref) {
        super(ref == null ? null : ref.getNCName());
        if (ref != null)
            _targetNS = ref.getNamespace() == null ? "" : ref.getNamespace();
    }

    public QName getQName() {
        return _name == null ? null : QName.create(_targetNS == null || _targetNS.isEmpty() ? null : _targetNS, _name);
    }

    public boolean isProxy() {
        return true;
    }

    public void setTarget(WmComplexType target) {
        _target = target;
    }

    /** The type referred to; looked up among the registered schemas when not linked. */
    public WmComplexType getTarget() {
        if (_target == null && _owner instanceof com.wm.lang.ns.NSSchema) {
            Object o = SchemaRegistry.find(((com.wm.lang.ns.NSSchema) _owner).getNamespace(), getQName(), 3, _owner.getSchemaDomain());
            if (o instanceof WmComplexType && o != this)
                _target = (WmComplexType) o;
        }
        return _target;
    }

    public Model getContentModel() {
        WmComplexType t = getTarget();
        return t == null ? super.getContentModel() : t.getContentModel();
    }

    public java.util.Enumeration attributes() {
        WmComplexType t = getTarget();
        return t == null ? super.attributes() : t.attributes();
    }

    public boolean hasSimpleType() {
        WmComplexType t = getTarget();
        return t == null ? super.hasSimpleType() : t.hasSimpleType();
    }

    public boolean isAbstract() {
        WmComplexType t = getTarget();
        return t != null && t.isAbstract();
    }

    public WmElement getElement(QName name, int index) {
        WmComplexType t = getTarget();
        return t == null ? null : t.getElement(name, index);
    }
}
