package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths to the parts of a node and to attributes of them, after an optional version header:
 * "/2/0/$field#/a;1;0" names the value "/a;1;0" of attribute "field" of the first child of the
 * third step; "/$conditions[1]/$Filter[0]" the first filter of the second condition.
 */
public class ServicePathInfo {

    protected ServicePathInfo() {
    }

    /** The tag that heads this kind of path; null for paths without a header. */
    protected String getVersionTag() {
        return null;
    }

    protected String getVersionNumber() {
        return null;
    }

    /** The header that starts a path of this kind: "[tag version]", or "" when there is none. */
    protected String createVersion() {
        String tag = getVersionTag();
        return tag == null ? "" : "[" + tag + " " + getVersionNumber() + "]";
    }

    /**
     * One step of a path: a child index (no type), or a named item with an optional index and an
     * optional sub-path (the value that item holds there).
     */
    public static class ServicePathItem {

        private final String type;
        private final int index;
        private final String subPath;

        public ServicePathItem(String type, int index, String subPath) {
            this.type = type;
            this.index = index;
            this.subPath = subPath;
        }

        /** The item's name; null for a plain index step. */
        public String getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        /** The value after the item's name; null when there is none. */
        public String getSubPath() {
            return subPath;
        }

        public String toString() {
            if (type == null)
                return "/" + index;
            return "/$" + type + (index >= 0 ? "[" + index + "]" : "") + (subPath == null ? "" : "#" + subPath);
        }
    }

    /**
     * The steps of a path; null when it is malformed or lacks this kind's header. A sub-path runs
     * to the end of the path, so only the last item holds one.
     */
    public ServicePathItem[] parsePath(String path) {
        if (path == null)
            return null;
        String version = createVersion();
        if (!path.startsWith(version))
            return null;
        List<ServicePathItem> items = new ArrayList<>();
        String rest = path.substring(version.length());
        if (rest.startsWith("/"))
            rest = rest.substring(1);
        while (!rest.isEmpty()) {
            int slash = rest.indexOf('/');
            String step = slash < 0 ? rest : rest.substring(0, slash);
            String next = slash < 0 ? "" : rest.substring(slash + 1);
            try {
                if (!step.startsWith("$")) {
                    items.add(new ServicePathItem(null, Integer.parseInt(step), null));
                } else {
                    String subPath = null;
                    int hash = rest.indexOf('#');
                    if (hash >= 0 && (slash < 0 || hash < slash)) {
                        step = rest.substring(0, hash);
                        subPath = rest.substring(hash + 1);
                        next = "";
                    }
                    String name = step.substring(1);
                    int index = -1;
                    int bracket = name.indexOf('[');
                    if (bracket >= 0 && name.endsWith("]")) {
                        index = Integer.parseInt(name.substring(bracket + 1, name.length() - 1));
                        name = name.substring(0, bracket);
                    }
                    items.add(new ServicePathItem(name, index, subPath));
                }
            } catch (NumberFormatException e) {
                return null;
            }
            rest = next;
        }
        return items.toArray(new ServicePathItem[0]);
    }
}
