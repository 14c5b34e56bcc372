package com.wm.lang.ns;

/**
 * Finds, makes and removes the fields of a document type that a path names.
 */
public class NSRecordWmPathProcessor {

    private NSRecordWmPathProcessor() {
    }

    /** The field at the path; null when the document has none there. */
    public static NSField get(NSRecord record, String path) {
        WmPathItem[] items = WmPathInfo.parsePath(path);
        return items == null ? null : get(record, items);
    }

    public static NSField get(NSRecord record, WmPathItem[] items) {
        NSField current = record;
        for (WmPathItem item : items) {
            if (!(current instanceof NSRecord))
                return null;
            current = find((NSRecord) current, item.getName(), item.getPosition());
            if (current == null)
                return null;
        }
        return current == record ? null : current;
    }

    /** The field at a path of names only ("a/b/c"). */
    public static NSField getByPathName(NSRecord record, String path) {
        NSField current = record;
        for (String name : path.replaceFirst("^/", "").split("/")) {
            if (!(current instanceof NSRecord))
                return null;
            current = find((NSRecord) current, name, -1);
            if (current == null)
                return null;
        }
        return current == record ? null : current;
    }

    /** Makes the fields the path names that the document lacks; the last one is returned. */
    public static NSField create(NSRecord record, String path) {
        WmPathItem[] items = WmPathInfo.parsePath(path);
        if (items == null)
            return null;
        NSField current = record;
        for (WmPathItem item : items) {
            if (!(current instanceof NSRecord))
                return null;
            NSRecord parent = (NSRecord) current;
            NSField next = find(parent, item.getName(), item.getPosition());
            if (next == null)
                next = parent.addField(NSRecordUtil.createField(item.getName(), item.getType(), item.getDimension(),
                    parent.getNamespace(), item.getNSName()));
            current = next;
        }
        return current == record ? null : current;
    }

    /** Removes the field at the path. */
    public static void delete(NSRecord record, String path) {
        NSField f = get(record, path);
        if (f != null && f.getParentRecord() != null)
            f.getParentRecord().removeField(f);
    }

    private static NSField find(NSRecord record, String name, int position) {
        NSField[] fields = record.getFields();
        int seen = 0;
        for (int i = 0; fields != null && i < fields.length; i++) {
            if (name.equals(fields[i].getName()) && (position <= 0 ? seen == 0 : seen == position))
                return fields[i];
            if (name.equals(fields[i].getName()))
                seen++;
        }
        return null;
    }
}
