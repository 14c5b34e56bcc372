package com.wm.lang.schema;

import java.util.HashSet;
import java.util.Set;

/**
 * The names the element being validated has already matched to declared attributes, so that an
 * attribute wildcard does not take them too. One per thread.
 */
class Reserve {

    private static final ThreadLocal<Reserve> current = ThreadLocal.withInitial(Reserve::new);

    private final Set<Object> names = new HashSet<>();

    static Reserve current() {
        return current.get();
    }

    boolean contains(Object name) {
        return names.contains(name);
    }

    void add(Object name) {
        names.add(name);
    }

    void clear() {
        names.clear();
    }
}
