package com.wm.xmldata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paths of content tags written as strings: segments joined by "/", each
 * "{particleId}name[index]". The particle id defaults to 1 and the index to none. The name is
 * "ncName", "prefix:ncName" (prefix from the namespace map; an unprefixed name takes the map's
 * empty prefix, if any) or "ncName#uri" (a uri without "/"). A leading ":" is ignored. A path may
 * bring its own map in front, "pairs path" (see XmlNamespaceMap), as getAsStringWithMap writes it.
 */
public class XmlDataPath {

    private XmlDataPath() {
    }

    public static XmlDataContentTag[] createFromString(String path) {
        int space = path.indexOf(' ');
        if (space > 0)
            return createFromString(path.substring(space + 1).trim(),
                    XmlNamespaceMap.createFromPairs(path.substring(0, space)));
        return createFromString(path, null);
    }

    public static XmlDataContentTag[] createFromString(String path, XmlNamespaceMap map) {
        if (path.startsWith(":")) path = path.substring(1);
        List<XmlDataContentTag> tags = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) tags.add(parseSegment(segment, map));
        }
        return tags.toArray(new XmlDataContentTag[0]);
    }

    /** The path with prefixes from map where it has one for a namespace, else "ncName#uri". */
    public static String getAsString(XmlDataContentTag[] tags, XmlNamespaceMap map) {
        StringBuilder sb = new StringBuilder();
        for (XmlDataContentTag tag : tags) {
            if (sb.length() > 0) sb.append('/');
            if (tag.getParticleId() != 1) sb.append('{').append(tag.getParticleId()).append('}');
            String ns = tag.getXmlNs();
            String prefix = (ns == null || map == null) ? null : map.getPrefix(ns);
            if (ns == null && map != null && map.getNamespace("") != null)
                sb.append(tag.getNcName()).append('#');
            else if (ns == null || prefix == null) sb.append(tag.getPartialName());
            else if (prefix.isEmpty()) sb.append(tag.getNcName());
            else sb.append(prefix).append(':').append(tag.getNcName());
            if (tag.getIndex() >= 0) sb.append('[').append(tag.getIndex()).append(']');
        }
        return sb.toString();
    }

    /**
     * The path led by the pairs of a map that holds every namespace it uses (map's prefixes, and
     * "ns1", "ns2"... for the others), so that createFromString reads it back alone.
     */
    public static String getAsStringWithMap(XmlDataContentTag[] tags, XmlNamespaceMap map) {
        XmlNamespaceMap full = map == null ? new XmlNamespaceMap() : map.copy();
        int n = 0;
        for (XmlDataContentTag tag : tags) {
            String ns = tag.getXmlNs();
            if (ns == null || full.getPrefix(ns) != null) continue;
            String prefix;
            do {
                prefix = "ns" + ++n;
            } while (full.getNamespace(prefix) != null);
            full.put(prefix, ns);
        }
        String path = getAsString(tags, full);
        return full.isEmpty() ? path : full.getAsPairs() + " " + path;
    }

    /** All tags but the last. */
    public static XmlDataContentTag[] removeLeaf(XmlDataContentTag[] tags) {
        return Arrays.copyOf(tags, Math.max(0, tags.length - 1));
    }

    private static XmlDataContentTag parseSegment(String s, XmlNamespaceMap map) {
        try {
            int particleId = 1;
            if (s.startsWith("{")) {
                int close = s.indexOf('}');
                particleId = Integer.parseInt(s.substring(1, close));
                s = s.substring(close + 1);
            }
            int index = -1;
            if (s.endsWith("]")) {
                int open = s.lastIndexOf('[');
                index = Integer.parseInt(s.substring(open + 1, s.length() - 1));
                s = s.substring(0, open);
            }
            String name = s;
            String ns = null;
            int hash = s.indexOf('#');
            int colon = s.indexOf(':');
            if (hash > 0) {
                name = s.substring(0, hash);
                ns = hash + 1 < s.length() ? s.substring(hash + 1) : null;
            } else if (colon > 0) {
                name = s.substring(colon + 1);
                ns = map == null ? null : map.getNamespace(s.substring(0, colon));
                if (ns == null) throw new XmlDataException.ArgumentError();
            } else if (map != null) {
                ns = map.getNamespace("");
            }
            XmlDataContentTag tag = (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(
                    new XmlDataElementTag(name, ns, particleId, -1).getFullName(), true);
            tag.index = index;
            return tag;
        } catch (RuntimeException e) {
            if (e instanceof XmlDataException) throw e;
            throw new XmlDataException.ArgumentError();
        }
    }
}
