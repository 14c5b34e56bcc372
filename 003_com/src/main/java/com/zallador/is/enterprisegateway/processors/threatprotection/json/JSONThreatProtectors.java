package com.zallador.is.enterprisegateway.processors.threatprotection.json;

import com.zallador.is.enterprisegateway.processors.threatprotection.ThreatProtector;

import com.fasterxml.jackson.core.JsonParser;

/** The limits of the JSON threat protection, on a Jackson parser. */
public final class JSONThreatProtectors {

    private JSONThreatProtectors() {
    }

    /** A protector keeping its limit. */
    abstract static class Limit implements ThreatProtector<JsonParser> {

        private final int limit;

        Limit(Integer limit) {
            this.limit = limit;
        }

        public int getLimit() {
            return limit;
        }
    }

    /** The longest string value. */
    public static class StringLengthProtector extends Limit {
        public StringLengthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The deepest nesting of objects and arrays. */
    public static class ContainerDepthProtector extends Limit {
        public ContainerDepthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The most entries of an object. */
    public static class ObjectEntryCountProtector extends Limit {
        public ObjectEntryCountProtector(Integer limit) {
            super(limit);
        }
    }

    /** The most elements of an array. */
    public static class ArrayElementCountProtector extends Limit {
        public ArrayElementCountProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest name of an object entry. */
    public static class ObjectEntryNameLengthProtector extends Limit {
        public ObjectEntryNameLengthProtector(Integer limit) {
            super(limit);
        }
    }

}
