package com.wm.app.b2b.server;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/** What loading a package gave: the nodes it loaded and the errors, by node name. */
public class PackageState {

    private final Vector<String> loaded = new Vector<>();
    private final Map<String, String> errors = new ConcurrentHashMap<>();

    /** The names of the nodes loaded. */
    public Enumeration<String> getLoaded() {
        return loaded.elements();
    }

    public void addLoaded(String name) {
        loaded.add(name);
    }

    public void addError(String name, String message) {
        errors.put(name, message);
    }

    public int getLoadErrorCount() {
        return errors.size();
    }

    public Map<String, String> getErrors() {
        return Collections.unmodifiableMap(errors);
    }

    public void clear() {
        loaded.clear();
        errors.clear();
    }
}
