/*
 * Models an element declaration on top of the shared name and namespace handling of its parent,
 * adding a content type, the nillable and abstract flags, default and fixed values and a set of
 * substitution-group heads. getIData appends these fields after the parent's, and setIData reads
 * them back. The record-based factory builds the reference subclass when the record names a target
 * through the reference key.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

/**
 * An element declaration: its name, its content type, whether it is nillable or abstract, its
 * default or fixed value and the element whose substitution group it joins.
 */
public class WmElement extends WmTag {

    static final String KEY_EL_TYPE = "type";
    static final String KEY_EL_NULLABLE = "nillable";
    static final String KEY_EL_ABSTRACT = "abstract";
    static final String KEY_EL_DEFAULT = "default";
    static final String KEY_EL_FIXED = "fixed";
    static final String KEY_EL_SUBSTITUTES = "substitutionGroup";

    /**
     * None of these fields has an initializer. The parent constructor can run setIData before this
     * class's fields would be set up, and the values it stores are therefore not reset afterwards.
     */
    ContentType _type;
    boolean _nullable;
    boolean _abstract;
    String _default;
    String _fixed;
    /** The heads of the substitution groups the element joins (QNames); null for none. */
    com.wm.lang.schema.util.HashSet _substitutableFor;

    protected WmElement(String name) {
        super(name);
    }

    protected WmElement(Schema owner, IData values) {
        super(owner, values);
    }

    public static WmElement create(String ncname) {
        return new WmElement(ncname);
    }

    /** A reference to the global element targetLocal of targetNS. */
    public static WmElement create(String targetNS, String targetLocal) {
        // The local name is stored as this declaration's name, and the full name becomes the
        // reference target.
        return new WmElementRef(QName.create(targetNS, targetLocal));
    }

    public static WmElement create(Schema owner, IData values) {
        IDataCursor c = values.getCursor();
        // The presence of the reference key alone decides the class; its value is not checked
        // here.
        boolean ref = IDataUtil.getString(c, WmElementRef.KEY_REF) != null;
        c.destroy();
        return ref ? new WmElementRef(owner, values) : new WmElement(owner, values);
    }

    public ContentType getType() {
        return _type;
    }

    public void setType(ContentType type) {
        _type = type;
    }

    public boolean isNullable() {
        return _nullable;
    }

    public void setNullable(boolean nullable) {
        _nullable = nullable;
    }

    public boolean isAbstract() {
        return _abstract;
    }

    public void setAbstract(boolean isAbstract) {
        _abstract = isAbstract;
    }

    public String getDefaultValue() {
        return _default;
    }

    public void setDefaultValue(String value) {
        _default = value;
    }

    public String getFixedValue() {
        return _fixed;
    }

    public void setFixedValue(String value) {
        _fixed = value;
    }

    public com.wm.lang.schema.util.HashSet getSubstitutableFor() {
        return _substitutableFor;
    }

    /** Joins the substitution group of the head element. */
    public void addSubstitutableFor(QName head) {
        if (_substitutableFor == null)
            _substitutableFor = new com.wm.lang.schema.util.HashSet();
        _substitutableFor.add(head);
    }

    public IData getIData() {
        IData d = super.getIData();
        IDataCursor c = d.getCursor();
        // The cursor moves to the end so these fields follow the name and namespace that the
        // parent wrote.
        c.last();
        if (_type != null)
            c.insertAfter(KEY_EL_TYPE, _type.getIData());
        // Both flags are always written, as "true" or "false".
        c.insertAfter(KEY_EL_NULLABLE, String.valueOf(_nullable));
        c.insertAfter(KEY_EL_ABSTRACT, String.valueOf(_abstract));
        if (_default != null)
            c.insertAfter(KEY_EL_DEFAULT, _default);
        if (_fixed != null)
            c.insertAfter(KEY_EL_FIXED, _fixed);
        if (_substitutableFor != null) {
            // Heads are stored as the strings of their names and parsed back with Model.toQName in
            // setIData.
            Object[] heads = _substitutableFor.toArray();
            String[] names = new String[heads.length];
            for (int i = 0; i < heads.length; i++)
                names[i] = heads[i].toString();
            c.insertAfter(KEY_EL_SUBSTITUTES, names);
        }
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        super.setIData(data);
        IDataCursor c = data.getCursor();
        IData type = IDataUtil.getIData(c, KEY_EL_TYPE);
        // The content type is rebuilt without an owner.
        _type = type == null ? null : ContentTypeFactory.create(null, type);
        _nullable = IDataUtil.getBoolean(c, KEY_EL_NULLABLE);
        _abstract = IDataUtil.getBoolean(c, KEY_EL_ABSTRACT);
        _default = IDataUtil.getString(c, KEY_EL_DEFAULT);
        _fixed = IDataUtil.getString(c, KEY_EL_FIXED);
        String[] heads = IDataUtil.getStringArray(c, KEY_EL_SUBSTITUTES);
        // The set is cleared first, so reading a record twice does not add heads on top of the old
        // ones.
        _substitutableFor = null;
        if (heads != null)
            for (String h : heads)
                addSubstitutableFor(Model.toQName(h));
        c.destroy();
    }
}
