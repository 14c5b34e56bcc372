package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths to the steps of a service and to attributes of them: "/2/0/$field" names attribute
 * "field" of the first child of the third step.
 */
public class ServicePathInfo {

    protected ServicePathInfo() {
    }

    /** One step of a service path: a child index, or an attribute with its sub-path. */
    public static class ServicePathItem {

        public static final int TYPE_INDEX = 0;
        public static final int TYPE_ATTRIBUTE = 1;

        private final int type;
        private final int index;
        private final String subPath;

        public ServicePathItem(int type, int index, String subPath) {
            this.type = type;
            this.index = index;
            this.subPath = subPath;
        }

        public int getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        /** The attribute's name and what follows it; null for an index step. */
        public String getSubPath() {
            return subPath;
        }

        public String toString() {
            return type == TYPE_INDEX ? "/" + index : "/$" + subPath;
        }
    }

    /** The steps of a path; null when it is malformed. */
    public ServicePathItem[] parsePath(String path) {
        if (path == null)
            return null;
        List<ServicePathItem> items = new ArrayList<>();
        String rest = path.startsWith("/") ? path.substring(1) : path;
        while (!rest.isEmpty()) {
            if (rest.startsWith("$")) {
                items.add(new ServicePathItem(ServicePathItem.TYPE_ATTRIBUTE, -1, rest.substring(1)));
                break;
            }
            int slash = rest.indexOf('/');
            String step = slash < 0 ? rest : rest.substring(0, slash);
            try {
                items.add(new ServicePathItem(ServicePathItem.TYPE_INDEX, Integer.parseInt(step), null));
            } catch (NumberFormatException e) {
                return null;
            }
            rest = slash < 0 ? "" : rest.substring(slash + 1);
        }
        return items.toArray(new ServicePathItem[0]);
    }
}
