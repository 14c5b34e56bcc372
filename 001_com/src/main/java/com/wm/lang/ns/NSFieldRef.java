package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A field of a document type that stands for a field declared as its own node, such as a global
 * attribute or a simple element: its content type is that of the target.
 */
public class NSFieldRef extends NSField {

    public static final String KEY_NSFR_REF = "field_ref";

    NSName targetName;

    public NSFieldRef(Namespace ns, String name, NSName targetName, int dim) {
        super(ns, TYPE, name, FIELD_FIELDREF, dim);
        this.targetName = targetName;
    }

    NSFieldRef(Namespace ns, IData values) {
        super(ns, values);
        setFromData(values);
    }

    public static NSFieldRef createFieldRef(Namespace ns, IData data) {
        return data == null ? null : new NSFieldRef(ns, data);
    }

    public NSName getTargetName() {
        return targetName;
    }

    /** The field referred to; null when the namespace has none of that name. */
    public NSField getNSField() {
        NSNode n = targetName == null || getNamespace() == null ? null : getNamespace().getNode(targetName);
        return n instanceof NSField ? (NSField) n : null;
    }

    public com.wm.lang.schema.ContentType getContentType() {
        NSField f = getNSField();
        return f == null ? super.getContentType() : f.getContentType();
    }

    public Values getValues() {
        Values v = super.getValues();
        v.put(KEY_NSFR_REF, targetName == null ? null : targetName.getFullName());
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        targetName = NSName.create(values.getString(KEY_NSFR_REF));
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_NSFR_REF, targetName == null ? null : targetName.getFullName());
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        targetName = NSName.create(IDataUtil.getString(c, KEY_NSFR_REF));
        c.destroy();
    }
}
