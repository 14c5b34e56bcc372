/*
 * Models a complex type as a content model, a list of element declarations kept in particle order,
 * a list of attributes, an optional base type name and, for simple content, a simple type for its
 * text. Lookups such as getElement and getTypeHeirarchy read this state; the hierarchy walk also
 * reaches other types through the schema registry via the owning schema. getIData writes the whole
 * tree as a nested record, and create(IData) reads it back. That factory chooses the reference
 * subclass when the record carries the proxy flag, then fills the object through setIData.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A complex type: its content model, the element declarations its model's particles stand for
 * (in particle order), its attributes, the type it derives from and, for simple content, the
 * simple type of its text.
 */
public class WmComplexType implements ComplexType, Destroyable, WmFormattable {

    static final String KEY_CT_CONTENTTYPE = "contentType";
    static final String KEY_CT_NAME = "name";
    static final String KEY_CT_TARGETNS = "targetNamespace";
    static final String KEY_CT_BASE = "base";
    static final String KEY_CT_ABSTRACT = "abstract";
    static final String KEY_CT_MODEL = "model";
    static final String KEY_CT_ELEMENTS = "elements";
    static final String KEY_CT_ATTRIBUTES = "attributes";
    static final String KEY_CT_SIMPLE = "simpleType";
    static final String KEY_CT_PROXY = "isProxy";

    String _name;
    String _targetNS;
    QName _base;
    boolean _abstract;
    Model _model;
    SimpleType _simpleType;
    /**
     * Parallel to the model's particles by position. getElement and the serialized record both
     * depend on this order, so additions must follow particle order.
     */
    Vector<WmElement> _elements = new Vector<>();
    Vector<WmAttribute> _attributes = new Vector<>();
    Schema _owner;
    boolean _destroyed;

    protected WmComplexType(String name) {
        _name = name;
    }

    /** A complex type of that name, with empty content. */
    public static WmComplexType create(String ncname) {
        WmComplexType t = new WmComplexType(ncname);
        // Starting with an empty model keeps getContentModel from returning null for a type that
        // is built by name.
        t.setContentModel(Empty.createEmpty());
        return t;
    }

    /** A complex type that derives from the type baseLocal of targetNS. */
    public static WmComplexType create(String ncname, String targetNS, String baseLocal) {
        WmComplexType t = create(ncname);
        t._base = QName.create(targetNS, baseLocal);
        return t;
    }

    /**
     * Only the proxy flag is read here to pick the class; every other field is filled by setIData.
     */
    static WmComplexType create(IData data) {
        IDataCursor c = data.getCursor();
        boolean proxy = IDataUtil.getBoolean(c, KEY_CT_PROXY);
        c.destroy();
        WmComplexType t = proxy ? new WmComplexTypeRef(null) : new WmComplexType(null);
        t.setIData(data);
        return t;
    }

    public int getType() {
        return 2;
    }

    public String getName() {
        return _name;
    }

    /** The type's name; the same object on each call, so names may be compared with ==. */
    public QName getQName() {
        // The namespace is the type's own target namespace, else the owner's, else null for a type
        // with no owner.
        String ns = _targetNS != null ? _targetNS : _owner == null ? null : _owner.getTargetNamespace();
        QName q = _name == null ? null : QName.create(ns, _name);
        // The new name replaces the cached one only when it differs, so an unchanged name keeps
        // returning the earlier instance. A null name also clears the cache.
        if (q == null || !q.equals(_qname))
            _qname = q;
        return _qname;
    }

    private QName _qname;

    public Schema getOwner() {
        return _owner;
    }

    public void setOwner(Schema owner) {
        _owner = owner;
    }

    public boolean isProxy() {
        return false;
    }

    public Model getContentModel() {
        return _model;
    }

    public void setContentModel(Model model) {
        _model = model;
        if (model != null)
            model.setOwner(this);
    }

    /** The element declarations of the model's particles, in particle order. */
    public void addElement(WmElement element) {
        _elements.add(element);
    }

    /** The index-th (from 1) declaration for the element name among the type's particles. */
    public WmElement getElement(QName name, int index) {
        // Counting starts at 1, so an index of 0 or below never matches and gives null. Example:
        // with declarations [a, b, a], getElement(a, 2) returns the third entry.
        int n = 0;
        for (WmElement e : _elements) {
            if (name.equals(e.getQName()) && ++n == index)
                return e;
        }
        return null;
    }

    /** The element declarations of the model's particles, in order. */
    public Enumeration elementDeclarations() {
        return _elements.elements();
    }

    public Enumeration attributes() {
        return _attributes.elements();
    }

    public void addAttribute(WmAttribute attribute) {
        _attributes.add(attribute);
    }

    public boolean hasSimpleType() {
        return _simpleType != null;
    }

    public SimpleType getSimpleType() {
        return _simpleType;
    }

    public void setSimpleType(SimpleType simpleType) {
        _simpleType = simpleType;
    }

    public boolean isAbstract() {
        return _abstract;
    }

    public void setAbstract(boolean isAbstract) {
        _abstract = isAbstract;
    }

    public QName getBase() {
        return _base;
    }

    public void setBase(QName base) {
        _base = base;
    }

    /**
     * The names of this type and of the types it derives from, nearest first, as far as the
     * registered schemas define them.
     */
    public com.wm.lang.schema.util.HashSet getTypeHeirarchy() {
        List<QName> list = new ArrayList<>();
        if (getQName() != null)
            list.add(getQName());
        QName base = _base;
        // The contains check ends the walk on a cycle. Example: if A derives from B and B from A,
        // the list becomes [A, B], and the next base, A, is already present.
        while (base != null && !list.contains(base)) {
            list.add(base);
            // A base is only looked up when the owner is a namespace schema. Otherwise just the
            // first base name is added and the walk stops.
            Object o = _owner instanceof com.wm.lang.ns.NSSchema
                ? SchemaRegistry.find(((com.wm.lang.ns.NSSchema) _owner).getNamespace(), base, 3, _owner.getSchemaDomain()) : null;
            base = o instanceof WmComplexType ? ((WmComplexType) o)._base : null;
        }
        // The capacity is at least 1, so a type with no name and no base still gets a usable set.
        com.wm.lang.schema.util.HashSet set = new com.wm.lang.schema.util.HashSet(Math.max(1, list.size()));
        for (QName q : list)
            set.add(q);
        return set;
    }

    /** Checks text content against the simple content type. */
    public boolean validate(String value, Object workspace) {
        // With no simple type, any text passes.
        return _simpleType == null || _simpleType.validate(value, workspace);
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    public void setDestroyed() {
        _destroyed = true;
    }

    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        // A missing name on either side compares as "", and so does a target that is not a
        // TypeDef. The sortBy argument is ignored, and reverse only swaps the operands.
        String a = _name == null ? "" : _name;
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
        // This value matches getType.
        c.insertAfter(KEY_CT_CONTENTTYPE, "2");
        c.insertAfter(KEY_CT_NAME, _name);
        // When the type has no namespace of its own, the owner's target namespace is written
        // instead, so a record read back carries it explicitly.
        if (_targetNS != null || _owner != null)
            c.insertAfter(KEY_CT_TARGETNS, _targetNS != null ? _targetNS : _owner.getTargetNamespace());
        // Only the reference subclass overrides isProxy, so only references write the flag that
        // create(IData) checks.
        if (isProxy())
            c.insertAfter(KEY_CT_PROXY, "true");
        if (_base != null)
            c.insertAfter(KEY_CT_BASE, _base.toString());
        c.insertAfter(KEY_CT_ABSTRACT, String.valueOf(_abstract));
        if (_model != null)
            c.insertAfter(KEY_CT_MODEL, _model.getIData());
        if (_simpleType != null)
            c.insertAfter(KEY_CT_SIMPLE, _simpleType.getIData());
        // Both arrays are written even when empty, so a record always carries these keys.
        IData[] els = new IData[_elements.size()];
        for (int i = 0; i < els.length; i++)
            els[i] = _elements.get(i).getIData();
        c.insertAfter(KEY_CT_ELEMENTS, els);
        IData[] ats = new IData[_attributes.size()];
        for (int i = 0; i < ats.length; i++)
            ats[i] = _attributes.get(i).getIData();
        c.insertAfter(KEY_CT_ATTRIBUTES, ats);
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        IDataCursor c = data.getCursor();
        _name = IDataUtil.getString(c, KEY_CT_NAME);
        _targetNS = IDataUtil.getString(c, KEY_CT_TARGETNS);
        String base = IDataUtil.getString(c, KEY_CT_BASE);
        // The base is stored as the string form of the name and is parsed back with Model.toQName.
        _base = base == null ? null : Model.toQName(base);
        _abstract = IDataUtil.getBoolean(c, KEY_CT_ABSTRACT);
        IData model = IDataUtil.getIData(c, KEY_CT_MODEL);
        IData simple = IDataUtil.getIData(c, KEY_CT_SIMPLE);
        IData[] els = IDataUtil.getIDataArray(c, KEY_CT_ELEMENTS);
        IData[] ats = IDataUtil.getIDataArray(c, KEY_CT_ATTRIBUTES);
        c.destroy();
        // setContentModel also makes this type the model's owner. A record without a model leaves
        // the type with no model at all, not an empty one.
        setContentModel(model == null ? null : Model.create(model, this));
        ContentType st = simple == null ? null : ContentTypeFactory.create(null, simple);
        // A stored content type that is not a simple type is dropped.
        _simpleType = st instanceof SimpleType ? (SimpleType) st : null;
        // The lists are replaced rather than appended to. Children get the current owner; when
        // reached through create(IData), the owner is still null.
        _elements = new Vector<>();
        if (els != null)
            for (IData e : els)
                _elements.add(WmElement.create(_owner, e));
        _attributes = new Vector<>();
        if (ats != null)
            for (IData a : ats)
                _attributes.add(WmAttribute.create(_owner, a));
    }

    public String toFormattedString(int level) {
        // The indent is the level times the shared width, floored at zero. Only the model is
        // printed, one level deeper; elements and attributes are not.
        StringBuilder sb = new StringBuilder(" ".repeat(Math.max(0, level * WmTag.formatWidth)));
        sb.append("complexType ").append(getQName()).append('\n');
        if (_model != null)
            sb.append(_model.toFormattedString(level + 1));
        return sb.toString();
    }

    public String toString() {
        return "complexType " + getQName();
    }
}
