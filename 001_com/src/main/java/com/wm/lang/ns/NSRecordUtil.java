package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/** Helpers that build and merge the fields of document types. */
public class NSRecordUtil {

    private NSRecordUtil() {
    }

    /** A field of the type (1 string, 2 document, 3 object, 4 document reference) and dimension. */
    public static NSField createField(String name, int type, int dim, Namespace ns, String nsname) {
        switch (type) {
            case NSField.FIELD_RECORD:
                return new NSRecord(ns, name, dim);
            case NSField.FIELD_RECORDREF:
                // A reference that names no document type is a document with fields of its own.
                if (nsname == null)
                    return new NSRecord(ns, name, dim);
                return new NSRecordRef(ns, name, NSName.create(nsname), dim);
            case NSField.FIELD_FIELDREF:
                return new NSFieldRef(ns, name, NSName.create(nsname), dim);
            default:
                return new NSField(ns, name, type == NSField.FIELD_OBJECT ? NSField.FIELD_OBJECT : NSField.FIELD_STRING, dim);
        }
    }

    /**
     * The field that describes a value: a string (list, table), a document (list) with a field
     * for each of its entries, or an object.
     */
    public static NSField createFromSample(Namespace ns, Object value, String name) {
        if (value instanceof String)
            return new NSField(ns, name, NSField.FIELD_STRING, NSField.DIM_SCALAR);
        if (value instanceof String[])
            return new NSField(ns, name, NSField.FIELD_STRING, NSField.DIM_ARRAY);
        if (value instanceof String[][])
            return new NSField(ns, name, NSField.FIELD_STRING, NSField.DIM_TABLE);
        if (value instanceof IData || value instanceof IData[]) {
            IData sample = value instanceof IData ? (IData) value : ((IData[]) value).length > 0 ? ((IData[]) value)[0] : null;
            NSRecord r = new NSRecord(ns, name, value instanceof IData ? NSField.DIM_SCALAR : NSField.DIM_ARRAY);
            if (sample != null) {
                IDataCursor c = sample.getCursor();
                while (c.next())
                    r.addField(createFromSample(ns, c.getValue(), c.getKey()));
                c.destroy();
            }
            return r;
        }
        return new NSField(ns, name, NSField.FIELD_OBJECT, value != null && value.getClass().isArray() ? NSField.DIM_ARRAY : NSField.DIM_SCALAR);
    }

    /** Adds the fields of one record that the other lacks, by name, merging documents found in both. */
    public static void mergeRecord(NSRecord from, NSRecord into) {
        NSField[] fields = from == null ? null : from.getActualFields();
        if (fields == null)
            return;
        for (NSField f : fields)
            mergeField(f, into, into);
    }

    /**
     * Adds the field to the record unless it has one of the same name; documents of the same name
     * are merged field by field. A field refering back to the guard record is not entered again.
     */
    public static void mergeField(NSField field, NSRecord record, NSRecord guard) {
        NSField existing = record.getFieldByName(field.getName());
        if (existing == null) {
            record.addField((NSField) field.deepClone());
        } else if (existing instanceof NSRecord && field instanceof NSRecord && !(field instanceof NSRecordRef)
                && field != guard) {
            for (NSField f : ((NSRecord) field).getActualFields())
                mergeField(f, (NSRecord) existing, guard);
        }
    }
}
