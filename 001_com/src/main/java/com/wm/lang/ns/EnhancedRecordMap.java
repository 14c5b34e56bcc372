package com.wm.lang.ns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a document by their paths, built once when asked for, for documents whose
 * fields are looked up by path often.
 */
public class EnhancedRecordMap {

    private final Map<String, NSField> byPath = new LinkedHashMap<>();

    public EnhancedRecordMap(NSRecord record) {
        add(record);
    }

    private void add(NSRecord record) {
        NSField[] fields = record.getActualFields();
        if (fields == null)
            return;
        for (NSField f : fields) {
            byPath.put(f.getPath(), f);
            if (f instanceof NSRecord && !(f instanceof NSRecordRef))
                add((NSRecord) f);
        }
    }

    /** The field at the path; null when there is none. */
    public NSField get(String path) {
        return byPath.get(path);
    }
}
