package com.wm.xmldata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prefixes for the namespaces of the names in an XML data path. Written as pairs
 * "prefix=uri;prefix2=uri2"; an empty prefix ("=uri") is the namespace of unprefixed names.
 */
public class XmlNamespaceMap {
    private final Map<String, String> uris = new LinkedHashMap<>();

    public static XmlNamespaceMap createFromPairs(String pairs) {
        XmlNamespaceMap map = new XmlNamespaceMap();
        for (String pair : pairs.split(";")) {
            pair = pair.trim();
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) throw new XmlDataException.ArgumentError();
            map.uris.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return map;
    }

    XmlNamespaceMap copy() {
        XmlNamespaceMap map = new XmlNamespaceMap();
        map.uris.putAll(uris);
        return map;
    }

    void put(String prefix, String uri) {
        uris.put(prefix, uri);
    }

    String getNamespace(String prefix) {
        return uris.get(prefix);
    }

    /** The first prefix bound to uri, or null. */
    String getPrefix(String uri) {
        for (Map.Entry<String, String> e : uris.entrySet()) {
            if (e.getValue().equals(uri)) return e.getKey();
        }
        return null;
    }

    boolean isEmpty() {
        return uris.isEmpty();
    }

    String getAsPairs() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : uris.entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getAsPairs();
    }
}
