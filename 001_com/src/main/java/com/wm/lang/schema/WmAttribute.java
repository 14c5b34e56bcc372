/*
 * An attribute declaration with its type, required flag, default and fixed value. create reads the
 * "kind" key of a record to build a plain declaration, a reference or a wildcard. getIData and
 * setIData write and read these fields after the base class's record. NodeValidator calls validate
 * for each declared attribute it finds on an element.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Attribute;
import com.wm.util.QName;

/**
 * An attribute declaration: its name, its simple type, whether it is required, and its default or
 * fixed value.
 */
public class WmAttribute extends WmTag {

    /** Kinds of attribute declarations. */
    public static final int KIND_DECLARATION = 1;
    public static final int KIND_REFERENCE = 2;
    public static final int KIND_WILDCARD = 3;

    static final String KEY_AT_TYPE = "type";
    static final String KEY_AT_REQUIRED = "required";
    static final String KEY_AT_DEFAULT = "default";
    static final String KEY_AT_FIXED = "fixed";
    static final String KEY_AT_KIND = "kind";

    /**
     * One of KIND_DECLARATION, KIND_REFERENCE or KIND_WILDCARD, and written to the record as the
     * "kind" key.
     */
    int _kind;
    SimpleType _type;
    boolean _required;
    String _default;
    String _fixed;

    protected WmAttribute(String name, int kind) {
        super(name);
        _kind = kind;
    }

    protected WmAttribute(Schema owner, IData values) {
        super(owner, values);
    }

    public static WmAttribute create(String ncname) {
        return new WmAttribute(ncname, KIND_DECLARATION);
    }

    public static WmAttribute create(Schema owner, IData values) {
        IDataCursor c = values.getCursor();
        // A record without a kind decodes as a plain declaration.
        int kind = IDataUtil.getInt(c, KEY_AT_KIND, KIND_DECLARATION);
        c.destroy();
        if (kind == KIND_REFERENCE)
            return new WmAttributeRef(owner, values);
        if (kind == KIND_WILDCARD)
            return new AnyAttribute(owner, values);
        return new WmAttribute(owner, values);
    }

    public SimpleType getType() {
        return _type;
    }

    public void setType(SimpleType type) {
        _type = type;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        _required = required;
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

    boolean isWildCard() {
        return false;
    }

    /** True when the name is this attribute's; wildcards match by their namespace rule. */
    boolean equals(Object lhs, boolean turnOnWildCardMatching) {
        // Plain declarations ignore the flag and match only a QName equal to their own.
        return lhs instanceof QName && lhs.equals(getQName());
    }

    /** Checks the attribute's value against the declared type and fixed value. */
    public void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath) {
        // Does nothing once the error limit is reached.
        if (workspace.completed)
            return;
        String value = attr.getValue();
        // The attribute's path extends the element's path, so "/a/b" and id give "/a/b/@id".
        String path = baseLocationPath + "/@" + attr.getLocalNameWm();
        // The fixed value is compared as an exact string, and a type error can still be added for
        // the same value.
        if (_fixed != null && !_fixed.equals(value))
            workspace.addError(path, "Value \"" + value + "\" differs from the fixed value \"" + _fixed + "\"");
        SimpleType t = getType();
        // Without a type, any value is accepted.
        if (t != null && !t.validate(value, workspace))
            workspace.addError(path, "Value \"" + value + "\" is not valid for type " + t.getQName());
    }

    public IData getIData() {
        IData d = super.getIData();
        IDataCursor c = d.getCursor();
        // Moves to the end so that these keys follow the base class's keys.
        c.last();
        // The kind is written as a string, which setIData reads back with getInt.
        c.insertAfter(KEY_AT_KIND, String.valueOf(_kind));
        if (_type != null)
            c.insertAfter(KEY_AT_TYPE, _type.getIData());
        c.insertAfter(KEY_AT_REQUIRED, String.valueOf(_required));
        if (_default != null)
            c.insertAfter(KEY_AT_DEFAULT, _default);
        if (_fixed != null)
            c.insertAfter(KEY_AT_FIXED, _fixed);
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        super.setIData(data);
        IDataCursor c = data.getCursor();
        _kind = IDataUtil.getInt(c, KEY_AT_KIND, KIND_DECLARATION);
        IData type = IDataUtil.getIData(c, KEY_AT_TYPE);
        // The type is rebuilt with a null namespace, and a result that is not a simple type is
        // discarded as null.
        ContentType ct = type == null ? null : ContentTypeFactory.create(null, type);
        _type = ct instanceof SimpleType ? (SimpleType) ct : null;
        _required = IDataUtil.getBoolean(c, KEY_AT_REQUIRED);
        // Default and fixed values stay null when their keys are absent, which validate and
        // getIData treat as "not set".
        _default = IDataUtil.getString(c, KEY_AT_DEFAULT);
        _fixed = IDataUtil.getString(c, KEY_AT_FIXED);
        c.destroy();
    }
}
