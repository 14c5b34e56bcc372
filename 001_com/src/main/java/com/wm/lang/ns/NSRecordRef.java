/*
 * Describes a document-type field that stands in for another document type named by targetName.
 * Its field and model queries look the target up in the namespace on every call and pass the
 * question on to it. When there is no target, the queries answer empty, zero or null, and the
 * model falls back to the record's own. The target name is written under "rec_ref" in both stored
 * forms, and read back from there.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A field of a document type that stands for another document type, named by its node name: its
 * fields and model are those of the target record.
 */
public class NSRecordRef extends NSRecord {

    public static final String KEY_NSRR_REF = "rec_ref";

    NSName targetName;

    public NSRecordRef(Namespace ns, String name, NSName targetName, int dim) {
        super(ns, TYPE, name, FIELD_RECORDREF, dim);
        this.targetName = targetName;
    }

    NSRecordRef(Namespace ns, IData values) {
        super(ns, values);
    }

    /**
     * A null definition gives no reference at all, rather than an empty one.
     */
    public static NSRecordRef createRecordRef(Namespace ns, IData data) {
        return data == null ? null : new NSRecordRef(ns, data);
    }

    public NSName getTargetName() {
        return targetName;
    }

    public void setTargetName(NSName name) {
        targetName = name;
    }

    /** The record referred to; null when the namespace has none of that name. */
    public NSRecord getNSRecord() {
        // The target is looked up on each call, so the answers follow whatever node the namespace
        // now holds under that name. A missing name, a missing namespace or a non-record node all
        // give null.
        NSNode n = targetName == null || getNamespace() == null ? null : getNamespace().getNode(targetName);
        return n instanceof NSRecord ? (NSRecord) n : null;
    }

    public NSField[] getFields() {
        NSRecord r = getNSRecord();
        // A new empty array is returned when there is no target, never null.
        return r == null ? new NSField[0] : r.getFields();
    }

    public NSField[] getActualFields() {
        NSRecord r = getNSRecord();
        return r == null ? new NSField[0] : r.getActualFields();
    }

    public int getFieldCount() {
        NSRecord r = getNSRecord();
        return r == null ? 0 : r.getFieldCount();
    }

    public int getActualFieldCount() {
        NSRecord r = getNSRecord();
        return r == null ? 0 : r.getActualFieldCount();
    }

    public NSField getField(int index) {
        NSRecord r = getNSRecord();
        return r == null ? null : r.getField(index);
    }

    public NSField getActualField(int index) {
        NSRecord r = getNSRecord();
        return r == null ? null : r.getActualField(index);
    }

    public byte modelType() {
        NSRecord r = getNSRecord();
        // Without a target, the model comes from this record's own definition.
        return r == null ? super.modelType() : r.modelType();
    }

    public Values getValues() {
        Values v = super.getValues();
        // The key is written even when there is no target, then with a null value.
        v.put(KEY_NSRR_REF, targetName == null ? null : targetName.getFullName());
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        // The target is replaced from every definition read, whether or not the key is present.
        targetName = NSName.create(values.getString(KEY_NSRR_REF));
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_NSRR_REF, targetName == null ? null : targetName.getFullName());
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        targetName = NSName.create(IDataUtil.getString(c, KEY_NSRR_REF));
        c.destroy();
    }
}
