package com.wm.lang.ns;

/**
 * A named annotation field that documents of a kind carry for the messaging layer, such as the
 * event id and time of a publishable document.
 */
public class Annotation {

    private final NSRecord record;
    private final String name;

    public Annotation(NSRecord record, String name) {
        this.record = record;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public NSRecord getRecord() {
        return record;
    }
}
