/*
 * Copies the properties into a TreeMap sorted by the keys' text, then hands Properties.store a
 * copy whose entrySet follows that order.
 */
package com.wm.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes properties in the format of Properties.store, with the keys in sorted order.
 */
public class SortedPropertiesWriter {

    private final Properties props;

    public SortedPropertiesWriter(Properties props) {
        this.props = props;
    }

    public void store(OutputStream out, String comments) throws IOException {
        // Keys are compared by toString, so uppercase sorts before lowercase ("B" comes before
        // "a").
        TreeMap<Object, Object> sorted = new TreeMap<Object, Object>((a, b) -> a.toString().compareTo(b.toString()));
        sorted.putAll(props);
        Properties ordered = new Properties() {
            private static final long serialVersionUID = 1L;

            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                // store reads its entries through entrySet, so this override makes the written
                // order the sorted one.
                return Collections.unmodifiableSet(new LinkedHashSet<Map.Entry<Object, Object>>(sorted.entrySet()));
            }
        };
        ordered.putAll(sorted);
        ordered.store(out, comments);
    }
}
